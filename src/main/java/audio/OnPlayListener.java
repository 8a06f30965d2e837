/*
 * Playback events for one audio, each carrying that audio's uri.
 */
package audio;

import android.net.Uri;

/**
 * 短音频播放回调：开始、被停止、播放完成
 */
public interface OnPlayListener {

    void onPlayStart(Uri audioUri);

    void onPlayStop(Uri audioUri);

    void onPlayComplete(Uri audioUri);
}
