/*
 * Provides the one player of classmates' recitals for the whole process by filling PoemPlayer's
 * hooks. Before playing, it pauses the system-poem, listen-poem and background players and cancels
 * the first two players' notifications. It reports its state through UserNotifier and
 * UserMediaSessionManager. Unlike SystemPoemPlayer, it handles audio focus itself by registering
 * this object as the AudioManager listener. onAudioFocusChange keeps a flag for a transient pause,
 * so regaining focus resumes only playback that a transient loss stopped.
 */
package cn.pelvibex.ximo.frame.play.palyer.torvovio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;

import cn.pelvibex.ximo.MyApplication;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.play.palyer.PoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.background.BackgroundPlayer;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemNotifier;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemNotifier;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemPlayer;
import cn.pelvibex.ximo.play.user.UserMediaSessionManager;
import cn.pelvibex.ximo.play.user.UserNotifier;

/**
 * Singleton player of classmates' recitals (the classmates' circle and UserPlayActivity), with
 * UserNotifier's notification and UserMediaSessionManager's session. A transient loss of audio
 * focus pauses it and the regain resumes it; a lasting loss pauses it.
 */
public class TorvoVioPlayer extends PoemPlayer implements AudioManager.OnAudioFocusChangeListener {

    @SuppressLint("StaticFieldLeak")
    private static TorvoVioPlayer mInstance;

    private final AudioManager mAudioManager;
    /**
     * True only between a transient loss and the next gain or lasting loss; for example,
     * LOSS_TRANSIENT pauses and sets it, then GAIN calls startPlay and clears it.
     */
    private boolean mIsPausedByFocusLossTransient;

    private TorvoVioPlayer(Context context) {
        super(context);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Creates the player from the application instance if init was never called.
     */
    public static TorvoVioPlayer getInstance() {
        init(MyApplication.getInstance());
        return mInstance;
    }

    public static void init(Context context) {
        if (mInstance == null) {
            synchronized (TorvoVioPlayer.class) {
                if (mInstance == null) {
                    mInstance = new TorvoVioPlayer(context);
                }
            }
        }
    }

    @Override
    protected void pauseOtherPlayers() {
        SystemPoemPlayer.getInstance().pausePlay();
        SystemPoemNotifier.getInstance().cancel();
        ListenPoemPlayer.getInstance().pausePlay();
        ListenPoemNotifier.getInstance().cancel();
        BackgroundPlayer.getInstance().pausePlay();
    }

    @Override
    protected boolean requestAudioFocus() {
        // Asks for long-term focus on the music stream with this object as listener; any result
        // other than AUDIOFOCUS_REQUEST_GRANTED reads as false.
        return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    protected void abandonAudioFocus() {
        // Passes the same listener that made the request, which is how AudioManager identifies the
        // request to drop.
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (mIsPausedByFocusLossTransient) {
                // A gain with no transient pause before it, such as after a lasting loss, leaves
                // playback paused.
                startPlay();
            }
            // Also undoes the ducked volume.
            getMediaPlayer().setVolume(1.0f, 1.0f);
            mIsPausedByFocusLossTransient = false;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Ducking keeps playback going at half volume; the next gain puts it back to full.
            getMediaPlayer().setVolume(0.5f, 0.5f);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pausePlay(false);
            mIsPausedByFocusLossTransient = true;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // A lasting loss clears the flag, so focus coming back later does not restart
            // playback.
            pausePlay();
            mIsPausedByFocusLossTransient = false;
        }
    }

    @Override
    protected void showNotification(PoemInfo poem, boolean playing) {
        if (playing) {
            UserNotifier.getInstance().showPlay(poem);
        } else {
            UserNotifier.getInstance().showPause(poem);
        }
    }

    @Override
    protected void cancelNotification() {
        UserNotifier.getInstance().cancel();
    }

    @Override
    protected void updateSession(PoemInfo poem) {
        if (poem != null) {
            UserMediaSessionManager.getInstance().updateMetaData(poem);
        }
        UserMediaSessionManager.getInstance().updatePlaybackState();
    }
}
