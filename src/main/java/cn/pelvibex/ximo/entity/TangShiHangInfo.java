/*
 * Bundles a sentence, its tone_sentence, an int fenshu, a WordInfo list, a play-display flag and a
 * TangShiAdapter.TangShiHolder reference, each with a plain getter and setter.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.adapter.TangShiAdapter;

public class TangShiHangInfo implements Serializable {

    private int fenshu;
    /**
     * This field is not transient, so serializing the object also writes the holder, which must
     * then be serializable itself or be null.
     */
    private TangShiAdapter.TangShiHolder holder;
    private int id;
    private String sentence;
    private String tone_sentence;
    /**
     * Starts as an empty list, so getWords never returns null unless setWords(null) is called.
     * setWords replaces the list reference rather than copying it.
     */
    private List<WordInfo> words=new ArrayList<>();
    private boolean is_play_show=false;  //true表示需要展示伴奏进度，与展示开始按钮与停止按钮


    public int getFenshu() {
        return fenshu;
    }


    public TangShiAdapter.TangShiHolder getHolder() {
        return holder;
    }

    public int getId() {
        return id;
    }

    public String getSentence() {
        return sentence;
    }

    public String getTone_sentence() {
        return tone_sentence;
    }

    public List<WordInfo> getWords() {
        return words;
    }

    public boolean isIs_play_show() {
        return is_play_show;
    }

    public void setFenshu(int fenshu) {
        this.fenshu = fenshu;
    }


    public void setHolder(TangShiAdapter.TangShiHolder holder) {
        this.holder = holder;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_play_show(boolean is_play_show) {
        this.is_play_show = is_play_show;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setTone_sentence(String tone_sentence) {
        this.tone_sentence = tone_sentence;
    }

    public void setWords(List<WordInfo> words) {
        this.words = words;
    }
}
