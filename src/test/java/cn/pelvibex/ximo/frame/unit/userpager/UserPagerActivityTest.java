/*
 * Checks a classmate's profile page, opened for 小明 with user id 1. Logged in, the test waits for
 * the name, checks the zodiac and the recitals, follows and unfollows, and opens a recital. As a
 * guest, a follow tap goes straight to the login screen. toggle() reads the toast to learn which
 * way each tap went, so the checks hold whatever the starting follow state is.
 */
package cn.pelvibex.ximo.frame.unit.userpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.frame.unit.useplay.UserPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A classmate's page: the profile, follow and unfollow, and their recitals, each opening its player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UserPagerActivityTest {

    /**
     * The name is passed along with the id; the test still waits for the name loaded from the
     * server.
     */
    private static UserPagerActivity open() {
        return Robolectric.buildActivity(UserPagerActivity.class,
                new Intent().putExtra("user_name", "小明").putExtra("user_id", 1)).setup().get();
    }

    @Test
    public void theProfileTheRecitalsAndFollowingBackAndForth() {
        AppHost.logIn("13900000000");
        AppHost.startServices();
        UserPagerActivity page = open();
        TextView name = page.findViewById(R.id.tv_user_name);
        AppHost.idleUntil(() -> name.getText().toString().equals("小明"));
        assertEquals("未羊", ((TextView) page.findViewById(R.id.tv_user_zodiac)).getText().toString());
        RecyclerView list = page.findViewById(R.id.rv_list);
        // At least two recitals are needed, since the second row is tapped below.
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() >= 2);

        TextView follow = page.findViewById(R.id.tv_user_attention);
        String before = follow.getText().toString();
        String first = toggle(follow);
        // The text after the first tap follows from its toast: 关注成功 must show 已关注.
        assertEquals(first.equals("关注成功") ? "已关注" : "+关注", follow.getText().toString());
        assertNotEquals(first, toggle(follow));
        // Two taps bring the text back to what it was at the start.
        assertEquals(before, follow.getText().toString());

        list.getChildAt(1).performClick();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(UserPlayActivity.class.getName(), play.getComponent().getClassName());
        // The second row is the recital with id 5.
        assertEquals(5, play.getIntExtra("reciteId", 0));
    }

    @Test
    public void aGuestWhoFollowsIsSentToTheLogin() {
        AppHost.server();
        UserPagerActivity page = open();
        page.findViewById(R.id.tv_user_attention).performClick();
        // The login screen is started by the tap itself, with no waiting.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps follow and returns its answer's toast. */
    private static String toggle(TextView follow) {
        // Earlier toasts are cleared so only this tap's answer can end the wait.
        ShadowToast.reset();
        follow.performClick();
        AppHost.idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()) || "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }
}
