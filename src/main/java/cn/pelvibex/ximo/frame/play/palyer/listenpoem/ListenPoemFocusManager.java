/*
 * Passes system audio-focus changes on to the ListenPoemPlayer singleton. Focus is requested
 * before playback starts and given up on a full pause. A transient loss pauses but keeps this
 * listener registered, so a later gain can resume play. The one flag mIsPausedByFocusLossTransient
 * links such a pause to the next gain.
 */
package cn.pelvibex.ximo.frame.play.palyer.listenpoem;

import android.content.Context;
import android.media.AudioManager;

public class ListenPoemFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager mAudioManager;

    /**
     * Set only by a transient loss and cleared on gain and permanent loss, so a gain never resumes
     * a pause the user chose.
     */
    private boolean mIsPausedByFocusLossTransient;

    public ListenPoemFocusManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mIsPausedByFocusLossTransient) {
                    ListenPoemPlayer.getInstance().startPlay();
                }
                // Restores full volume after a duckable loss lowered it to half.
                ListenPoemPlayer.getInstance().getMediaPlayer().setVolume(1.0f, 1.0f);
                mIsPausedByFocusLossTransient = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                ListenPoemPlayer.getInstance().getMediaPlayer().setVolume(0.5f, 0.5f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Passing false keeps focus, so this listener is still told of AUDIOFOCUS_GAIN
                // later.
                ListenPoemPlayer.getInstance().pausePlay(false);
                mIsPausedByFocusLossTransient = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent loss pauses and releases focus. The resume flag is cleared here.
                ListenPoemPlayer.getInstance().pausePlay();
                mIsPausedByFocusLossTransient = false;
                break;
            default:
                break;
        }
    }

    /**
     * True only when the focus request is granted; startPlay starts no sound otherwise.
     */
    public boolean requestAudioFocus() {
        return mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
