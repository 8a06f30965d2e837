// Stand-in for iFlytek's SpeechUtility (com.iflytek.cloud): the SDK's start-up with the app id.
// The stand-in evaluator needs no start-up, so createUtility only keeps and returns one instance.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
