/*
 * Halts playback across the app's players when a broadcast arrives. Each player is reached through
 * its getInstance() singleton, so the receiver keeps no state of its own.
 */
package cn.pelvibex.ximo.frame.play.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.pelvibex.ximo.frame.play.palyer.background.BackgroundPlayer;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.torvovio.TorvoVioPlayer;

/**
 * Pauses all four players on any broadcast it receives, without checking the action or extras.
 */
public class NoisyAudioStreamReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The four calls run one after another in this order; each player's pausePlay() decides
        // what happens when it is already paused or idle.
        SystemPoemPlayer.getInstance().pausePlay();

        ListenPoemPlayer.getInstance().pausePlay();

        TorvoVioPlayer.getInstance().pausePlay();

        BackgroundPlayer.getInstance().pausePlay();
    }
}
