/*
 * Provides the one player of a poem's own recording for the whole process by filling PoemPlayer's
 * hooks. Before playing, it pauses the listen-poem, classmates' recital and background players and
 * cancels their notifications. It takes audio focus through SystemPoemFocusManager and shows its
 * state through SystemPoemNotifier and SystemPoemSessionManager. The instance is built lazily in
 * init, which getInstance calls with the application context.
 */
package cn.pelvibex.ximo.frame.play.palyer.systempoem;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.pelvibex.ximo.MyApplication;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.play.palyer.PoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.background.BackgroundPlayer;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemNotifier;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.torvovio.TorvoVioPlayer;
import cn.pelvibex.ximo.play.user.UserNotifier;

/**
 * Singleton player of a poem's own recording, started from the poem detail page and shown by
 * SystemPoemPlayActivity, its notification and its media session.
 */
public class SystemPoemPlayer extends PoemPlayer {

    /**
     * Kept for the life of the process and holds the context given to the first init, hence the
     * lint suppression.
     */
    @SuppressLint("StaticFieldLeak")
    private static SystemPoemPlayer mInstance;

    private final SystemPoemFocusManager mAudioFocusManager;

    private SystemPoemPlayer(Context context) {
        super(context);
        mAudioFocusManager = new SystemPoemFocusManager(context);
    }

    /**
     * Creates the player from the application instance if init was never called.
     */
    public static SystemPoemPlayer getInstance() {
        init(MyApplication.getInstance());
        return mInstance;
    }

    /**
     * Only the first call builds the player; a context passed after that is ignored.
     */
    public static void init(Context context) {
        if (mInstance == null) {
            synchronized (SystemPoemPlayer.class) {
                // Checked again under the lock so a thread that waited while another built the
                // instance does not build a second one.
                if (mInstance == null) {
                    mInstance = new SystemPoemPlayer(context);
                }
            }
        }
    }

    @Override
    protected void pauseOtherPlayers() {
        ListenPoemPlayer.getInstance().pausePlay();
        ListenPoemNotifier.getInstance().cancel();
        TorvoVioPlayer.getInstance().pausePlay();
        // UserNotifier is the classmates' recital player's notification, so it is cancelled along
        // with that player's pause.
        UserNotifier.getInstance().cancel();
        BackgroundPlayer.getInstance().pausePlay();
    }

    @Override
    protected boolean requestAudioFocus() {
        return mAudioFocusManager.requestAudioFocus();
    }

    @Override
    protected void abandonAudioFocus() {
        mAudioFocusManager.abandonAudioFocus();
    }

    @Override
    protected void showNotification(PoemInfo poem, boolean playing) {
        if (playing) {
            SystemPoemNotifier.getInstance().showPlay(poem);
        } else {
            SystemPoemNotifier.getInstance().showPause(poem);
        }
    }

    @Override
    protected void cancelNotification() {
        SystemPoemNotifier.getInstance().cancel();
    }

    @Override
    protected void updateSession(PoemInfo poem) {
        // A null poem keeps the session's previous metadata while the playback state is still
        // refreshed.
        if (poem != null) {
            SystemPoemSessionManager.getInstance().updateMetaData(poem);
        }
        SystemPoemSessionManager.getInstance().updatePlaybackState();
    }
}
