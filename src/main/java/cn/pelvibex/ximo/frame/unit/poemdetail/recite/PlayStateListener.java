/*
 * Passes AudioPlayer events to EvaluationResultsActivity. Each callback writes playState directly
 * and posts the matching icon change to the UI thread, so the icon is selected only while playing.
 */
package cn.pelvibex.ximo.frame.unit.poemdetail.recite;

import android.net.Uri;

import audio.OnPlayListener;

class PlayStateListener implements OnPlayListener {
    final EvaluationResultsActivity activity;

    PlayStateListener(EvaluationResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayStart(Uri path) {
        // playState is written on the callback's own thread; only the view change is posted.
        activity.playState = 1;
        activity.runOnUiThread(this::showPlayingIcon);
    }

    @Override
    public void onPlayStop(Uri path) {
        activity.playState = 0;
        activity.runOnUiThread(this::showStoppedIcon);
    }

    @Override
    public void onPlayComplete(Uri path) {
        activity.playState = 0;
        activity.runOnUiThread(this::resetIcon);
    }

    private void showPlayingIcon() {
        activity.ivRecitePlayStop.setSelected(true);
    }

    private void showStoppedIcon() {
        activity.ivRecitePlayStop.setSelected(false);
    }

    private void resetIcon() {
        activity.ivRecitePlayStop.setSelected(false);
    }
}
