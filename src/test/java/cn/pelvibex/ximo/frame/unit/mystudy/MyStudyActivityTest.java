/*
 * Tests the study-list screen against the server. Records are first created through the same study
 * endpoints the app calls, then the screen's two ViewPager pages are read: page 0 lists begun
 * poems and page 1 lists recited ones. Tapping each row must open the poem screen or the
 * evaluation result, respectively. A second test saves a session whose token is "expired" and
 * expects the screen to finish for the login with a toast. host() runs before each test.
 */
package cn.pelvibex.ximo.frame.unit.mystudy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.http.NetworkUtils;
import app.storage.UserSession;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;
import cn.pelvibex.ximo.frame.unit.poemdetail.recite.EvaluationResultsActivity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My study: the poems begun and the poems recited, from the server; a recited one opens its result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MyStudyActivityTest {

    /**
     * JUnit runs this before each test, so every test starts with AppHost.server() followed by
     * startServices().
     */
    @Before
    public void host() {
        AppHost.server();
        AppHost.startServices();
    }

    @Test
    public void aBegunPoemOpensItsPoemAndARecitedOneItsResult() {
        AppHost.newUser();
        // Poem 2 is begun but never finished, so it appears only on the begun page.
        study(2);
        // Finishes study of poem 5 with the record id from study(5), a score of 90 and the heard
        // text. The list and the result screen must later show these values back.
        Map<String, Object> recital = new HashMap<>();
        recital.put("studyid", study(5));
        recital.put("fenshu", 90);
        recital.put("xunfeitxt", "咏鹅骆宾王鹅，鹅，鹅，曲项向天歌。白毛浮绿水，红掌拨清波。");
        recital.put("files", "UklGRg==");
        AppHost.post(NetworkUtils.buildSessionUrl("api/studying_finish/"), recital);

        MyStudyActivity mine = Robolectric.buildActivity(MyStudyActivity.class).setup().get();
        ViewPager pages = mine.findViewById(R.id.vp_my_study);
        // Both pages reuse the rv_tang_shi_study id, so each list is looked up inside its own page
        // view rather than through the activity.
        RecyclerView begun = pages.getChildAt(0).findViewById(R.id.rv_tang_shi_study);
        AppHost.idleUntil(() -> begun.getChildCount() == 1);
        assertEquals("春晓", text(begun, R.id.tv_tang_shi_name));
        begun.getChildAt(0).performClick();
        Intent poem = shadowOf(mine).getNextStartedActivity();
        assertEquals(PoemDetailActivity.class.getName(), poem.getComponent().getClassName());
        // The poem screen receives the poem's id in the "id" extra. A missing extra would read as
        // the default 0 and fail this check.
        assertEquals(2, poem.getIntExtra("id", 0));

        // ViewPager keeps the pages next to the current one, so page 1 is still a child after
        // switching and its list can be awaited.
        pages.setCurrentItem(1);
        RecyclerView recited = pages.getChildAt(1).findViewById(R.id.rv_tang_shi_study);
        AppHost.idleUntil(() -> recited.getChildCount() == 1);
        assertEquals("咏鹅", text(recited, R.id.tv_tang_shi_name));
        assertEquals("90", text(recited, R.id.tv_tangs_heat_score));
        recited.getChildAt(0).performClick();
        // The result screen is started only after a reply, so the test peeks until it is queued
        // and then consumes it.
        AppHost.idleUntil(() -> shadowOf(mine).peekNextStartedActivity() != null);
        EvaluationResultsActivity result = Robolectric.buildActivity(EvaluationResultsActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        assertEquals("90分", ((TextView) result.findViewById(R.id.tv_recite_score)).getText().toString());
        assertEquals("推荐好友注册", ((TextView) result.findViewById(R.id.btn_up_voice)).getText().toString());
        RecyclerView heard = result.findViewById(R.id.rv_recite_content);
        // The row count and row 3's text come from the heard text posted above, split by the
        // result screen into lines.
        assertEquals(6, heard.getChildCount());
        assertEquals("曲项向天歌", ((TextView) heard.getChildAt(3)).getText().toString());
    }

    @Test
    public void anExpiredLoginClosesMyStudyForTheLogin() {
        // Replaces the saved token with "expired". The screen's first request must then send the
        // learner to the login and show the expiry toast.
        UserInfo user = AppHost.newUser();
        user.setToken("expired");
        UserSession.saveUserInfo(user);
        MyStudyActivity mine = Robolectric.buildActivity(MyStudyActivity.class).setup().get();
        // isFinishing turns true only once the failing reply is handled, so the test waits on it.
        AppHost.idleUntil(mine::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录授权已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** Begins studying a poem as the poem screen does; returns the study record's id. */
    private static int study(int poemId) {
        // Posts the poem id to studying_getrecordid and reads "id" from the JSON reply. fastjson's
        // getIntValue returns 0 if the field is absent.
        Map<String, Object> poem = new HashMap<>();
        poem.put("id", poemId);
        return JSON.parseObject(AppHost.post(NetworkUtils.buildSessionUrl("api/studying_getrecordid/"), poem)).getIntValue("id");
    }

    /**
     * Reads only the first row, since every list checked here holds a single row.
     */
    private static String text(RecyclerView list, int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }
}
