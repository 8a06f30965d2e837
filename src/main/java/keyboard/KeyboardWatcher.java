package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard: after each layout it compares the visible
 * frame with the window's root view, and reports the covered height to its HeightListener when it
 * has changed.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private View rootView;
    private HeightListener heightListener;
    private int keyboardHeight;
    private boolean watching;

    public KeyboardWatcher(Activity activity) {
        rootView = activity.getWindow().getDecorView();
    }

    public void setHeightListener(HeightListener heightListener) {
        this.heightListener = heightListener;
    }

    /**
     * 开始监听布局变化
     */
    public void startWatch() {
        if (rootView != null && !watching) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            watching = true;
        }
    }

    /**
     * 停止监听并释放视图
     */
    public void release() {
        if (rootView != null && watching) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        watching = false;
        rootView = null;
        heightListener = null;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        // 根视图底部被遮住的部分即键盘高度；不到五分之一高的只是导航栏
        int height = rootView.getHeight() - visible.bottom;
        if (height < rootView.getHeight() / 5) {
            height = 0;
        }
        if (height != keyboardHeight) {
            int offset = height - keyboardHeight;
            keyboardHeight = height;
            if (heightListener != null) {
                heightListener.onHeightChanged(height, offset);
            }
        }
    }
}
