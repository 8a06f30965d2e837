// Stand-in for HMS in-app purchase's entry point Iap (com.huawei.hms.iap): gives the stand-in
// IapClient, a store where nothing has been bought and nothing can be bought.
package com.huawei.hms.iap;

import android.app.Activity;

public final class Iap {

    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
