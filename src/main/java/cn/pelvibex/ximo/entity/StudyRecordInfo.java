package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * The study record the server opens for a poem; is_frist (spelt as the server sends it) says that
 * this is the user's first study of the poem.
 */
public class StudyRecordInfo implements Serializable {
    private int id;
    private boolean is_frist;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isIs_frist() {
        return is_frist;
    }

    public void setIs_frist(boolean is_frist) {
        this.is_frist = is_frist;
    }
}
