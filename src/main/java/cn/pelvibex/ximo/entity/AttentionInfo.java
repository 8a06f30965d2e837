/*
 * Serializable data holder for a followed user, with only a plain getter and setter for each field
 * and no logic or checks.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * A followed user, as the follow list carries it in UserInfo.object: who it is and how much they
 * recited this month and in all.
 */
public class AttentionInfo implements Serializable {
    private int id;
    private String pic;
    private String name;
    /**
     * Kept as text rather than a number, so it holds whatever form the server sends.
     */
    private String age;
    private String zodiac;
    /**
     * The two totals are separate fields; neither is computed from the other here.
     */
    private int total_month;
    private int total_all;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getZodiac() {
        return zodiac;
    }

    public void setZodiac(String zodiac) {
        this.zodiac = zodiac;
    }

    public int getTotal_month() {
        return total_month;
    }

    public void setTotal_month(int total_month) {
        this.total_month = total_month;
    }

    public int getTotal_all() {
        return total_all;
    }

    public void setTotal_all(int total_all) {
        this.total_all = total_all;
    }
}
