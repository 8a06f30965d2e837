// Stand-in for HMS in-app purchase's ConsumeOwnedPurchaseReq (com.huawei.hms.iap.entity): names,
// by its purchase token, the owned purchase to consume.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {

    private String purchaseToken;

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
