/*
 * Receives AudioPlayer events while the comment dialog plays back a recorded voice comment, and
 * drives the widgets and timer of the UserPlayActivity it was built with. A start event starts the
 * activity's playbackTimer. A stop event and a completion event both cancel that timer, swap the
 * stop control back to the play button and reset the time label.
 */
package cn.pelvibex.ximo.frame.unit.useplay;

import android.net.Uri;
import android.view.View;

import audio.OnPlayListener;

import cn.pelvibex.ximo.util.TimeUtil;

import java.io.File;

import app.storage.FileUtils;

/**
 * 录音播放回调
 */
class RecordPlayCallback implements OnPlayListener {

    private final UserPlayActivity activity;

    RecordPlayCallback(UserPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayStart(Uri audioUri) {
        if (activity.playbackTimer != null) {
            activity.playbackTimer.start();
        }
    }

    @Override
    public void onPlayStop(Uri audioUri) {
        activity.playRecordImage.setVisibility(View.VISIBLE);
        activity.stopPlayRecordLayout.setVisibility(View.GONE);
        if (activity.playbackTimer != null) {
            activity.playbackTimer.cancel();
        }
        // The label is reset from the recording file's measured duration, so after playback ends
        // it shows the full length again rather than the elapsed time.
        File file = new File(activity.recordFilePath);
        long duration = FileUtils.getMediaDuration(activity.self, file);
        String durationStr = TimeUtil.formatTime("mm:ss", duration);
        activity.recordTimeText.setText(durationStr);
    }

    @Override
    public void onPlayComplete(Uri audioUri) {
        activity.playRecordImage.setVisibility(View.VISIBLE);
        activity.stopPlayRecordLayout.setVisibility(View.GONE);
        if (activity.playbackTimer != null) {
            activity.playbackTimer.cancel();
        }
        File file = new File(activity.recordFilePath);
        long duration = FileUtils.getMediaDuration(activity.self, file);
        String durationStr = TimeUtil.formatTime("mm:ss", duration);
        activity.recordTimeText.setText(durationStr);
    }
}
