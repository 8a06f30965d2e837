/*
 * Shows a two-pane filter screen: a vertical list of four category names on the left and a
 * vertical pager of category pages on the right, kept in step both ways. initView builds the
 * names, the list adapter and one page per name, then sets the pager adapter. initData turns a
 * list tap into a pager move, and a pager change back into a list highlight plus a page refresh.
 * setListeners reads pages, so it needs initView to have filled it first.
 */
package cn.pelvibex.ximo.frame.unit.screen;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapter.CategoryAdapter2;
import app.category.AuthorCategoryPage;
import app.category.BaseCategoryPage;
import app.category.VolumeCategoryPage;
import app.util.RecyclerViewUtil;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.CategoryInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 筛选
 */
@ContentView(R.layout.activity_poem_screen)
@SuppressLint("NonConstantResourceId")
public class ScreenCategoryActivity extends BaseActivity {
    @ViewInject(R.id.rv_classify)
    RecyclerView rvClassify;    //分类
    @ViewInject(R.id.vp_classify)
    VerticalViewPager vpClassify; //分类内容页

    private CategoryAdapter2 categoryAdapter;
    private List<BaseCategoryPage> pages;
    /**
     * Order fixes the page type and the index given to each page; it matches the order of
     * ScreenResultActivity's screen_type cases 0 to 3 (author, volume, age, dynasty).
     */
    private final String[] categoryNames={"作者", "体裁", "年龄段", "朝代"};

    private class CategoryPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity check that pairs with instantiateItem returning the page's root view itself
            // as its key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) { //加载布局
            View rootView = pages.get(position).getRootView();
            container.addView(rootView);
            return rootView; //把rootView当作key保存
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object); //object就是instantiateItem方法中return对象
        }
    }

    /**
     * Only onPageSelected refreshes pages, and the pager starts on item 0 without the user moving
     * to it, so page 0 is loaded here.
     */
    @Override
    protected void setListeners() {
        //加载默认内容
        pages.get(0).refresh();
    }

    @Override
    protected void initData() {
        categoryAdapter.setOnCategoryListener(new CategoryAdapter2.OnCategoryListener() {
            @Override
            public void onCategorySelected(int position) {
                // A list tap becomes a pager move; the resulting onPageSelected then re-highlights
                // the same entry and refreshes that page.
                vpClassify.setCurrentItem(position); //设置当前内容页
            }

            @Override
            public void onCategoryReselected(int position) {
            }
        });
        //切换
        vpClassify.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position){
                categoryAdapter.selectCategory(position);

                // Reloads on every selection, including a return to a page already shown.
                pages.get(position).refresh();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initView() {
        //设置标题
        setPageStyle(pageStyleBack);
        setTitleText("筛选");
        //左边分类
        List<CategoryInfo> categoryInfos = new ArrayList<>();
        for(int i=0;i<categoryNames.length;i++){
            CategoryInfo info=new CategoryInfo();
            // Ids start at 1, so 朝代 at index 3 gets id 4, while its page receives index 3.
            info.setId(i+1);
            info.setName(categoryNames[i]);
            categoryInfos.add(info);
        }
        RecyclerViewUtil.setVerticalList(self, rvClassify);
        categoryAdapter = new CategoryAdapter2(self, categoryInfos);
        rvClassify.setAdapter(categoryAdapter);
        categoryAdapter.selectCategory(0); //默认第一个

        //右边内容
        pages = new ArrayList<>();
        for (int i=0; i<categoryInfos.size(); i++) {
            BaseCategoryPage page;
            // Only index 0 gets an author page; 体裁, 年龄段 and 朝代 all use VolumeCategoryPage and
            // differ only by index.
            if (i == 0) { //作者
                page = new AuthorCategoryPage(self, i);
            }else {
                page = new VolumeCategoryPage(self, i);
            }
            pages.add(page);
        }

        CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter();
        vpClassify.setAdapter(pagerAdapter);
    }
}
