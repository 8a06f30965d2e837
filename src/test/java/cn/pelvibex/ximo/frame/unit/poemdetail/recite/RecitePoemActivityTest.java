/*
 * Runs a learner through reciting poem 1, 静夜思. recite() follows the poem page's recite tap to the
 * recite screen, and reciteAndStop() starts a recital and stops it once recording runs.
 * Learners.runUntil advances the main looper in 100 ms steps while the prompt plays and the timer
 * ticks. The heard text comes from the asr.stub.text or ise.stub.text system property, and both
 * are cleared after each test so none carries into the next. The tests cover a scored recital with
 * music, upload and share; a recital under sixty that is retried without a result; and a member's
 * marked lines kept through the upload.
 */
package cn.pelvibex.ximo.frame.unit.poemdetail.recite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.play.palyer.background.BackgroundPlayer;
import cn.pelvibex.ximo.frame.unit.mystudy.MyStudyActivity;
import cn.pelvibex.ximo.frame.unit.poemdetail.Learners;
import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Reciting 静夜思 to music, the score computed from what was heard, and its result uploaded and shared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RecitePoemActivityTest {

    @Before
    public void host() {
        AppHost.server();
        AppHost.startServices();
        // RECORD_AUDIO is granted app-wide before any screen exists, so recording begins without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The host's media player plays any sound of the server for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 10));
        // Every test starts with a fresh user. becomeMember then upgrades that user in the member
        // test.
        AppHost.newUser();
    }

    @After
    public void quiet() {
        // Both properties are cleared after each test so the next one starts with no heard text
        // set.
        System.clearProperty("asr.stub.text");
        System.clearProperty("ise.stub.text");
    }

    @Test
    public void aRecitalToMusicIsScoredUploadedAndShared() {
        // The heard text covers the title, the author and three of the four lines, which scores
        // 80分.
        System.setProperty("asr.stub.text", "静夜思李白床前明月光，疑是地上霜。举头望明月。");
        RecitePoemActivity recite = recite();
        RecyclerView music = recite.findViewById(R.id.rv_recite_music);
        // The music list holds three rows. Picking the first starts the background player, which
        // must be stopped once the recital is scored.
        AppHost.idleUntil(() -> music.getChildCount() == 3);
        music.getChildAt(0).performClick();
        AppHost.idleUntil(() -> BackgroundPlayer.getInstance().isPlaying());

        reciteAndStop(recite);
        // The result screen starts only after the prompt, the recording timer and the scoring
        // reply, so the clock is advanced until it is queued.
        Learners.runUntil(() -> shadowOf(recite).peekNextStartedActivity() != null);
        assertEquals("80分", text(recite, R.id.tv_recite_score));
        assertFalse(BackgroundPlayer.getInstance().isPlaying());

        EvaluationResultsActivity result = Robolectric.buildActivity(EvaluationResultsActivity.class,
                shadowOf(recite).getNextStartedActivity()).setup().get();
        assertEquals("80分", text(result, R.id.tv_recite_score));
        RecyclerView heard = result.findViewById(R.id.rv_recite_content);
        // The result lists only the poem lines heard, not the title or author: 床前明月光, 疑是地上霜 and
        // 举头望明月, with the last at row 2.
        assertEquals(3, heard.getChildCount());
        assertEquals("举头望明月", ((TextView) heard.getChildAt(2)).getText().toString());
        // After the upload toast, the button reads 分享给好友 and a share dialog appears, offering +1
        // flower.
        result.findViewById(R.id.btn_up_voice).performClick();
        AppHost.idleUntil(() -> "上传成功".equals(toast()));
        assertEquals("分享给好友", text(result, R.id.btn_up_voice));
        Dialog share = shown(R.id.ll_share_type);
        assertEquals("+1", ((TextView) share.findViewById(R.id.tv_flower_count)).getText().toString());

        // Choosing a share type ends in a toast starting with 分享失败, and the button keeps its share
        // label.
        share.findViewById(R.id.ll_share_type).performClick();
        AppHost.idleUntil(() -> toast().startsWith("分享失败"));
        assertEquals("分享给好友", text(result, R.id.btn_up_voice));
    }

    @Test
    public void aRecitalUnderSixtyIsTriedAgainWithoutAResult() {
        // Only 床前 is heard, which scores 10分, under the 60 needed for a result.
        System.setProperty("asr.stub.text", "床前");
        RecitePoemActivity recite = recite();
        AppHost.idleUntil(() -> ((RecyclerView) recite.findViewById(R.id.rv_recite_music)).getChildCount() == 3);
        reciteAndStop(recite);
        View stop = recite.findViewById(R.id.iv_recite_stop);
        // First the 10分 score shows while the stop button is hidden. Then the screen resets: the
        // stop button comes back, the score clears, and no result screen is ever started.
        Learners.runUntil(() -> "10分".equals(text(recite, R.id.tv_recite_score)) && stop.getVisibility() == View.GONE);

        Learners.runUntil(() -> stop.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(recite).getNextStartedActivity());
        assertTrue(text(recite, R.id.tv_recite_score).isEmpty());
    }

    @Test
    public void aMembersEvaluatedRecitalIsUploadedWithItsMarkedLines() {
        // For a member, the heard text is set through ise.stub.text instead of asr.stub.text.
        Learners.becomeMember();
        // The third line is heard as 举头望明日, one character off 举头望明月, and the score is 95分.
        System.setProperty("ise.stub.text", "床前明月光疑是地上霜举头望明日低头思故乡");
        RecitePoemActivity recite = recite();
        reciteAndStop(recite);
        Learners.runUntil(() -> shadowOf(recite).peekNextStartedActivity() != null);
        EvaluationResultsActivity result = Robolectric.buildActivity(EvaluationResultsActivity.class,
                shadowOf(recite).getNextStartedActivity()).setup().get();
        assertEquals("95分", text(result, R.id.tv_recite_score));
        result.findViewById(R.id.btn_up_voice).performClick();
        AppHost.idleUntil(() -> "上传成功".equals(toast()));

        // Reopening the recital from the study list reads the uploaded result back from the
        // server.
        MyStudyActivity mine = Robolectric.buildActivity(MyStudyActivity.class).setup().get();
        ((ViewPager) mine.findViewById(R.id.vp_my_study)).setCurrentItem(1);
        RecyclerView finished = ((ViewPager) mine.findViewById(R.id.vp_my_study)).getChildAt(1).findViewById(R.id.rv_tang_shi_study);
        AppHost.idleUntil(() -> finished.getChildCount() == 1);
        finished.getChildAt(0).performClick();
        AppHost.idleUntil(() -> shadowOf(mine).peekNextStartedActivity() != null);
        RecyclerView lines = Robolectric.buildActivity(EvaluationResultsActivity.class, shadowOf(mine).getNextStartedActivity())
                .setup().get().findViewById(R.id.rv_recite_content);
        // All four lines are listed. In row 2, the span check covers index 4, the fifth character
        // 月 that was misheard, which carries exactly one ForegroundColorSpan.
        assertEquals(4, lines.getChildCount());
        CharSequence marked = ((TextView) lines.getChildAt(2)).getText();
        assertEquals("举头望明月", marked.toString());
        assertEquals(1, ((Spanned) marked).getSpans(4, 5, ForegroundColorSpan.class).length);
    }

    /** Opens 静夜思 and taps 背诵, as a learner does; the recite screen opens with the new study record. */
    private static RecitePoemActivity recite() {
        // Opens poem 1 and repeats the recite tap until a start is queued. That intent carries the
        // study record to the recite screen.
        PoemDetailActivity detail = Robolectric.buildActivity(PoemDetailActivity.class, new Intent().putExtra("id", 1)).setup().get();
        Learners.tapUntil(detail.findViewById(R.id.iv_detail_recite), () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The poem page is finished before the recite screen is built from its queued intent.
        detail.finish();
        return Robolectric.buildActivity(RecitePoemActivity.class, next).setup().get();
    }

    /** Taps 开始背诵; once the prompt is spoken and the recording runs, taps the stop button. */
    private static void reciteAndStop(RecitePoemActivity recite) {
        // Stop becomes visible only once the prompt has played and recording runs. runUntil
        // advances the looper clock until then, and only then is stop tapped.
        recite.findViewById(R.id.rb_start_recite).performClick();
        View stop = recite.findViewById(R.id.iv_recite_stop);
        Learners.runUntil(() -> stop.getVisibility() == View.VISIBLE);
        stop.performClick();
    }

    /**
     * Returns the first showing dialog that contains the given view id, or null. The share dialog
     * is found this way by its ll_share_type view.
     */
    private static Dialog shown(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Reads a TextView's text from an activity. A view of another type throws ClassCastException.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A missing toast becomes the text "null", so polling comparisons never meet a null.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
