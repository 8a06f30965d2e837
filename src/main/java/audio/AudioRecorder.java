/*
 * A process-wide singleton that records the microphone to an m4a file and reports through a single
 * OnRecordListener. startRecord cancels any running recording first and then sets up
 * MediaRecorder. stopRecord, cancelRecord and the max-duration event all end in finishRecorder and
 * releaseRecorder, which null recorder so that later calls do nothing. While recording, volumeTask
 * reposts itself every 100 ms on the main looper to report amplitude, and releaseRecorder removes
 * it. outputDir and maxDuration take effect at the next startRecord.
 */
package audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

/**
 * 录音（麦克风，AAC 编码的 m4a 文件），同一时间只录一段
 */
public class AudioRecorder {

    /** MediaRecorder 无法开始录音 */
    public static final int ERROR_START = 1;
    /** 录音太短或编码失败，没有得到文件 */
    public static final int ERROR_STOP = 2;

    /**
     * Milliseconds between volume reports.
     */
    private static final long VOLUME_INTERVAL = 100;

    private static AudioRecorder instance;

    private final Context context;
    /**
     * Bound to the main looper, so onVolume always arrives on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable volumeTask = this::publishVolume;

    private String outputDir;
    private int maxDuration;
    private OnRecordListener listener;

    private MediaRecorder recorder;
    private File recordFile;
    private long startTime;

    private AudioRecorder(Context context) {
        // The application context is kept so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AudioRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new AudioRecorder(context);
        }
        return instance;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    /**
     * 最长录音时间，单位秒；到时自动结束并回调 onResult。0 不限制
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a new recording in outputDir (or the app's cache directory); one already running is
     * cancelled first.
     */
    public void startRecord() {
        cancelRecord();
        File dir = new File(outputDir != null ? outputDir : context.getCacheDir().getAbsolutePath());
        dir.mkdirs();
        // A millisecond timestamp gives each recording its own file name.
        recordFile = new File(dir, "record_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(16000);
            recorder.setAudioEncodingBitRate(32000);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            // Seconds become milliseconds; for example 60 becomes 60000. 0 passes 0, which
            // MediaRecorder treats as no limit.
            recorder.setMaxDuration(maxDuration * 1000);
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    // Reaching the limit ends the recording like a normal stop, so onResult still
                    // receives the file.
                    stopRecord();
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed setup releases the recorder and deletes the partial file before ERROR_START
            // is reported.
            releaseRecorder();
            recordFile.delete();
            recordFile = null;
            if (listener != null) {
                listener.onError(ERROR_START);
            }
            return;
        }
        // Taken only after start succeeded; stopRecord measures the duration from here.
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(volumeTask, VOLUME_INTERVAL);
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Ends the recording and hands the file with its length in whole seconds to onResult. Nothing
     * happens when no recording runs.
     */
    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        // Adding 500 rounds to the nearest second: 2,499 ms gives 2 and 2,500 ms gives 3.
        int duration = (int) ((SystemClock.elapsedRealtime() - startTime + 500) / 1000);
        // Held in a local because finishRecorder sets recordFile to null.
        File file = recordFile;
        boolean saved = finishRecorder();
        if (listener != null) {
            // onStop always comes before either onResult or onError.
            listener.onStop();
            if (saved) {
                listener.onResult(Uri.fromFile(file), duration);
            } else {
                // The unusable file is deleted before ERROR_STOP is reported.
                file.delete();
                listener.onError(ERROR_STOP);
            }
        }
    }

    /**
     * Drops the recording and its file. Nothing happens when no recording runs.
     */
    public void cancelRecord() {
        if (recorder == null) {
            return;
        }
        File file = recordFile;
        finishRecorder();
        // A cancelled file is deleted whether or not the stop succeeded.
        file.delete();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private boolean finishRecorder() {
        boolean saved = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop 在没有收到任何数据时抛出，文件不可用
            saved = false;
        }
        releaseRecorder();
        recordFile = null;
        return saved;
    }

    private void releaseRecorder() {
        // Removing the posted task first keeps publishVolume from running against a recorder that
        // is being released.
        handler.removeCallbacks(volumeTask);
        recorder.setOnInfoListener(null);
        recorder.release();
        recorder = null;
    }

    private void publishVolume() {
        // Also covers a task that already ran in the same main-loop turn as the release.
        if (recorder == null) {
            return;
        }
        if (listener != null) {
            // getMaxAmplitude returns the peak since its previous call, so each report covers the
            // last interval.
            listener.onVolume(recorder.getMaxAmplitude());
        }
        handler.postDelayed(volumeTask, VOLUME_INTERVAL);
    }
}
