// Stand-in for MobSDK (com.mob): the start-up of ShareSDK's services. There is no Mob service to
// register with or report the privacy consent to here, so init and submitPolicyGrantResult do
// nothing; ShareSDK's stand-in platforms work without them.
package com.mob;

import android.content.Context;

public final class MobSDK {

    private MobSDK() {
    }

    public static void init(Context context) {
    }

    public static void submitPolicyGrantResult(boolean granted) {
    }
}
