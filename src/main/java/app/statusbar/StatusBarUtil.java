/*
 * Applies window flags and colors for the status and navigation bars of an AppCompatActivity.
 * setStatusBarColorSdk is the entry for API 23 and up and always asks for both bars to stay shown.
 * applyStatusBarFlags picks the flags for the requested combination and passes the hide choices,
 * whether the status bar color is 0, and isDark on to StatusBarHelper. Any exception raised on the
 * way is printed and swallowed.
 */
package app.statusbar;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * usage：状态栏设置工具类
 */

public class StatusBarUtil {
    
    /**
     * 仅在 SDK_INT >= 23 时设置状态栏和导航栏颜色
     */
    public static void setStatusBarColorSdk(AppCompatActivity activity, int statusBarColor,int navBarColor,boolean isDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With both hide flags false, this takes the branch that clears translucency and then
            // sets both colors.
            applyStatusBarFlags(activity, false, false, statusBarColor, navBarColor,isDark);
        }
    }

    /**
     * 设置窗口的状态栏、导航栏标志及背景颜色
     *
     * @param statusBarColor   状态栏背景颜色
     * @param navBarColor      导航栏背景颜色
     */
    public static void applyStatusBarFlags(AppCompatActivity activity, boolean hideStatusBar,
                                            boolean hideNavBar, int statusBarColor, int navBarColor, boolean isDark) {
        try {
            Window window = activity.getWindow();
            // 兼容5.0以下版本 沉浸式状态栏设置
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Translucent status bar //透明状态栏
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // 兼容5.0以上版本 沉浸式状态栏设置
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // Each handled combination clears the translucent flags, passes its hide choices
                // to StatusBarHelper and adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which the window
                // needs for the colors set below to be drawn.
                if (hideStatusBar && hideNavBar) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    StatusBarHelper.applyFlags(activity, true, true,statusBarColor==0,isDark);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                } else if (!hideStatusBar && !hideNavBar) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    StatusBarHelper.applyFlags(activity, false, false,statusBarColor==0,isDark);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                } else if (!hideStatusBar) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    StatusBarHelper.applyFlags(activity, false, true,statusBarColor==0,isDark);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                } else {
                    // Hiding only the status bar while showing the navigation bar returns here,
                    // before any flag or color is changed.
                    return;
                }

                //自定义状态栏背景
                window.setStatusBarColor(statusBarColor);
                //自定义虚拟按键栏背景
                window.setNavigationBarColor(navBarColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
