// Stand-in for MPAndroidChart's Chart: the base View of LineChart and PieChart. It holds the data,
// draws the no-data text or the chart, runs the entry animations, highlights the entry under a
// tap and draws the marker there. Gestures other than the tap (zoom, fling) are not implemented.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    /** getPaint's key for the paint of the no-data text. */
    public static final int PAINT_INFO = 7;

    protected T data;
    protected Highlight highlight;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    /** Axis labels and values. */
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private MarkerView marker;
    private boolean highlightPerTapEnabled = true;
    private float downX;
    private float downY;
    protected boolean touchMoved;

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(dp(12f));
    }

    /** Draws the data; only called with data that holds entries. */
    protected abstract void drawChart(Canvas canvas);

    /** The entry drawn nearest the point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setData(T data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Redraws from the data after its entries changed. */
    public void notifyDataSetChanged() {
        highlight = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        infoPaint.setColor(color);
    }

    public Paint getPaint(int which) {
        return which == PAINT_INFO ? infoPaint : null;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** Accepted for the API; this stand-in has no fling to slow down. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /** Reveals the entries from left to right (a pie: grows its slices) over the duration. */
    public void animateX(int durationMillis) {
        runPhase(durationMillis, true);
    }

    /** Raises the values from zero (a pie: grows its slices) over the duration. */
    public void animateY(int durationMillis) {
        runPhase(durationMillis, false);
    }

    private void runPhase(int durationMillis, boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            if (x) phaseX = (float) a.getAnimatedValue();
            else phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getEntryCount() == 0) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            return;
        }
        drawChart(canvas);
        if (marker != null && highlight != null) {
            Entry e = data.getEntryForHighlight(highlight);
            if (e != null) {
                marker.refreshContent(e, highlight);
                marker.draw(canvas, highlight.getDrawX(), highlight.getDrawY());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                touchMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > slop) touchMoved = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!touchMoved && highlightPerTapEnabled && data != null && data.getEntryCount() > 0) {
                    Highlight tapped = getHighlightByTouchPoint(event.getX(), event.getY());
                    // a second tap on the highlighted entry clears it
                    highlight = tapped != null && tapped.equalTo(highlight) ? null : tapped;
                    invalidate();
                }
                performClick();
                break;
        }
        return true;
    }
}
