/*
 * Holds one comment on a recording as a Serializable bean. It carries text, an optional voice clip
 * path with its duration, a float grade and the commenter's id. The commenter's picture and
 * display text, praise state and count are declared at the bottom of the class. A view-state flag
 * for the comment's play button is also kept.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

public class CommentInfo implements Serializable {

    private int id;
    private int studysound_id;
    private int create_user;
    /**
     * grade is a float, unlike the String score fields in AlumniCircleInfo, so it can be bound to
     * a rating value without parsing.
     */
    private float grade;
    private String create_time;
    private String content;
    private int voice_duration;
    /**
     * voice may be null for text-only comments; nothing here checks it against voice_duration.
     */
    private String voice;
    private boolean has_zan;
    /**
     * isPlayButtonSelected is UI state rather than server data. It is not transient, so it travels
     * with the object whenever it is serialized.
     */
    private boolean isPlayButtonSelected;

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getCreate_user() {
        return create_user;
    }

    public String getCreate_user_pic() {
        return create_user_pic;
    }

    public String getCreate_user_text() {
        return create_user_text;
    }

    public float getGrade() {
        return grade;
    }

    public int getId() {
        return id;
    }

    public int getStudysound_id() {
        return studysound_id;
    }

    public String getVoice() {
        return voice;
    }

    public int getVoice_duration() {
        return voice_duration;
    }

    public int getZan_nums() {
        return zan_nums;
    }

    public boolean isHas_zan() {
        return has_zan;
    }

    public boolean isPlayButtonSelected() {
        return isPlayButtonSelected;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCreate_user(int create_user) {
        this.create_user = create_user;
    }

    public void setCreate_user_pic(String create_user_pic) {
        this.create_user_pic = create_user_pic;
    }

    public void setCreate_user_text(String create_user_text) {
        this.create_user_text = create_user_text;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public void setHas_zan(boolean has_zan) {
        this.has_zan = has_zan;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The setter drops the is prefix, so bean-style tools see a property named playButtonSelected
     * whose getter is isPlayButtonSelected.
     */
    public void setPlayButtonSelected(boolean playButtonSelected) {
        isPlayButtonSelected = playButtonSelected;
    }

    public void setStudysound_id(int studysound_id) {
        this.studysound_id = studysound_id;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setVoice_duration(int voice_duration) {
        this.voice_duration = voice_duration;
    }

    /**
     * zan_nums is not tied to has_zan; callers that flip the praise state must adjust this count
     * themselves.
     */
    public void setZan_nums(int zan_nums) {
        this.zan_nums = zan_nums;
    }

    private String create_user_pic;
    private String create_user_text;
    private int zan_nums;
}
