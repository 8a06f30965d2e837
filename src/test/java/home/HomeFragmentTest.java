/*
 * Starts MainActivity after AppHost has started its server and services, then waits until the poem
 * list, the grid and both banners are filled. Each test then drives the screen with taps and
 * checks which activity each tap starts. The helper started turns the next intent recorded by the
 * shadow into a bare class name, or null if nothing was started. Data arrives asynchronously, so
 * every wait goes through AppHost.idleUntil.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.storage.UserSession;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.activity.AdDetailsActivity;
import cn.pelvibex.ximo.activity.NewsDetailActivity;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.unit.main.MainActivity;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The home tab: adverts and the grid open their targets, tabs page the poems, an expired login leads to the login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeFragmentTest {

    private MainActivity main;
    private RecyclerView poems;

    @Before
    public void start() {
        AppHost.server();
        AppHost.startServices();
    }

    private void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        poems = main.findViewById(R.id.rv_main);
        GridView grid = main.findViewById(R.id.gv_nav_main);
        Banner<?, ?> ads = main.findViewById(R.id.ban_main);
        Banner<?, ?> recitals = main.findViewById(R.id.ban_second);
        // Requiring more than one poem and every adapter to be set means the loaded data, not an
        // empty first layout, is on screen before any tap.
        AppHost.idleUntil(() -> poems.getAdapter().getItemCount() > 1 && grid.getAdapter() != null
                && ads.getAdapter() != null && recitals.getAdapter() != null);
    }

    private String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The short class name can carry a package prefix that begins with a dot, so everything up
        // to the last dot is dropped.
        return next == null ? null : next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    private static View tapBanner(Banner<?, ?> banner, int position) {
        ViewPager2 pager = banner.getViewPager2();
        // Paging without smooth scrolling and then draining the main looper binds the view holder
        // for that position before it is looked up. Without this, findViewHolderForAdapterPosition
        // could return null.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        View item = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
        item.performClick();
        return item;
    }

    @Test
    public void theAdvertsOfThisPlatformOpenTheirTargets() {
        openHome();
        Banner<?, ?> ads = main.findViewById(R.id.ban_main);
        assertEquals("the advert for another platform is left out", 5, ads.getRealCount());
        String[] targets = {"NewsDetailActivity", "PoemDetailActivity", "SubjectDetailActivity", "RechargeActivity", "AdDetailsActivity"};
        for (int i = 0; i < targets.length; i++) {
            // The real items sit at pager positions one to five, so target i is tapped at i + 1.
            tapBanner(ads, i + 1);
            assertEquals(targets[i], started(main));
        }

        tapBanner(ads, 1);
        // The intent recorded for the news advert is replayed to build the detail screen, whose
        // web view is loaded with HTML data rather than a URL.
        WebView news = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get()
                .findViewById(R.id.wv_newsdetail_content);
        AppHost.idleUntil(() -> shadowOf(news).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(news).getLastLoadDataWithBaseURL().data.contains("新增背诵测评"));

        tapBanner(ads, 5);
        AdDetailsActivity page = Robolectric.buildActivity(AdDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("https://www.example.com/recital", shadowOf((WebView) page.findViewById(R.id.wv_addetails)).getLastLoadedUrl());
        assertEquals("古诗朗诵会", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theGridShowsEveryCellAndCellsAndRecommendationsOpenTheirPages() {
        openHome();
        GridView grid = main.findViewById(R.id.gv_nav_main);
        String[] targets = {"ScreenResultActivity", "ScreenResultActivity", "ScreenResultActivity", "SubjectDetailActivity",
                "SubjectMoreActivity", "RankListActivity", "PoemDetailActivity", "NewsDetailActivity"};
        // The child count equals the number of targets only when the whole grid fits on screen,
        // which the fixed screen size in Config provides.
        assertEquals("every row of the grid is laid out", targets.length, grid.getChildCount());
        for (int i = 0; i < targets.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            assertEquals(targets[i], started(main));
        }

        View recital = tapBanner(main.findViewById(R.id.ban_second), 1);
        assertEquals("UserPlayActivity", started(main));
        assertEquals("the seed's 小红 finished 3 poems", "小红（已学3首）", ((TextView) recital.findViewById(R.id.tv_user_name)).getText().toString());
        main.findViewById(R.id.ll_today_recommend).performClick();
        assertEquals("PoemDetailActivity", started(main));
        main.findViewById(R.id.tv_more_poem).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(-2, more.getIntExtra("screen_type", 0));
    }

    @Test
    public void aTabListsItsPoemsLoadMoreEndsOnTheLastPageAndPullToRefreshStartsOverFromTheFirstTab() {
        openHome();
        RecyclerView tabs = main.findViewById(R.id.rv_poem_classify);
        int all = poems.getAdapter().getItemCount();
        // The tab at position 3 narrows the list to two poems; waiting on that count shows the
        // filtered page has replaced the full list.
        tabs.findViewHolderForAdapterPosition(3).itemView.performClick(); // 李白
        AppHost.idleUntil(() -> poems.getAdapter().getItemCount() == 2);

        SmartRefreshLayout refresh = main.findViewById(R.id.rfl_main);
        refresh.autoLoadMore();
        // Loading more past the last page adds nothing. Waiting for the state to return to None
        // makes sure the request has finished before the count is checked.
        AppHost.idleUntil(() -> refresh.getState() == RefreshState.None);
        assertEquals(2, poems.getAdapter().getItemCount());

        refresh.autoRefresh();
        // Pull to refresh brings back the full count, so refreshing resets the tab choice as well
        // as the page.
        AppHost.idleUntil(() -> poems.getAdapter().getItemCount() == all);
    }

    @Test
    public void anExpiredLoginOnThePoemListLeadsBackToTheLogin() {
        UserInfo user = AppHost.logIn("13800000000");
        openHome();
        // The token is changed only after the home tab has loaded, so the first request to carry
        // it is the one made by the tab tap below.
        user.setToken("expired");
        UserSession.saveUserInfo(user);

        ((RecyclerView) main.findViewById(R.id.rv_poem_classify)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // A cleared session shows that the expired reply was handled; only then are the toast and
        // the login screen checked.
        AppHost.idleUntil(() -> UserSession.getUserInfo() == null);
        assertEquals("登录授权已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("LoginActivity", started(main));
    }
}
