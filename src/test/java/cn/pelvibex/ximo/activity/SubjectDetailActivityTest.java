/*
 * Tests a subject detail screen opened for subject 12, with a login made before each test. row
 * searches every page the ViewPager holds, and returns null so callers can poll until a page's
 * list has loaded. The first tab must show a learned count out of its 2 poems, and a poem on the
 * second tab opens by its id. A token set to "expired" makes the screen finish and send the user
 * to the login.
 */
package cn.pelvibex.ximo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.storage.UserSession;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A subject: one tab per part with its poems and how many of them this user has learned; an expired login closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SubjectDetailActivityTest {

    private UserInfo user;

    @Before
    public void logIn() {
        user = AppHost.logIn("13800000000");
    }

    private static SubjectDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class)
                .putExtra("subject_id", 12).putExtra("name", "小学必背").putExtra("subject_image", "media/img/subject/12.png");
        return Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
    }

    /** The row of the poem on one of the pager's pages, or null. */
    private static View row(ViewPager pager, String title) {
        // Only the pages the ViewPager has created are its children, so a tab's rows appear here
        // only once that page exists.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.rv_subject_detail);
            for (int j = 0; j < list.getChildCount(); j++) {
                TextView t = list.getChildAt(j).findViewById(R.id.tv_subject_detail_title);
                if (t.getText().toString().equals(title)) return list.getChildAt(j);
            }
        }
        return null;
    }

    @Test
    public void eachTabListsItsPoemsAndTheLearnedCount() {
        SubjectDetailActivity detail = open();
        ViewPager pager = detail.findViewById(R.id.vp_subject_detail);
        AppHost.idleUntil(() -> row(pager, "《咏鹅》") != null);
        // Three parents up from the row is the page that holds the list together with the progress
        // views, so the progress found belongs to that tab.
        View first = (View) row(pager, "《咏鹅》").getParent().getParent().getParent();
        ProgressBar learned = first.findViewById(R.id.pb_progress);
        // The maximum is set once the tab's poems are known; 2 is the first tab's poem count.
        AppHost.idleUntil(() -> learned.getMax() == 2);
        assertTrue("静夜思 is learned", learned.getProgress() >= 1);
        // The label reads 已完成 progress/2, for example "已完成1/2" with one learned poem.
        assertEquals("已完成" + learned.getProgress() + "/2", ((TextView) first.findViewById(R.id.tv_progress)).getText().toString());

        // Switching to the second tab loads its list, so the test waits for its row before
        // tapping.
        pager.setCurrentItem(1);
        AppHost.idleUntil(() -> row(pager, "《登鹳雀楼》") != null);
        row(pager, "《登鹳雀楼》").performClick();
        // 登鹳雀楼 opens with its poem id, 3.
        assertEquals(3, shadowOf(detail).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void anExpiredLoginLeadsBackToTheLoginAndClosesTheSubject() {
        // Saving the spoiled token before the screen opens makes its first request fail as
        // expired.
        user.setToken("expired");
        UserSession.saveUserInfo(user);
        SubjectDetailActivity detail = open();
        AppHost.idleUntil(detail::isFinishing);
        assertEquals("登录授权已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
