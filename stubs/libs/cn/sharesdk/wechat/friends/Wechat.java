// Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends): platform 1, named NAME.
// WeChat is not reachable here, so its sign-in and shares end in onError (see Platform).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(1, NAME);
    }
}
