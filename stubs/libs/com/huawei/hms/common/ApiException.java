// Stand-in for HMS's ApiException (com.huawei.hms.common): a Huawei service's refusal, carrying
// its Status. The stand-in account service fails every sign-in with one.
package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

public class ApiException extends Exception {

    private final Status status;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
