package cn.pelvibex.ximo.frame.play.constants;

/**
 * Broadcast action parameter names
 */
public interface Extras {

    /**
     * Notification ID
     */
    String EXTRA_NOTIFICATION = "cn.pelvibex.ximo.notification";

}
