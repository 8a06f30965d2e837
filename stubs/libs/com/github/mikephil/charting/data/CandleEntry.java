// Stand-in for MPAndroidChart's CandleEntry: an entry of a candle chart; its y is the middle of
// the shadow, and getHigh gives the shadow's top.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float high;

    public CandleEntry(float x, float shadowHigh, float shadowLow) {
        super(x, (shadowHigh + shadowLow) / 2f);
        this.high = shadowHigh;
    }

    public float getHigh() {
        return high;
    }
}
