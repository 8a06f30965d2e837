/*
 * Launch screen that makes app start wait for privacy consent. If the version number in resources
 * is higher than the one stored in preferences, it shows a dialog that cannot be cancelled.
 * Agreeing stores that number and starts a two-second countdown; disagreeing finishes all
 * activities. With no newer version the countdown starts at once. When the timer finishes it
 * starts Huawei app services and analytics, opens the main screen and finishes itself. Back
 * presses are ignored and the timer is cancelled on destroy.
 */
package cn.pelvibex.ximo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import androidx.core.content.ContextCompat;
import app.storage.PrefsUtils;
import app.util.ActivityUtil;
import app.util.TextSpanUtil;

import cn.pelvibex.ximo.MyApplication;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.permission.PermissionManager;
import cn.pelvibex.ximo.frame.unit.main.MainActivity;

import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.mob.MobSDK;

import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_splash)
@SuppressLint("NonConstantResourceId")
public class SplashActivity extends BaseActivity {

    /**
     * Created in startCountDown; the permission callback restarts this same instance.
     */
    private SplashCountDownTimer countDownTimer;

    private List<String> permissions;

    private AlertDialog privacyDialog;

    @Override
    public void readIntentExtras() {
        // 隐藏导航栏
        View decorView = getWindow().getDecorView();
        // Hides the navigation bar for the splash using the older system UI visibility flags.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        int serverPrivacyVersion = getResources().getInteger(R.integer.privacy_version);

        int localPrivacyVersion = PrefsUtils.getInt(
                self,
                "privacy_version",
                0
        );

        // Example: resource value 2 with stored 1 shows the dialog; with nothing stored the
        // default 0 makes any positive resource value show it.
        if(serverPrivacyVersion > localPrivacyVersion) {
            showPrivacyDialog();
        }else {
            startCountDown();
        }
    }

    @Override
    protected void initView() { }

    /**
     * Empty on purpose so back cannot leave the splash before the countdown or the consent dialog
     * ends.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // After any permission result the list is checked again: one or more granted restarts the
        // countdown, none granted shows the reason dialog.
        PermissionManager.getInstance().checkPermissions(
                this, this.permissions, new PermissionResultCallback());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Drops the reference to a reason dialog that is no longer showing when the activity comes
        // back.
        if(privacyDialog != null && !privacyDialog.isShowing()) {
            privacyDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from opening the main screen after this activity is gone.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private class PermissionResultCallback implements PermissionManager.PermissionCallback {
        @Override
        public void onAllGranted() {
            // CountDownTimer.start begins the full duration again, so the two-second wait
            // restarts.
            countDownTimer.start();
        }

        @Override
        public void onSomeGranted() {
            countDownTimer.start();
        }

        @Override
        public void onNoneGranted() {
            // The returned dialog may be null or already showing, so it is shown below only when
            // neither is true.
            privacyDialog = PermissionManager.getInstance().showReasonDialog(
                    self,
                    permissions,
                    PermissionManager.NeverAskDialogType.DIALOG_CANCEL_ENTER_MAIN
            );

            if (privacyDialog != null && !privacyDialog.isShowing()) {
                privacyDialog.show();
            }
        }
    }

    /**
     * onTick does nothing, so the timer only works as a fixed delay before onFinish.
     */
    class SplashCountDownTimer extends CountDownTimer {

        /**
         *
         * @param millisInFuture 指定总的倒计时时间
         * @param countDownInterval 指定获取到秒数的方法执行周期
         */
        SplashCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 每秒触发一次
        }

        @Override
        public void onFinish() {
            // 应用初始化后，进入MainActivity
            initJosAndAnalytics();
            // Services are started just before leaving, once for each completed countdown.
            enterMain();
        }
    }

    private void enterMain() {
        ActivityUtil.startActivity(self, MainActivity.class);
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    private void initJosAndAnalytics() {
        // 初始化华为联运服务
        AccountAuthParams accountAuthParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM;
        // Both listeners are empty, so the init result never affects entering the main screen.
        JosApps.getJosAppsClient(this).init(new AppParams(accountAuthParams))
                .addOnSuccessListener(SplashActivity::onJosInitSuccess)
                .addOnFailureListener(SplashActivity::onJosInitFailure);

        // 初始化华为分析
        HiAnalyticsTools.enableLog();
        HiAnalytics.getInstance(this);
    }

    private static void onJosInitSuccess(Void aVoid) { }
    private static void onJosInitFailure(Exception ex) { }

    private void startCountDown() {
        // 提交隐私协议授权结果
        MobSDK.submitPolicyGrantResult(true);

        // 2000 ms total with 1000 ms ticks: onFinish fires about two seconds after start.
        countDownTimer = new SplashCountDownTimer(2000, 1000);
        countDownTimer.start();
    }

    private void onPrivacyAgree(AlertDialog dialog, View view) {
        if(dialog.isShowing()) {
            dialog.dismiss();
        }

        int privacyVersion = getResources().getInteger(R.integer.privacy_version);
        // Storing the resource value means the dialog comes back only when that value is raised
        // above it.
        PrefsUtils.putInt(self, "privacy_version", privacyVersion);

        startCountDown();
    }

    private static void onPrivacyDisagree(AlertDialog dialog, View view) {
        if(dialog.isShowing()) {
            dialog.dismiss();
        }

        // 关闭所有页面退出应用
        MyApplication.getInstance().finishAllActivities();
    }

    private void showPrivacyDialog() {
        @SuppressLint("InflateParams")
        View contentView = getLayoutInflater().inflate(
                R.layout.alert_privacy_introduce,
                null
        );

        TextView tvContent = contentView.findViewById(R.id.tv_content);
        TextView tvAffirm = contentView.findViewById(R.id.tv_affirm);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(contentView)
                .create();

        Window window = dialog.getWindow();
        if(window != null) {
            window.setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(this, R.color.transparent))
            );
        }

        // 禁止取消对话框
        dialog.setCancelable(false);

        dialog.show();

        // 为隐私政策名称添加点击链接
        TextSpanUtil.highlightText(
                tvContent,
                getResources().getString(R.string.privacy_content),
                getResources().getString(R.string.privacy_name),

                new ClickableSpan() {

                    // Tapping the policy name opens ProtocolActivity, which loads the article sent
                    // by this title.
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent intent = new Intent(self, ProtocolActivity.class);
                        intent.putExtra("caption", "隐私政策");
                        intent.putExtra("title", "隐私政策");
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);

                        // Keeps the default link drawing from the superclass but removes the
                        // underline.
                        ds.setUnderlineText(false);
                    }

                }

        );

        // The dialog cannot be cancelled and back is ignored, so these two buttons are the only
        // ways out of it.
        tvAffirm.setOnClickListener(v-> onPrivacyAgree(dialog, v));
        tvCancel.setOnClickListener(v -> onPrivacyDisagree(dialog, v));
    }

}
