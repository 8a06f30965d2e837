/*
 * Shows three rank lists as swipeable pages under a sliding tab strip, with a back icon that
 * finishes the activity. initView builds the pages, removes leftover ones from the fragment
 * manager, and attaches the adapter and tabs. initData adds a page listener that restyles the tabs
 * and notifies the chosen page. The activity and its inner adapter share rankItems, so it must be
 * filled before any page is selected.
 */
package cn.pelvibex.ximo.frame.unit.rank;

import app.base.LoadStatusFragment;
import androidx.core.content.ContextCompat;
import app.rank.RankListFragment;
import app.statusbar.StatusBarHelper;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.base.BaseActivity;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_rank_pager)
public class RankListActivity extends BaseActivity {

    @ViewInject(R.id.iv_circle_pager)
    private ImageView backView;

    @ViewInject(R.id.stl_tab_pager)
    private SlidingTabLayout tabLayout;

    @ViewInject(R.id.vp_tab_pager)
    private ViewPager viewPager;

    /**
     * The index in this list is both the page position and the tab index, for the adapter and for
     * the page listener.
     */
    private List<LoadStatusFragment> rankItems;

    @Override
    protected void initData() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Restyles every tab on each selection. For example, selecting position 2 gives
                // tab 2 the selected style and tabs 0 and 1 the unselected one.
                for (int i = 0; i < rankItems.size(); i++) {
                    TextView tab = tabLayout.getTitleView(i);
                    if (position == i) {
                        tab.setTextAppearance(self, R.style.AlumniCircleTabSelected);
                    } else {
                        tab.setTextAppearance(self, R.style.AlumniCircleTabUnSelected);
                    }
                }
                // Calls dispatchVisible on only the newly selected page.
                rankItems.get(position).dispatchVisible();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        backView.setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void initView() {
        StatusBarHelper.setStatusBarColor(self, ContextCompat.getColor(self, R.color.white), true);
        rankItems = new ArrayList<>();

        RankListFragment monthRank = new RankListFragment();
        // Only the first page is set to lazy load; the other two are set to false.
        monthRank.setNeedLazyLoad(true);
        monthRank.setTitle("月榜");
        monthRank.setRankKey("rank_total_month");
        rankItems.add(monthRank);
        RankListFragment yearRank = new RankListFragment();
        yearRank.setNeedLazyLoad(false);
        yearRank.setTitle("年榜");
        yearRank.setRankKey("rank_year");
        rankItems.add(yearRank);
        RankListFragment totalRank = new RankListFragment();
        totalRank.setNeedLazyLoad(false);
        totalRank.setTitle("总榜");
        totalRank.setRankKey("rank_counts_all");
        rankItems.add(totalRank);
        // Pages restored after a recreate lack their rank key and title (plain fields), and the
        // adapter never finds them under its hash-code tags, so they are removed here.
        FragmentTransaction staleRemoval = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RankListFragment) {
                staleRemoval.remove(fragment);
            }
        }
        // commitNow applies the removal at once, so the old pages are gone before the adapter is
        // attached below.
        staleRemoval.commitNow();
        RankPagerAdapter pagerAdapter = new RankPagerAdapter(self.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        // ViewPager does not call onPageSelected for the first page when the adapter is set, so
        // tab 0 is styled by hand here.
        tabLayout.getTitleView(0).setTextAppearance(self, R.style.AlumniCircleTabSelected);
    }

    public class RankPagerAdapter extends FragmentPagerAdapter {
        RankPagerAdapter(FragmentManager fm) {
            // With this behavior only the current page reaches the resumed state; off-screen pages
            // stop at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return rankItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-add every page instead of
            // keeping its position.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return rankItems.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            return rankItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            LoadStatusFragment fragment = rankItems.get(position);
            // FragmentPagerAdapter builds each page's fragment tag from this id. Using the
            // instance hash code means a freshly built fragment never matches a tag left by an
            // earlier instance.
            return fragment.hashCode();
        }
    }

}
