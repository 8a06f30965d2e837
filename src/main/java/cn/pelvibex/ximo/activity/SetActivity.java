/*
 * Settings screen. It shows and clears the cache, checks for app updates through the Huawei update
 * client, stores a daily-recommend switch in preferences, links to feedback and to the about page,
 * and handles account logoff. Cache clearing runs on a background thread and then returns to the
 * UI thread to reset the shown size and the cacheSize field, which also decides whether the clear
 * dialog opens. Logoff goes from a confirm dialog through LogoffClickListener to logoff(), whose
 * callback logs out and finishes every activity when the response body is not empty.
 */
package cn.pelvibex.ximo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.http.HttpClient;
import app.http.NetworkUtils;
import app.storage.AppDirs;
import app.storage.FileUtils;
import app.storage.PrefsUtils;
import app.storage.UserSession;
import app.util.ActivityUtil;
import app.util.BroadcastUtil;
import app.util.DeviceInfoUtil;
import app.util.LoadingDialogUtil;
import app.util.LoginUtil;
import app.util.ToastUtil;

import cn.pelvibex.ximo.MyApplication;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;

import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set)
@SuppressLint("NonConstantResourceId")
public class SetActivity extends BaseActivity {

    /** 账号注销 */
    @ViewInject(R.id.ll_clear_account)
    private LinearLayout llClearAccount;
    /** 问题反馈 */
    @ViewInject(R.id.ll_suggest_back)
    private LinearLayout llSuggestBack;
    /** 清除缓存 */
    @ViewInject(R.id.ll_clear_cache)
    private LinearLayout llClearCache;
    /** 缓存大小 */
    @ViewInject(R.id.tv_cache_size)
    private TextView tvCacheSize;
    /** 检查版本 */
    @ViewInject(R.id.ll_check_version)
    private LinearLayout llCheckVersion;
    /** 当前版本 */
    @ViewInject(R.id.tv_version_name)
    private TextView tvVersionName;
    /** 关于我们 */
    @ViewInject(R.id.ll_about_us)
    private LinearLayout llAboutUs;
    @ViewInject(R.id.sw_recommend)
    private SwitchCompat swRecommend;

    private AlertDialog loadingDialog;

    /** 缓存大小 */
    private long cacheSize;

    /**
     * Measures once and keeps the value in cacheSize so onClearCacheClick can skip the dialog when
     * nothing is cached; formatSize turns the number into display text.
     */
    private void showCacheSize() {
        cacheSize = AppDirs.getCacheSize();
        String cacheStr = FileUtils.formatSize(cacheSize);
        tvCacheSize.setText(cacheStr);
    }

    @Override
    protected void setListeners() {
        showCacheSize();
        String versionName = DeviceInfoUtil.getAppVersionName(self);
        tvVersionName.setText(versionName);
    }

    @Override
    protected void initData() {
        llSuggestBack.setOnClickListener(this::openFeedback);
        llClearCache.setOnClickListener(this::onClearCacheClick);
        llCheckVersion.setOnClickListener(this::onCheckVersionClick);
        llAboutUs.setOnClickListener(this::openAboutUs);
        swRecommend.setOnCheckedChangeListener(this::onRecommendChanged);
        llClearAccount.setOnClickListener(this::showLogoffConfirm);
    }

    @Override
    protected void readIntentExtras() {
        loadingDialog = LoadingDialogUtil.createLoadingDialog(self);
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("设置");
        // Defaults to on when the key was never written; onRecommendChanged writes the same key.
        boolean isTodayRecommend = PrefsUtils.getBoolean(self, "today_recommend_switch", true);
        swRecommend.setChecked(isTodayRecommend);
    }

    private void openFeedback(View v) {
        // Feedback needs a logged-in user, so a missing user info opens the login screen instead.
        if(UserSession.getUserInfo() == null) {
            ActivityUtil.startActivity(self, LoginActivity.class);
        }else {
            ActivityUtil.startActivity(self, SuggestFeedBackActivity.class);
        }
    }

    private void onClearCacheClick(View v) {
        // Zero, whether measured or set after a clear, means the confirm dialog is never opened.
        if(cacheSize == 0) {
            return;
        }

        showClearCacheDialog();
    }

    private void showClearCacheDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.clear_cache_alert, null);
        TextView tvAffirm = contentView.findViewById(R.id.tv_affirm);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(contentView)
                .create();

        Window window = dialog.getWindow();
        // getWindow may return null; when it does not, the window background is made transparent
        // so only the inflated layout is drawn.
        if(window != null) {
            window.setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(this, R.color.transparent))
            );
        }

        dialog.show();

        // Both buttons close the same dialog instance captured here; confirm also starts the
        // clear.
        tvAffirm.setOnClickListener(v -> onClearConfirm(dialog, v));
        tvCancel.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    private void onClearConfirm(AlertDialog dialog, View v) {
        if(dialog.isShowing()) {
            dialog.dismiss();
        }

        loadingDialog.show();
        // Clearing works on the disk, so it runs off the UI thread while the loading dialog is
        // shown.
        new Thread(() -> clearCacheInBackground()).start();
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        if(dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void clearCacheInBackground() {
        AppDirs.clearCache();
        // Views may only be touched on the main thread, so the result is posted back there.
        runOnUiThread(() -> onCacheCleared());
    }

    private void onCacheCleared() {
        loadingDialog.dismiss();
        ToastUtil.showToast("删除成功");
        // Resetting the field makes later clear clicks do nothing until showCacheSize measures
        // again.
        cacheSize = 0;
        tvCacheSize.setText("0KB");
    }

    private void onCheckVersionClick(View v) {
        checkAppUpdate();
    }

    private void checkAppUpdate() {
        AppUpdateClient client = JosApps.getAppUpdateClient(this);
        // The callback receives this activity as its context but keeps it only through a weak
        // reference.
        client.checkAppUpdate(this, new UpdateCheckCallback(this));
    }

    private void openAboutUs(View v) {
        Intent intent = new Intent(self, ProtocolActivity.class);
        intent.putExtra("caption", "关于我们");
        // ProtocolActivity shows caption as the page title and sends title as the article key.
        intent.putExtra("title", "about");
        startActivity(intent);
    }

    private void onRecommendChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsUtils.putBoolean(self, "today_recommend_switch", isChecked);
        // The new value is stored before the broadcast, so receivers of this action can read the
        // updated preference.
        BroadcastUtil.sendBroadcastAction(self, "pelvibex.intent.action.ACTION_RECOMMEND_CHANGE");
    }

    private void showLogoffConfirm(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认注销账号");
        builder.setMessage(
                "账号注销后您的当前账号将被删除，所有在本APP的产生数据将无法查询到，" +
                        "能所产生的虚拟收益包括签到小红花等将被清空," +
                        "\n如果您只是想切换账号请在我的页面点击昵称即可" +
                        "\n确定要注销账号吗？"
        );
        // Only the positive button leads to logoff(); the negative button just closes the dialog.
        builder.setPositiveButton("确认",
                new LogoffClickListener(this)
        );
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    final void logoff() {
        // A GET with no parameters; anything the server needs comes from the URL built by
        // buildSessionUrl.
        String url = NetworkUtils.buildSessionUrl("api/user/logoff/");
        HttpClient.getInstance().getWithParams(
                url,
                null,
                new LogoffCallback()
        );
    }

    private class LogoffCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ToastUtil.showToast("账号注销失败");
            loadingDialog.dismiss();
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            // Code 2 is handled by logoutOnAuthExpired and closes this screen; any other failure
            // code only dismisses the dialog.
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
                finish();
            }
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            // Any non-empty body counts as success; its contents are not inspected.
            if(!TextUtils.isEmpty(result)) {
                ToastUtil.showToast("账号注销完毕，即将退出");
                LoginUtil.logout(self);
                finish();
                // After logging out, every open activity is finished, not just this one, so the
                // app closes.
                MyApplication.getInstance().finishAllActivities();
            }else {
                ToastUtil.showToast("账号注销失败");
            }
        }
    }

    private static class UpdateCheckCallback implements CheckUpdateCallBack {

        /**
         * A weak reference lets the activity be collected if it is destroyed before the check
         * answers; in that case the update dialog is skipped.
         */
        private final WeakReference<Context> contextRef;

        public UpdateCheckCallback(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            if(intent != null) {
                // apk升级信息
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                // Only an ApkUpgradeInfo extra means an update exists; anything else, including a
                // missing extra, is reported as already up to date.
                if (info instanceof ApkUpgradeInfo) {
                    Context context = contextRef.get();
                    if (context != null) {
                        AppUpdateClient client = JosApps.getAppUpdateClient(context);
                        // 弹出版本升级弹框
                        client.showUpdateDialog(context, (ApkUpgradeInfo) info, false);
                    }
                } else {
                    ToastUtil.showToast("已经是最新版本");
                }

                // 是否强制升级退出。
                boolean compulsoryUpdateCancelled = intent.getBooleanExtra("compulsoryUpdateCancel", false);
                // This runs whether or not an upgrade was found; if a mandatory update was
                // cancelled, all activities are finished.
                if (compulsoryUpdateCancelled) {
                    MyApplication.getInstance().finishAllActivities();
                }
            }
        }

        /**
         * Store and install errors are ignored, so in those cases the user sees no message.
         */
        @Override
        public void onMarketInstallInfo(Intent intent) {
        }

        @Override
        public void onMarketStoreError(int i) {
        }

        @Override
        public void onUpdateStoreError(int i) {
        }
    }

}
