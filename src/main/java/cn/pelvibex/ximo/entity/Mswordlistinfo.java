package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * One word of the month statistics' word cloud: the word and how often it was recited.
 */
public class Mswordlistinfo implements Serializable {
    private String word;
    private int num;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
