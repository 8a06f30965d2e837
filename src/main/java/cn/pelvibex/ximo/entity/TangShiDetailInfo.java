/*
 * Holds one poem's detail as string fields plus two ints behind getters and setters, with no logic
 * of its own. content and content_tone are stored apart and nothing here keeps them in step, so
 * code that pairs each character with its tone must check that both are present.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * A poem's detail: its text, with tones in content_tone, its reading (sound and lyric), the
 * translation and notes, and myshoucangid, the user's collect record id (0 when not collected).
 */
public class TangShiDetailInfo implements Serializable {
    /**
     * A primitive int, so 0 when never set.
     */
    private int id;
    private String title;
    /**
     * author_text and author_times are plain strings with no format checked here.
     */
    private String author_text;
    private String author_times;
    private String content;
    private String content_tone;
    private String pic;
    /**
     * sound and lyric are set independently; either may be null even when the other is present.
     */
    private String sound;
    private String lyric;
    /**
     * translate, comment, explain and author_intro are separate free texts with no link among them
     * here.
     */
    private String translate;
    private String comment;
    private String explain;
    private String author_intro;
    /**
     * Being a primitive int, it reads 0 when never set, so to a caller an unset value looks the
     * same as not collected.
     */
    private int myshoucangid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor_text() {
        return author_text;
    }

    public void setAuthor_text(String author_text) {
        this.author_text = author_text;
    }

    public String getAuthor_times() {
        return author_times;
    }

    public void setAuthor_times(String author_times) {
        this.author_times = author_times;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_tone() {
        return content_tone;
    }

    public void setContent_tone(String content_tone) {
        this.content_tone = content_tone;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getAuthor_intro() {
        return author_intro;
    }

    public void setAuthor_intro(String author_intro) {
        this.author_intro = author_intro;
    }

    public int getMyshoucangid() {
        return myshoucangid;
    }

    public void setMyshoucangid(int myshoucangid) {
        this.myshoucangid = myshoucangid;
    }
}
