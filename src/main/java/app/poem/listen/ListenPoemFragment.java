/*
 * Shows either a login prompt or a tabbed set of poem lists with a player panel. The tabs are
 * ListenPoemListFragment pages in a ViewPager, kept in step with a SegmentTabLayout. A non-VIP
 * user gets two lists (types 1 and 2); a VIP user also gets a collect list (type 0) at index 0,
 * which updateVipTabs adds or removes as VIP status changes. The panel mirrors the
 * ListenPoemPlayer singleton: the player listener, registered only between onResume and onPause,
 * updates the cover, the spinning disc, the play button and the matching list's play state.
 * Visibility callbacks re-check the session and pass visibility on to the child pages.
 */
package app.poem.listen;

import app.base.BaseFragment;
import app.base.LoadStatusFragment;

import app.util.ActivityUtil;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.ToastUtil;
import app.storage.UserSession;
import app.http.HttpClient;
import androidx.core.content.ContextCompat;

import cn.pelvibex.ximo.MyApplication;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.play.OnPlayerEventListener;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemNotifier;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.frame.unit.main.listen.ListenPoemPlayActivity;

import com.flyco.tablayout.SegmentTabLayout;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;

/**
 * 听一听主页
 *
 */
public class ListenPoemFragment extends LoadStatusFragment {

    /** 登录框 */
    private FrameLayout loginPromptLayout;

    /** 登录 */
    private Button loginButton;

    /** 听诗内容面板 */
    private LinearLayout contentLayout;

    /** tab */
    private SegmentTabLayout tabLayout;

    /** 内容切换组件 */
    private androidx.viewpager.widget.ViewPager viewPager;

    /** 播放面板 */
    private LinearLayout playLayout;

    /** 诗词背景封面 */
    private ImageView backgroundImage;

    /** 诗词封面 */
    private ImageView discImage;

    /** 诗词标题 */
    private TextView titleText;

    /** 朝代 */
    private TextView dynastyText;

    /** 作者 */
    private TextView authorText;

    /** 上一首 */
    private ImageView prevButton;

    /** 播放 */
    private ImageView playButton;

    /** 下一首 */
    private ImageView nextButton;

    /** tab的内容 */
    private List<LoadStatusFragment> fragments;
    /** 菜单标题 */
    private String[] tabTitles;
    /** 内容adapter */
    private ListenPagerAdapter pagerAdapter;
    /** 动画 */
    private Animation rotateAnimation;
    /** 播放器监听器 */
    private OnPlayerEventListener playerListener;

    /**
     * Each page is taken from the fragments list, so the pager follows that list as tabs are added
     * or removed.
     */
    private class ListenPagerAdapter extends FragmentPagerAdapter {

        public ListenPagerAdapter(FragmentManager fm) {
            // With this behavior only the page being shown is moved to the resumed state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // which is needed when the collect tab is inserted or removed at index 0.
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags fragments by this id. Keying the id on the fragment
            // instance instead of the position keeps a fragment stored under an old position from
            // being reused for a different list after the list shifts.
            return fragments.get(position).hashCode();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listen, container, false);
        loginPromptLayout = view.findViewById(R.id.fl_go_login);
        loginButton = view.findViewById(R.id.btn_go_login);
        contentLayout = view.findViewById(R.id.ll_listen_content);
        tabLayout = view.findViewById(R.id.stl_listen);
        viewPager = view.findViewById(R.id.vp_listen);
        playLayout = view.findViewById(R.id.ll_listen_play);
        backgroundImage = view.findViewById(R.id.iv_play_background);
        discImage = view.findViewById(R.id.iv_listen_play);
        titleText = view.findViewById(R.id.tv_poem_name);
        dynastyText = view.findViewById(R.id.tv_poem_dynasty);
        authorText = view.findViewById(R.id.tv_poem_author);
        prevButton = view.findViewById(R.id.iv_prev);
        playButton = view.findViewById(R.id.iv_play);
        nextButton = view.findViewById(R.id.iv_next);
        return view;
    }

    @Override
    protected void onViewInitialized() {
        setTitleText("我的学习");
        fragments = new ArrayList<>();
        UserInfo userInfo = UserSession.getUserInfo();
        // A missing user counts as non-VIP. Only the first tab has lazy loading turned on. List
        // type 0 is the collect list, 1 the in-progress list and 2 the finished list.
        int isVip = userInfo != null ? userInfo.getIs_vip() : 0;
        if (isVip == 0) {
            tabTitles = new String[]{"在学", "已学"};
            ListenPoemListFragment learning = new ListenPoemListFragment();
            learning.setNeedLazyLoad(true);
            learning.setTitle("在学");
            learning.setListType(1);
            fragments.add(learning);
        } else {
            tabTitles = new String[]{"收藏", "在学", "已学"};
            ListenPoemListFragment collect = new ListenPoemListFragment();
            collect.setNeedLazyLoad(true);
            collect.setTitle("收藏");
            collect.setListType(0);
            fragments.add(collect);
            ListenPoemListFragment learning = new ListenPoemListFragment();
            learning.setNeedLazyLoad(false);
            learning.setTitle("在学");
            learning.setListType(1);
            fragments.add(learning);
        }
        ListenPoemListFragment finish = new ListenPoemListFragment();
        finish.setNeedLazyLoad(false);
        finish.setTitle("已学");
        finish.setListType(2);
        fragments.add(finish);

        tabLayout.setTabData(tabTitles);
        // The adapter reads the fragments list, so that list must be filled before this line.
        pagerAdapter = new ListenPagerAdapter(activity.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Built once here and reused each time the disc starts rotating.
        initRotateAnimation();
    }

    @Override
    protected void onLazyLoad() {
        UserInfo userInfo = UserSession.getUserInfo();
        // Login state can change while the fragment lives. Each load therefore re-checks the
        // session and reshapes the tabs for the current VIP status before it asks every child list
        // to load.
        if (userInfo == null) {
            loginPromptLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            loginPromptLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            updateVipTabs(userInfo);
        }
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).tryLazyLoad();
        }
    }

    @Override
    protected void onVisible() {
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            loginPromptLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            loginPromptLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // Tab titles are re-applied 50 ms later on the application handler, and only in the
            // two-tab case (see refreshTabData).
            MyApplication.getInstance().getHandler().postDelayed(() -> refreshTabData(), 50);
        }
        int pos = viewPager.getCurrentItem();
        LoadStatusFragment fragment = fragments.get(pos);
        // Passes visibility to the page currently shown so that page can load or refresh.
        fragment.dispatchVisible();
    }

    @Override
    protected void onViewReady() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab selection drives the pager here, and page selection drives the tab below, so
                // the two stay in step whichever one the user touches.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
                LoadStatusFragment fragment = fragments.get(position);
                // A newly selected page is told it is visible.
                fragment.dispatchVisible();
            }
        });
        loginButton.setOnClickListener(v -> onLoginClick(v));

        playLayout.setOnClickListener(v -> onPlayClick(v));
        prevButton.setOnClickListener(v -> onPrevClick(v));
        playButton.setOnClickListener(v -> onPlayPauseClick(v));
        nextButton.setOnClickListener(v -> onNextClick(v));

        playerListener = new OnPlayerEventListener() {
            @Override
            public void onPublish(int progress) {

            }

            @Override
            public void onBufferingUpdate(int percent) {

            }

            @Override
            public void onPlayStart() {
                // Starts the rotation only if none is attached, so a repeated start event doesn't
                // snap the disc back to 0 degrees.
                if (discImage.getAnimation() == null) {
                    updateDiscAnimation();
                }
                // updatePlayButton must run before the list update, because that update reads the
                // button's selected state.
                updatePlayButton();
                updateCurrentItemProgress();
            }

            @Override
            public void onPlayPause() {
                updateDiscAnimation();
                updatePlayButton();
                updateCurrentItemProgress();
            }

            @Override
            public void onPlayChange(PoemInfo poem) {
                // A new poem refreshes the cover, rotation, text, button and then the list states;
                // the button comes before the lists for the same reason.
                loadPoemCover(poem);
                updateDiscAnimation();
                showPoemInfo(poem);
                updatePlayButton();
                refreshItemStates();
            }
        };
    }

    /**
     * Refreshes the panel before registering, so the UI matches the player state before events
     * arrive. Keep this in pairs with the removal in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshPlayerInfo();
        ListenPoemPlayer.getInstance().addOnPlayEventListener(playerListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        ListenPoemPlayer.getInstance().removeOnPlayEventListener(playerListener);
    }

    @Override
    protected void onInvisible() {
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            loginPromptLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            loginPromptLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            updateVipTabs(userInfo);
        }

        // While hidden, the page shown gets dispatchInvisible and every other page is offered a
        // lazy load.
        int pos = viewPager.getCurrentItem();
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = fragments.get(i);
            if (i == pos) {
                fragment.dispatchInvisible();
            } else {
                fragment.tryLazyLoad();
            }
        }
    }

    /**
     * 刷新tab选项数据
     */
    private void refreshTabData() {
        // Only the two-tab layout is refreshed here; the three-tab case is left untouched.
        if (tabTitles.length == 2) {
            tabLayout.setTabData(tabTitles);
        }
    }

    /**
     * 登录
     */
    private void onLoginClick(View v) {
        ActivityUtil.startActivity(activity, LoginActivity.class);
    }

    /**
     * 播放
     */
    private void onPlayClick(View v) {
        // The panel opens the player screen only when the player holds a poem; otherwise a toast
        // asks the user to pick one. The three control buttons below use the same guard.
        if (ListenPoemPlayer.getInstance().getPlayPoem() == null) {
            ToastUtil.showToast("请选择播放的古诗");
        } else {
            Intent intent = new Intent(activity, ListenPoemPlayActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 上一首
     */
    private static void onPrevClick(View v) {
        if (ListenPoemPlayer.getInstance().getPlayPoem() == null) {
            ToastUtil.showToast("请选择播放的古诗");
        } else {
            ListenPoemPlayer.getInstance().prevPlay();
        }
    }

    /**
     * 播放
     */
    private static void onPlayPauseClick(View v) {
        if (ListenPoemPlayer.getInstance().getPlayPoem() == null) {
            ToastUtil.showToast("请选择播放的古诗");
        } else {
            ListenPoemPlayer.getInstance().playOrPause();
        }
    }

    /**
     * 下一首
     */
    private static void onNextClick(View v) {
        if (ListenPoemPlayer.getInstance().getPlayPoem() == null) {
            ToastUtil.showToast("请选择播放的古诗");
        } else {
            ListenPoemPlayer.getInstance().nextPlay();
        }
    }

    /**
     * 通过会员情况来调整tab
     */
    private void updateVipTabs(UserInfo userInfo) {
        int isVip = userInfo != null ? userInfo.getIs_vip() : 0;
        if (isVip == 0) {
            if (fragments.size() == 3) {
                // If VIP is lost while the player is playing from the collect list (type 0),
                // playback stops, its notification is deleted, the queue is emptied and the type
                // is set to -1, so nothing points at the tab being removed.
                if (ListenPoemPlayer.getInstance().getPlayType() == 0) {
                    ListenPoemPlayer.getInstance().stopPlay();
                    ListenPoemNotifier.getInstance().delete();
                    ListenPoemPlayer.getInstance().getPoemInfoList().clear();
                    ListenPoemPlayer.getInstance().setPlayType(-1);
                }
                tabTitles = new String[]{"在学", "已学"};
                tabLayout.setTabData(tabTitles);
                // Removing index 0 drops the collect page, and POSITION_NONE in the adapter makes
                // the pager rebuild its pages.
                fragments.remove(0);
                pagerAdapter.notifyDataSetChanged();
            }
        } else {
            if (fragments.size() == 2) {
                tabTitles = new String[]{"收藏", "在学", "已学"};
                tabLayout.setTabData(tabTitles);
                int current = viewPager.getCurrentItem();
                ListenPoemListFragment collect = new ListenPoemListFragment();
                // The pager keeps its index across the insert. When it was on page 0, the new
                // collect fragment becomes the page shown, so it is the one that needs lazy
                // loading.
                collect.setNeedLazyLoad(current == 0);
                collect.setTitle("收藏");
                collect.setListType(0);
                fragments.add(0, collect);
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 初始化动画
     */
    private void initRotateAnimation() {
        // 创建动画对象
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn around the view's centre every 5000 ms, repeated without end at constant
        // speed.
        rotateAnimation.setDuration(5000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
        rotateAnimation.setInterpolator(new LinearInterpolator());// 设置匀速旋转
    }

    /**
     * 刷新item播放状态
     */
    private void refreshItemStates() {
        int playType = ListenPoemPlayer.getInstance().getPlayType();
        // -1 means no list is playing. The list whose type matches the play type gets the play
        // position and the playing flag; every other list releases its adapter.
        if (playType != -1) {
            for (int i = 0; i < fragments.size(); i++) {
                ListenPoemListFragment fragment = (ListenPoemListFragment) fragments.get(i);
                if (fragment.getListType() == playType) {
                    fragment.updatePlayState(ListenPoemPlayer.getInstance().getPlayPosition(), playButton.isSelected());
                } else {
                    fragment.releaseAdapter();
                }
            }
        }
    }

    /**
     * 更新旋转动画
     */
    private void updateDiscAnimation() {
        // Preparing counts as playing, so the disc spins and the button shows as active while the
        // audio loads.
        if (ListenPoemPlayer.getInstance().isPlaying() || ListenPoemPlayer.getInstance().isPreparing()) {
            discImage.startAnimation(rotateAnimation);
        } else {
            discImage.clearAnimation();
        }
    }

    /**
     * 加载诗词封面
     */
    private void loadPoemCover(PoemInfo poem) {
        HttpClient.getInstance().loadImage(AppConfig.IMAGE_BASE_URL + poem.getPoemPic(), R.mipmap.default_poem, backgroundImage);
    }

    /**
     * 更新播放按钮状态
     */
    private void updatePlayButton() {
        playButton.setSelected(ListenPoemPlayer.getInstance().isPlaying() || ListenPoemPlayer.getInstance().isPreparing());
    }

    /**
     * 更新当前item的进度
     */
    private void updateCurrentItemProgress() {
        int playType = ListenPoemPlayer.getInstance().getPlayType();
        if (playType != -1) {
            // Maps a list type to a page index. With three tabs the type and the index match. With
            // two tabs the collect page is absent, so type 1 goes to page 0 and type 2 to page 1.
            int pos = fragments.size() == 3 ? playType : playType - 1;
            ListenPoemListFragment fragment = (ListenPoemListFragment) fragments.get(pos);
            fragment.updatePlayState(ListenPoemPlayer.getInstance().getPlayPosition(), playButton.isSelected());
        }
    }

    /**
     * 显示诗词信息
     */
    private void showPoemInfo(PoemInfo poemInfo) {
        titleText.setText(poemInfo.getPoemTitle());
        dynastyText.setText(poemInfo.getPoemDynasty());
        authorText.setText(poemInfo.getPoemAuthor());
    }
    
    /**
     * 刷新播放器信息
     */
    private void refreshPlayerInfo() {
        try {
            PoemInfo poemInfo = ListenPoemPlayer.getInstance().getPlayPoem();
            if (poemInfo != null) {
                loadPoemCover(poemInfo);
                updateDiscAnimation();
                showPoemInfo(poemInfo);
                updatePlayButton();
                refreshItemStates();
            } else {
                // With no poem in the player, the panel is blanked with a transparent background,
                // no rotation and empty text, and every list drops its adapter.
                backgroundImage.setImageDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.transparent)));
                discImage.clearAnimation();
                titleText.setText("");
                dynastyText.setText("");
                authorText.setText("");
                playButton.setSelected(false);
                for (int i = 0; i < fragments.size(); i++) {
                    ListenPoemListFragment fragment = (ListenPoemListFragment) fragments.get(i);
                    fragment.releaseAdapter();
                }
            }
        } catch(Exception e) {
            // An exception during the refresh is printed and otherwise ignored, so the refresh
            // stops at the step that threw.
            e.printStackTrace();
        }
    }
}
