/*
 * Checks the AudioPlayer singleton against Robolectric's ShadowMediaPlayer. The media helper
 * registers a duration and a 10 ms preparation delay for a uri so the shadow player can prepare
 * it, and the recorder helper turns each OnPlayListener callback into a line in a shared log. idle
 * advances the main looper's clock, which is what moves the shadow player through preparing,
 * playing and completing. Each test compares the whole log, so both which callbacks fired and
 * their order are checked.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /** Writes each callback as "start a", "stop a", "complete a" (a = the uri's last segment). */
    private static OnPlayListener recorder(List<String> log) {
        return new OnPlayListener() {
            @Override
            public void onPlayStart(Uri audioUri) {
                log.add("start " + audioUri.getLastPathSegment());
            }

            @Override
            public void onPlayStop(Uri audioUri) {
                log.add("stop " + audioUri.getLastPathSegment());
            }

            @Override
            public void onPlayComplete(Uri audioUri) {
                log.add("complete " + audioUri.getLastPathSegment());
            }
        };
    }

    private static Uri media(String name, int durationMs) {
        Uri uri = Uri.parse("http://localhost/voice/" + name);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri.toString()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 10));
        return uri;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aNewAudioStopsTheOneBeforeAndEachEndIsReportedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> log = new ArrayList<>();
        Uri a = media("a.m4a", 5000);
        Uri b = media("b.m4a", 1000);

        AudioPlayer.getInstance().play(app, a, recorder(log));
        // After 100 ms, well past the 10 ms preparation delay, a is playing; starting b must first
        // report a as stopped and then report b as started.
        idle(100);
        AudioPlayer.getInstance().play(app, b, recorder(log));
        // 2000 ms is longer than b's 1000 ms, so b plays to its end and reports complete exactly
        // once.
        idle(2000);
        // Nothing plays any more: a later stop reports nothing.
        AudioPlayer.getInstance().stopPlay();

        assertEquals(List.of("start a.m4a", "stop a.m4a", "start b.m4a", "complete b.m4a"), log);
    }

    @Test
    public void aSourceThatCannotBeOpenedIsReportedAsStopped() {
        List<String> log = new ArrayList<>();
        Uri bad = Uri.parse("http://localhost/voice/missing.m4a");
        // addException makes setting this data source throw the IOException, so playback never
        // starts; the only expected callback is stop, and there is no start.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.toString()), new IOException("404"));

        AudioPlayer.getInstance().play(RuntimeEnvironment.getApplication(), bad, recorder(log));
        idle(100);

        assertEquals(List.of("stop missing.m4a"), log);
    }
}
