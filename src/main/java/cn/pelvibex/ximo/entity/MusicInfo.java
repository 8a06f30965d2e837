package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * A background music track for reciting; sound is its audio path on the server.
 */
public class MusicInfo implements Serializable {
    private String sound;

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }
}
