/*
 * Drives the main screen's fourth tab under Robolectric on a fixed 360x640dp xxhdpi screen, with
 * AppHost serving the app's requests. Each test sets up its account through AppHost, builds
 * MainActivity and waits with AppHost.idleUntil until the asynchronously loaded views settle. It
 * then checks the user summary, the sign-in flow, the unread-message badge, and where each entry
 * navigates. The openMineTab, opened and text helpers share the activity and its queue of started
 * intents, so the tests clear that queue before reading it.
 */
package ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.http.NetworkUtils;
import app.util.LoginUtil;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.activity.ChangeEngineActivity;
import cn.pelvibex.ximo.activity.FlowerChangeListActivity;
import cn.pelvibex.ximo.activity.MessageActivity;
import cn.pelvibex.ximo.activity.MonthStatisticsActivity;
import cn.pelvibex.ximo.activity.MyAttentionActivity;
import cn.pelvibex.ximo.activity.MyCollectOrLookActivity;
import cn.pelvibex.ximo.activity.ProtocolActivity;
import cn.pelvibex.ximo.activity.SetActivity;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.frame.unit.main.MainActivity;
import cn.pelvibex.ximo.frame.unit.main.mine.UserInfoActivity;
import cn.pelvibex.ximo.frame.unit.mystudy.MyStudyActivity;
import cn.pelvibex.ximo.frame.unit.recharge.RechargeActivity;
import cn.pelvibex.ximo.frame.unit.userpager.UserPagerActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab of the main screen: the user's summary, sign-in, the unread count, and each entry opening its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MineFragmentTest {

    /**
     * JUnit runs this before every test, so each test starts with AppHost's server and services
     * started.
     */
    @Before
    public void services() {
        AppHost.server();
        AppHost.startServices();
    }

    /**
     * setup() takes the activity through create, start and resume before the tab bar is looked up.
     */
    private MainActivity openMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.tab);
        // Child 3, the fourth tab, is the mine tab; the tests leave it by clicking child 0.
        tabs.getChildAt(3).performClick();
        // Idling the main looper runs the work posted by the tab switch before the caller reads
        // any view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Gets its result from the click's started intent. For example, an intent to
     * MyCollectOrLookActivity with int extra type=1 gives "...MyCollectOrLookActivity#1". The
     * click must start an activity, or next is null and the call throws.
     */
    private static String opened(MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        // getNextStartedActivity removes the intent it returns, so consecutive calls each see only
        // the start their own click caused.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent().getClassName() + (next.hasExtra("type") ? "#" + next.getIntExtra("type", 0) : "");
    }

    private static String text(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        // Returning "" for an absent view keeps the idleUntil predicates from throwing while the
        // layout is still loading.
        return view == null ? "" : view.getText().toString();
    }

    /** A new user likes 小明's recital 5 (静夜思); then 小明 logs in again. */
    private static void aNewUserLikesXiaomingsRecital() {
        AppHost.newUser();
        Map<String, Object> like = new HashMap<>();
        like.put("id", 5);
        like.put("type", 0);
        AppHost.post(NetworkUtils.buildSessionUrl("api/zan/add/"), like);
        // Logging back in makes the following checks run as the account whose recital was liked.
        AppHost.logIn("13800000000");
    }

    @Test
    public void theUsersSummaryAndEachEntryOpensItsScreen() {
        AppHost.logIn("13800000000");
        MainActivity main = openMineTab();
        TextView name = main.findViewById(R.id.tv_mine_user_name);
        // The name is loaded asynchronously; once it appears, the assertions below treat the rest
        // of the summary as loaded too.
        AppHost.idleUntil(() -> "小明".equals(name.getText().toString()));
        assertEquals("(" + "羊" + ")", ((TextView) main.findViewById(R.id.tv_mine_user_zodiac)).getText().toString());
        // 小明 has a finished recital, so he is ranked; the poems he can still learn are his flowers
        assertNotEquals("0", text(main, R.id.tv_mine_total_rank));
        // With 朵 replaced by 首, the flower count must read the same as the can-learn count, e.g.
        // "3朵" becomes "3首".
        assertEquals(text(main, R.id.tv_mine_flower_count).replace("朵", "首"), text(main, R.id.tv_mine_can_learn));
        // Clears the starts made while the tab loaded, so each opened() call returns only the
        // start made by its own entry.
        shadowOf(main).clearNextStartedActivities();

        assertEquals(MessageActivity.class.getName(), opened(main, R.id.iv_right));
        assertEquals(UserInfoActivity.class.getName(), opened(main, R.id.ll_mine_user_info));
        assertEquals(MonthStatisticsActivity.class.getName(), opened(main, R.id.ll_mine_month_statistics));
        assertEquals(FlowerChangeListActivity.class.getName(), opened(main, R.id.ll_mine_flower_detail));
        assertEquals(RechargeActivity.class.getName(), opened(main, R.id.ll_mine_buy_flower));
        assertEquals(MyCollectOrLookActivity.class.getName() + "#1", opened(main, R.id.ll_mine_my_collect));
        assertEquals(MyCollectOrLookActivity.class.getName() + "#2", opened(main, R.id.ll_mine_recent_browse));
        assertEquals(MyAttentionActivity.class.getName(), opened(main, R.id.ll_mine_my_attention));
        assertEquals(ChangeEngineActivity.class.getName(), opened(main, R.id.ll_mine_change_engine));
        assertEquals(SetActivity.class.getName(), opened(main, R.id.ll_mine_setting));
        assertEquals(UserPagerActivity.class.getName(), opened(main, R.id.ll_mine_month_rank));
        assertEquals(MyStudyActivity.class.getName(), opened(main, R.id.ll_mine_my_study));
        assertEquals(ProtocolActivity.class.getName(), opened(main, R.id.ll_mine_my_yinsi));
        // 推荐好友 shares the app's page; the share stand-in ends it without success
        main.findViewById(R.id.ll_mine_recommend_friend).performClick();
        // String.valueOf turns a missing toast (null) into "null", so the poll keeps waiting
        // instead of throwing.
        AppHost.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败"));
    }

    @Test
    public void goSignInTheReminderSignsInOnTheMineTabOnce() {
        AppHost.newUser();
        // The tab is not opened by hand here; the sign-in reminder dialog appears on the main
        // screen by itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the lambda below store the dialog it finds, since a lambda can
        // only capture effectively final locals.
        Dialog[] reminder = new Dialog[1];
        // Polls until some showing dialog contains the go-sign button, and keeps the first such
        // dialog.
        AppHost.idleUntil(() -> (reminder[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.btn_go_sign) != null).findFirst().orElse(null)) != null);
        reminder[0].findViewById(R.id.btn_go_sign).performClick();
        // The reminder's button leads to the mine tab, which shows the new user's 3 flowers while
        // still unsigned.
        AppHost.idleUntil(() -> "3朵".equals(text(main, R.id.tv_mine_flower_count)));
        assertEquals("签到", text(main, R.id.tv_mine_go_sign));

        main.findViewById(R.id.tv_mine_go_sign).performClick();
        // One sign-in adds one flower, taking the count from 3 to 4.
        AppHost.idleUntil(() -> "4朵".equals(text(main, R.id.tv_mine_flower_count)));
        assertEquals("已签到", text(main, R.id.tv_mine_go_sign));
        // a second tap sends nothing: the loading dialog, shown before every sign-in request, stays closed
        main.findViewById(R.id.tv_mine_go_sign).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("已签到", text(main, R.id.tv_mine_go_sign));
    }

    @Test
    public void aLikeOnTheUsersRecitalShowsAsUnreadOnTheMessageIconAndLogoutClearsIt() {
        aNewUserLikesXiaomingsRecital();
        MainActivity main = openMineTab();
        View badge = main.findViewById(R.id.tv_right_message_count);
        AppHost.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        // This is the baseline count; the second like below should raise it by exactly one, e.g. 2
        // to 3.
        int unread = Integer.parseInt(text(main, R.id.tv_right_message_count));

        ViewGroup tabs = main.findViewById(R.id.tab);
        // The test leaves the mine tab and reopens it so the tab shows the count after the second
        // like.
        tabs.getChildAt(0).performClick();
        aNewUserLikesXiaomingsRecital();
        tabs.getChildAt(3).performClick();
        AppHost.idleUntil(() -> String.valueOf(unread + 1).equals(text(main, R.id.tv_right_message_count)));

        LoginUtil.logout(main);
        // Idling runs the UI updates that logout posts before the badge is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void loggedOutTheEntriesOpenTheLoginButSettingsOpens() {
        // No login happens in this test, so the tab shows the logged-out state, as the name label
        // confirms.
        MainActivity main = openMineTab();
        assertEquals("登录/注册", ((TextView) main.findViewById(R.id.tv_mine_user_name)).getText().toString());
        shadowOf(main).clearNextStartedActivities();
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.ll_mine_user_info));
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.ll_mine_my_attention));
        // While logged out, even the sign-in label opens the login screen instead of signing in.
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.tv_mine_go_sign));
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.ll_mine_month_rank));
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.ll_mine_recommend_friend));
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.ll_mine_my_study));
        // Settings and the privacy entry are the checked entries that open without a login.
        assertEquals(SetActivity.class.getName(), opened(main, R.id.ll_mine_setting));
        assertEquals(ProtocolActivity.class.getName(), opened(main, R.id.ll_mine_my_yinsi));
    }
}
