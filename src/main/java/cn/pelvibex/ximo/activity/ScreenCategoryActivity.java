/*
 * Shows the poem filter screen, with a category list beside a vertical pager holding one filter
 * page per category. The categories come from categoryNames: the first page filters by author, and
 * each later one is a list filter told its index. Tapping a category moves the pager. Each page
 * change highlights the matching category and tells that page to load, so pages load only when
 * shown. setListeners and loadData both rely on the adapter and page list that initView builds.
 */
package cn.pelvibex.ximo.activity;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.adapter.CategoryAdapter;
import cn.pelvibex.ximo.core.utils.RecyclerViewUtil;
import cn.pelvibex.ximo.entity.CategoryInfo;
import cn.pelvibex.ximo.frame.weidget.VerticalViewPager;
import cn.pelvibex.ximo.page.AuthorFilterPage;
import cn.pelvibex.ximo.page.FilterPage;
import cn.pelvibex.ximo.page.ListFilterPage;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 筛选条件分类页面
 */
@ContentView(R.layout.activity_poem_screen)
public class ScreenCategoryActivity extends BaseActivity {
    /**
     * 分类列表
     */
    @ViewInject(R.id.rv_classify)
    RecyclerView classifyList;
    /**
     * 分类列表对应的滑动页面
     */
    @ViewInject(R.id.vp_classify)
    VerticalViewPager classifyPager;


    private CategoryAdapter categoryAdapter;
    /**
     * This order fixes the page order: index 0 gets the author page, and each category id is its
     * index + 1.
     */
    private String[] categoryNames = new String[]{"作者", "体裁", "年龄段"};
    /**
     * 筛选的每个条件都对应一个筛选条件页面，如作者、体裁、年龄段等等
     */
    private List<FilterPage> filterPages;

    @Override
    protected void setListeners() {
        categoryAdapter.setItemListener(new CategoryAdapter.CategoryItemListener() {
            @Override
            public void onItemClick(int position) {
                // This only moves the pager; the highlight and the data load follow from
                // onPageSelected.
                classifyPager.setCurrentItem(position);
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        classifyPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the list highlight in step with swipes, and loads the page every time it
                // is selected, including repeat visits.
                categoryAdapter.setSelectedPosition(position);
                FilterPage filterPage = filterPages.get(position);
                filterPage.loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initView() {
        setState(STATE_BACK);
        setTitleText("筛选");
        List<CategoryInfo> categoryList = new ArrayList<>();
        for (int index = 0; index < categoryNames.length; index++) {
            CategoryInfo categoryInfo = new CategoryInfo();
            // Ids start at 1, so the third category gets id 3.
            categoryInfo.setId(index + 1);
            categoryInfo.setName(categoryNames[index]);
            categoryList.add(categoryInfo);
        }
        // 分类列表
        RecyclerViewUtil.setupLinear(classifyList);
        categoryAdapter = new CategoryAdapter(context, categoryList);
        classifyList.setAdapter(categoryAdapter);
        // The first category starts highlighted, matching the pager's initial page.
        categoryAdapter.setSelectedPosition(0);

        // 当前分类页面
        filterPages = new ArrayList<>();
        for (int index = 0; index < categoryList.size(); index++) {
            FilterPage screenResultPage;
            if (index == 0) {
                // Only the first category uses the author page; every other index gets a list page
                // built with that index.
                screenResultPage = new AuthorFilterPage(context, index);
            } else {
                screenResultPage = new ListFilterPage(context, index);
            }
            filterPages.add(screenResultPage);
        }
        FilterPagerAdapter filterPagerAdapter = new FilterPagerAdapter();
        classifyPager.setAdapter(filterPagerAdapter);
    }

    @Override
    protected void loadData() {
        FilterPage filterPage = filterPages.get(0);
        // Only the first page loads up front; the others load when onPageSelected reaches them.
        filterPage.loadData();
    }

    /**
     * 筛选页面适配器
     */
    private class FilterPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The count is zero until initView has built the page list.
            return filterPages == null ? 0 : filterPages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each filter page supplies its own view, which is added to the container and returned
            // as the key that isViewFromObject compares by identity.
            View view = filterPages.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

    }
}
