package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * A share text template: page and type (the platform) select it, and name lists, comma-separated,
 * the placeholders that content holds.
 */
public class ShareSentenceInfo implements Serializable {
    private int page;
    private int type;
    private String name;
    private String content;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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
}
