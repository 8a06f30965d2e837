/*
 * Pairs one sentence with a list of SpanPositionInfo entries. The list is null until
 * setWordPositionList runs, and the setter keeps the caller's list reference, so later changes to
 * that list show through here.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;
import java.util.List;

public class SpanHangInfo implements Serializable {
    private String sentence;
    private List<SpanPositionInfo> wordPositionList;

    public String getSentence() {
        return sentence;
    }

    public List<SpanPositionInfo> getWordPositionList() {
        return wordPositionList;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setWordPositionList(List<SpanPositionInfo> wordPositionList) {
        this.wordPositionList = wordPositionList;
    }
}
