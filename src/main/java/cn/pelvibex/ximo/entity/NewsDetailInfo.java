package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * The body of one news item, as HTML.
 */
public class NewsDetailInfo implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
