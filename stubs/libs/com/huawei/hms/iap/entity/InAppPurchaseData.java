// Stand-in for HMS in-app purchase's InAppPurchaseData (com.huawei.hms.iap.entity): reads a
// purchase's JSON data: its state (0: purchased; -1 when absent) and its purchase token.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {

    private final int purchaseState;
    private final String purchaseToken;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        purchaseState = data.optInt("purchaseState", -1);
        purchaseToken = data.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
