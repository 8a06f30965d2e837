/*
 * Holds one feedback entry as four strings behind plain getters and setters, with no logic of its
 * own; being Serializable, it can be written out with Java serialization.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * A submitted feedback with the platform's reply; the reply fields stay empty until it answers.
 */
public class FeedbackInfo implements Serializable {
    private String content;
    private String create_time;
    /**
     * Null until set; nothing here ties it to reply_time, so either may be set without the other.
     */
    private String reply_content;
    private String reply_time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getReply_content() {
        return reply_content;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }

    public String getReply_time() {
        return reply_time;
    }

    public void setReply_time(String reply_time) {
        this.reply_time = reply_time;
    }
}
