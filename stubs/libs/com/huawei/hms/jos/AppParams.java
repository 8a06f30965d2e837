// Stand-in for HMS JOS's AppParams (com.huawei.hms.jos): the sign-in parameters JOS start-up is
// given.
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {

    private final AccountAuthParams authParams;

    public AppParams(AccountAuthParams authParams) {
        this.authParams = authParams;
    }
}
