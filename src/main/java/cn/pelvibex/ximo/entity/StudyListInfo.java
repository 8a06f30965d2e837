/*
 * Holds one study list row as plain fields behind getters and setters, with no logic of its own.
 * Times stay as strings and the score as a double, so any parsing or formatting happens where they
 * are shown.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * A poem in the user's study list. id is the study record's id, tangshiid the poem's; sound is the
 * user's recital and tangshi_sound the poem's own reading; fenshu is the recital's score.
 */
public class StudyListInfo implements Serializable {
    /**
     * Both ids are primitive ints, so one that was never set reads as 0 rather than as absent.
     */
    private int id;
    private int tangshiid;
    private String title;
    private String name;
    private String author_text;
    private String author_times;
    private String pic;
    /**
     * pic and thumb_picture are separate strings; neither is derived from the other here.
     */
    private String thumb_picture;
    private int facility;
    /**
     * createtime and end_time are raw strings; nothing here parses them or checks that one comes
     * before the other.
     */
    private String createtime;
    private String end_time;
    /**
     * A primitive double, so a row with no score reads as 0.0, the same as a real zero score.
     */
    private double fenshu;
    /**
     * sound and tangshi_sound are separate paths and either may be null, so a caller choosing what
     * to play must test the one it picks.
     */
    private String sound;
    private String tangshi_sound;
    private String username;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTangshiid() {
        return tangshiid;
    }

    public void setTangshiid(int tangshiid) {
        this.tangshiid = tangshiid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getThumb_picture() {
        return thumb_picture;
    }

    public void setThumb_picture(String thumb_picture) {
        this.thumb_picture = thumb_picture;
    }

    public int getFacility() {
        return facility;
    }

    public void setFacility(int facility) {
        this.facility = facility;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public double getFenshu() {
        return fenshu;
    }

    public void setFenshu(double fenshu) {
        this.fenshu = fenshu;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getTangshi_sound() {
        return tangshi_sound;
    }

    public void setTangshi_sound(String tangshi_sound) {
        this.tangshi_sound = tangshi_sound;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
