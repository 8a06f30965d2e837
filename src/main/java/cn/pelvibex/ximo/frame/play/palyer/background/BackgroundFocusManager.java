package cn.pelvibex.ximo.frame.play.palyer.background;

import android.content.Context;
import android.media.AudioManager;

/**
 * Background playback audio focus manager
 */
public class BackgroundFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager mAudioManager;

    /**
     * Whether paused due to transient focus loss
     */
    private boolean mIsPausedByFocusLossTransient;

    public BackgroundFocusManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Abandon audio focus
     */
    public void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(this);
    }

    /**
     * Focus change callback
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Gained focus: resume if paused by a transient loss and restore the volume
                if (mIsPausedByFocusLossTransient) {
                    BackgroundPlayer.getInstance().startPlay();
                }
                // Resets the volume on any gain, which undoes the ducked 0.5 volume.
                BackgroundPlayer.getInstance().getMediaPlayer().setVolume(1.0f, 1.0f);
                mIsPausedByFocusLossTransient = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Transient loss that allows ducking: lower the volume
                BackgroundPlayer.getInstance().getMediaPlayer().setVolume(0.5f, 0.5f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Transient loss: pause without abandoning focus
                BackgroundPlayer.getInstance().pausePlay(false);
                mIsPausedByFocusLossTransient = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent loss: pause and abandon focus
                BackgroundPlayer.getInstance().pausePlay();
                mIsPausedByFocusLossTransient = false;
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only if focus was granted. startPlay does not start the player otherwise.
     */
    public boolean requestAudioFocus() {
        int result = mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
