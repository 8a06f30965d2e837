/*
 * Hosts the circle screen: three AlumniCircleListFragment pages (latest, following and hot, list
 * types 1, 2 and 3) in a ViewPager under a sliding tab bar. It also shows a play button tied to
 * the shared TorvoVioPlayer and a button that opens the rank list. Visibility and lazy-load events
 * reaching this fragment are passed on to the child pages, and a page change restyles the tab
 * titles and marks the new page visible. The player listener is registered in onStart and removed
 * in onStop. While registered, it keeps the background on the playing poem's user picture and
 * spins the play button while the player is playing or preparing.
 */
package app.alumni;

import app.base.LoadStatusFragment;
import config.AppConfig;
import app.http.HttpClient;
import app.util.ActivityUtil;
import app.util.ToastUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.play.OnPlayerEventListener;
import cn.pelvibex.ximo.frame.play.palyer.torvovio.TorvoVioPlayer;
import cn.pelvibex.ximo.frame.unit.rank.RankListActivity;
import cn.pelvibex.ximo.frame.unit.useplay.UserPlayActivity;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 院友圈页面
 */
public class AlumniCircleFragment extends LoadStatusFragment {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView backgroundImage;
    private ImageView playImage;
    private ImageView rankImage;

    /**
     * One animation instance is built once in initRotateAnimation and reused on every start.
     */
    private Animation rotateAnimation;
    /**
     * Built in onViewReady and attached to the player only between onStart and onStop.
     */
    private OnPlayerEventListener playerListener;

    /**
     * Holds the child pages in tab order. The pager adapter, tab styling and visibility forwarding
     * all index into this list, so its order decides which page sits at which tab.
     */
    private List<LoadStatusFragment> fragments;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_alumni_circle, container, false);
        tabLayout = contentView.findViewById(R.id.stl_alumni_circle);
        viewPager = contentView.findViewById(R.id.vp_alumni_circle);
        backgroundImage = contentView.findViewById(R.id.iv_play_background);
        playImage = contentView.findViewById(R.id.iv_user_play);
        rankImage = contentView.findViewById(R.id.iv_rank_pager);
        return contentView;
    }

    @Override
    protected void onViewInitialized() {
        fragments = new ArrayList<>();

        // Only this first page is flagged for lazy load; the other two pages are created with the
        // flag off.
        AlumniCircleListFragment newFrag = new AlumniCircleListFragment();
        newFrag.setNeedLazyLoad(true);
        newFrag.setTitle("最新");
        // The child sends the list type as its type request parameter: 1 for latest, 2 for
        // following and 3 for hot, matching the titles set here.
        newFrag.setListType(1);
        fragments.add(newFrag);

        AlumniCircleListFragment focusFrag = new AlumniCircleListFragment();
        focusFrag.setNeedLazyLoad(false);
        focusFrag.setTitle("关注");
        focusFrag.setListType(2);
        fragments.add(focusFrag);

        AlumniCircleListFragment hotFrag = new AlumniCircleListFragment();
        hotFrag.setNeedLazyLoad(false);
        hotFrag.setTitle("热门");
        hotFrag.setListType(3);
        fragments.add(hotFrag);

        // The pager is built on the activity's fragment manager, not the child fragment manager,
        // so the activity's manager holds the list pages.
        CirclePagerAdapter pagerAdapter = new CirclePagerAdapter(activity.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        // setViewPager creates the tab title views, so the first tab can only be styled after it.
        // Page 0 is shown at start without an onPageSelected call, so it is styled here by hand.
        TextView firstTitle = tabLayout.getTitleView(0);
        firstTitle.setTextAppearance(activity, R.style.AlumniCircleTabSelected);

        initRotateAnimation();
    }

    private void initRotateAnimation() {
        // Spins one full turn around the view's centre (pivots 0.5, 0.5 relative to itself),
        // taking 5000 ms per turn at a constant rate and repeating until cleared.
        rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(5000L);
        // fillAfter keeps the last transformed frame applied when the animation ends.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onViewReady() {
        // 列表页切换
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every tab is restyled, not just the old and new ones. For example, selecting
                // page 2 gives tab 2 the selected style and tabs 0 and 1 the unselected style.
                int cnt = fragments.size();
                for (int m = 0; m < cnt; m++) {
                    TextView indexTitle = tabLayout.getTitleView(m);
                    if (position == m) {
                        indexTitle.setTextAppearance(activity, R.style.AlumniCircleTabSelected);
                    } else {
                        indexTitle.setTextAppearance(activity, R.style.AlumniCircleTabUnSelected);
                    }
                }
                // Only the newly selected child gets dispatchVisible here.
                LoadStatusFragment listFrag = fragments.get(position);
                listFrag.dispatchVisible();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // 排行榜
        rankImage.setOnClickListener(v -> onRankClick(v));

        // 播放条
        playerListener = new OnPlayerEventListener() {
            @Override
            public void onPlayChange(PoemInfo poemInfo) {
                loadBackground(poemInfo);
                updatePlayAnimation();
            }

            @Override
            public void onPlayPause() {
                updatePlayAnimation();
            }

            @Override
            public void onPlayStart() {
                // The rotation is restarted only when none is attached, so a start event while the
                // button is already spinning doesn't snap it back to 0 degrees.
                if (playImage.getAnimation() == null) {
                    updatePlayAnimation();
                }
            }

            @Override
            public void onBufferingUpdate(int i) {
            }

            @Override
            public void onPublish(int i) {

            }
        };
        playImage.setOnClickListener(v -> onPlayClick(v));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Syncs the background and rotation with whatever is already playing, since the listener
        // only reports later changes. The listener added here is removed again in onStop.
        refreshPlayState();
        TorvoVioPlayer.getInstance().addOnPlayEventListener(playerListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the listener here pairs with the add in onStart, so the player keeps no
        // reference to a stopped fragment.
        TorvoVioPlayer.getInstance().removeOnPlayEventListener(playerListener);
    }

    @Override
    protected void onLazyLoad() {
        // Every child page gets tryLazyLoad, not just the one currently shown.
        int cnt = fragments.size();
        for (int j = 0; j < cnt; j++) {
            LoadStatusFragment listFrag = fragments.get(j);
            listFrag.tryLazyLoad();
        }
    }

    @Override
    public void onVisible() {
        // Only the child at the pager's current index is made visible.
        int pageIndex = viewPager.getCurrentItem();
        LoadStatusFragment vsFrag = fragments.get(pageIndex);
        vsFrag.dispatchVisible();
    }

    @Override
    protected void onInvisible() {
        // The current child gets dispatchInvisible and every other child gets tryLazyLoad. For
        // example, with page 1 shown, page 1 goes invisible while pages 0 and 2 get tryLazyLoad.
        int pageIndex = viewPager.getCurrentItem();
        int cnt = fragments.size();
        for (int j = 0; j < cnt; j++) {
            LoadStatusFragment listFrag = fragments.get(j);
            if (j == pageIndex) {
                listFrag.dispatchInvisible();
            } else {
                listFrag.tryLazyLoad();
            }
        }
    }

    private void refreshPlayState() {
        // Any exception while reading the player state is printed and swallowed, which leaves the
        // background and animation as they were.
        try {
            PoemInfo poem = TorvoVioPlayer.getInstance().getPlayPoem();
            // When nothing is loaded in the player, the background and animation are left
            // untouched.
            if (poem != null) {
                loadBackground(poem);
                updatePlayAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBackground(PoemInfo poem) {
        // The background takes the playing poem's user picture joined onto baseUrl, with the
        // default avatar as placeholder.
        HttpClient.getInstance().loadImage(AppConfig.baseUrl + poem.getUserPic(),
                R.mipmap.default_header, backgroundImage);

    }

    private void updatePlayAnimation() {
        // Preparing counts the same as playing, so the button already spins while audio is
        // loading; any other state clears the rotation.
        if (TorvoVioPlayer.getInstance().isPlaying() || TorvoVioPlayer.getInstance().isPreparing()) {
            playImage.startAnimation(rotateAnimation);
        } else {
            playImage.clearAnimation();
        }
    }

    private void onRankClick(View v) {
        ActivityUtil.startActivity(activity, RankListActivity.class);
    }

    private void onPlayClick(View v) {
        PoemInfo poem = TorvoVioPlayer.getInstance().getPlayPoem();
        // With no poem in the player there is nothing to open, so a toast asks the user to pick a
        // recitation first.
        if (poem == null) {
            ToastUtil.showToast("请选择播放的背诵音频");
            return;
        }

        Intent intent = new Intent(activity, UserPlayActivity.class);
        // Sends restartPlay 1 and no reciteId, unlike the list rows, which send restartPlay 0
        // together with the row's id.
        intent.putExtra("restartPlay", 1);
        startActivity(intent);
    }

    private class CirclePagerAdapter extends FragmentPagerAdapter {
        CirclePagerAdapter(FragmentManager fragmentManager) {
            // Only the shown page reaches the resumed state.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * POSITION_NONE marks every page as changed when notifyDataSetChanged is called, so the
         * pager rebuilds all pages instead of keeping them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            LoadStatusFragment pageFrag = fragments.get(position);
            return pageFrag.getTitle();
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        /**
         * FragmentPagerAdapter builds each page's fragment tag from this id. Using the fragment's
         * hashCode ties the tag to the fragment instance rather than to its position.
         */
        @Override
        public long getItemId(int position) {
            LoadStatusFragment frag = fragments.get(position);
            return frag.hashCode();
        }
    }
}
