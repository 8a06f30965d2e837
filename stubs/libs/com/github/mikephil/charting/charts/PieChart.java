// Stand-in for MPAndroidChart's PieChart: draws the slices of its one data set from the rotation
// angle on, in the set's colours and with the set's space between them, a hole in the middle, and
// on each slice its value (a percentage when percent values are on) from the set's formatter and
// its label. A tapped slice moves out by the selection shift; a drag turns the pie when rotation
// is on.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws the first data set as a pie that a tap highlights and a drag turns. Unlike MPAndroidChart,
 * it draws no translucent ring, no centre text and no legend.
 */
public class PieChart extends Chart<PieData> {

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawEntryLabels = true;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private boolean rotationEnabled = true;
    private float rotationAngle = 270f;
    private float centerX;
    private float centerY;
    private float radius;
    private float lastTouchAngle;

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        holePaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    private float total(PieDataSet set) {
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) total += set.getEntryForIndex(i).getY();
        return total;
    }

    private float sweep(PieDataSet set, int index, float total) {
        return set.getEntryForIndex(index).getY() / total * 360f * phaseX * phaseY;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = data.getDataSetByIndex(0);
        float total = total(set);
        if (total <= 0) return;
        float shift = dp(set.getSelectionShift());
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        radius = Math.min(centerX, centerY) - shift;
        float hole = drawHole ? radius * holeRadius / 100f : 0;

        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sweep(set, i, total);
            boolean highlighted = highlight != null && (int) highlight.getX() == i;
            float r = radius + (highlighted ? shift : 0);
            slicePaint.setStyle(Paint.Style.FILL);
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(new RectF(centerX - r, centerY - r, centerX + r, centerY + r), angle, sweep, true, slicePaint);
            if (set.getSliceSpace() > 0) {
                slicePaint.setColor(holePaint.getColor());
                slicePaint.setStrokeWidth(dp(set.getSliceSpace()));
                // Here the gap is a line in the hole's colour along each slice's start edge.
                // MPAndroidChart instead shortens each slice's arc to leave the space.
                canvas.drawLine(centerX, centerY, pointX(angle, r), pointY(angle, r), slicePaint);
            }
            if (highlighted) highlight.setDraw(pointX(angle + sweep / 2f, r), pointY(angle + sweep / 2f, r));
            angle += sweep;
        }
        // Only the plain hole is drawn in this stub. MPAndroidChart by default also draws a
        // translucent circle around the hole and can draw centre text.
        if (drawHole) canvas.drawCircle(centerX, centerY, hole, holePaint);

        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setColor(set.getValueTextColor());
        float labelRadius = (radius + hole) / 2f;
        angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = sweep(set, i, total);
            float x = pointX(angle + sweep / 2f, labelRadius);
            float y = pointY(angle + sweep / 2f, labelRadius);
            float value = usePercentValues ? e.getY() / total * 100f : e.getY();
            canvas.drawText(set.getValueFormatter().getPieLabel(value, e), x, y, textPaint);
            if (drawEntryLabels && e.getLabel() != null) {
                canvas.drawText(e.getLabel(), x, y + textPaint.getTextSize() * 1.2f, textPaint);
            }
            angle += sweep;
        }
    }

    private float pointX(float angle, float r) {
        return centerX + r * (float) Math.cos(Math.toRadians(angle));
    }

    private float pointY(float angle, float r) {
        return centerY + r * (float) Math.sin(Math.toRadians(angle));
    }

    /** The angle of the point around the centre, in degrees clockwise from three o'clock. */
    private float angleOf(float x, float y) {
        return (float) ((Math.toDegrees(Math.atan2(y - centerY, x - centerX)) + 360) % 360);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (Math.hypot(x - centerX, y - centerY) > radius) return null;
        PieDataSet set = data.getDataSetByIndex(0);
        float total = total(set);
        float angle = ((angleOf(x, y) - rotationAngle) % 360 + 360) % 360;
        for (int i = 0; i < set.getEntryCount(); i++) {
            angle -= sweep(set, i, total);
            if (angle < 0) return new Highlight(i, 0);
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        float angle = angleOf(event.getX(), event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && rotationEnabled && touchMoved) {
            // The pie turns only while it is dragged. With its default drag deceleration,
            // MPAndroidChart keeps turning the pie after a fling and slows it down.
            rotationAngle = (rotationAngle + angle - lastTouchAngle + 360) % 360;
            invalidate();
        }
        lastTouchAngle = angle;
        return handled;
    }
}
