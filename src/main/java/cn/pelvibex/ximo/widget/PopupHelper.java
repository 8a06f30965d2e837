/*
 * Wraps a given content view in a PopupWindow and closes it on the back key or, when focusable is
 * set, on any touch of that view. The constructors store focusable before setup runs, because
 * setup reads it when configuring the window. After that, show and dismiss act only on the shared
 * popupWindow and ignore calls that would not change its visibility.
 */
package cn.pelvibex.ximo.widget;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupHelper {
    private PopupWindow popupWindow;
    public boolean focusable;

    @SuppressLint("ClickableViewAccessibility")
    private void setup(View view, int width, int height) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        // Built with focus enabled, then overridden on the next line by the focusable field.
        popupWindow = new PopupWindow(view, width, height, true);
        popupWindow.setFocusable(focusable); // 是否可获取焦点

        // 返回键关闭弹窗
        view.setOnKeyListener((v, keyCode, event) -> handleBackKey(v, keyCode, event));
        // 触摸时关闭弹窗
        view.setOnTouchListener((v, event) -> handleTouch(v, event));
    }

    private boolean handleBackKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    private boolean handleTouch(View v, MotionEvent event) {
        // Reads the public field on each touch, so changing focusable later affects touch
        // dismissal but not the window focus set at construction.
        if (popupWindow != null && popupWindow.isShowing() && focusable) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    public PopupHelper(View view, boolean focusable) {
        this(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, focusable);
    }

    public PopupHelper(View view, int width, int height, boolean focusable) {
        this.focusable = focusable;
        setup(view, width, height);
    }

    public void dismiss() {
        if (popupWindow.isShowing())
            popupWindow.dismiss();
    }

    public void show(View parent,  int gravity, int x, int y) {
        if (popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAtLocation(parent, gravity, x, y);
    }
}
