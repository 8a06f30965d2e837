/*
 * Shows three tab pages in a ViewPager tied to a sliding tab strip: the feed, the diligence
 * ranking and the scholar ranking. A corner play icon and background mirror the shared user audio
 * player. BaseActivity.onCreate runs initView, setListeners and loadData in that order. initView
 * builds the pages and restores the playback UI before attaching the adapter. setListeners makes
 * pages load when selected and registers a login broadcast receiver, and loadData loads only the
 * first page. The player listener and the receiver are both released in onDestroy.
 */
package cn.pelvibex.ximo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.pelvibex.ximo.AppConfig;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.g.HttpClient;
import cn.pelvibex.ximo.g.b.ReceiverUtils;
import cn.pelvibex.ximo.g.b.ToastUtil;
import cn.pelvibex.ximo.h.DiligenceRankPage;
import cn.pelvibex.ximo.h.FeedPage;
import cn.pelvibex.ximo.h.ScholarRankPage;
import cn.pelvibex.ximo.h.TabPage;
import cn.pelvibex.ximo.play.OnPlayerEventListener;
import cn.pelvibex.ximo.play.user.UserAudioPlayer;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 校友圈
 */
@ContentView(R.layout.activity_alumni_circle)
public class AlumniCircleActivity extends BaseActivity {

    /**
     * Order is fixed by initView: index 0 is the feed page, which loadData and LoginReceiver both
     * reach with get(0).
     */
    private List<TabPage> tabPages;
    /**
     * Null means no listener is registered with the player; it is created once and removed again
     * in onDestroy.
     */
    private OnPlayerEventListener playerListener;
    private LoginReceiver loginReceiver;
    @ViewInject(R.id.vp_alumni_circle)
    private ViewPager viewPager;
    @ViewInject(R.id.tl_alumni_circle)
    private SlidingTabLayout tabLayout;
    @ViewInject(R.id.iv_user_play)
    private ImageView playIcon;
    @ViewInject(R.id.iv_play_background)
    private ImageView playBackground;

    @Override
    protected void initView() {
        tabPages = new ArrayList<>();
        FeedPage feedPage = new FeedPage(context,"动态");
        DiligenceRankPage diligentPage = new DiligenceRankPage(context, "勤快榜");
        ScholarRankPage scholarPage = new ScholarRankPage(context, "博学榜");
        // Add order sets the tab order and titles; keep the feed page first, because other code
        // addresses it by index 0.
        tabPages.add(feedPage);
        tabPages.add(diligentPage);
        tabPages.add(scholarPage);
        //初始化播放状态
        initPlayback();
        // The tab strip builds its tabs from the adapter's page titles, so the adapter is attached
        // to the ViewPager first.
        TabPagerAdapter adapter = new TabPagerAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Built by initAnimation inside restorePlayState, before any player event can reach
     * updatePlayIcon and call startAnimation with it.
     */
    private Animation rotateAnimation;

    private void initAnimation() {
        // Pivots at 50%/50% of the icon's own size so it spins about its centre, turning 0 to 360
        // degrees forever at a steady speed.
        rotateAnimation = new RotateAnimation(0,360, RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(5000);//一圈耗时
        rotateAnimation.setFillAfter(true);//图片停在旋转后的位置
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());//匀速
    }

    /**
     * Spins the icon while the player is playing or preparing and stops it otherwise;
     * startAnimation restarts the turn from 0 degrees on each call.
     */
    private void updatePlayIcon(){
        if(UserAudioPlayer.getInstance().isPlaying() || UserAudioPlayer.getInstance().isPreparing()) {
            playIcon.startAnimation(rotateAnimation);
        } else {
            playIcon.clearAnimation();
        }
    }

    private void initPlayerListener() {
        // The listener is created and registered only on the first call, so calling this again
        // adds no duplicate listener.
        if(playerListener == null){
            playerListener = new OnPlayerEventListener() {
                @Override
                public void onChange(PoemInfo info) {
                    // A new poem brings a new user picture, so the background is reloaded and the
                    // icon re-synced with the play state.
                    loadBackground(info);
                    updatePlayIcon();
                }

                @Override
                public void onPlayerStart() {
                    //尚未旋转时才启动旋转动画
                    if(playIcon.getAnimation() == null){
                        updatePlayIcon();
                    }
                }

                @Override
                public void onPlayerPause() {
                    updatePlayIcon();
                }

                @Override
                public void onBufferingUpdate(int percent) {

                }

                @Override
                public void onPublish(int progress) {
                }
            };
            if(UserAudioPlayer.getInstance() != null)
                UserAudioPlayer.getInstance().addOnPlayEventListener(playerListener);
        }
        // The listener is set again on each call; it opens UserPlayActivity only when the player
        // holds a poem, and otherwise asks the user to choose a recitation audio.
        playIcon.setOnClickListener(v -> {
            if(UserAudioPlayer.getInstance().getPlayPoem() == null) {
                ToastUtil.show("请选择播放的背诵音频");
            }else {
                Intent play = new Intent(context,UserPlayActivity.class);
                startActivity(play);
            }
        });
    }

    /**
     * Shows the poem the player already holds when this screen opens, without waiting for a player
     * event; with no poem, the icon stays still and the background keeps its layout image.
     */
    private void restorePlayState() {
        //初始化旋转动画
        initAnimation();
        if(UserAudioPlayer.getInstance() != null){
            PoemInfo poemInfo = UserAudioPlayer.getInstance().getPlayPoem();
            if(poemInfo != null){
                loadBackground(poemInfo);
                updatePlayIcon();
            }
        }
    }

    /**
     * restorePlayState runs first because it also builds rotateAnimation, which the listener's
     * callbacks pass to startAnimation.
     */
    private void initPlayback() {
        //恢复播放状态
        restorePlayState();
        //初始化用户录音监听器
        initPlayerListener();
    }

    /**
     * Each page supplies its own view, and that view is also the key returned by instantiateItem,
     * so isViewFromObject is an identity check and destroyItem removes that same view.
     */
    private class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabPages == null ? 0 : tabPages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = tabPages.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabPages.get(position).getTitle();
        }
    }

    /**
     * Unlike BaseActivity, which checks currentState, this sends every back key-down to exit():
     * the first press shows a toast and a second press within 2 s exits the app.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                exit();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除监听器
        if(playerListener!=null) {
            UserAudioPlayer.getInstance().removeOnPlayEventListener(playerListener);
            playerListener = null;
        }
        //注销广播
        if(loginReceiver != null){
            ReceiverUtils.unregister(context,loginReceiver);
            loginReceiver = null;
        }
    }

    @Override
    protected void setListeners() {
        //设置状态监听器
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages load when they are selected. ViewPager does not report the first page as
                // selected on start, so loadData loads page 0 itself.
                tabPages.get(position).loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //注册登录广播
        if(loginReceiver == null){
            // Registered once for the login-success action and unregistered in onDestroy.
            loginReceiver = new LoginReceiver();
            ReceiverUtils.register(context,loginReceiver,"ximo.intent.action.USER_LOGIN_SUCCESS");
        }
    }

    private void loadBackground(PoemInfo info) {
        // The image URL is the server address followed by the poem's user picture path, and the
        // header icon resource is passed along with the target view.
        HttpClient.getInstance().loadImage(
                AppConfig.SERVER_ADDRESS + info.getUserPic(),
                R.mipmap.header_icon,
                playBackground);
    }

    @Override
    protected void loadData() {
        // Only the first tab loads up front; the other tabs wait for onPageSelected.
        tabPages.get(0).loadData();
    }

    /**
     * After a login broadcast, the feed is reloaded if its tab is showing and refreshed otherwise.
     */
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Tab indexes match tabPages indexes, because the tab strip was built from the same
            // adapter.
            int index = tabLayout.getCurrentTab();
            TabPage feedPage = tabPages.get(0);
            if(index == 0) {
                feedPage.reload();
            } else {
                feedPage.refresh();
            }
        }
    }
}
