package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * One entry of a category list (an author, a volume, a dynasty): the server sends id and name;
 * index is the first letter the author page sorts and jumps by, selected the row chosen in the list.
 */
public class CategoryInfo implements Serializable {
    private int id;
    private String name;
    private String index;
    private boolean selected;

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

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
