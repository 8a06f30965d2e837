/*
 * Recording events. AudioRecorder calls onStart, onStop, onResult, onVolume, onCancel and onError,
 * each at its matching step.
 */
package audio;

import android.net.Uri;

/**
 * 录音回调
 */
public interface OnRecordListener {

    void onStart();

    void onPause();

    void onResume();

    void onStop();

    /**
     * 录音文件和时长（秒）
     */
    void onResult(Uri voicePath, int duration);

    /**
     * 音量振幅，0 到 32767
     */
    void onVolume(int amplitude);

    void onCancel();

    void onReset();

    void onError(int code);
}
