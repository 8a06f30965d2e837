/*
 * Shows four guide pages in a ViewPager, with a row of dot indicators below, one dot per page in
 * the same order. initView builds the pages, the adapter and the dots, with the first dot
 * selected. The page-change listener then clears the dot at currentPosition and selects the dot of
 * the new page. This only works while the indicator layout has exactly one child per page.
 */
package cn.pelvibex.ximo.activity;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.pager.GuideFourPager;
import app.pager.GuideOnePager;
import app.pager.GuidePager;
import app.pager.GuideThreePager;
import app.pager.GuideTwoPager;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Guide引导界面
 */
@ContentView(value = R.layout.activity_guide)
@SuppressLint("NonConstantResourceId")
public class GuideActivity extends BaseActivity {

    @ViewInject(value = R.id.vp_guide)
    private ViewPager viewPager;

    @ViewInject(value = R.id.ll_guide)
    private LinearLayout indicatorLayout;

    /**
     * Page order here is the swipe order and the dot order.
     */
    private List<GuidePager> pages;

    /**
     * Index of the dot that is currently shown as selected; it must stay in step with the
     * ViewPager position.
     */
    private int currentPosition = 0;

    @Override
    protected void setListeners() {
        //为viewPager添加监听事件,用于在滑动时改变底部指示器的状态
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            //选中某页面时调用
            @Override
            public void onPageSelected(int position) {
                //指示器状态更新,position为当前所在页下标
                //把当前选中页面的小圆点设为选中状态,同时将原先选中的小圆点取消
                indicatorLayout.getChildAt(currentPosition).setSelected(false);
                // getChildAt(position) assumes the dots were added in page order with no other
                // children in the layout.
                indicatorLayout.getChildAt(position).setSelected(true);
                //记录最新的被选中的页面下标
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    protected void initView() {
        // A fresh list on each call, so the adapter always sees exactly these four pages.
        pages = new ArrayList<GuidePager>();

        GuideOnePager one = new GuideOnePager(self);
        GuideTwoPager two = new GuideTwoPager(self);
        GuideThreePager three = new GuideThreePager(self);
        GuideFourPager four = new GuideFourPager(self);

        pages.add(one);
        pages.add(two);
        pages.add(three);
        pages.add(four);

        GuidePagerAdapter adapter = new GuidePagerAdapter();

        // The adapter reads pages when it is set, so the list is filled before this call.
        viewPager.setAdapter(adapter);
        //向linearLayout里添加指示器

        indicatorLayout.removeAllViews();

        // The dot size is 5 dp converted to pixels and rounded by adding 0.5 before truncating; at
        // density 2.0, 10.0 + 0.5 gives 10 px, and every dot after the first gets a 20 px left
        // margin.
        for (int i = 0; i < pages.size(); i++) {
            //创建底部指示器
            View v = new View(self);
            //5dip转换为像素
            int size = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()) + 0.5F);
            //初始化小圆点
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            //设置每个小圆点距离左边的间距
            if (i != 0) {
                //指定非第一个小圆点的左边距
                params.leftMargin = size * 2;
            } else {
                //第一个小圆点默认为选中状态
                v.setSelected(true);
            }
            //params布局属性添加到v当中
            v.setLayoutParams(params);
            //设置背景资源
            v.setBackgroundResource(R.drawable.point_indicator);
            //最后再把小圆点添加到LinearLayout当中
            indicatorLayout.addView(v);
        }
        //初始化当前选中位置为0
        currentPosition = 0;
    }


    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero when pages has not been built yet.
            return pages == null ? 0 : pages.size();
        }


        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each GuidePager supplies its view, which is attached here and removed again in
            // destroyItem.
            View view = pages.get(position).getPagerView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
