// Stand-in for HMS in-app purchase's IsEnvReadyResult (com.huawei.hms.iap.entity): the answer of a
// successful isEnvReady; the callers read nothing from it.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
