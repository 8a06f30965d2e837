// Stand-in for HMS in-app purchase's PurchaseIntentReq (com.huawei.hms.iap.entity): what to buy
// (product id, price type, a payload returned with the purchase).
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {

    private String productId;
    private int priceType;
    private String developerPayload;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
