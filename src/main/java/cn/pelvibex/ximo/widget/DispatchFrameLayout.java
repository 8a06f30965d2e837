/*
 * Passes each touch event on to normal FrameLayout dispatch, but first steers the parent: the down
 * point is kept in downX/downY, and each move compares its offset from that point. Mainly
 * horizontal drags stay open to parent interception; all other drags are kept for this view and
 * its children.
 */
package cn.pelvibex.ximo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DispatchFrameLayout extends FrameLayout {
    private float downX;
    private float downY;

    public DispatchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DispatchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下时记录初始位置
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: // 移动时以纵向为主则禁止父组件拦截事件
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A tie counts as vertical, so a move with no travel at all (dx = dy = 0) also
                // blocks interception.
                getParent().requestDisallowInterceptTouchEvent(Math.abs(dx) > Math.abs(dy) ? false : true);
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
