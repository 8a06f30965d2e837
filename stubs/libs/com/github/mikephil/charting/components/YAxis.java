// Stand-in for MPAndroidChart's YAxis: a vertical axis of a LineChart, its labels outside or
// inside the chart, with room above the highest value.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }

    /** The room above the highest value, in percent of the axis's range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    /** Without a set maximum, the data's maximum raised by spaceTop percent of the range. */
    @Override
    public float getMaximum(float min, float dataMax) {
        if (!Float.isNaN(axisMaximum)) return axisMaximum;
        return dataMax + (dataMax - min) * spaceTop / 100f;
    }
}
