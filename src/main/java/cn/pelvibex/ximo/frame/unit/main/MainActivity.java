/*
 * Hosts the app's four tab pages under one tab bar and, at startup, checks for app updates, loads
 * the user profile, reports a visit and settles outstanding in-app purchases. initView builds the
 * page list in the order home, listen-poem, alumni circle, mine, and the tab listener swaps the
 * shown page and records selectedIndex. The broadcast receiver and refreshFragments read
 * selectedIndex to choose, per page, between dispatchInvisible for the shown page and tryLazyLoad
 * for the rest. Purchases flow from the environment check to the owned-purchases query, then to
 * the pay server, then to consumption, which marks the cached user VIP and broadcasts a VIP change
 * that this same receiver handles.
 */
package cn.pelvibex.ximo.frame.unit.main;

import app.alumni.AlumniCircleFragment;
import app.base.LoadStatusFragment;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.poem.listen.ListenPoemFragment;
import app.storage.PrefsUtils;
import app.storage.UserSession;
import app.util.BroadcastUtil;
import app.util.LoadingDialogUtil;
import app.statusbar.StatusBarHelper;
import app.util.VisitStatsReporter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import cn.pelvibex.ximo.MyApplication;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemNotifier;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.widget.TabBar;

import com.alibaba.fastjson.JSON;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import home.HomeFragment;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.mine.MineFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.tb_main)
    private TabBar tabBar;
    /**
     * Stays null until initData registers it and is reset to null in onDestroy, so the null checks
     * stop a second registration or a second unregistration.
     */
    private MainActivity.ChangeReceiver receiver;
    /**
     * A single loading dialog handed to all four pages through setLoadingDialog.
     */
    private AlertDialog args;
    /**
     * Index into fragments of the page now in fl_main; it must be kept in step with every replace
     * transaction.
     */
    private int selectedIndex = 0;
    private FragmentManager fragmentManager;
    /**
     * The order is fixed because the receiver addresses pages by offset from the end: with four
     * entries, size()-4 is home (0), size()-3 listen-poem (1), size()-2 alumni circle (2) and
     * size()-1 mine (3).
     */
    private List<LoadStatusFragment> fragments;
    /**
     * Built on the first show and reused afterwards, so later profile loads only re-show it.
     */
    private AlertDialog signDialog;
    // 0: idle, 1: request running, 2: succeeded, 3: failed
    private int profileLoadState = 0;

    @Override
    protected void readIntentExtras() {
        // initView passes this dialog to every page and uses fragmentManager, so both fields must
        // be set before it runs.
        args = LoadingDialogUtil.createLoadingDialog(self);
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initView() {
        currentPageStyle = pageStyleBasic;
        fragments = new ArrayList<>();

        // Each page is lazily loaded and shares the loading dialog.
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setNeedLazyLoad(true);
        homeFragment.setLoadingDialog(args);
        fragments.add(homeFragment);

        ListenPoemFragment poemFragment = new ListenPoemFragment();
        poemFragment.setNeedLazyLoad(true);
        poemFragment.setLoadingDialog(args);
        fragments.add(poemFragment);

        AlumniCircleFragment alumniCircleFragment = new AlumniCircleFragment();
        alumniCircleFragment.setNeedLazyLoad(true);
        alumniCircleFragment.setLoadingDialog(args);
        fragments.add(alumniCircleFragment);

        MineFragment mineFragment = new MineFragment();
        mineFragment.setNeedLazyLoad(true);
        mineFragment.setLoadingDialog(args);
        fragments.add(mineFragment);

        // Puts the home page in the container; selectedIndex is set to 0 to match.
        fragmentManager.beginTransaction().replace(R.id.fl_main, fragments.get(0)).commit();
        selectedIndex = 0;
    }

    @Override
    protected void initData() {
        tabBar.setOnTabBarItemSelectedListener(new TabBar.TabBarItemListener() {
            @Override
            public void onSelected(int dstPage, int currentPage) {
                // Page 2, the alumni circle, gets a white status bar; every other page gets
                // colorPrimary, and the boolean passed differs between the two calls.
                if (dstPage == 2) {
                    StatusBarHelper.setStatusBarColor(self, ContextCompat.getColor(self, R.color.white), true);
                } else {
                    StatusBarHelper.setStatusBarColor(self, ContextCompat.getColor(self, R.color.colorPrimary), false);
                }
                // replace removes the previous page from fl_main, so only one page is attached at
                // a time.
                fragmentManager.beginTransaction().replace(R.id.fl_main, fragments.get(dstPage)).commit();
                selectedIndex = dstPage;
                // Each tab switch reports a visit again, unless one is already in flight.
                refreshVipState();
            }

            @Override
            public void onRepeat(int dstPage) {}
        });

        if (receiver == null) {
            receiver = new MainActivity.ChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("pelvibex.intent.action.ACTION_LOGIN_CHANGE_SUCCESS");
            filter.addAction("pelvibex.intent.action.ACTION_LOGIN_CHANGE_EXIT");
            filter.addAction("pelvibex.intent.action.ACTION_INFO_CHANGE");
            filter.addAction("pelvibex.intent.action.ACTION_ATTENTION_CHANGE");
            filter.addAction("pelvibex.intent.action.ACTION_COLLECT_CHANGE");
            filter.addAction("pelvibex.intent.action.ACTION_FLOWER_CHANGE");
            filter.addAction("pelvibex.intent.action.ACTION_VIP_CHANGE");
            filter.addAction("pelvibex.intent.action.ACTION_RECOMMEND_CHANGE");
            BroadcastUtil.registerReceiver(self, receiver, filter);
        }
    }

    @Override
    protected void setListeners() {
        // Each startup task runs asynchronously and reports back through its own callback.
        checkAppUpdate();
        fetchUserProfile();
        refreshVipState();
        checkIapEnv();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if initData registered the receiver.
        if (receiver != null) {
            BroadcastUtil.unregisterReceiver(self, receiver);
            receiver = null;
        }
    }

    /**
     * Only a successful environment check goes on to query owned purchases; a failure is ignored.
     */
    private void checkIapEnv() {
        Iap.getIapClient(self)
                .isEnvReady()
                .addOnSuccessListener(this::onEnvReady)
                .addOnFailureListener(MainActivity::onEnvCheckFailed);
    }

    private void checkAppUpdate() {
        // The callback holds the activity only weakly, so a pending update check does not keep a
        // finished activity alive.
        JosApps.getAppUpdateClient(this).checkAppUpdate(this, new AppUpdateCallback(this));
    }

    /**
     * Static so it holds no implicit reference to the outer activity, only the weak one below.
     */
    private static class AppUpdateCallback implements CheckUpdateCallBack {
        private final WeakReference<Context> contextRef;

        public AppUpdateCallback(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                Serializable serializable = intent.getSerializableExtra("updatesdk_update_info");
                // The update dialog is shown only if the info extra really is an ApkUpgradeInfo
                // and the context has not been collected.
                if (serializable instanceof ApkUpgradeInfo) {
                    Context context = contextRef.get();
                    if (context != null) {
                        JosApps.getAppUpdateClient(context)
                                .showUpdateDialog(context, (ApkUpgradeInfo) serializable, false);
                    }
                }
                // If the user cancelled a compulsory update, every activity is finished, which
                // closes the app.
                if (intent.getBooleanExtra("compulsoryUpdateCancel", false)) {
                    MyApplication.getInstance().finishAllActivities();
                }
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {}

        @Override
        public void onMarketStoreError(int i) {}

        @Override
        public void onUpdateStoreError(int i) {}
    }

    /**
     * Acts as a gate: a visit is reported only for a logged-in user and only when no report is
     * running. For example, two quick tab switches: the first sets state 1 and sends a request,
     * the second is skipped, and the next one goes through after a callback sets 2 or 3.
     */
    private void refreshVipState() {
        if (UserSession.getUserInfo() != null && profileLoadState != 1) {
            profileLoadState = 1;
            VisitStatsReporter.reportVisit(self, new HttpClient.JsonCallback() {
                @Override
                public void onSuccess(String body) {
                    profileLoadState = 2;
                }

                @Override
                public void onFailure(int code, String message) {
                    profileLoadState = 3;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    profileLoadState = 3;
                }
            });
        }
    }

    private void onEnvReady(IsEnvReadyResult result) {
        queryOwnedPurchases();
    }

    private static void onEnvCheckFailed(Exception e) {
    }

    private void queryOwnedPurchases() {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(0);
        Iap.getIapClient(self).obtainOwnedPurchases(req)
                .addOnSuccessListener(this::onOwnedPurchases)
                .addOnFailureListener(MainActivity::onOwnedPurchasesFailed);
    }

    private void onOwnedPurchases(OwnedPurchasesResult result) {
        if (result != null && result.getInAppPurchaseDataList() != null) {
            // The data list and the signature list are paired by the same index i.
            for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                String purchaseData = result.getInAppPurchaseDataList().get(i);
                String signature = result.getInAppSignature().get(i);
                try {
                    InAppPurchaseData data = new InAppPurchaseData(purchaseData);
                    // Only entries whose purchase state is 0 go to the pay server; other states,
                    // and entries that fail to parse, are skipped.
                    if (data.getPurchaseState() == 0) {
                        notifyPayServer(purchaseData, signature);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void onOwnedPurchasesFailed(Exception e) {
    }

    private void notifyPayServer(String purchaseData, String signature) {
        String url = NetworkUtils.buildSessionUrl("api/pay/notify/huaweipay/");
        Map<String, Object> params = new HashMap<>();
        // If purchaseData is not valid JSON, purchaseObject stays null and the request is still
        // posted with a null purchaseData value.
        JSONObject purchaseObject = null;
        try {
            purchaseObject = new JSONObject(purchaseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("purchaseData", purchaseObject);
        params.put("purchaseSignature", signature);
        // The raw purchase string goes with the callback, so the purchase token can be read once
        // the server answers.
        HttpClient.getInstance().postJson(url, params, new PayNotifyCallback(purchaseData));
    }

    /**
     * Carries the original purchase JSON from notifyPayServer through to consumePurchase.
     */
    private class PayNotifyCallback implements HttpClient.JsonCallback {
        private final String purchaseJson;

        public PayNotifyCallback(String purchaseJson) {
            this.purchaseJson = purchaseJson;
        }

        @Override
        public void onSuccess(String body) {
            // Any non-empty body counts as acknowledgement and triggers consumption. An empty
            // body, failure or error leaves the purchase owned, so the next owned-purchases query
            // finds it and sends it again.
            if (!TextUtils.isEmpty(body)) {
                consumePurchase(purchaseJson);
            }
        }

        @Override
        public void onFailure(int code, String message) {
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }
    }

    private void consumePurchase(String purchaseData) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // 从支付返回的purchaseData中获取purchaseToken, 使用purchaseToken消耗此商品，然后商品返回到可购买状态
        String purchaseToken = "";
        try {
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseData);
            purchaseToken = inAppPurchaseData.getPurchaseToken();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setPurchaseToken(purchaseToken);

        // On success the cached user is marked VIP; a failure is ignored and the purchase stays
        // owned.
        Iap.getIapClient(self).consumeOwnedPurchase(req)
                .addOnSuccessListener(this::onPurchaseConsumed)
                .addOnFailureListener(MainActivity::onConsumeFailed);
    }

    private void onPurchaseConsumed(ConsumeOwnedPurchaseResult result) {
        // Updates the locally cached user without a new profile request, then tells every listener
        // through the VIP-change broadcast.
        UserInfo info = UserSession.getUserInfo();
        if (info != null) {
            info.setIs_vip(1);
            UserSession.saveUserInfo(info);
        }
        BroadcastUtil.sendBroadcastAction(self, "pelvibex.intent.action.ACTION_VIP_CHANGE");
    }

    private static void onConsumeFailed(Exception e) {
    }

    /**
     * Runs only for a logged-in user; the response may show the sign-in dialog and replaces the
     * cached user info.
     */
    private void fetchUserProfile() {
        UserInfo info = UserSession.getUserInfo();
        if (info != null) {
            String url = NetworkUtils.buildSessionUrl("api/user_profile/");
            HttpClient.getInstance().getWithParams(url, null, new UserProfileCallback());
        }
    }

    private class ChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "pelvibex.intent.action.ACTION_LOGIN_CHANGE_SUCCESS") || TextUtils.equals(action, "pelvibex.intent.action.ACTION_LOGIN_CHANGE_EXIT")) {
                    // On login or logout the listen-poem player is stopped, its notification
                    // removed, its playlist emptied and its play type reset to -1, before every
                    // page is refreshed and a visit is reported.
                    ListenPoemPlayer.getInstance().stopPlay();
                    ListenPoemNotifier.getInstance().delete();
                    ListenPoemPlayer.getInstance().getPoemInfoList().clear();
                    ListenPoemPlayer.getInstance().setPlayType(-1);
                    refreshFragments();
                    refreshVipState();
                } else if (TextUtils.equals(action, "pelvibex.intent.action.ACTION_RECOMMEND_CHANGE")) {
                    // With four pages, size()-4 is index 0, the home page.
                    LoadStatusFragment fragment = fragments.get(fragments.size() - 4);
                    if (selectedIndex == fragments.size() - 4) {
                        fragment.dispatchInvisible();
                    } else {
                        fragment.tryLazyLoad();
                    }
                } else if (TextUtils.equals(action, "pelvibex.intent.action.ACTION_COLLECT_CHANGE")  || TextUtils.equals(action, "pelvibex.intent.action.ACTION_COLLECT_CHANGE")) {
                    // size()-3 is index 1, the listen-poem page.
                    LoadStatusFragment fragment = fragments.get(fragments.size() - 3);
                    if (selectedIndex == fragments.size() - 3) {
                        fragment.dispatchInvisible();
                    } else {
                        fragment.tryLazyLoad();
                    }
                } else if (TextUtils.equals(action, "pelvibex.intent.action.ACTION_ATTENTION_CHANGE")) {
                    // size()-2 is index 2, the alumni circle page.
                    LoadStatusFragment fragment = fragments.get(fragments.size() - 2);
                    if (selectedIndex == fragments.size() - 2) {
                        fragment.dispatchInvisible();
                    } else {
                        fragment.tryLazyLoad();
                    }
                } else if (TextUtils.equals(action, "pelvibex.intent.action.ACTION_INFO_CHANGE")  || TextUtils.equals(action, "pelvibex.intent.action.ACTION_FLOWER_CHANGE")) {
                    // size()-1 is index 3, the mine page, shared by the info and flower actions.
                    LoadStatusFragment fragment = fragments.get(fragments.size() - 1);
                    if (selectedIndex == fragments.size() - 1) {
                        fragment.dispatchInvisible();
                    } else {
                        fragment.tryLazyLoad();
                    }
                } else if (TextUtils.equals(action, "pelvibex.intent.action.ACTION_VIP_CHANGE")) {
                    // A VIP change touches two pages: listen-poem (index 1) and then mine (index
                    // 3).
                    LoadStatusFragment fragment = fragments.get(fragments.size() - 3);
                    if (selectedIndex == fragments.size() - 3) {
                        fragment.dispatchInvisible();
                    } else {
                        fragment.tryLazyLoad();
                    }

                    fragment = fragments.get(fragments.size() - 1);
                    if (selectedIndex == fragments.size() - 1) {
                        fragment.dispatchInvisible();
                    } else {
                        fragment.tryLazyLoad();
                    }
                }
            }
        }
    }

    /**
     * The same per-page choice as the receiver, applied to all four pages; called after a login
     * change.
     */
    public void refreshFragments() {
        for (int i = 0; i < fragments.size(); i++) {
            LoadStatusFragment fragment = fragments.get(i);
            if (i == selectedIndex) {
                fragment.dispatchInvisible();
            } else {
                fragment.tryLazyLoad();
            }
        }
    }

    private class UserProfileCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String body) {
            // Parses the response body straight into a UserInfo; nothing else happens when the
            // result is null.
            UserInfo info = JSON.parseObject(body, UserInfo.class);
            if (info != null) {
                // The sign-in prompt appears only when the "is_sign_dialog_show" preference is
                // true, which is its default, and the user has not signed in today.
                if (PrefsUtils.getBoolean(self, "is_sign_dialog_show", true) && !info.isToday_issign()) {
                    if (signDialog == null) {
                        showSignDialog();
                    } else {
                        if (!signDialog.isShowing()) {
                            signDialog.show();
                        }
                    }
                }
                // The cached user is replaced whether or not the dialog was shown.
                UserSession.updateUserInfo(info);
            }
        }

        @Override
        public void onFailure(int code, String message) {
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }
    }

    private void showSignDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.go_sign_dialog, null);
        ImageView close = contentView.findViewById(R.id.iv_go_sign_close);
        CheckBox cbRemind = contentView.findViewById(R.id.cb_go_sign_remind);
        Button goSign = contentView.findViewById(R.id.btn_go_sign);

        // A fresh dialog is created only on the first prompt; later prompts re-show this instance.
        signDialog = new AlertDialog.Builder(this)
                .setView(contentView)
                .create();
        // Tapping outside does not close it; only the close image or the sign-in button does.
        signDialog.setCanceledOnTouchOutside(false);
        Window window = signDialog.getWindow();
        if (window != null) {
            // A transparent window background lets the inflated layout draw its own shape, and the
            // bottom animation style is applied.
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
            window.setWindowAnimations(R.style.BottomWindowAnimStyle);
        }
        signDialog.show();

        close.setOnClickListener(this::onSignDialogClose);
        cbRemind.setOnCheckedChangeListener(this::onRemindCheckedChanged);
        goSign.setOnClickListener(this::onGoSignClick);
    }

    private void onSignDialogClose(View view) {
        // The check uses a local copy of signDialog, so it runs safely when the field is null.
        Dialog dialog = signDialog;
        if (dialog != null && dialog.isShowing()) {
            signDialog.dismiss();
        }
    }

    private void onRemindCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The value is inverted: checking "remind" stores false, which suppresses the prompt on
        // later profile loads until it is unchecked.
        PrefsUtils.putBoolean(self, "is_sign_dialog_show", !isChecked);
    }

    private void onGoSignClick(View view) {
        Dialog dialog = signDialog;
        if (dialog != null && dialog.isShowing()) {
            signDialog.dismiss();
        }
        // Switches the tab bar to the last page, index 3, the mine page.
        tabBar.setSelectedPage(fragments.size() - 1);
    }

}
