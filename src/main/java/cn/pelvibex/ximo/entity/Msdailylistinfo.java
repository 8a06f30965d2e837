package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * One day of the month statistics: the day of the month and the number of recitals on it.
 */
public class Msdailylistinfo implements Serializable {
    private int day;
    private int num;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
