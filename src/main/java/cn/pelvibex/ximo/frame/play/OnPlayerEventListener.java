/*
 * Callbacks a player sends to its observers: track change, start, pause, position ticks and
 * buffering percent.
 */
package cn.pelvibex.ximo.frame.play;

import cn.pelvibex.ximo.entity.PoemInfo;

public interface OnPlayerEventListener {

    void onPlayChange(PoemInfo poemInfo);

    void onPlayStart();

    void onPlayPause();

    void onPublish(int progress);

    void onBufferingUpdate(int percent);
}
