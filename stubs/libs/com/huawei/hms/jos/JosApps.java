// Stand-in for HMS JOS's JosApps (com.huawei.hms.jos): gives the stand-in clients for app start-up
// (JosAppsClient: init succeeds) and for the update check (AppUpdateClient: no update).
package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;

public final class JosApps {

    private JosApps() {
    }

    public static JosAppsClient getJosAppsClient(Activity activity) {
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }
}
