// Stand-in for HMS in-app purchase's IapApiException (com.huawei.hms.iap): the stand-in store's
// refusal of a purchase or consumption; getStatus() (inherited) gives its code.
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {

    public IapApiException(Status status) {
        super(status);
    }
}
