/*
 * Shows the user's study lists as two swipeable pages under a segmented tab bar. initView builds
 * the two StudyListPage objects in tab order and installs the adapter. initData links tab taps and
 * page swipes in both directions, and setListeners refreshes the first page. The activity and its
 * adapter share the pages list, so initView must run before the other two. The tab index is used
 * directly as the index into that list.
 */
package cn.pelvibex.ximo.frame.unit.mystudy;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.pager.StudyListPage;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.base.BaseActivity;

import com.flyco.tablayout.SegmentTabLayout;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_study)
@SuppressLint("NonConstantResourceId")
public class MyStudyActivity extends BaseActivity {

    @ViewInject(R.id.tl_my_study)
    private SegmentTabLayout tabLayout;

    @ViewInject(R.id.vp_my_study)
    private ViewPager viewPager;

    /**
     * Filled in initView, with index 0 and 1 matching the entries of tabTitles, because tab
     * positions and page positions are used interchangeably.
     */
    private List<StudyListPage> pages;

    private final String[] tabTitles = {"学习中", "已背诵"};

    @Override
    protected void setListeners() {
        // ViewPager does not report onPageSelected for the item it starts on, so the first page is
        // refreshed here instead of from the page listener.
        pages.get(0).refreshIfNeeded();
    }

    @Override
    protected void initData() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
                // Runs on every page change, whether it comes from a swipe or from a tab tap
                // routed through setCurrentItem.
                pages.get(position).refreshIfNeeded();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("我的学习");
        tabLayout.setTabData(tabTitles);
        pages = new ArrayList<>();
        StudyListPage studyingPage = new StudyListPage(self, "学习中", "mystudynofinish_list");
        StudyListPage recitedPage = new StudyListPage(self,"已背诵", "mystudyfinish_list");
        pages.add(studyingPage);
        pages.add(recitedPage);
        StudyPagerAdapter pagerAdapter = new StudyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
    }

    private class StudyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page's view itself as its key, so comparing by identity
            // is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = pages.get(position).getRootView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
