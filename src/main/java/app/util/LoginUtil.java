package app.util;

import android.content.Context;

import app.storage.PrefsUtils;
import app.storage.UserSession;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Centralizes login-state changes. Both logout paths run the same steps in order: drop a valid
 * third-party platform authorization through ShareSDK, clear the cached session, open
 * LoginActivity, and send the exit broadcast through BroadcastUtil, so listeners need the app's
 * broadcast permission; the expired variant first shows a toast. onLoginSuccess saves the user,
 * stores the mobile number in preferences and sends the success broadcast.
 */
public class LoginUtil {

    //微信登出
    private static void logoutWechat() {
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        if (plat.isAuthValid()) {//存在的话登出
            plat.removeAccount(true);
        }
    }

    public static void logout(Context context) {
        //微信登出
        logoutWechat();
        UserSession.clearLoginCache();//清除用户登录缓存数据
        ActivityUtil.startActivity(context, LoginActivity.class);//启动登录页面
        BroadcastUtil.sendBroadcastAction(context, "pelvibex.intent.action.ACTION_LOGIN_CHANGE_EXIT");//发送退出登录广播
    }

    public static void logoutOnAuthExpired(Context context) {
        ToastUtil.showToast("登录授权已过期，请重新登录");
        logoutWechat();
        UserSession.clearLoginCache();//清除用户登录缓存
        ActivityUtil.startActivity(context, LoginActivity.class);//启动登录页面
        BroadcastUtil.sendBroadcastAction(context, "pelvibex.intent.action.ACTION_LOGIN_CHANGE_EXIT");
    }

    // 登录成功后统一处理：保存用户、保存账号、发送广播
    public static void onLoginSuccess(Context context, UserInfo userInfo) {
        // A null user is ignored: nothing is saved and no success broadcast is sent.
        if (userInfo == null) return;
        UserSession.saveUserInfo(userInfo);
        PrefsUtils.putString(context, "login_mobile", userInfo.getMobile());
        BroadcastUtil.sendBroadcastAction(context, "pelvibex.intent.action.ACTION_LOGIN_CHANGE_SUCCESS");
    }
}
