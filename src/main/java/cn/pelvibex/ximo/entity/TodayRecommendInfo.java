/*
 * Holds one daily recommended poem entry as seven plain fields with matching getters and setters
 * and no derived values.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

public class TodayRecommendInfo implements Serializable {

    /**
     * author_name : 汉乐府
     * author_times : 1
     * looks : 1
     * poetry_content :  中音譬如日照，末音则若月露，清而促，不沉吟。自舌隐至舌上，声下亦不厚浊。羽音如风饭杳，同精爽间作，深而且亮，有回绕散筦之声。
     * poetry_id : 80678
     * poetry_thumb_picture : 缩略图地址
     * poetry_title : 拟古决绝词柬友二首
     */

    private String author_name;
    /**
     * author_times is a String, not a number, so any numeric use needs a parse, while looks is an
     * int that starts at zero.
     */
    private String author_times;
    private int looks;
    private String poetry_content;
    /**
     * poetry_id defaults to 0 until it is set, so a 0 can't be told apart from an id that was
     * never given.
     */
    private int poetry_id;
    private String poetry_thumb_picture;
    private String poetry_title;



    public String getAuthor_name() {
        return author_name;
    }

    public String getAuthor_times() {
        return author_times;
    }

    public int getLooks() {
        return looks;
    }

    public String getPoetry_content() {
        return poetry_content;
    }

    public int getPoetry_id() {
        return poetry_id;
    }

    /**
     * Returns the stored value unchanged. Unlike ReciteRecommendInfo, it adds no AppConfig.baseUrl
     * prefix, so a relative path stays relative.
     */
    public String getPoetry_thumb_picture() {
        return poetry_thumb_picture;
    }

    public String getPoetry_title() {
        return poetry_title;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public void setAuthor_times(String author_times) {
        this.author_times = author_times;
    }

    public void setLooks(int looks) {
        this.looks = looks;
    }

    public void setPoetry_content(String poetry_content) {
        this.poetry_content = poetry_content;
    }

    public void setPoetry_id(int poetry_id) {
        this.poetry_id = poetry_id;
    }

    public void setPoetry_thumb_picture(String poetry_thumb_picture) {
        this.poetry_thumb_picture = poetry_thumb_picture;
    }

    public void setPoetry_title(String poetry_title) {
        this.poetry_title = poetry_title;
    }


}
