/*
 * Checks the AudioRecorder singleton under Robolectric. The recorder helper sets the output
 * directory and a listener that writes each callback into the log, and results collects each uri
 * that is handed over. Because the instance is shared, each test sets its own directory and
 * listener before using it. idle moves the main looper's clock forward so that callbacks posted
 * with a delay get to run.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    /**
     * These are fields so the anonymous listener can append to them; JUnit creates a new test
     * instance for each test method, so every test starts with empty lists.
     */
    private final List<String> log = new ArrayList<>();
    private final List<Uri> results = new ArrayList<>();

    private AudioRecorder recorder(File dir) {
        AudioRecorder recorder = AudioRecorder.getInstance(RuntimeEnvironment.getApplication());
        recorder.setOutputDir(dir.getAbsolutePath());
        recorder.setOnRecordListener(new OnRecordListener() {
            @Override public void onStart() { log.add("start"); }
            @Override public void onPause() { log.add("pause"); }
            @Override public void onResume() { log.add("resume"); }
            @Override public void onStop() { log.add("stop"); }
            @Override public void onResult(Uri voicePath, int duration) {
                log.add("result " + duration);
                results.add(voicePath);
            }
            @Override public void onVolume(int amplitude) {
                // However many amplitude reports arrive, only the first one is logged, so the
                // expected log stays fixed.
                if (!log.contains("volume")) log.add("volume");
            }
            @Override public void onCancel() { log.add("cancel"); }
            @Override public void onReset() { log.add("reset"); }
            @Override public void onError(int code) { log.add("error " + code); }
        });
        return recorder;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void stopHandsOverTheFileInTheOutputDirWithItsLengthInSeconds() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec");
        AudioRecorder recorder = recorder(dir);

        recorder.startRecord();
        // 2600 ms of recording is expected to come back as 3 seconds in the result, so the length
        // is not cut down to 2.
        idle(2600);
        recorder.stopRecord();
        // A second stop, and a cancel after it, find no recording.
        recorder.stopRecord();
        recorder.cancelRecord();

        assertEquals(List.of("start", "volume", "stop", "result 3"), log);
        File file = new File(results.get(0).getPath());
        // The file that is handed over must sit directly in the directory given to setOutputDir
        // and must have a name ending in .m4a.
        assertEquals(dir, file.getParentFile());
        assertTrue(file.getName().endsWith(".m4a"));
    }

    @Test
    public void cancelDropsTheRecordingAndStartingAgainCancelsTheRunningOne() {
        AudioRecorder recorder = recorder(RuntimeEnvironment.getApplication().getCacheDir());

        recorder.startRecord();
        // A second start while a recording is running is expected to cancel the first one and
        // begin again, which gives start, cancel, start; the explicit cancel then adds the last
        // cancel.
        recorder.startRecord();
        recorder.cancelRecord();
        // Idling a full second after the cancel shows that neither cancelled recording sends a
        // late volume report or a result.
        idle(1000);

        assertEquals(List.of("start", "cancel", "start", "cancel"), log);
        assertFalse(log.contains("volume"));
        assertTrue(results.isEmpty());
    }
}
