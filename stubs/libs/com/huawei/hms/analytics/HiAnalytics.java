// Stand-in for HMS analytics' HiAnalytics (com.huawei.hms.analytics): analytics does nothing here;
// getInstance gives the one HiAnalyticsInstance, which records nothing.
package com.huawei.hms.analytics;

import android.content.Context;

public final class HiAnalytics {

    private static final HiAnalyticsInstance INSTANCE = new HiAnalyticsInstance();

    private HiAnalytics() {
    }

    public static HiAnalyticsInstance getInstance(Context context) {
        return INSTANCE;
    }
}
