package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * The position of one character within a recited line, for marking it in the result.
 */
public class SpanPositionInfo implements Serializable {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
