/*
 * Serializable statistics summary: five int counters named by score levels 60 to 100, a total_num,
 * a rank, and two nested lists of Mswordlistinfo and Msdailylistinfo entries. Values are stored as
 * given and exposed through plain accessors.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;
import java.util.List;

public class MsInfo implements Serializable {

    /**
     * The five score counters are independent ints; nothing here sums them or checks them against
     * total_num.
     */
    private int score_60;
    private int score_70;
    private int score_80;
    private int score_90;
    private int score_100;
    private int total_num;
    /**
     * rank is stored as an int with no range check, so a value of 0 simply comes back as 0.
     */
    private int rank;
    /**
     * Both lists stay null until set, since neither has an initializer. Callers must check before
     * iterating.
     */
    private List<Mswordlistinfo> word_list;
    private List<Msdailylistinfo> daily_list;

    /**
     * The getter returns the stored list itself, so changes a caller makes to it show up in this
     * object.
     */
    public List<Msdailylistinfo> getDaily_list() {
        return daily_list;
    }

    public int getRank() {
        return rank;
    }

    public int getScore_100() {
        return score_100;
    }

    public int getScore_60() {
        return score_60;
    }

    public int getScore_70() {
        return score_70;
    }

    public int getScore_80() {
        return score_80;
    }

    public int getScore_90() {
        return score_90;
    }

    public int getTotal_num() {
        return total_num;
    }

    public List<Mswordlistinfo> getWord_list() {
        return word_list;
    }

    public void setDaily_list(List<Msdailylistinfo> daily_list) {
        this.daily_list = daily_list;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScore_100(int score_100) {
        this.score_100 = score_100;
    }

    public void setScore_60(int score_60) {
        this.score_60 = score_60;
    }

    public void setScore_70(int score_70) {
        this.score_70 = score_70;
    }

    public void setScore_80(int score_80) {
        this.score_80 = score_80;
    }

    public void setScore_90(int score_90) {
        this.score_90 = score_90;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public void setWord_list(List<Mswordlistinfo> word_list) {
        this.word_list = word_list;
    }
}
