/*
 * Helps with runtime permissions as one lazily created shared instance. It finds which permissions
 * are missing, requests them, and reports the state through PermissionCallback. It also builds a
 * dialog that sends the user to a settings page for permissions refused with no rationale to show.
 * checkPermissions and showReasonDialog both start from filterDenied and split the denied list
 * with shouldShowRequestPermissionRationale. The dialog buttons dismiss it and then call a
 * DialogCallback, chosen either by NeverAskDialogType or supplied by the caller. Every built-in
 * confirm goes through openAppSettings, which picks a Xiaomi, Meizu or generic settings intent by
 * manufacturer. showReasonDialog returns the dialog without showing it, so the caller must call
 * show().
 */
package cn.pelvibex.ximo.frame.permission;

import app.util.ActivityUtil;
import app.util.DeviceInfoUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pelvibex.ximo.MyApplication;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    // 单例对象
    private static PermissionManager instance;

    // 枚举类型（显示没有读取权限时的弹窗）
    public enum NeverAskDialogType {
        /**
         * Each constant decides only what the cancel button does: nothing, finish the current
         * activity, finish all activities, or open MainActivity and finish this one. In all four,
         * confirm opens the settings page.
         */
        DIALOG_CANCEL_DO_NONE,
        DIALOG_CANCEL_FINISH_ACTIVITY,
        DIALOG_CANCEL_EXIT_APP,
        DIALOG_CANCEL_ENTER_MAIN
    }

    private PermissionManager() {
    }

    // 在 createNeverAskCallback 方法内部使用 type 参数来决定创建哪种回调
    private DialogCallback createNeverAskCallback(Activity activity,NeverAskDialogType type) {
        // Each of the four constants has a case, so a non-null type never leaves result null.
        DialogCallback result = null;
        switch (type) {
            case DIALOG_CANCEL_DO_NONE:
                result = new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // 点击确认后跳转到 App 设置界面
                        openAppSettings(activity);
                    }

                    @Override
                    public void cancel() {
                        // 什么都不做
                    }
                };
                break;
            case DIALOG_CANCEL_FINISH_ACTIVITY:
                result = new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // 点击确认后跳转到 App 设置界面
                        openAppSettings(activity);
                    }

                    @Override
                    public void cancel() {
                        // 点击取消后关闭当前页面
                        activity.finish();
                    }
                };
                break;
            case DIALOG_CANCEL_EXIT_APP:
                result = new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // 点击确认后跳转到 App 设置界面
                        openAppSettings(activity);
                    }

                    @Override
                    public void cancel() {
                        // 点击取消后退出整个 App
                        MyApplication.getInstance().finishAllActivities();
                    }
                };
                break;
            case DIALOG_CANCEL_ENTER_MAIN:
                result = new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // 点击确认后跳转到 App 设置界面
                        openAppSettings(activity);
                    }

                    @Override
                    public void cancel() {
                        // 点击取消后进入 MainActivity
                        ActivityUtil.startActivity(activity, MainActivity.class);
                        // Finishing after starting MainActivity removes the refused screen from
                        // the back stack.
                        activity.finish();
                    }
                };
                break;
        }
        return result;
    }


    // 获取单例对象
    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    // 打开魅族权限管理页面
    private void openMeizuPermissionPage(Context context) {
        // Opens the Meizu security app's permission screen for this package. If starting it throws
        // for any reason, the generic settings page is opened instead.
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.putExtra("packageName", context.getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // 如果打开失败，尝试使用通用方法
            DeviceInfoUtil.openAppSettings(context);
        }
    }

    // 打开小米权限管理页
    private void openXiaomiPermissionPage(Context context) {
        // An empty MIUI version or "V5" goes straight to generic settings without trying the MIUI
        // editor.
        String version = DeviceInfoUtil.getMiuiVersion();
        if (TextUtils.isEmpty(version)) {
            DeviceInfoUtil.openAppSettings(context);
            return;
        }
        if (TextUtils.equals(version, "V5")) {
            DeviceInfoUtil.openAppSettings(context);
            return;
        }

        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // "V6" and "V7" use AppPermissionsEditorActivity. Every other non-empty version except
        // "V5", such as "V8", uses PermissionsEditorActivity.
        if (TextUtils.equals(version, "V6") || TextUtils.equals(version, "V7")) {
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        } else {
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
        }
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Starting a component that is not installed throws, and that falls through to the
            // generic settings page.
            context.startActivity(intent);
        } catch (Exception e) {
            DeviceInfoUtil.openAppSettings(context);
        }
    }

    // 打开应用设置页面
    private void openAppSettings(Context context) {
        // Compared with exact case-sensitive string matches, so any other value, including a
        // different capitalisation, opens the generic settings page.
        String manufacturer = DeviceInfoUtil.getManufacturer();
        switch (manufacturer) {
            case "xiaomi":
                openXiaomiPermissionPage(context);
                break;
            case "meizu":
                openMeizuPermissionPage(context);
                break;
            default:
                DeviceInfoUtil.openAppSettings(context);
        }
    }


    // 设置原因文字
    private void setReasonText(List<String> permissions, List<String> reasons, String firstDeniedPermission, TextView tvPermissionName, TextView tvPermissionReason) {
        // 根据权限设置标题和原因
        String title;
        String reason;
        // The title and default reason depend only on the first never-ask permission. Permissions
        // not listed here get generic texts.
        switch (firstDeniedPermission) {
            case Manifest.permission.READ_PHONE_STATE:
                title = "未开启电话状态权限！";
                reason = "该权限用于惜墨运营服务，是否去设置？";
                break;
            case Manifest.permission.CAMERA:
                title = "未开启相机权限！";
                reason = "该权限用于拍摄照片，是否去设置？";
                break;
            case Manifest.permission.RECORD_AUDIO:
                title = "未开启录音权限！";
                reason = "该权限用于学习古诗的语音识别服务，是否去设置？";
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                title = "未开启读取存储权限！";
                reason = "该权限用于读取照片，是否去设置？";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                title = "未开启写入存储权限！";
                reason = "该权限用于存储照片，是否去设置？";
                break;
            default:
                title = "未开启权限！";
                reason = "app需要使用该权限，是否去设置？";
                break;
        }
        // 如果有具体的权限原因，使用它
        if (permissions != null && permissions.size() > 0 && reasons != null && reasons.size() > 0 && permissions.size() == reasons.size()) {
            // Caller reasons are matched by position, and only when both lists are non-empty and
            // the same size. For example, permissions [CAMERA, RECORD_AUDIO], reasons ["用于拍照",
            // "用于录音"] and first denied RECORD_AUDIO give index 1 and "该权限用于录音，是否去设置？".
            // firstDeniedPermission was filtered out of permissions, so indexOf finds it, and with
            // duplicates the first occurrence wins.
            int index = permissions.indexOf(firstDeniedPermission);
            String specificReason = reasons.get(index);
            reason = "该权限" + specificReason + "，是否去设置？";
        }
        // 设置标题和原因
        tvPermissionName.setText(title);
        tvPermissionReason.setText(reason);
    }

    // 判断权限是否已经授予
    private boolean isPermissionGranted(Context context, String permission) {
        // ContextCompat.checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED for
        // the permission at the time of the call.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // 过滤已经授予的权限
    private List<String> filterDenied(Context context, List<String> permissions) {
        // Keeps the caller's order and any duplicates, so the dialog's first never-ask permission
        // is the earliest missing one in the input list.
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(context,permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    // 显示权限说明对话框
    public AlertDialog showReasonDialog(Activity activity, List<String> permissions, NeverAskDialogType neverAskDialogType) {
        // Passes null reasons, so the built-in texts from setReasonText are used.
        return showReasonDialog(activity, permissions, null, neverAskDialogType);
    }

    // 显示权限说明对话框
    public AlertDialog showReasonDialog(Activity activity, List<String> permissions, List<String> reasons, NeverAskDialogType neverAskDialogType) {
        // 调用另一个重载方法，并传入空的回调
        return showReasonDialog(activity, permissions, reasons, neverAskDialogType,null);
    }

    // 显示权限说明对话框
    public AlertDialog showReasonDialog(Activity activity, List<String> permissions, List<String> reasons, NeverAskDialogType neverAskDialogType, DialogCallback callback) {
        // Stays null when the list is null or empty, when everything is granted, or when every
        // denied permission can still show a rationale.
        AlertDialog result = null;
        // 权限列表不为空才显示
        if (permissions != null && permissions.size() > 0) {
            // 过滤已经被授予的权限
            List<String> deniedPermissions = filterDenied(activity, permissions);
            // 如果有未被授予的权限，继续检查
            if (deniedPermissions.size() > 0) {
                // 过滤出被权限拒绝并且选择了'不再提醒'的权限
                List<String> neverAskPermissions = new ArrayList<>();
                for (String permission : deniedPermissions) {
                    // 被拒绝且选择了不再提醒
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        neverAskPermissions.add(permission);
                    }
                }
                // 如果有被拒绝且选择了'不再提醒'的权限，弹窗引导去设置页面
                if (neverAskPermissions.size() > 0) {
                    // 使用自定义布局初始化对话框
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.alert_permission_reason, null);

                    TextView tvPermissionName = dialogView.findViewById(R.id.tv_permission_name);
                    TextView tvPermissionReason = dialogView.findViewById(R.id.tv_permission_reason);
                    TextView tvAffirm = dialogView.findViewById(R.id.tv_affirm);
                    TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(dialogView);

                    final AlertDialog dialog = builder.create();
                    // 设置窗口背景为透明
                    Window dialogWindow = dialog.getWindow();
                    if (dialogWindow != null) {
                        // A transparent window background lets the custom layout's own background
                        // show instead of the default dialog frame.
                        dialogWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.transparent)));
                    }
                    // 设置点击外部无效
                    dialog.setCanceledOnTouchOutside(false);
                    // 设置按返回键无效
                    dialog.setCancelable(false);

                    // 设置原因文字
                    setReasonText(permissions, reasons, neverAskPermissions.get(0), tvPermissionName, tvPermissionReason);

                    // 创建具体的DialogCallback实例
                    final DialogCallback finalCallback = neverAskDialogType != null ? createNeverAskCallback(activity, neverAskDialogType) : callback;

                    // The lambdas capture the final dialog and callback, so each click acts on
                    // this dialog instance.
                    tvAffirm.setOnClickListener(v -> onAffirmClicked(dialog, finalCallback, v));
                    tvCancel.setOnClickListener(v -> onCancelClicked(dialog, finalCallback, v));

                    result = dialog;
                }
            }
        }
        return result;
    }

    // 点击确认时的处理
    private static void onAffirmClicked(AlertDialog dialog, DialogCallback callback, View v) {
        // Dismisses only if the dialog is showing, then notifies the callback either way.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (callback != null) {
            callback.onConfirm();
        }
    }

    // 点击取消时的处理
    private static void onCancelClicked(AlertDialog dialog, DialogCallback callback, View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (callback != null) {
            callback.cancel();
        }
    }

    // 定义一个回调接口，用于处理对话框的结果
    private interface DialogCallback {
        /**
         * Run after the dialog has been dismissed by the confirm or cancel button.
         */
        void onConfirm();

        void cancel();
    }

    // 请求权限
    public void requestPermissions(Activity activity, List<String> permissions) {
        // Uses fixed request code 0, so the activity's onRequestPermissionsResult receives the
        // answer under that code.
        String[] permissionArray = new String[permissions.size()];
        permissions.toArray(permissionArray);
        ActivityCompat.requestPermissions(
                activity,
                permissionArray,
                0);
    }

    // 权限检查结果回调
    public interface PermissionCallback {
        // 全部权限已经授予
        void onAllGranted();

        // 存在被拒绝但仍可再次请求的权限
        void onSomeGranted();

        // 被拒绝的权限均已选择不再提醒
        void onNoneGranted();
    }

    // 检验所有权限授予情况
    public void checkPermissions(Activity activity, List<String> permissions, PermissionCallback callback) {
        // Without a callback nothing is checked at all. permissions must be non-null, because
        // filterDenied iterates it directly.
        if (callback == null) return;
        // 过滤出未授予的权限
        List<String> deniedPermissions = filterDenied(activity, permissions);
        if (deniedPermissions.size() > 0) {
            // 过滤出被拒绝但仍可再次请求的权限
            List<String> deniedAskPermissions = new ArrayList<>();
            for (String permission : deniedPermissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    deniedAskPermissions.add(permission);
                }
            }
            // For example, CAMERA denied but still askable and RECORD_AUDIO in never-ask gives
            // onSomeGranted. With only RECORD_AUDIO denied and no rationale available, the result
            // is onNoneGranted.
            if (deniedAskPermissions.size() > 0) {
                // 存在可再次请求的权限
                callback.onSomeGranted();
            } else {
                // 被拒绝的权限均不可再次请求
                callback.onNoneGranted();
            }
        } else {
            // 所有权限都已经被授予
            callback.onAllGranted();
        }
    }
}
