/*
 * Serializable pair of counters, poetry_num and learned_num. Nothing here relates them, so
 * learned_num is never checked against poetry_num, and any ratio a caller computes must guard
 * against poetry_num being zero.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

public class LearnsInfo implements Serializable {

    private int poetry_num;
    private int learned_num;

    public int getLearned_num() {
        return learned_num;
    }

    public int getPoetry_num() {
        return poetry_num;
    }

    public void setLearned_num(int learned_num) {
        this.learned_num = learned_num;
    }

    public void setPoetry_num(int poetry_num) {
        this.poetry_num = poetry_num;
    }
}
