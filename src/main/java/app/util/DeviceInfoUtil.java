package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Gathers device facts: an identifier, the Wi-Fi IP, screen sizes, the app version, a system
 * property, and an intent to the app's settings page. getDeviceId drives a fallback chain: IMEI
 * when a phone radio exists, then a MAC address from version-specific probes (Wi-Fi info, reading
 * the wlan0 sysfs file through a shell process, or NetworkInterface), then ANDROID_ID. The probes
 * start from an empty string and callers test results with TextUtils.isEmpty, which also covers
 * null. The methods share no state and can be called in any order.
 */
public class DeviceInfoUtil {

    /**
     * 获取Android ID
     */
    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 手机设备的厂商，小写
     */
    public static String getManufacturer() {
        // Lower-cased with the default locale, so the result can differ under locales with special
        // casing rules.
        return Build.MANUFACTURER.toLowerCase();
    }

    /**
     * 获取设备标识：有电话模块时优先取IMEI，其次mac地址，最后Android ID
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        // 是否存在phone模块
        if (hasTelephony(context)) {
            deviceId = getPhoneImei(context);
            // 获取失败，使用mac地址
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getMacAddress(context);
                // mac地址获取不到，使用androidid
                if (TextUtils.isEmpty(deviceId) || deviceId.equals("02:00:00:00:00:00")) {
                    deviceId = getAndroidId(context);
                }
            }
        }else{
            //没有phone模块，直接用mac地址
            deviceId = getMacAddress(context);
            // mac地址获取不到，使用androidid
            if (TextUtils.isEmpty(deviceId) || deviceId.equals("02:00:00:00:00:00")) {
                // Without a phone radio the IMEI step is skipped; the MAC check and ANDROID_ID
                // fallback mirror the branch above.
                deviceId = getAndroidId(context);
            }
        }
        return deviceId;
    }


    @SuppressLint({"HardwareIds", "MissingPermission"})
    private static String getPhoneImei(Context context) {
        String imei = "";
        // The IMEI is only requested below API level Q and only when READ_PHONE_STATE is granted;
        // otherwise the empty string is returned. getDeviceId on the manager may itself return
        // null, which the caller's isEmpty check handles.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }
        }
        return imei;
    }


    //按系统版本依次尝试不同方式获取 mac 地址，Android 11及以上返回空
    private static String getMacAddress(Context context) {
        String macAddress = "";
        // Below M the Wi-Fi manager is tried first, then the sysfs file, then NetworkInterface; on
        // M only the last two run; from N up to R only NetworkInterface is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String wifi = getWifiMacAddress(context);
            macAddress = wifi;
            if (TextUtils.isEmpty(wifi) || wifi.equals("02:00:00:00:00:00")) {
                String address = getMacAddressFromShell();
                macAddress = address;
                if (TextUtils.isEmpty(address) || address.equals("02:00:00:00:00:00")) {
                    macAddress = getMacAddressFromNetwork();
                }
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            String shell = getMacAddressFromShell();
            macAddress = shell;
            if (TextUtils.isEmpty(shell) || shell.equals("02:00:00:00:00:00")) {
                macAddress = getMacAddressFromNetwork();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            macAddress = getMacAddressFromNetwork();
        }
        return macAddress;
    }

    /**
     * 从eth1或wlan0网卡获取 mac 地址
     */
    private static String getMacAddressFromNetwork() {
        String mac = "";
        try {
            // eth1 is checked before wlan0; the first interface that exists is used even if it has
            // no hardware address.
            NetworkInterface net = NetworkInterface.getByName("eth1");
            if (net == null) {
                net = NetworkInterface.getByName("wlan0");
            }
            if (net != null) {
                byte[] address = net.getHardwareAddress();
                StringBuilder builder = new StringBuilder();
                if (address != null) {
                    // Each byte becomes two upper-case hex digits and a colon, e.g. bytes 0x0A,
                    // 0xFF give "0A:FF:"; the trailing colon is removed below and the result
                    // lower-cased to "0a:ff".
                    for (byte b : address) {
                        builder.append(String.format("%02X:", b));
                    }
                }
                // Guards deleteCharAt when the address is null or empty, leaving mac as the empty
                // string.
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                mac = builder.toString();
                if (!TextUtils.isEmpty(mac)) {
                    mac = mac.toLowerCase();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return mac;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private static String getWifiMacAddress(Context context) {
        String macAddress = "";
        // Any exception from the service lookup or the connection info is caught and printed,
        // leaving the empty string.
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String mac = wifiInfo.getMacAddress();
                    if (!TextUtils.isEmpty(mac)) {
                        macAddress = mac;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * 读取 /sys/class/net/wlan0/address 获取 mac 地址
     */
    private static String getMacAddressFromShell() {
        String macSerial = "";
        String str = "";
        InputStreamReader ir = null;
        LineNumberReader input = null;
        try {
            // Only the first line of the command's output is kept, trimmed; with no output
            // readLine returns null and the empty string is returned.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            // Exits after the first non-null line through break, or when readLine returns null at
            // end of output.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // input wraps ir, so closing input already closes ir; the second close then has no
            // effect.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ir != null) {
                try {
                    ir.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return macSerial;
    }

    private static boolean hasTelephony(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean flag;
        if (tm == null) {
            flag = false;
        } else {
            // Any phone type other than PHONE_TYPE_NONE, such as GSM, CDMA or SIP, counts as
            // having telephony.
            int type = tm.getPhoneType();
            flag = type != TelephonyManager.PHONE_TYPE_NONE;
        }
        return flag;
    }

    /**
     * 返回局域网手机ip，从当前WIFI连接信息中获取
     *
     * @return 在局域网内的ip地址
     */
    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int ipAddress = 0;
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ipAddress = wifiInfo.getIpAddress();
        }
        return String.format("%s.%s.%s.%s", (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));

    }

    /**
     * 获取MIUI版本名称
     *
     * @return MIUI版本名称, 获取不到时为null
     */
    public static String getMiuiVersion() {
        String version = null;
        java.io.BufferedReader bufferedReader = null;
        try {
            // Runs getprop and keeps the first output line; any exception is caught and printed,
            // and the result stays null when the command fails or prints nothing, since readLine
            // returns null at end of stream.
            java.lang.Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            bufferedReader = new java.io.BufferedReader(new java.io.InputStreamReader(process
                    .getInputStream()), 1024);
            version = bufferedReader.readLine();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return version;
    }


    /**
     * 获取当前应用的版本名称
     *
     * @param context 上下文
     * @return 版本名称，获取失败时为 "0"
     */
    public static String getAppVersionName(Context context) {
        // The empty start is always replaced: on success by versionName, on any exception by "0".
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "0";
        }
        return versionName;
    }

    /**
     * 获取完整包含状态栏和底部栏的宽高
     */
    public static int[] getRealScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If no WindowManager is returned, the new DisplayMetrics keeps its zero fields and {0, 0}
        // is returned.
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        }
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        return new int[]{widthPixels, heightPixels};
    }

    /**
     * 获取可见屏幕的宽高
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Same zero fallback as getRealScreenSize; getMetrics can leave out system decoration
        // areas such as the navigation bar.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        return new int[]{widthPixels, heightPixels};
    }

    /**
     * 打开当前应用的系统设置详情页
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: at density
        // 2.0, 300 px gives 150.5 and casts to 150, while 301 px gives 151.0 and casts to 151.
        return (int) (pxValue / scale + 0.5f);
    }
}
