/*
 * Plain serializable holder for two float rates and an integer status, each set and read through
 * its own accessor with no checks.
 */
package cn.pelvibex.ximo.entity;

import java.io.Serializable;

//朗诵上传相关的信息
public class ReciteUpInfo implements Serializable {

    /**
     * num_rate : 0.151128070175
     * score_rate : 0.0591666666667
     * status : 2
     */
    private float num_rate;
    private float score_rate;
    private int status;
    /**
     * Being floats, the rates keep only about seven significant digits, so a sample value like
     * 0.151128070175 is stored rounded.
     */
    public float getNum_rate() {
        return num_rate;
    }

    public float getScore_rate() {
        return score_rate;
    }

    public int getStatus() {
        return status;
    }

    public void setNum_rate(float num_rate) {
        this.num_rate = num_rate;
    }

    public void setScore_rate(float score_rate) {
        this.score_rate = score_rate;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
