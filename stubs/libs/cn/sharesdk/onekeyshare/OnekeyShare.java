// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): the share sheet. Its only platform
// here is WeChat, which is not reachable: show() chooses it, as a user would on the sheet, builds
// the share from the setters, lets the ShareContentCustomizeCallback adjust it and hands it to
// Platform.share, which reports onError to the callback. All of it runs on the main looper after
// show returns.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class OnekeyShare {

    private final HashMap<String, Object> params = new HashMap<>();
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setImageData(Bitmap imageData) {
        params.put("imageData", imageData);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> shareTo(ShareSDK.getPlatform(Wechat.NAME)));
    }

    private void shareTo(Platform platform) {
        Platform.ShareParams share = new Platform.ShareParams(params);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, share);
        }
        platform.setPlatformActionListener(callback);
        platform.share(share);
    }
}
