// Stand-in for HMS in-app purchase's OwnedPurchasesResult (com.huawei.hms.iap.entity): the owned
// purchases (JSON purchase data) and their signatures, index by index. The stand-in store owns
// nothing, so both lists are empty.
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

public class OwnedPurchasesResult {

    private final List<String> inAppPurchaseDataList = new ArrayList<>();
    private final List<String> inAppSignature = new ArrayList<>();

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }
}
