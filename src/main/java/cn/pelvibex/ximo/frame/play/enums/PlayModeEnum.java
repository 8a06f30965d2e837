/*
 * Three playback orders with stable int codes. valueOf(int) maps 1 and 2 back to SHUFFLE and
 * SINGLE, and maps every other int, such as 0, -1 or 7, to LOOP.
 */
package cn.pelvibex.ximo.frame.play.enums;

public enum PlayModeEnum {

    /**
     * List loop
     */
    LOOP(0),

    /**
     * Shuffle playback
     */
    SHUFFLE(1),

    /**
     * Single track loop
     */
    SINGLE(2);

    private final int mValue;

    PlayModeEnum(int value) {
        this.mValue = value;
    }

    public static PlayModeEnum valueOf(int value) {
        switch (value) {
            case 0:
            default:
                return LOOP;
            case 1:
                return SHUFFLE;
            case 2:
                return SINGLE;
        }
    }

    public int value() {
        return this.mValue;
    }
}
