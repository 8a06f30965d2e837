/*
 * Shows two study lists, in progress and recited, as pages of a ViewPager tied to a segmented tab
 * bar. Each StudyListPage supplies its view to the adapter and loads its data when its page is
 * selected. loadData loads the first page itself. Tab taps move the pager, and page changes move
 * the tab and load that page.
 */
package cn.pelvibex.ximo.activity;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.page.StudyListPage;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的学习
 */
@ContentView(R.layout.activity_my_study)
public class MyStudyActivity extends BaseActivity {

    @ViewInject(R.id.tl_my_study)
    private SegmentTabLayout tabLayout;
    @ViewInject(R.id.vp_my_study)
    private ViewPager viewPager;

    private List<StudyListPage> studyPages;
    /**
     * Tab indices double as page indices, so this order must match the order of pages added to
     * studyPages.
     */
    private String[] tabTitles = {"学习中", "已背诵"};

    @Override
    protected void initView() {
        setState(STATE_BACK);
        setTitleText("我的学习");
        tabLayout.setTabData(tabTitles);

        studyPages = new ArrayList<>();
        StudyListPage listPage0 = new StudyListPage(context, "学习中", "mystudynofinish_list");
        StudyListPage listPage1 = new StudyListPage(context, "已背诵", "mystudyfinish_list");
        studyPages.add(listPage0);
        studyPages.add(listPage1);
        MyStudyPagerAdapter pagerAdapter = new MyStudyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void loadData() {
        // Only page 0 is loaded here; page 1 loads the first time it is selected, and every later
        // selection reloads the chosen page.
        studyPages.get(0).loadData();
    }

    @Override
    protected void setListeners() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int i) {
            }

            @Override
            public void onTabSelect(int i) {
                // Moving the pager fires onPageSelected, which is where the selected page's data
                // gets loaded.
                viewPager.setCurrentItem(i);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageSelected(int position) {
                //更新tab
                tabLayout.setCurrentTab(position);
                //加载数据
                studyPages.get(position).loadData();
            }
            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    /**
     * 我的学习的ViewPager的Adapter
     */
    private class MyStudyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only the view is removed; its StudyListPage stays in studyPages, so instantiateItem
            // can add the same view again.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Returns 0 while studyPages is null.
            return studyPages == null ? 0 : studyPages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page's view itself is returned as the item key, which isViewFromObject matches
            // by identity.
            View itemView = studyPages.get(position).getView();
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

}
