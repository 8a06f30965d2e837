/*
 * Tests the start of the app against the test server, with its services started. Each test begins
 * from the @Before, where a new splash screen must show the privacy dialog. Agreeing stores the
 * privacy version and, after the countdown, opens the main screen with its home tab. Disagreeing
 * finishes the splash, and the policy link opens the server's policy text.
 */
package cn.pelvibex.ximo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.PrefsUtils;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.AppHost;
import cn.pelvibex.ximo.frame.unit.main.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The start: privacy consent on a first run, then the main screen with the home tab from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SplashActivityTest {

    private SplashActivity splash;
    private Dialog privacy;

    @Before
    public void firstRun() {
        AppHost.server();
        AppHost.startServices();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        privacy = ShadowDialog.getLatestDialog();
        assertNotNull("the privacy dialog", privacy);
        assertTrue(privacy.isShowing());
    }

    @Test
    public void agreeingStoresTheVersionAndOpensMainWithTheHomeTabFromTheServer() {
        privacy.findViewById(R.id.tv_affirm).performClick();
        // The stored value equals the privacy_version integer resource; the default of 0 would
        // show that nothing was stored.
        assertEquals(splash.getResources().getInteger(R.integer.privacy_version),
                PrefsUtils.getInt(splash, "privacy_version", 0));

        // Three seconds of looper time let the countdown run out and start the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewGroup tabs = main.findViewById(R.id.tab);
        assertEquals(4, tabs.getChildCount());
        RecyclerView poems = main.findViewById(R.id.rv_main);
        TextView today = main.findViewById(R.id.tv_poetry_title);
        // The home tab is filled from the server: the test waits for more than one poem row and a
        // non-empty title of the day.
        AppHost.idleUntil(() -> poems.getAdapter().getItemCount() > 1 && today.getText().length() > 0);
    }

    /** With consent already given, turning the phone during the countdown still opens the main screen once. */
    @Test
    public void aRecreateDuringTheCountdownOpensMainOnce() {
        // Storing the current privacy version lets the second splash go straight into its
        // countdown.
        PrefsUtils.putInt(splash, "privacy_version", splash.getResources().getInteger(R.integer.privacy_version));
        ActivityController<SplashActivity> counting = Robolectric.buildActivity(SplashActivity.class).setup();
        // After 500 ms of the countdown the activity is recreated, so two instances share the same
        // countdown period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        counting.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        int mains = 0;
        // The starts are drained from the application's shadow, which sees the activities started
        // by every splash instance. Each MainActivity start is counted; exactly 1 is expected.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            mains += MainActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, mains);
    }

    @Test
    public void disagreeingClosesTheApp() {
        privacy.findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void thePolicyLinkOpensTheServersText() {
        TextView content = privacy.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The first ClickableSpan in the consent text is the policy link; clicking it starts the
        // protocol screen.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);

        Intent next = shadowOf(splash).getNextStartedActivity();
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, next).setup().get();
        WebView web = protocol.findViewById(R.id.wv_protocol);
        AppHost.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("隐私政策"));
    }
}
