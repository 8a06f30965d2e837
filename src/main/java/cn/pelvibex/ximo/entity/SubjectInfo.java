package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * A subject (an album of poems) or one of its child categories; select marks the row chosen in
 * the subject list.
 */
public class SubjectInfo implements Serializable {
    private int id;
    private String name;
    private String image;
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
