// Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework): the outcome of a
// platform action (sign-in, share). The stand-in platforms only ever call onError.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
