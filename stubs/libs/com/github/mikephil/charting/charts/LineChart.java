// Stand-in for MPAndroidChart's LineChart: draws each data set as a line through its entries with
// a circle and its formatted value at every entry, the left and right Y axes and the X axis with
// labels from their formatters and grid lines, and a highlight line through a tapped entry.
// Zooming is not implemented: the zoom switches are accepted and do nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Draws each line data set with its two Y axes, X axis, circles, values and a vertical line
 * through a tapped entry. Unlike MPAndroidChart, it does not zoom, draws no legend and makes the
 * right axis follow the left one.
 */
public class LineChart extends Chart<LineData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint gridBackgroundPaint = new Paint();
    private final RectF content = new RectF();
    private boolean drawGridBackground = true;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.DKGRAY);
        gridPaint.setColor(Color.LTGRAY);
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * Ignored in this stub, as are the three zoom switches below it. In MPAndroidChart these turn
     * on zooming by double tap, by pinch and by scaling.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    private float pixelX(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float pixelY(float y) {
        return content.bottom - (y * phaseY - yMin) / (yMax - yMin) * content.height();
    }

    /** How many entries of a set the X animation has revealed so far. */
    private int visibleCount(ILineDataSet set) {
        return (int) Math.ceil(set.getEntryCount() * phaseX);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        xMin = xAxis.getMinimum(data.getXMin());
        xMax = xAxis.getMaximum(xMin, data.getXMax());
        if (xMax <= xMin) xMax = xMin + 1;
        yMin = axisLeft.getMinimum(data.getYMin());
        yMax = axisLeft.getMaximum(yMin, data.getYMax());
        if (yMax <= yMin) yMax = yMin + 1;
        List<Float> xLabels = xAxis.getLabelValues(xMin, xMax);
        // The right axis gets these same values, so its range and any minimum or maximum set on it
        // are ignored here. In MPAndroidChart each Y axis gets its own range from the data sets
        // bound to it.
        List<Float> yLabels = axisLeft.getLabelValues(yMin, yMax);

        float pad = dp(8f);
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        float xLabelHeight = xAxis.isEnabled() ? textPaint.getTextSize() + pad : 0;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        content.set(pad + labelWidth(axisLeft, yLabels), pad + (bottom ? 0 : xLabelHeight),
                getWidth() - pad - labelWidth(axisRight, yLabels), getHeight() - pad - (bottom ? xLabelHeight : 0));

        if (drawGridBackground) canvas.drawRect(content, gridBackgroundPaint);
        drawYAxis(canvas, axisLeft, yLabels, true);
        drawYAxis(canvas, axisRight, yLabels, false);
        drawXAxis(canvas, xLabels, bottom ? content.bottom + pad + textPaint.getTextSize() : content.top - pad);
        for (int i = 0; i < data.getDataSetCount(); i++) drawDataSet(canvas, data.getDataSetByIndex(i), i);
    }

    /** The room an axis's labels take beside the chart: none when off or drawn inside it. */
    private float labelWidth(YAxis axis, List<Float> values) {
        if (!axis.isEnabled() || axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART) return 0;
        textPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0;
        for (float v : values) width = Math.max(width, textPaint.measureText(axis.getLabel(v)));
        return width + dp(4f);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, List<Float> values, boolean left) {
        if (!axis.isEnabled()) return;
        textPaint.setTextSize(dp(axis.getTextSize()));
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        textPaint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float gap = dp(4f) * (left == outside ? -1 : 1);
        float x = (left ? content.left : content.right) + gap;
        canvas.drawLine(left ? content.left : content.right, content.top, left ? content.left : content.right, content.bottom, gridPaint);
        for (float v : values) {
            float y = content.bottom - (v - yMin) / (yMax - yMin) * content.height();
            if (axis.isDrawGridLinesEnabled()) canvas.drawLine(content.left, y, content.right, y, gridPaint);
            canvas.drawText(axis.getLabel(v), x, y + textPaint.getTextSize() / 3f, textPaint);
        }
    }

    private void drawXAxis(Canvas canvas, List<Float> values, float baseline) {
        if (!xAxis.isEnabled()) return;
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        float axisY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
        canvas.drawLine(content.left, axisY, content.right, axisY, gridPaint);
        for (float v : values) {
            float x = pixelX(v);
            if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(x, content.top, x, content.bottom, gridPaint);
            int saved = canvas.save();
            canvas.rotate(xAxis.getLabelRotationAngle(), x, baseline);
            canvas.drawText(xAxis.getLabel(v), x, baseline, textPaint);
            canvas.restoreToCount(saved);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, int setIndex) {
        int count = visibleCount(set);
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) path.moveTo(pixelX(e.getX()), pixelY(e.getY()));
            else path.lineTo(pixelX(e.getX()), pixelY(e.getY()));
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(set.getLineWidth()));
        linePaint.setColor(set.getColor(0));
        canvas.drawPath(path, linePaint);

        float radius = dp(set.getCircleRadius());
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(set.getValueTextColor());
        linePaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = pixelX(e.getX());
            float y = pixelY(e.getY());
            linePaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, radius, linePaint);
            if (set.isDrawCircleHoleEnabled()) {
                linePaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, radius / 2f, linePaint);
            }
            canvas.drawText(set.getValueFormatter().getPointLabel(e), x, y - radius - dp(3f), textPaint);
            if (highlight != null && highlight.getDataSetIndex() == setIndex && highlight.getX() == e.getX()) {
                highlight.setDraw(x, y);
                linePaint.setColor(set.getHighLightColor());
                // Only a vertical line marks the entry in this stub. MPAndroidChart by default
                // also draws a horizontal highlight line through it.
                canvas.drawLine(x, content.top, x, content.bottom, linePaint);
            }
        }
        textPaint.setColor(Color.DKGRAY);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        Highlight nearest = null;
        double best = Double.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < visibleCount(set); i++) {
                Entry e = set.getEntryForIndex(i);
                double distance = Math.hypot(pixelX(e.getX()) - x, pixelY(e.getY()) - y);
                if (distance < best) {
                    best = distance;
                    nearest = new Highlight(e.getX(), s);
                }
            }
        }
        return nearest;
    }
}
