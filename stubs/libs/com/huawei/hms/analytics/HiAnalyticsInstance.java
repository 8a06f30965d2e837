// Stand-in for HMS analytics' HiAnalyticsInstance (com.huawei.hms.analytics): the analytics
// recorder. Analytics does nothing here, and the callers record nothing through it.
package com.huawei.hms.analytics;

public class HiAnalyticsInstance {

    HiAnalyticsInstance() {
    }
}
