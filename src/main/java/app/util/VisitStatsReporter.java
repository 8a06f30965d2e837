/*
 * Collects app and device details into a parameter map and posts it as JSON to the session URL
 * built for api/visit/, handing the response to the caller's callback. The start time held by
 * MyApplication and the current time are sent together, so each call reports the span from launch
 * to the call. Device values come from DeviceInfoUtil and NetworkUtils.
 */
package app.util;

import android.content.Context;

import app.http.HttpClient;
import app.http.NetworkUtils;
import cn.pelvibex.ximo.MyApplication;
import cn.pelvibex.ximo.util.TimeUtil;

import java.util.Date;
import java.util.HashMap;

/**
 * 访问统计上报工具类
 * 负责收集设备信息并向服务器上报访问统计
 */
public class VisitStatsReporter {

    /**
     * 上报访问统计
     * @param context 上下文
     * @param callback JSON回调
     */
    public static void reportVisit(Context context, HttpClient.JsonCallback callback) {
        int[] realScreenSize = DeviceInfoUtil.getRealScreenSize(context);
        // Width*height of the real display, e.g. "1080*2400"; "0*0" when no WindowManager was
        // found.
        String resolution = realScreenSize[0] + "*" + realScreenSize[1];

        HashMap<String, Object> params = new HashMap<>();
        params.put("app", "0");
        params.put("start_time", TimeUtil.date2TimeLong(MyApplication.getInstance().getStartTime()));
        params.put("end_time", TimeUtil.date2TimeLong(new Date()));
        params.put("platform", "android");
        params.put("os_version", android.os.Build.VERSION.RELEASE);
        params.put("device_machine", android.os.Build.MODEL);
        params.put("resolution", resolution);
        // Can be empty or null when every identifier probe, ANDROID_ID included, comes back
        // without a value.
        params.put("device_UID", DeviceInfoUtil.getDeviceId(context));
        params.put("ip", DeviceInfoUtil.getIpAddress(context));
        params.put("network_type", NetworkUtils.getNetworkName(context));
        params.put("app_version", DeviceInfoUtil.getAppVersionName(context));

        HttpClient.getInstance().postJson(
                NetworkUtils.buildSessionUrl("api/visit/"),
                params,
                callback
        );
    }
}
