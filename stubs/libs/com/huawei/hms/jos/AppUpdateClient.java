// Stand-in for HMS JOS's AppUpdateClient (com.huawei.hms.jos): the update check finds no update:
// checkAppUpdate calls the callback's onUpdateInfo, on the main looper after it returns, with an
// intent that holds no upgrade info ("updatesdk_update_info"). So there is never an update dialog
// to show.
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {

    AppUpdateClient() {
    }

    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onUpdateInfo(new Intent()));
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        // No check reports an upgrade, so no caller has one to show.
    }
}
