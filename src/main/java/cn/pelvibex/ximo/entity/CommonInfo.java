package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * A choice in a type list with a display name and the value it stands for (for the rank lists, a
 * month or a year); selected marks the chosen one.
 */
public class CommonInfo implements Serializable {
    private String name;
    private String content;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
