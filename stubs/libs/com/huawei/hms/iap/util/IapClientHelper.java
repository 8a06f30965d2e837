// Stand-in for HMS in-app purchase's IapClientHelper (com.huawei.hms.iap.util): reads the code of
// a Huawei screen's result. The stand-in never opens such a screen (its statuses have no
// resolution), so every result reads as cancelled (60000).
package com.huawei.hms.iap.util;

import android.content.Intent;

public final class IapClientHelper {

    private static final int ORDER_STATE_CANCEL = 60000;

    private IapClientHelper() {
    }

    public static int parseRespCodeFromIntent(Intent data) {
        return ORDER_STATE_CANCEL;
    }
}
