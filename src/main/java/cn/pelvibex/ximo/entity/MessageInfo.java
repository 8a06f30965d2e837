package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * A message of the user's message list: type_str says what it is about (ALBUM, NEWS, COMMENT,
 * ZAN, SYSTEM) and target_id names the news, subject or recital it opens.
 */
public class MessageInfo implements Serializable {
    private int id;
    private String type_str;
    private String type_text;
    private String content;
    private String push_time;
    private int target_id;
    private boolean is_read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType_str() {
        return type_str;
    }

    public void setType_str(String type_str) {
        this.type_str = type_str;
    }

    public String getType_text() {
        return type_text;
    }

    public void setType_text(String type_text) {
        this.type_text = type_text;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPush_time() {
        return push_time;
    }

    public void setPush_time(String push_time) {
        this.push_time = push_time;
    }

    public int getTarget_id() {
        return target_id;
    }

    public void setTarget_id(int target_id) {
        this.target_id = target_id;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }
}
