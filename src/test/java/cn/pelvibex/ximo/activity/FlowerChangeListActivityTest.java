/*
 * Checks the flower ledger screen for a new user who also signs in today, against the server
 * AppHost starts. The sign-in request goes through SetActivityTest.ask, and the row texts are read
 * with SuggestFeedBackActivityTest.texts.
 */
package cn.pelvibex.ximo.activity;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import app.http.NetworkUtils;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The flower ledger: each change the server booked, newest first, with its sign and the balance after it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FlowerChangeListActivityTest {

    @Test
    public void theGiftAndTheSignInAreListedWithTheirBalances() {
        AppHost.server();
        AppHost.newUser();
        // The day's sign-in adds a second entry on top of the registration gift, so the list waits
        // for exactly two rows.
        SetActivityTest.ask(NetworkUtils.buildSessionUrl("api/signtoday/"), null, null);

        FlowerChangeListActivity screen = Robolectric.buildActivity(FlowerChangeListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_flower_change);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // Newest first, so the sign-in is listed before the gift, and the balance columns follow
        // from that: 3 after the gift, then 3 + 1 = 4 after the sign-in.
        assertEquals(Arrays.asList("每日签到", "注册赠送"), SuggestFeedBackActivityTest.texts(list, R.id.tv_flower_change_type));
        assertEquals(Arrays.asList("+1", "+3"), SuggestFeedBackActivityTest.texts(list, R.id.tv_flower_change_count));
        assertEquals(Arrays.asList("4", "3"), SuggestFeedBackActivityTest.texts(list, R.id.tv_flower_change_residue));
    }
}
