/*
 * Applies the same gesture steering to a ScrollView: the down point is stored, each move compares
 * horizontal against vertical travel, and the parent is kept from intercepting unless the
 * horizontal part is larger, before ScrollView handles the event itself.
 */
package cn.pelvibex.ximo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DispatchScrollView extends ScrollView {
    private float downX;
    private float downY;

    public DispatchScrollView(Context context) {
        super(context);
    }

    public DispatchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
                // Example: dx = 30, dy = -10 gives false, so the parent may take the drag; dx =
                // 10, dy = 30 keeps it here.
                getParent().requestDisallowInterceptTouchEvent(Math.abs(dx) > Math.abs(dy) ? false : true);
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
