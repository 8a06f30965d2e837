/*
 * Drives the main screen to its third tab and checks the classmates pager against the server that
 * AppHost starts. A user is logged in and the requested services are started before MainActivity
 * is built, so the lists load from that server. Each wait goes through AppHost.idleUntil, which
 * pumps the main looper until the adapter reaches the expected count. The list helper reaches each
 * page's RecyclerView through the pager's FragmentPagerAdapter, so it is read only for the page
 * that is current.
 */
package app.alumni;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.main.MainActivity;
import cn.pelvibex.ximo.frame.unit.useplay.UserPlayActivity;
import cn.pelvibex.ximo.frame.unit.userpager.UserPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The classmates tab: new, followed and popular recitals; a row opens the recital or its reciter's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AlumniCircleFragmentTest {

    @Test
    public void theThreeListsShowRecitalsAndARowOpensTheRecitalOrTheClassmate() {
        AppHost.logIn("13800000000");
        AppHost.startServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(2).performClick();
        AppHost.idleUntil(() -> main.findViewById(R.id.vp_alumni_circle) != null);
        ViewPager pager = main.findViewById(R.id.vp_alumni_circle);
        RecyclerView fresh = list(pager, 0);
        AppHost.idleUntil(() -> fresh.getAdapter().getItemCount() >= 5);

        pager.setCurrentItem(1);
        RecyclerView followed = list(pager, 1);
        AppHost.idleUntil(() -> followed.getAdapter().getItemCount() >= 4);
        // getChildCount counts only the rows laid out on screen, not every adapter item, so only
        // the visible followed rows are checked for the one expected user name.
        for (int i = 0; i < followed.getChildCount(); i++) {
            assertEquals("小红", ((TextView) followed.getChildAt(i).findViewById(R.id.tv_user_name)).getText().toString());
        }
        pager.setCurrentItem(2);
        RecyclerView popular = list(pager, 2);
        // The popular list must hold exactly as many recitals as the new list, not just a minimum.
        AppHost.idleUntil(() -> popular.getAdapter().getItemCount() == fresh.getAdapter().getItemCount());

        // A click on the row itself opens the recital player, while a click on the ll_user_info
        // part of the same row opens the reciter's page with that user's id, expected to be 2.
        followed.getChildAt(0).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(UserPlayActivity.class.getName(), play.getComponent().getClassName());
        followed.getChildAt(0).findViewById(R.id.ll_user_info).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(UserPagerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("user_id", 0));
    }

    private static RecyclerView list(ViewPager pager, int page) {
        // Reads rv_list from the fragment that the adapter's getItem returns; that fragment must
        // already have a view, so this is called only after its page has been made current (page 0
        // is current from the start).
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.rv_list);
    }
}
