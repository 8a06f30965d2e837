/*
 * Shows items matched by one filter condition, sorted two ways in a tab-and-pager layout. The
 * condition's type, id and name come from the intent. Two result pages share them and differ only
 * in sort order: descending first, ascending second. Selecting a tab moves the pager, and each
 * page change updates the tab and loads that page, while loadData loads only the descending page.
 * A login broadcast, registered in initView and unregistered in onDestroy, refreshes the visible
 * page and marks the other one stale.
 */
package cn.pelvibex.ximo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.core.utils.ReceiverUtils;
import cn.pelvibex.ximo.page.SortedResultPage;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.a.b;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 筛选结果页面
 */
@ContentView(R.layout.activity_screen_result)
public class ScreenResultActivity extends BaseActivity {
    /**
     * 筛选类型
     */
    private int screenType;
    private String screenName;
    private int screenId;

    @ViewInject(R.id.tl_screen_result_indicate)
    private SegmentTabLayout tabLayout;
    @ViewInject(R.id.vp_screen_result_page)
    private ViewPager resultPager;

    /**
     * Tab order matches resultPages: index 0 is descending and index 1 is ascending.
     */
    private String[] tabTitles = new String[]{"热度降序", "热度升序"};

    private List<SortedResultPage> resultPages;
    private LoginReceiver loginReceiver;

    @Override
    protected void initView() {
        setState(STATE_BACK);
        setTitleText(screenName);
        tabLayout.setTabData(tabTitles);
        resultPages = new ArrayList<>();
        // 根据按条件筛选出来的列表需要进一步按照热度降序和升序排序，这里复用排序的页面
        SortedResultPage descPage = new SortedResultPage(context, screenType, screenId, 1);
        // The last argument picks the order: 1 for the descending page above and 0 for this
        // ascending one.
        SortedResultPage ascPage = new SortedResultPage(context, screenType, screenId, 0);
        resultPages.add(descPage);
        resultPages.add(ascPage);
        ResultPagerAdapter resultPagerAdapter = new ResultPagerAdapter();
        resultPager.setAdapter(resultPagerAdapter);
        // The null check stops a repeated initView from registering a second receiver; onDestroy
        // unregisters it and clears the field.
        if (loginReceiver == null) {
            loginReceiver = new LoginReceiver();
            ReceiverUtils.register(context, loginReceiver, "ximo.intent.action.USER_LOGIN_SUCCESS");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginReceiver != null) {
            // Unregistering stops login broadcasts from refreshing pages of a finished screen.
            ReceiverUtils.unregister(context, loginReceiver);
            loginReceiver = null;
        }
    }

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        // Missing extras fall back to 0 for type and id, and to null for the name used as the
        // title.
        screenType = intent.getIntExtra("screen_type", 0);
        screenName = intent.getStringExtra("screen_name");
        screenId = intent.getIntExtra("screen_id", 0);
    }

    @Override
    protected void loadData() {
        SortedResultPage descPage = resultPages.get(0);
        // Only the descending page loads here; the ascending one loads when it is first selected.
        descPage.loadData();
    }

    @Override
    protected void setListeners() {
        tabLayout.setOnTabSelectListener(new b() {
            @Override
            public void b(int position) {
                // b moves the pager to the tapped tab; a is left empty.
                resultPager.setCurrentItem(position);
            }

            @Override
            public void a(int position) {
            }
        });
        resultPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab in step with swipes and reloads the selected page on every
                // selection.
                tabLayout.setCurrentTab(position);
                SortedResultPage descResultPage = resultPages.get(position);
                descResultPage.loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 筛选结果页面适配器
     */
    private class ResultPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return resultPages == null ? 0 : resultPages.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each result page supplies its own view, which is added to the container and returned
            // as the key compared by isViewFromObject.
            View view = resultPages.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Index 0 is the descending page and index 1 the ascending one. The page on screen
            // refreshes now, while the other is only marked stale, so its update is deferred.
            int selectedPosition = tabLayout.getCurrentTab();
            SortedResultPage descResultPage = resultPages.get(0);
            SortedResultPage descPage = resultPages.get(1);
            if (selectedPosition == 0) {
                descResultPage.refresh();
                descPage.markStale();
            } else {
                descResultPage.markStale();
                descPage.refresh();
            }
        }
    }

}
