// Stand-in for HMS account's AccountAuthManager (com.huawei.hms.support.account): Huawei ID sign-in,
// which is not available here. The service's silentSignIn fails with an ApiException (on the main
// looper, see Task); its sign-in intent names a Huawei sign-in screen that does not exist here, and
// parseAuthResultFromIntent reads any result as a failed sign-in with an ApiException.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

public final class AccountAuthManager {

    private static final int SIGN_IN_FAILED = -1;
    private static final String SIGN_IN_ACTION = "com.huawei.hms.account.SIGN_IN";

    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new RefusingService();
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        return Tasks.fromException(refused());
    }

    private static ApiException refused() {
        return new ApiException(new Status(SIGN_IN_FAILED, "Huawei ID sign-in is not available"));
    }

    private static class RefusingService implements AccountAuthService {

        @Override
        public Task<AuthAccount> silentSignIn() {
            return Tasks.fromException(refused());
        }

        @Override
        public Intent getSignInIntent() {
            return new Intent(SIGN_IN_ACTION);
        }
    }
}
