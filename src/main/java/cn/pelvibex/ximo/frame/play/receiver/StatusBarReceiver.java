/*
 * Turns a command string carried in an intent extra into a prev, play/pause or next call on one of
 * three player singletons. An intent is acted on only when it carries a non-empty action; the
 * action's value itself is never compared. The string stored under EXTRA is then matched against
 * the nine constants below. The SYSTEM_ prefix drives SystemPoemPlayer, LISTEN_ drives
 * ListenPoemPlayer and USER_ drives TorvoVioPlayer. A missing or unknown extra falls through every
 * branch, so no player is touched.
 */
package cn.pelvibex.ximo.frame.play.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.torvovio.TorvoVioPlayer;

public class StatusBarReceiver extends BroadcastReceiver {

    /**
     * Key the sender must store the command under; it is read with getStringExtra, so the value
     * has to be put as a String.
     */
    public static final String EXTRA = "extra";

    public static final String SYSTEM_EXTRA_PREV = "system_prev";
    public static final String SYSTEM_EXTRA_PLAY_PAUSE = "system_play_pause";
    public static final String SYSTEM_EXTRA_NEXT = "system_next";
    public static final String LISTEN_EXTRA_PREV = "listen_prev";
    public static final String LISTEN_EXTRA_PLAY_PAUSE = "listen_play_pause";
    public static final String LISTEN_EXTRA_NEXT = "listen_next";
    /**
     * The USER_ commands are routed to TorvoVioPlayer.
     */
    public static final String USER_EXTRA_PREV = "user_prev";
    public static final String USER_EXTRA_PLAY_PAUSE = "user_play_pause";
    public static final String USER_EXTRA_NEXT = "user_next";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // An intent with no action is dropped here even if its extra holds a valid command.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // This is null when the key is absent; TextUtils.equals(null, constant) is false for every
        // constant below, so nothing runs.
        String extra = intent.getStringExtra(EXTRA);

        // The constants are all distinct, so at most one branch matches and each broadcast causes
        // at most one player call.
        if (TextUtils.equals(extra, SYSTEM_EXTRA_PREV)) {
            SystemPoemPlayer.getInstance().prevPlay();

        } else if (TextUtils.equals(extra, SYSTEM_EXTRA_PLAY_PAUSE)) {
            SystemPoemPlayer.getInstance().playOrPause();

        } else if (TextUtils.equals(extra, SYSTEM_EXTRA_NEXT)) {
            SystemPoemPlayer.getInstance().nextPlay();

        } else if (TextUtils.equals(extra, LISTEN_EXTRA_PREV)) {
            ListenPoemPlayer.getInstance().prevPlay();

        } else if (TextUtils.equals(extra, LISTEN_EXTRA_PLAY_PAUSE)) {
            ListenPoemPlayer.getInstance().playOrPause();

        } else if (TextUtils.equals(extra, LISTEN_EXTRA_NEXT)) {
            ListenPoemPlayer.getInstance().nextPlay();

        } else if (TextUtils.equals(extra, USER_EXTRA_PREV)) {
            TorvoVioPlayer.getInstance().prevPlay();

        } else if (TextUtils.equals(extra, USER_EXTRA_PLAY_PAUSE)) {
            TorvoVioPlayer.getInstance().playOrPause();

        } else if (TextUtils.equals(extra, USER_EXTRA_NEXT)) {
            TorvoVioPlayer.getInstance().nextPlay();
        }
    }
}
