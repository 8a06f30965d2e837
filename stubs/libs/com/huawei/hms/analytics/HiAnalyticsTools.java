// Stand-in for HMS analytics' HiAnalyticsTools (com.huawei.hms.analytics): analytics does nothing
// here, so there is no analytics log to enable.
package com.huawei.hms.analytics;

public final class HiAnalyticsTools {

    private HiAnalyticsTools() {
    }

    public static void enableLog() {
    }
}
