/*
 * Stand-in for SmartRefreshLayout's DeliveryHeader (a header of the library's demo, never
 * published): a refresh header that draws a parcel hanging under a parachute. Pulling opens the
 * parachute in step with the drag; while refreshing the parcel swings until the refresh ends.
 * It paints in the layout's primary colours (background first, then foreground).
 */
package com.scwang.smart.refresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class DeliveryHeader extends SimpleComponent implements RefreshHeader {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int backColor = 0;
    private int frontColor = 0xFF666666;
    private float percent;
    private long swingStart = -1;

    public DeliveryHeader(Context context) {
        super(context, null, 0);
        mSpinnerStyle = SpinnerStyle.Translate;
        setWillNotDraw(false);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) backColor = colors[0];
        if (colors.length > 1) frontColor = colors[1];
        invalidate();
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        this.percent = percent;
        invalidate();
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        swingStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        swingStart = -1;
        invalidate();
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.clipRect(0, 0, width, height);
        canvas.drawColor(backColor);
        paint.setColor(frontColor);
        // The scene sits at the bottom of the header, the part a pull uncovers first.
        float box = height * 0.25f;
        float cx = width / 2f;
        float top = height - box * 3.2f;
        float open = Math.min(1f, Math.max(0f, percent));
        canvas.save();
        if (swingStart >= 0) {
            double t = (SystemClock.uptimeMillis() - swingStart) / 1000.0;
            canvas.rotate((float) (12 * Math.sin(t * 2 * Math.PI)), cx, top);
            postInvalidateOnAnimation();
        }
        float half = box * (0.3f + 0.9f * open);
        rect.set(cx - half, top, cx + half, top + half * 1.2f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(rect, 180, 180, true, paint);
        float boxTop = height - box * 1.4f;
        float mid = top + half * 0.6f;
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(cx - half, mid, cx - box / 2, boxTop, paint);
        canvas.drawLine(cx + half, mid, cx + box / 2, boxTop, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(cx - box / 2, boxTop, cx + box / 2, boxTop + box, paint);
        canvas.restore();
    }
}
