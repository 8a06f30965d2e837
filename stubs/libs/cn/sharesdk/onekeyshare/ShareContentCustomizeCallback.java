// Stand-in for ShareSDK's ShareContentCustomizeCallback (cn.sharesdk.onekeyshare): lets the app
// adjust a share's content for the platform chosen on the share sheet.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
