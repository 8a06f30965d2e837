// Stand-in for HMS in-app purchase's PurchaseIntentResult (com.huawei.hms.iap.entity): would carry
// the status whose resolution opens the payment screen. The stand-in store refuses every purchase
// intent, so it never makes one.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {

    private Status status;

    public Status getStatus() {
        return status;
    }
}
