// Stand-in for HMS in-app purchase's ConsumeOwnedPurchaseResult (com.huawei.hms.iap.entity): the
// answer of a successful consumption; the stand-in store has nothing to consume, so it makes none.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
