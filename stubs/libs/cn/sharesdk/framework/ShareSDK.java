// Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework): gives the platforms by name. The only
// platform here is WeChat (Wechat.NAME), one object for the process; other names give null.
package cn.sharesdk.framework;

import cn.sharesdk.wechat.friends.Wechat;

public final class ShareSDK {

    private static Platform wechat;

    private ShareSDK() {
    }

    public static synchronized Platform getPlatform(String name) {
        if (!Wechat.NAME.equals(name)) {
            return null;
        }
        if (wechat == null) {
            wechat = new Wechat();
        }
        return wechat;
    }
}
