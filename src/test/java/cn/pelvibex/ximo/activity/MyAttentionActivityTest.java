/*
 * Builds a fresh follower on the test server and checks the list of people it follows. The first
 * new user gets a name and a birth date through the profile endpoint. A second new user then
 * follows users 1 and 2 and that first user. The screen must list exactly those three, show the
 * age with the same formula as the account page, and open a person's page with their name and id
 * on a tap.
 */
package cn.pelvibex.ximo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.http.NetworkUtils;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.unit.userpager.UserPagerActivity;
import cn.pelvibex.ximo.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The people I follow, from the server; a tap opens that person's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MyAttentionActivityTest {

    @Test
    public void theFollowedAreListedAndATapOpensTheirPage() {
        AppHost.server();
        UserInfo born = AppHost.newUser();
        // The name 小青 and the birth date set here let that user be found by name and their age
        // checked below.
        SetActivityTest.ask(NetworkUtils.buildSessionUrl("api/account/profile/modi/"), null, Map.of("name", "小青", "birth_date", "2015-12-31"));
        AppHost.newUser();
        // born.getUser() supplies the first new user's id next to the fixed ids 1 and 2; each
        // follow is a separate GET with the object id in the query.
        for (String uid : new String[]{"1", "2", String.valueOf(born.getUser())}) {
            Map<String, String> query = new HashMap<>();
            query.put("object", uid);
            SetActivityTest.ask(NetworkUtils.buildSessionUrl("api/member/collection/add/"), query, null);
        }

        MyAttentionActivity screen = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_my_attention);
        // Waiting for exactly 3 rows means every follow was listed, and none twice.
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        List<String> names = SuggestFeedBackActivityTest.texts(list, R.id.tv_attention_list_name);
        assertTrue(names.toString(), names.contains("小明") && names.contains("小红"));
        // The age text is TimeUtil.formatAge of the stored birth date plus 岁, taken from the row
        // at 小青's place in the name list.
        assertEquals("counted as the account page counts", TimeUtil.formatAge("2015-12-31") + "岁",
                SuggestFeedBackActivityTest.texts(list, R.id.tv_attention_list_age).get(names.indexOf("小青")));

        // Child index and name index agree only because all three rows are laid out in adapter
        // order on the screen.
        list.getChildAt(names.indexOf("小红")).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserPagerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("小红", page.getStringExtra("user_name"));
        assertEquals(2, page.getIntExtra("user_id", 0));
    }
}
