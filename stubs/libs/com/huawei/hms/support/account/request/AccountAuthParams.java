// Stand-in for HMS account's AccountAuthParams (com.huawei.hms.support.account.request): the scopes
// a Huawei ID sign-in asks for; DEFAULT_AUTH_REQUEST_PARAM asks for the ID alone.
package com.huawei.hms.support.account.request;

import java.util.Collections;
import java.util.Set;

public class AccountAuthParams {

    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(Collections.emptySet());

    final Set<String> scopes;

    AccountAuthParams(Set<String> scopes) {
        this.scopes = Collections.unmodifiableSet(scopes);
    }
}
