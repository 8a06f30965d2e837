// Stand-in for HMS in-app purchase's PurchaseResultInfo (com.huawei.hms.iap.entity): the outcome
// of the payment screen. The stand-in's are never paid (code 60000, cancelled), so they carry no
// purchase data and no signature.
package com.huawei.hms.iap.entity;

public class PurchaseResultInfo {

    private final int returnCode;

    public PurchaseResultInfo(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getInAppPurchaseData() {
        return null;
    }

    public String getInAppDataSignature() {
        return null;
    }
}
