package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * A home navigation entry: type says what it opens and content carries that target's id or label;
 * select marks the chosen poem-type tab.
 */
public class NavInfo implements Serializable {
    private int id;
    private String name;
    private String pic;
    private int type;
    private String content;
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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
