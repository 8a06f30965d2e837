/*
 * Checks the listen tab of the main screen for a guest and for a paying member, against the server
 * AppHost starts. Both tests go through openListenTab, which starts the server and the requested
 * services, builds MainActivity, clicks the second tab and waits for vp_listen. The guest test
 * also empties the shared ListenPoemPlayer list before pressing next. The member test marks a new
 * user as VIP on the server before the screen is built.
 */
package app.poem.listen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.storage.UserSession;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.frame.unit.main.MainActivity;

import com.flyco.tablayout.SegmentTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.Paid;

/** The listen tab's rules: a guest is sent to the login, the controls want a poem, members get favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ListenPoemFragmentTest {

    private static MainActivity openListenTab() {
        AppHost.server();
        AppHost.startServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1).performClick();
        AppHost.idleUntil(() -> main.findViewById(R.id.vp_listen) != null);
        return main;
    }

    @Test
    public void aGuestIsAskedToLogInAndTheControlsWantAPoem() {
        MainActivity main = openListenTab();
        // No one logs in during this test, so the login prompt is expected to show and the listen
        // content to be gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_go_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_listen_content).getVisibility());
        main.findViewById(R.id.btn_go_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The list is cleared through the shared player so that the next button has no poem to
        // move to and must show the toast asking for a poem instead.
        ListenPoemPlayer.getInstance().getPoemInfoList().clear();
        main.findViewById(R.id.ll_listen_play).findViewById(R.id.iv_next).performClick();
        assertEquals("请选择播放的古诗", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberGetsTheFavouritesFirstAndAnEmptyListShowsSo() {
        AppHost.server();
        // Paid.vip marks the new user's mobile as VIP on the server; the screen then waits for the
        // session's is_vip to read 1 before the tabs are checked.
        Paid.vip(AppHost.server(), AppHost.newUser().getMobile());
        MainActivity main = openListenTab();
        AppHost.idleUntil(() -> UserSession.getUserInfo().getIs_vip() == 1);
        SegmentTabLayout tabs = main.findViewById(R.id.stl_listen);
        // A member is expected to get three segment tabs with the favourites title first; a new
        // user has no favourites, so that page's load_empty view must become visible.
        AppHost.idleUntil(() -> tabs.getTabCount() == 3);
        assertEquals("收藏", tabs.getTitleView(0).getText().toString());
        ViewPager pager = main.findViewById(R.id.vp_listen);
        View favourites = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        AppHost.idleUntil(() -> favourites.findViewById(R.id.load_empty).getVisibility() == View.VISIBLE);
    }
}
