// Stand-in for MPAndroidChart's AxisBase: an axis's range, the values its labels go at, its grid
// lines and the formatter of its labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() { };

    private ValueFormatter valueFormatter;
    private int labelCount = 6;
    private float granularity;
    private boolean drawGridLines = true;
    protected float axisMinimum = Float.NaN;
    protected float axisMaximum = Float.NaN;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter == null ? DEFAULT_FORMATTER : valueFormatter;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** The set minimum, or else the data's. */
    public float getMinimum(float dataMin) {
        return Float.isNaN(axisMinimum) ? dataMin : axisMinimum;
    }

    /** The set maximum, or else the data's. */
    public float getMaximum(float min, float dataMax) {
        return Float.isNaN(axisMaximum) ? dataMax : axisMaximum;
    }

    /**
     * The values in [min, max] that get a label: multiples of a step of (max - min) / labelCount,
     * raised to a multiple of the granularity when one is set.
     */
    public List<Float> getLabelValues(float min, float max) {
        float step = (max - min) / Math.max(labelCount, 1);
        if (granularity > 0) step = Math.max(granularity, (float) Math.ceil(step / granularity) * granularity);
        List<Float> values = new ArrayList<>();
        if (step <= 0) {
            values.add(min);
            return values;
        }
        float first = (float) Math.ceil(min / step) * step;
        for (int i = 0; first + i * step <= max + step / 1000f; i++) values.add(first + i * step);
        return values;
    }

    public String getLabel(float value) {
        return getValueFormatter().getAxisLabel(value, this);
    }
}
