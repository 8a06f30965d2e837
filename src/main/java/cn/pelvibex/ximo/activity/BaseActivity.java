/*
 * Base for screens: onCreate registers the activity with MyApplication, injects the xUtils layout
 * and views, then runs initParams, initView, setListeners and loadData in that order. Subclasses
 * must supply initView and may override the other hooks. Title-bar helpers look up their views on
 * first use. A state code chooses whether the back arrow shows and whether the back key uses the
 * press-twice exit. Further helpers switch the loading, success, error and empty views, and
 * onResume keeps the screen in portrait.
 */
package cn.pelvibex.ximo.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelvibex.ximo.MyApplication;
import cn.pelvibex.ximo.R;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 *activity的基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**标题*/
    protected TextView titleView;
    /**返回键*/
    protected ImageView backView;
    /**右侧图标*/
    protected ImageView rightIconView;
    /**右侧文字*/
    protected TextView rightTextView;
    /**右侧数字*/
    protected TextView messageCountView;
    /**搜索布局*/
    protected LinearLayout searchLayout;

    //当前标题栏状态
    protected int STATE_HOME = 1;
    protected int STATE_BACK = 2;
    protected int STATE_RIGHT_ICON = 3;
    protected int STATE_RIGHT_TEXT = 4;
    protected int STATE_BACK_RIGHT_ICON = 5;
    protected int STATE_BACK_RIGHT_TEXT = 6;
    /**
     * 0 matches none of the state codes, so the back key behaves normally until a subclass calls
     * setState.
     */
    protected int currentState = 0;

    //加载情况视图
    protected View loadingView;
    protected View successView;
    protected View errorView;
    protected Button reloadButton;
    protected View emptyView;

    /**初始化界面*/
    protected abstract void initView();
    /**初始化参数*/
    protected void initParams(){}
    /**设置监听器*/
    protected void setListeners(){}
    /**加载数据*/
    protected void loadData(){}
    //上下文
    protected Context context;

    {
        // Runs before any constructor body, so subclasses can use context in every hook; it is the
        // activity itself.
        this.context = this;
    }
    /********************************* 按两次退出应用*************************************/
    //是否按下了退出
    protected boolean exitPressed;

    //处理退出事件的Handler
    protected Handler exitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitPressed = false;
        }
    };

    /**每个页面的title内容不同，在initView()里调用
     * @param text:text的内容*/
    protected void setTitleText(String text){
        // Looks up tv_title on each call, so the layout must already be set, for example from
        // initView.
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(text);
    }
    /**
     * 设置标题状态
     * @param state:状态码
     */
    protected void setState(int state){
        // Each state sets the back arrow's visibility, but the right icon and text are only shown
        // here and never hidden. An unknown code is still stored in currentState and changes no
        // views.
        this.currentState = state;
        if(state==STATE_HOME){
            setBackVisible(false);
        }else if(state == STATE_BACK){
            setBackVisible(true);
        }else if(state == STATE_RIGHT_ICON){
            setBackVisible(false);
            showRightIcon();
        }else if(state == STATE_RIGHT_TEXT){
            setBackVisible(false);
            showRightText();
        }else if(state == STATE_BACK_RIGHT_ICON){
            setBackVisible(true);
            showRightIcon();
        }else if(state == STATE_BACK_RIGHT_TEXT){
            setBackVisible(true);
            showRightText();
        }
    }

    /**
     * 根据加载状态使加载视图有区别
     * @param state:(0,1,2,3,4)
     */
    protected void showLoadState(int state){
        // All four views are hidden first, then at most one is shown: 3 shows only errorView,
        // while 0 or an unknown code leaves all four hidden.
        loadingView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        switch (state){
            case 0://开始
                break;
            case 1:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 2:
                successView.setVisibility(View.VISIBLE);
                break;
            case 3:
                errorView.setVisibility(View.VISIBLE);
                break;
            case 4:
                emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Must run after the layout is set and before showLoadState, which uses these fields without
     * checking for null.
     */
    protected void findLoadViews(){
        loadingView = findViewById(R.id.load_ing);
        successView = findViewById(R.id.load_success);
        errorView = findViewById(R.id.load_error);
        reloadButton = (Button) findViewById(R.id.btn_reloading);
        emptyView = findViewById(R.id.load_empty);
    }

    /**
     * 按两次退出应用
     * @param event:按键事件
     * @return   true如果是退出键直接返回，不再继续向上传递
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Only states 1, 3 and 4, which have no back arrow, use the press-twice exit;
                // states with an arrow, and the initial 0, fall through to normal back handling.
                if(currentState == STATE_HOME || currentState == STATE_RIGHT_ICON || currentState == STATE_RIGHT_TEXT){
                    exit();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    protected void showRightIcon(){
        if(rightIconView==null){
            rightIconView = (ImageView) findViewById(R.id.iv_right);
        }
        rightIconView.setVisibility(View.VISIBLE);
    }

    /**按两次退出*/
    public void exit() {
        // Presses at 0 s and 1.5 s exit the app. Presses at 0 s and 2.5 s do not: the reset
        // message has cleared the flag, so the second press counts as a first press again.
        if (!exitPressed) {
            exitPressed = true;
            Toast.makeText(getApplicationContext(), R.string.app_exit,
                    Toast.LENGTH_SHORT).show();
            exitHandler.sendEmptyMessageDelayed(0, 2000);

        } else {
            MyApplication.getInstance().exitApp(this);
        }
    }

    protected void showRightText(){
        if(rightTextView==null){
            rightTextView = (TextView) findViewById(R.id.tv_right);
        }
        rightTextView.setVisibility(View.VISIBLE);
    }

    protected void showSearchLayout(){
        if(searchLayout==null){
            searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        }
        searchLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加入Activity管理
        MyApplication.getInstance().addActivity(this);
        // Injection sets the @ContentView layout and fills the @ViewInject fields. A failure is
        // only logged, so the hooks still run and injected fields may stay null.
        try {
            x.view().inject(this);
        }catch (Exception e){
            LogUtil.e(e.toString());
        }
        // Hooks run in this order, so setListeners and loadData can rely on views that initView
        // has prepared.
        initParams();
        initView();
        setListeners();
        loadData();
    }

    /**
     * 管理BaseActivity对象
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes this activity off the application's list that onCreate added it to.
        MyApplication.getInstance().removeActivity(this);
    }

    //默认布局不可横屏显示
    @Override
    protected void onResume() {
        super.onResume();
        // Portrait is forced on each resume when it is not already set, and the soft input mode is
        // set only in that case.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//软键盘弹出时平移窗口
        }
    }

    /**
     * 设置返回键的显示与隐藏
     * @param isVisible ： true: 返回键显示
     *                     false:隐藏
     */
    protected void setBackVisible(boolean isVisible){
        // Looked up once. The click listener is set again on each call and finishes the activity,
        // even while the arrow is hidden.
        if(backView==null){
            backView = (ImageView) findViewById(R.id.iv_back);
        }
        backView.setOnClickListener(v -> finish());
        if(isVisible){
            backView.setVisibility(View.VISIBLE);
        }else{
            backView.setVisibility(View.GONE);
        }

    }

    /**右侧未读消息数量*/
    protected void setMessageCount(int count){
        if(messageCountView == null){
            messageCountView = (TextView) findViewById(R.id.tv_right_message_count);
        }
        // Zero or a negative count hides the badge; 42 shows "42", and anything above 99, such as
        // 150, shows "···".
        if(count > 0){
            messageCountView.setVisibility(View.VISIBLE);
            if(count > 99) {
                messageCountView.setText("···");
            } else {
                messageCountView.setText(String.valueOf(count));
            }
        }else{
            messageCountView.setVisibility(View.GONE);
        }
    }
}
