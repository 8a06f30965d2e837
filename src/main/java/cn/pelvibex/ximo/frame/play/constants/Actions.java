package cn.pelvibex.ximo.frame.play.constants;

/**
 * Broadcast actions
 */
public interface Actions {

    /**
     * Stop playback
     */
    String ACTION_STOP = "cn.pelvibex.ximo.ACTION_STOP";

}
