// Stand-in for the Huawei update SDK's CheckUpdateCallBack (com.huawei.updatesdk.service.otaupdate):
// the answer of AppUpdateClient.checkAppUpdate. The stand-in check only ever calls onUpdateInfo,
// with no update.
package com.huawei.updatesdk.service.otaupdate;

import android.content.Intent;

public interface CheckUpdateCallBack {

    void onUpdateInfo(Intent intent);

    void onMarketInstallInfo(Intent intent);

    void onMarketStoreError(int responseCode);

    void onUpdateStoreError(int responseCode);
}
