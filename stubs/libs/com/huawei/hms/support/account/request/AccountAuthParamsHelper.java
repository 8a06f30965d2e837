// Stand-in for HMS account's AccountAuthParamsHelper (com.huawei.hms.support.account.request):
// builds sign-in parameters from others, adding scopes (setEmail adds "email").
package com.huawei.hms.support.account.request;

import java.util.HashSet;
import java.util.Set;

public class AccountAuthParamsHelper {

    private final Set<String> scopes;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        scopes = new HashSet<>(params.scopes);
    }

    public AccountAuthParamsHelper setEmail() {
        scopes.add("email");
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(scopes);
    }
}
