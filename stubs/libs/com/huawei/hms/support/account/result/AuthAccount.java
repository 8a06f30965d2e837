// Stand-in for HMS account's AuthAccount (com.huawei.hms.support.account.result): a signed-in
// Huawei ID (open id, union id). The stand-in refuses every sign-in, so it makes none.
package com.huawei.hms.support.account.result;

public class AuthAccount {

    private String openId;
    private String unionId;

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }
}
