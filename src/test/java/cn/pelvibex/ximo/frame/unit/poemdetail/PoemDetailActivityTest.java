/*
 * Tests the poem detail screen against the server. A new learner sees poem 5's text, pinyin,
 * explanation and learners, toggles collecting, and spends one of three flowers to study. A
 * learner who spent all flowers on poems 1 to 3 must earn one through the task dialog before
 * studying. A guest is sent to the login, and an expired token logs the learner out. Content
 * arrives asynchronously, so checks wait through AppHost.idleUntil or repeat taps through
 * Learners.tapUntil. open(), taskDialog() and text() are the shared lookups.
 */
package cn.pelvibex.ximo.frame.unit.poemdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.storage.UserSession;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.frame.unit.poemdetail.study.StudyPoemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The poem: its text, explanation and learners, collecting, flowers, tasks and the way to study. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PoemDetailActivityTest {

    /**
     * Runs before each test, calling AppHost.server() and then startServices().
     */
    @Before
    public void host() {
        AppHost.server();
        AppHost.startServices();
    }

    @Test
    public void aNewLearnerReadsThePoemCollectsItAndPaysAFlowerToStudyIt() {
        AppHost.newUser();
        PoemDetailActivity detail = open(5);
        TextView flowers = detail.findViewById(R.id.tv_detail_flower);
        RecyclerView lines = detail.findViewById(R.id.rv_poem_content);
        // A new learner starts with 3 flowers. The wait also requires all six content rows to be
        // bound before any row is read.
        AppHost.idleUntil(() -> "3".contentEquals(flowers.getText()) && lines.getChildCount() == 6);
        assertEquals("咏鹅", text(detail, R.id.tv_poem_name));
        assertEquals("唐·骆宾王", text(detail, R.id.tv_poem_author));
        // Row 3 holds a nested list of characters, and the pinyin of its first character is
        // checked.
        View qu = ((RecyclerView) lines.getChildAt(3).findViewById(R.id.rv_poem_line)).getChildAt(0);
        assertEquals("qū", text(qu, R.id.tv_shi_word_spell));

        ViewPager tabs = detail.findViewById(R.id.vp_detail_content);
        tabs.setCurrentItem(1);
        // Tab 1 loads the explanation on its own, so the test waits for its text.
        AppHost.idleUntil(() -> text(detail, R.id.translate).startsWith("鹅啊鹅啊鹅"));
        tabs.setCurrentItem(2);
        RecyclerView learners = detail.findViewById(R.id.rv_poem_learner);
        AppHost.idleUntil(() -> learners.getChildCount() > 0);
        // Reads the last bound learner row, which carries the learner name and 100分 score from the
        // server data.
        assertEquals("小红", text(learners.getChildAt(learners.getChildCount() - 1), R.id.tv_learner_name));
        assertEquals("100分", text(learners.getChildAt(learners.getChildCount() - 1), R.id.tv_learner_score));

        // Taps made while the screen loads only show the loading dialog, so the tap repeats until
        // the collect toast appears. One more tap then toggles collecting off.
        Learners.tapUntil(detail.findViewById(R.id.iv_detail_collect), () -> "收藏成功".equals(toast()));
        detail.findViewById(R.id.iv_detail_collect).performClick();
        AppHost.idleUntil(() -> "取消收藏成功".equals(toast()));

        // Studying costs one flower: the count drops from 3 to 2 once StudyPoemActivity starts
        // with poem_id 5.
        detail.findViewById(R.id.iv_detail_learn).performClick();
        AppHost.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent study = shadowOf(detail).getNextStartedActivity();
        assertEquals(StudyPoemActivity.class.getName(), study.getComponent().getClassName());
        assertEquals(5, study.getIntExtra("poem_id", 0));
        assertEquals("2", flowers.getText().toString());
    }

    @Test
    public void withoutFlowersTheTasksOpenAndSigningInTodayPaysForTheStudy() {
        AppHost.newUser();
        // Studying poems 1, 2 and 3 spends the three starting flowers, one each, leaving 0. Each
        // queued start is consumed so the next peek sees only the next screen's start.
        for (int poem = 1; poem <= 3; poem++) {
            PoemDetailActivity spent = open(poem);
            Learners.tapUntil(spent.findViewById(R.id.iv_detail_learn), () -> shadowOf(spent).peekNextStartedActivity() != null);
            shadowOf(spent).getNextStartedActivity();
        }
        PoemDetailActivity detail = open(4);
        // With 0 flowers, the flower area opens the TaskDialog, which holds 6 task rows once
        // loaded.
        Learners.tapUntil(detail.findViewById(R.id.ll_flower), () -> taskDialog() != null);
        RecyclerView tasks = taskDialog().findViewById(R.id.rv_task);
        AppHost.idleUntil(() -> tasks.getChildCount() == 6);
        TextView flowers = detail.findViewById(R.id.tv_detail_flower);
        assertEquals("0", flowers.getText().toString());
        // Row 4 shows the balance of 0. Tapping its task with no flowers ends in the 兑换VIP失败
        // toast, and is_vip stays 0.
        assertEquals("(余额：0朵)", text(tasks.getChildAt(4), R.id.tv_des));

        tasks.getChildAt(4).findViewById(R.id.tv_task).performClick();
        AppHost.idleUntil(() -> "兑换VIP失败，请重试".equals(toast()));
        assertEquals(0, UserSession.getUserInfo().getIs_vip());
        // Without flowers, the learn tap shows the task dialog again instead of starting study, so
        // nothing is queued.
        detail.findViewById(R.id.iv_detail_learn).performClick();
        AppHost.idleUntil(() -> taskDialog() != null);
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Row 1's task, 签到, earns one flower, so the count goes from 0 to 1.
        tasks.getChildAt(1).findViewById(R.id.tv_task).performClick();
        AppHost.idleUntil(() -> "签到成功".equals(toast()) && "1".contentEquals(flowers.getText()));
        // Reopening the dialog reloads the tasks, and row 1 then reads 已完成.
        detail.findViewById(R.id.ll_flower).performClick();
        AppHost.idleUntil(() -> "已完成".equals(text(tasks.getChildAt(1), R.id.tv_task)));
        taskDialog().dismiss();
        // The earned flower pays for the study, so the count goes from 1 back to 0.
        detail.findViewById(R.id.iv_detail_learn).performClick();
        AppHost.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(StudyPoemActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", flowers.getText().toString());
    }

    @Test
    public void aGuestReadsThePoemButIsSentToTheLoginToCollectOrStudyIt() {
        // No user is created here, so the screen runs as a guest.
        PoemDetailActivity detail = open(2);
        AppHost.idleUntil(() -> text(detail, R.id.tv_poem_name).equals("春晓"));
        // Each button must start LoginActivity. Consuming the start means the second button's wait
        // needs a fresh start of its own.
        for (int button : new int[]{R.id.iv_detail_collect, R.id.iv_detail_learn}) {
            Learners.tapUntil(detail.findViewById(button), () -> shadowOf(detail).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anExpiredLoginLeadsBackToTheLogin() {
        UserInfo user = AppHost.newUser();
        // With the token set to "expired", opening the poem must start the login, toast the expiry
        // and clear the session user.
        user.setToken("expired");
        UserSession.saveUserInfo(user);
        PoemDetailActivity detail = open(1);
        AppHost.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录授权已过期，请重新登录", toast());
        assertNull(UserSession.getUserInfo());
    }

    /**
     * Builds the detail screen with the poem id in the "id" extra and runs it through setup(),
     * which covers create, start and resume.
     */
    private static PoemDetailActivity open(int poemId) {
        return Robolectric.buildActivity(PoemDetailActivity.class, new Intent().putExtra("id", poemId)).setup().get();
    }

    /**
     * Returns the first TaskDialog still showing, or null. getShownDialogs also lists dismissed
     * dialogs, hence the isShowing check.
     */
    private static Dialog taskDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof TaskDialog) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Accepts a View, or an Activity searched from its window's decor view. Any other type throws
     * ClassCastException.
     */
    private static String text(Object parent, int id) {
        View root = parent instanceof View ? (View) parent : ((android.app.Activity) parent).getWindow().getDecorView();
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns "no toast yet" into the text "null", so equals checks can poll before
     * any toast exists without a NullPointerException.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
