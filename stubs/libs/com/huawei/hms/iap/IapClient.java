// Stand-in for HMS in-app purchase's IapClient (com.huawei.hms.iap): answers as a store where
// nothing has been bought and nothing can be bought. isEnvReady succeeds; obtainOwnedPurchases
// lists no purchases; createPurchaseIntent and consumeOwnedPurchase fail with an IapApiException
// whose status is "failed" (-1); a purchase result intent parses as cancelled (60000), as no
// payment screen ever opens. Listeners are called on the main looper (see Task).
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

public class IapClient {

    private static final int ORDER_STATE_FAILED = -1;
    private static final int ORDER_STATE_CANCEL = 60000;

    IapClient() {
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return Tasks.fromResult(new IsEnvReadyResult());
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Tasks.fromResult(new OwnedPurchasesResult());
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return Tasks.fromException(failed("purchases are not available"));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(ORDER_STATE_CANCEL);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        return Tasks.fromException(failed("nothing is owned to consume"));
    }

    private static IapApiException failed(String message) {
        return new IapApiException(new Status(ORDER_STATE_FAILED, message));
    }
}
