/*
 * Connects Android audio-focus changes to the shared SystemPoemPlayer singleton. requestAudioFocus
 * registers this object as the listener for the music stream. Each later focus change then pauses
 * the player, resumes it or lowers its volume. A flag records whether the last pause came from a
 * transient loss, so regaining focus restarts only playback that such a loss had stopped.
 */
package cn.pelvibex.ximo.frame.play.palyer.systempoem;

import android.content.Context;
import android.media.AudioManager;

public class SystemPoemFocusManager implements AudioManager.OnAudioFocusChangeListener
{
    /**
     * True only while playback is paused by a transient loss; a permanent loss or a regain clears
     * it, so a later gain will not restart a pause caused by the user or by a permanent loss.
     */
    private boolean mIsPausedByFocusLossTransient;
    private final AudioManager mAudioManager;

    public SystemPoemFocusManager(Context context)
    {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void abandonAudioFocus()
    {
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                //获得焦点
                if (mIsPausedByFocusLossTransient)
                {
                    SystemPoemPlayer.getInstance().startPlay();
                }
                // Restores full volume, undoing the 0.5 duck from a can-duck loss; this runs on
                // every gain, whether or not playback restarts.
                SystemPoemPlayer.getInstance().getMediaPlayer().setVolume(1.0f, 1.0f);
                mIsPausedByFocusLossTransient = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                //失去焦点，长时间后得到焦点
                SystemPoemPlayer.getInstance().pausePlay();
                mIsPausedByFocusLossTransient = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //失去焦点，重新获取焦点
                SystemPoemPlayer.getInstance().pausePlay(false);
                mIsPausedByFocusLossTransient = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                //瞬间失去焦点
                SystemPoemPlayer.getInstance().getMediaPlayer().setVolume(0.5f, 0.5f);
                break;
            default:
                break;
        }
    }

    public boolean requestAudioFocus()
    {
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
