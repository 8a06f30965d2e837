// Stand-in for HMS's Status (com.huawei.hms.support.api.client): the code and message of a Huawei
// service's answer. The stand-in services never offer a resolution (a Huawei screen to sign in or
// to pay), so hasResolution is false and startResolutionForResult throws SendIntentException.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.IntentSender;

public class Status {

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution for status " + statusCode + ": " + statusMessage);
    }
}
