/*
 * Gives every page a shared skeleton. onCreate registers the activity with MyApplication, injects
 * views through xUtils, then calls readIntentExtras, initView, initData and setListeners in that
 * order; onDestroy removes the registration. Subclasses pick a title-bar layout with setPageStyle,
 * which shows or hides the back, right-icon and right-text views, looked up lazily by id. After
 * findStateViews, they switch between loading, content, error and empty views with showPageState.
 * On pages without a back button, dispatchKeyEvent turns the back key into a press-twice-to-exit
 * flow that finishes every registered activity.
 */
package cn.pelvibex.ximo.frame.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pelvibex.ximo.MyApplication;
import cn.pelvibex.ximo.R;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 自定义的基类Activity,适用于大多数Activity页面,属于基础型Activity
 */
public abstract class BaseActivity extends AppCompatActivity {
    public BaseActivity self = this;
    /**
     * 是否已显示再按一次退出的提示
     */
    protected boolean exitTipShown;

    /**
     * 标题栏与标题
     */
    protected LinearLayout titleBar;
    protected TextView titleView;

    /**
     * 标题栏左边返回键、右边图标键、右边文字键
     */
    protected ImageView backButton;
    protected ImageView rightIconButton;
    protected TextView rightTextView;

    /**
     * 加载状态页的状态显示
     */
    protected View loadingView;
    protected View successView;
    protected View errorView;
    protected Button reloadButton;
    protected View emptyView;

    /**
     * 整个页面的样式,区别在于标题栏上显示返回键、图标键或文字键
     */
    protected int pageStyleBasic = 1;
    protected int pageStyleBack = 2;
    protected int pageStyleRightIcon = 3;
    protected int pageStyleRightText = 4;
    protected int pageStyleBackRightIcon = 5;
    protected int pageStyleBackRightText = 6;
    /**
     * Stays 0 until setPageStyle runs; 0 matches no style, so dispatchKeyEvent does not intercept
     * the back key on such pages.
     */
    protected int currentPageStyle = 0;

    /**
     * 重置按键点击状态
     */
    private void resetExitTip() {
        exitTipShown = false;
    }

    /**
     * 返回键点击事件
     */
    private void onBackClicked(View v) {
        this.finish();
    }

    /**
     * 专用于找到Activity中的错误界面、加载界面、成功界面以及无数据界面
     */
    protected void findStateViews() {
        // Must run before showPageState, which calls setVisibility on four of these views; an id
        // missing from the layout leaves its field null. Nothing in this class attaches a listener
        // to reloadButton.
        loadingView = findViewById(R.id.load_ing);
        successView = findViewById(R.id.load_success);
        errorView = findViewById(R.id.load_error);
        reloadButton = findViewById(R.id.btn_reloading);
        emptyView = findViewById(R.id.load_empty);
    }

    /**
     * 整个Activity的生命周期
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);

        // An injection failure is logged and swallowed so that the lifecycle calls below still
        // run; any field the injection would have set then stays null.
        try {
            //xUtils3 视图注入
            x.view().inject(this);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }

        // Extras are read first so that initView and initData can use them; listeners are attached
        // last, after the views and data they touch exist.
        readIntentExtras(); //在 initView() 之前调用
        initView();
        initData();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    /**
     * 当页面要获取页面中 Intent 中的数据时,可以重写此方法来实现
     */
    protected void readIntentExtras() {
    }

    /**
     * 在Activity恢复时
     */
    @Override
    protected void onResume() {
        super.onResume();
        //强制竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //键盘弹出时平移页面
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /*对于事件监听的抽象方法*/

    /**
     * 每个页面都需要重写的初始化页面方法
     */
    protected abstract void initView();

    /**
     * 每个页面都需要重写的设置监听器方法
     */
    protected void setListeners() {
    }

    /**
     * 每个页面都需要重写的加载数据方法
     */
    protected void initData() {
    }


    /*各种页面样式设置*/

    /**
     * 设置标题栏标题文字
     *
     * @param titleText 传入的文字
     */
    protected void setTitleText(String titleText) {
        // 显示标题文字
        titleView = findViewById(R.id.tv_title);
        // titleView is looked up again on every call, so the layout must contain R.id.tv_title or
        // this line throws.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(titleText);
    }

    /**
     * 设置页面的样式
     *
     * @param pageStyle 传入页面的样式
     */
    protected void setPageStyle(int pageStyle) {
        // Saved before the buttons change so that dispatchKeyEvent can tell whether a back button
        // is shown; an unknown value is still saved but changes no views. The show methods only
        // make views visible, so a right view shown earlier stays visible after switching to a
        // style without it.
        currentPageStyle = pageStyle;
        if (pageStyle == pageStyleBasic) {
            // 基础型页面：
            showBackButton(false);

        } else if (pageStyle == pageStyleBack) {
            // 带返回键页面：显示返回按钮的标题栏
            showBackButton(true);

        } else if (pageStyle == pageStyleRightIcon) {
            // 带右边图标按钮页面：显示图标键的标题栏
            showBackButton(false);
            showRightIcon();

        } else if (pageStyle == pageStyleRightText) {
            // 带右边文字键的页面：显示文字键的标题栏
            showBackButton(false);
            showRightText();

        } else if (pageStyle == pageStyleBackRightIcon) {
            // 带左边返回键+右边图标键的页面：显示返回键和图标键的标题栏
            showBackButton(true);
            showRightIcon();

        } else if (pageStyle == pageStyleBackRightText) {
            // 带左边返回键+右边文字键的页面：显示返回键和文字键的标题栏
            showBackButton(true);
            showRightText();
        }
    }

    /**
     * 设置标题栏背景颜色
     */
    protected void setTitleBarColor(int color) {
        if (titleBar == null) {
            titleBar = findViewById(R.id.ll_title);
        }
        titleBar.setBackgroundColor(color);
    }

    /**
     * 显示某一个对应的状态页面
     */
    protected void showPageState(int pageStateValue) {
        // All four views are hidden first so that at most one is visible afterwards; a value
        // outside 1 to 4, for example showPageState(0), leaves all of them hidden.
        loadingView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        switch (pageStateValue) {
            case 1:    //加载中
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 2:    //实际内容、加载成功：
                successView.setVisibility(View.VISIBLE);
                break;
            case 3:  //加载失败：
                errorView.setVisibility(View.VISIBLE);
                break;
            case 4:  //无数据：
                emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 显示或隐藏返回按钮
     */
    protected void showBackButton(boolean flag) {
        if (backButton == null) {
            backButton = findViewById(R.id.iv_back);
        }
        // The listener is set on every call, replacing the previous one; it finishes only this
        // activity, even while the button is hidden.
        backButton.setOnClickListener(v -> onBackClicked(v));
        if (flag) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示标题栏右边图标键
     */
    protected void showRightIcon() {
        if (rightIconButton == null) {
            rightIconButton = findViewById(R.id.iv_right);
        }
        rightIconButton.setVisibility(View.VISIBLE);
    }

    /**
     * 显示标题栏右边文字键
     */
    protected void showRightText() {
        if (rightTextView == null) {
            rightTextView = findViewById(R.id.tv_right);
        }
        rightTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 按下返回键提示再次回到桌面
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the styles with no back button (1, 3 and 4) take over the back key; styles 2, 5
            // and 6 and the default 0 fall through to the normal dispatch.
            if (currentPageStyle == pageStyleBasic || currentPageStyle == pageStyleRightIcon || currentPageStyle == pageStyleRightText) {
                //手动退出
                handleBackExit();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void handleBackExit() {
        // The first press sets the flag, shows the toast and posts a reset 2000 ms later on the
        // application handler. A second press before the reset finishes this activity and then all
        // activities registered with MyApplication. For example, presses at 0 s and 1.5 s exit,
        // while presses at 0 s and 2.5 s only show the toast twice.
        if (!exitTipShown) {
            exitTipShown = true;
            Toast.makeText(getApplicationContext(), R.string.app_exit, Toast.LENGTH_SHORT).show();
            MyApplication.getInstance().getHandler().postDelayed(() -> resetExitTip(), 2000);
        } else {
            this.finish();
            MyApplication.getInstance().finishAllActivities();
        }
    }
}
