/*
 * Sets the status bar's colour, icon shade and system UI flags on an activity's window. applyFlags
 * builds the whole flag set from scratch and replaces what the decor view had, so any flag not set
 * again in a call is dropped. Both colour methods end by calling applyFlags.
 * setTransparentStatusBar makes a second call that adds the layout-under-status-bar flag.
 */
package app.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * usage：状态栏颜色、图标深浅与系统栏显示标志
 */
public class StatusBarHelper {

    /**
     * 设置系统栏标志：隐藏状态栏/导航栏，内容是否延伸到状态栏下方，状态栏图标是否为深色（6.0起）
     */
    public static void applyFlags(Activity activity, boolean hideStatusBar, boolean hideNavBar,
                                  boolean layoutUnderStatusBar, boolean darkIcons) {
        // LAYOUT_STABLE is always part of the set so content insets stay fixed while the bars show
        // or hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (hideStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (hideNavBar) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (layoutUnderStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // LIGHT_STATUS_BAR exists only from API 23, so darkIcons has no effect on older systems.
        if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 纯色状态栏，内容在状态栏下方开始
     */
    public static void setStatusBarColor(Activity activity, int color, boolean darkIcons) {
        Window window = activity.getWindow();
        // The translucent flag must be cleared and bar backgrounds enabled, or setStatusBarColor
        // has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        applyFlags(activity, false, false, false, darkIcons);
    }

    /**
     * 透明状态栏，内容延伸到状态栏下方（页面自己用 getStatusBarHeight 留出空间）
     */
    public static void setTransparentStatusBar(Activity activity, boolean darkIcons) {
        setStatusBarColor(activity, Color.TRANSPARENT, darkIcons);
        // The applyFlags call inside setStatusBarColor left out LAYOUT_FULLSCREEN, and each call
        // replaces all flags, so this second call adds it back.
        applyFlags(activity, false, false, true, darkIcons);
    }

    /**
     * 状态栏高度（像素），取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimen by name. A missing resource gives id 0, and the method then
        // returns 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
