/*
 * Owns the lifetime of the poem players, notifiers and media session singletons. onCreate
 * initialises them with this service as context. onStartCommand stops playback when it receives
 * the stop action. onDestroy stops them, releases the sessions and unregisters the status-bar
 * receiver. The session managers are created only from API level 21 (Lollipop) on, so both their
 * init and their release sit behind the same version check. onBind returns null, so clients cannot
 * bind to this service.
 */
package cn.pelvibex.ximo.frame.play;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import cn.pelvibex.ximo.frame.play.palyer.background.BackgroundPlayer;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemNotifier;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemSessionManager;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemNotifier;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemSessionManager;
import cn.pelvibex.ximo.frame.play.palyer.torvovio.TorvoVioPlayer;
import cn.pelvibex.ximo.frame.play.receiver.StatusBarReceiver;
import cn.pelvibex.ximo.play.user.UserMediaSessionManager;
import cn.pelvibex.ximo.play.user.UserNotifier;

/**
 * 播放相关服务
 */
public class PlayService extends Service {
    /**
     * Holds the last id passed to setCurrentNotificationId so that other code can read it back
     * through the getter.
     */
    private int mCurrentNotificationId;
    /**
     * Non-null exactly while registered, so onDestroy unregisters only a receiver that onCreate
     * registered.
     */
    private StatusBarReceiver mStatusBarReceiver;

    /**
     * Stops the three players and cancels the notifications of the three notifiers; used both by
     * the stop action and by onDestroy.
     */
    private void stop() {
        SystemPoemPlayer.getInstance().stopPlay();
        SystemPoemNotifier.getInstance().cancelAll();
        ListenPoemPlayer.getInstance().stopPlay();
        ListenPoemNotifier.getInstance().cancelAll();
        TorvoVioPlayer.getInstance().stopPlay();
        UserNotifier.getInstance().cancelAll();
    }

    public int getCurrentNotificationId() {
        return this.mCurrentNotificationId;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SystemPoemPlayer.init(this);
        SystemPoemNotifier.init(this);
        ListenPoemPlayer.init(this);
        ListenPoemNotifier.init(this);
        TorvoVioPlayer.init(this);
        UserNotifier.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemPoemSessionManager.init(this);
            ListenPoemSessionManager.init(this);
            UserMediaSessionManager.init(this);
        }
        BackgroundPlayer.init(this);
        // The null check keeps a repeated onCreate on the same instance from registering a second
        // receiver for the status-bar action.
        if (this.mStatusBarReceiver == null) {
            this.mStatusBarReceiver = new StatusBarReceiver();
            IntentFilter filter;
            filter = new IntentFilter();
            filter.addAction("pelvibex.intent.action.STATUS_BAR");
            registerReceiver(this.mStatusBarReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
        // The sessions are ended after the players have stopped and published that state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemPoemSessionManager.getInstance().release();
            ListenPoemSessionManager.getInstance().release();
            UserMediaSessionManager.getInstance().release();
        }
        if (this.mStatusBarReceiver != null) {
            unregisterReceiver(this.mStatusBarReceiver);
            this.mStatusBarReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only an intent whose action equals ACTION_STOP does anything; a null intent, a missing
        // action or any other action falls through to the return.
        if (intent == null || intent.getAction() == null || !cn.pelvibex.ximo.frame.play.constants.Actions.ACTION_STOP.equals(intent.getAction())) {
        } else {
            stop();
        }
        return 2;
    }

    public void setCurrentNotificationId(int currentNotificationId) {
        this.mCurrentNotificationId = currentNotificationId;
    }
}
