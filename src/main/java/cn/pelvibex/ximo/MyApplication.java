/*
 * Holds the process-wide application object that sets up the crash-report, sharing, xUtils and
 * speech SDKs at startup, starts PlayService, and installs the default pull-to-refresh header and
 * footer. The static instance and the main-thread Handler are only assigned in onCreate, so
 * getInstance and getHandler return null before then. Activities register themselves through
 * addActivity and removeActivity. finishAllActivities finishes each registered activity, clears
 * the list and then, 500 ms later, ends the process through the handler.
 */
package cn.pelvibex.ximo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.pelvibex.ximo.frame.play.PlayService;

import com.iflytek.cloud.SpeechUtility;
import com.mob.MobSDK;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.header.DeliveryHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.xutils.x;

/**
 * Application
 */

public class MyApplication extends Application {

    /**
     * Set in onCreate; before that getInstance returns null.
     */
    private static MyApplication instance;
    /**
     * Registered activities in insertion order; a duplicate add is kept twice, and remove drops
     * only the first match.
     */
    private final List<Activity> activities = new LinkedList<Activity>();
    /**
     * Created in onCreate on the main thread, so it posts to the main looper; finishAllActivities
     * uses it for the delayed exit.
     */
    private Handler handler;
    /**
     * Set once in onCreate to the time the process started; the public setter can overwrite it.
     */
    private Date startTime;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any SDK setup runs, so code reached from those calls already sees a
        // non-null getInstance.
        instance = this;
        handler = new Handler();
        //bug提交日志收集
        initCrashReport();
        //分享启动
        initMobSdk();
        //org.xutils启动框架
        initXUtils();
        //讯飞语音sdk
        initSpeech();
        //启动PlayService
        startPlayService();
        //下拉刷新默认头尾
        initRefreshLayout();
        //开始使用进入APP时间
        setStartTime(new Date());
    }

    /**
     * 初始化讯飞Speech
     */
    private void initSpeech() {
        SpeechUtility.createUtility(getApplicationContext(), "appid=YOUR_IFLYTEK_APP_ID");
    }

    /**
     * 初始化Mobsdk
     */
    private void initMobSdk() {
        MobSDK.init(this);
    }

    /**
     * 启动PlayService服务
     */
    private void startPlayService() {
        // An exception from startService is only printed, and the rest of onCreate still runs.
        try {
            Intent intent = new Intent(this, PlayService.class);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下拉刷新默认头尾
     */
    private void initRefreshLayout() {
        // The lambdas are stored statically, so they apply to every SmartRefreshLayout created
        // afterwards; each layout gets its own new header and footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> MyApplication.createRefreshHeader(context, layout));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> MyApplication.createRefreshFooter(context, layout));
    }

    /**
     * Bug提交日志
     */
    private void initCrashReport() {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * 网络框架
     */
    private void initXUtils() {
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }

    /**
     * 退出应用程序
     */
    private static void exitProcess() {
        System.exit(0);
    }

    private static RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
        // Recolours the layout being built each time a header is created, before the header view
        // is returned.
        layout.setPrimaryColorsId(R.color.colorPrimary, R.color.white);
        return new DeliveryHeader(context);
    }

    private static RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
        layout.setPrimaryColorsId(R.color.colorPrimary, R.color.white);
        return new BallPulseFooter(context);
    }


    /**
     * 向Activity 栈中添加Activity
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭所有的Activity
     */
    public void finishAllActivities() {
        // If finish throws, the remaining activities are skipped, but the list is still cleared
        // and the exit still scheduled; the 500 ms delay gives the finish calls time to run before
        // System.exit.
        try {
// 关闭Acticity
            for (Activity activity : activities) {
                if (null != activity) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //清空存储Activity 的List
        activities.clear();
        //延时退出进程
        handler.postDelayed(MyApplication::exitProcess, 500);
    }


    /**
     * 移除Acitvity
     */
    public void removeActivity(Activity activity) {
        // Removal uses equals; an activity that was never added is ignored.
        activities.remove(activity);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 内存不足时,回收一部分系统内存
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * 开始使用APP的时间
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * Public, so any caller can reset the start time that onCreate recorded.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}
