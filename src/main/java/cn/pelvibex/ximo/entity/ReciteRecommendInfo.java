/*
 * Holds one recommended recitation entry. The two picture getters turn a stored relative path into
 * a full address by prepending AppConfig.baseUrl, while every other accessor just returns or
 * stores its field. The setters keep the raw value, so a value read back through those getters can
 * differ from the one that was set, and serialization writes the raw form.
 */
package cn.pelvibex.ximo.entity;

import android.text.TextUtils;

import java.io.Serializable;

import config.AppConfig;

public class ReciteRecommendInfo implements Serializable {

    /**
     * author_name : 时代
     * author_times : 0
     * filepath : file
     * id : 1
     * looks : 0
     * poetry_id : 55667
     * poetry_thumb_picture : thumbFile
     * poetry_title : 望岳
     * score : 1.2
     * str_time : 2017-11-14 19:54:45
     * study_num : 单次学习次数
     * user_name : a1
     * user_pic : picFile
     */

    private String author_name;
    private String author_times;
    private String filepath;
    private int id;
    private int looks;
    private int poetry_id;
    private String poetry_thumb_picture;
    private String poetry_title;
    /**
     * score is a float, so a value such as 1.2 from the sample is held to only about seven
     * significant digits.
     */
    private float score;
    private String str_time;
    private int study_num;
    private String user_name;
    private String user_pic;



    public String getAuthor_name() {
        return author_name;
    }

    public String getAuthor_times() {
        return author_times;
    }

    /**
     * filepath gets no base prefix, unlike the two picture getters.
     */
    public String getFilepath() {
        return filepath;
    }

    public int getId() {
        return id;
    }

    public int getLooks() {
        return looks;
    }

    public int getPoetry_id() {
        return poetry_id;
    }

    public String getPoetry_thumb_picture() {
        // Adds the prefix only when the path is non-empty and contains no "http" anywhere. For
        // example, "img/p.png" becomes baseUrl followed directly by "img/p.png", with no separator
        // added. Null and "" come back unchanged, and a value that already contains "http" is
        // returned as is. The result is rebuilt on each call.
        if (!TextUtils.isEmpty(poetry_thumb_picture) && !poetry_thumb_picture.contains("http")) {
            return AppConfig.baseUrl + poetry_thumb_picture;
        }
        return poetry_thumb_picture;
    }

    public String getPoetry_title() {
        return poetry_title;
    }

    public float getScore() {
        return score;
    }

    public String getStr_time() {
        return str_time;
    }

    public int getStudy_num() {
        return study_num;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_pic() {
        // Follows the same rule as the thumbnail getter: a non-empty value without "http" is
        // joined to baseUrl, and anything else is returned untouched.
        if (!TextUtils.isEmpty(user_pic) && !user_pic.contains("http")) {
            return AppConfig.baseUrl + user_pic;
        }
        return user_pic;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public void setAuthor_times(String author_times) {
        this.author_times = author_times;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLooks(int looks) {
        this.looks = looks;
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

    public void setScore(float score) {
        this.score = score;
    }

    public void setStr_time(String str_time) {
        this.str_time = str_time;
    }

    public void setStudy_num(int study_num) {
        this.study_num = study_num;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }
}
