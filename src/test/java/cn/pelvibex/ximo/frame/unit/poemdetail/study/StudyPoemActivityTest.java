/*
 * Drives the line-by-line study screen for poem 2 under Robolectric, with the recognizer's heard
 * text set through the system properties asr.stub.text and ise.stub.text and read back from each
 * row's score view. Every test assigns the shared controller, either through open() or directly,
 * because the @After method tears that controller down. The first test runs the whole-poem control
 * and checks two line scores in order. The second, as a member, evaluates one line and checks the
 * countdown bar and which character is coloured red. The third makes the first load fail, then
 * taps collect and checks that no dialog is left showing.
 */
package cn.pelvibex.ximo.frame.unit.poemdetail.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.poemdetail.Learners;

import com.daimajia.numberprogressbar.NumberProgressBar;

import config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Studying 春晓 line by line: each line read aloud, then heard and scored, the score on the line. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StudyPoemActivityTest {

    /**
     * The activity under test, set by each test and taken through pause, stop and destroy in
     * close().
     */
    private ActivityController<StudyPoemActivity> screen;

    /**
     * Runs before every test, so the server, the services and the microphone permission are in
     * place before any activity is built.
     */
    @Before
    public void host() {
        AppHost.server();
        AppHost.startServices();
        // RECORD_AUDIO is granted to the application up front; the third test still answers a
        // microphone dialog on opening, so the grant does not replace that dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void close() {
        // System properties live for the whole JVM, so a stub text left set here would be heard by
        // every later test in the run.
        System.clearProperty("asr.stub.text");
        System.clearProperty("ise.stub.text");
        // This needs screen to be non-null, which holds because every test below assigns it before
        // it can fail.
        screen.pause().stop().destroy();
    }

    @Test
    public void learningReadsEachLineAloudAndScoresWhatWasHeard() {
        AppHost.newUser();
        // The heard text holds all of 春眠不觉晓 and the first four characters of the second line,
        // which is why the test expects 100 for the first row and 80 for the second.
        System.setProperty("asr.stub.text", "春眠不觉晓处处闻啼");
        RecyclerView lines = open();

        screen.get().findViewById(R.id.iv_study_control).performClick();
        // Each runUntil must succeed in order: the first row reaches 100 before the second row is
        // waited for.
        Learners.runUntil(() -> "100".equals(score(lines, 0)));
        Learners.runUntil(() -> "80".equals(score(lines, 1)));
        // Once the second line has its score, the first row's score view is checked to read 0
        // again.
        assertEquals("0", score(lines, 0));
    }

    @Test
    public void aMembersLineIsEvaluatedAndTheWrongCharacterMarked() {
        AppHost.newUser();
        Learners.becomeMember();
        // The stub differs from 春眠不觉晓 only in its fifth character, so one wrong character out of
        // five is expected to give 80 and a red mark at index 4.
        System.setProperty("ise.stub.text", "春眠不觉早");
        RecyclerView lines = open();

        lines.getChildAt(0).findViewById(R.id.iv_single_study).performClick();
        // 春眠不觉晓 counts down 4 seconds, so the bar moves in quarters.
        NumberProgressBar bar = lines.getChildAt(0).findViewById(R.id.npb_poem_study_progress);
        // The wait needs both a max of 100 and some progress, so it does not pass on the bar's
        // state before the countdown starts.
        Learners.runUntil(() -> bar.getMax() == 100 && bar.getProgress() > 0);
        assertEquals(0, bar.getProgress() % 25);
        Learners.runUntil(() -> "80".equals(score(lines, 0)));
        RecyclerView words = lines.getChildAt(0).findViewById(R.id.rv_poem_study_sentence);
        int red = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.red);
        assertEquals(red, ((TextView) words.getChildAt(4).findViewById(R.id.tv_shi_word_content)).getCurrentTextColor());
        // Index 3 (觉) was heard correctly, so it must not share the red of the wrong character.
        assertNotEquals(red, ((TextView) words.getChildAt(3).findViewById(R.id.tv_shi_word_content)).getCurrentTextColor());
    }

    @Test
    public void aCollectTapBeforeThePoemHasLoadedLeavesNoLoadingDialog() {
        String online = AppConfig.baseUrl;
        // Port 1 on the loopback address refuses connections, so the first load ends in the
        // load_error view.
        AppConfig.baseUrl = "http://127.0.0.1:1/"; // offline at first: the poem fails to load
        try {
            screen = Robolectric.buildActivity(StudyPoemActivity.class, new Intent().putExtra("poem_id", 2)).setup();
            AppHost.idleUntil(() -> screen.get().findViewById(R.id.load_error).getVisibility() == View.VISIBLE);
        } finally {
            // The online address is restored in finally so that the collect tap below, and later
            // tests, reach the server again even if the wait fails.
            AppConfig.baseUrl = online;
        }
        // the microphone request shown on opening is answered, then collect is tapped
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.get().findViewById(R.id.iv_detail_collect).performClick();
        RecyclerView lines = screen.get().findViewById(R.id.rv_poem_content);
        // The four lines appear only after the reload triggered by the collect tap, so by then
        // every dialog that step opened has had its chance to close.
        AppHost.idleUntil(() -> lines.getChildCount() == 4);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /**
     * setup() runs create, start and resume, then the method waits for the four rows of 春晓 before
     * any test touches them.
     */
    private RecyclerView open() {
        screen = Robolectric.buildActivity(StudyPoemActivity.class, new Intent().putExtra("poem_id", 2)).setup();
        RecyclerView lines = screen.get().findViewById(R.id.rv_poem_content);
        AppHost.idleUntil(() -> lines.getChildCount() == 4);
        return lines;
    }

    /**
     * Reads the score by child index, so line must be an index among the rows currently laid out.
     */
    private static String score(RecyclerView lines, int line) {
        View row = lines.getChildAt(line);
        return ((TextView) row.findViewById(R.id.tv_poem_study_score)).getText().toString();
    }
}
