// Stand-in for HMS in-app purchase's OwnedPurchasesReq (com.huawei.hms.iap.entity): asks for the
// owned purchases of a price type (0: consumables).
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {

    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
