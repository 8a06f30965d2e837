/*
 * Static helpers that reduce the active connection to a code (-1 none, 0 mobile, 1 Wi-Fi) and give
 * that code a name. They also build request URLs on AppConfig.baseUrl and show a toast that
 * becomes a connectivity warning when offline.
 */
package app.http;

import app.util.ToastUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.storage.UserSession;

import cn.pelvibex.ximo.MyApplication;

import config.AppConfig;

public class NetworkUtils {
    /**
     * 获取网络类型
     * @param context
     * @return -1=无网络；0=2/3/4G on;1=wifi on
     */
    public static int getNetworkType(Context context) {
        NetworkInfo actNetInfo = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            actNetInfo = cm.getActiveNetworkInfo();
        }

        // A missing service, no active network, or a connected network that is neither Wi-Fi nor
        // mobile all fall through to -1.
        if (actNetInfo != null && actNetInfo.isConnected()) {
            if(actNetInfo.getType()==ConnectivityManager.TYPE_WIFI) {
                return 1;
            }else if(actNetInfo.getType()==ConnectivityManager.TYPE_MOBILE) {
                return 0;
            }
        }
        return -1;
    }

    public static String getNetworkName(Context context) {
        switch (getNetworkType(context)) {
            case -1:
                return "无网络";
            case 0:
                return "2G/3G/4G";
            case 1:
                return "WIFI";
            default:
                return "UNKNOW";
        }
    }

    public static String buildSessionUrl(String url){
        // The path must carry no query of its own, because one is appended: url user/info with
        // user id 7 and token t1 gives baseUrl followed by user/info?user_id=7&token=t1.
        return String.format("%s%s?user_id=%s&token=%s", AppConfig.baseUrl, url, UserSession.getUserId(), UserSession.getToken());
    }

    public static String buildUrl(String url, int userId, String token){
        return String.format("%s%s?user_id=%s&token=%s", AppConfig.baseUrl, url, userId, token);
    }

    public static String buildBaseUrl(String url){
        return String.format("%s%s", AppConfig.baseUrl, url);
    }

    public static void showMessage(String message){
        // When offline, the given message is replaced by the connectivity warning.
        int nType = getNetworkType(MyApplication.getInstance());
        if (nType == -1) {
            ToastUtil.showToast("网络异常，请检查是否联接网络！");
        } else {
            ToastUtil.showToast(message);
        }
    }
}
