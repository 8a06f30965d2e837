/*
 * Profile-completion screen that shows the avatar, nickname and birth date from the `UserInfo`
 * passed in the "userInfo" intent extra, and lets the user edit each one. Tapping the avatar shows
 * a rationale dialog, then a permission request, then an image picker, then a base64 upload. The
 * nickname and birth-date rows post single-field edits to the same profile endpoint. Each edit's
 * callback updates the shared `userInfo` and its label only when the response body is non-empty.
 * Confirm calls `LoginUtil.onLoginSuccess` and closes the screen, but only once both the name and
 * birth date are non-empty.
 */
package cn.pelvibex.ximo.frame.unit.login;

import app.http.HttpClient;
import app.http.NetworkUtils;
import androidx.core.content.ContextCompat;
import app.util.LoadingDialogUtil;
import app.util.LoginUtil;
import app.util.ToastUtil;
import config.AppConfig;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.media.MediaUtils;
import cn.pelvibex.ximo.frame.permission.PermissionManager;
import cn.pelvibex.ximo.util.EncryptionUtil;
import cn.pelvibex.ximo.util.TimeUtil;
import cn.qqtheme.framework.picker.DatePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户资料设置页
 */
@ContentView(R.layout.activity_user_info_set)
@SuppressLint("NonConstantResourceId")
public class UserInfoSetActivity extends BaseActivity {

    @ViewInject(R.id.ll_header_icon)
    private LinearLayout headerLayout;
    @ViewInject(R.id.iv_header_icon)
    private ImageView headerIcon;

    @ViewInject(R.id.ll_nickname)
    private LinearLayout nicknameLayout;
    @ViewInject(R.id.tv_nickname)
    private TextView nicknameText;

    @ViewInject(R.id.ll_birth_day)
    private LinearLayout birthDayLayout;
    @ViewInject(R.id.tv_birth_day)
    private TextView birthDayText;

    @ViewInject(R.id.btn_affirm)
    private Button confirmButton;

    /**
     * Built on the first avatar tap and reused afterwards; `onRequestPermissionsResult` and
     * `PermissionListener` read this field, not the arrays the system passes back.
     */
    private List<String> permissions;

    /**
     * Single profile object for the screen: successful edits write into it and confirm hands it to
     * `LoginUtil`.
     */
    private UserInfo userInfo;

    /**
     * Shown before the nickname edit and the avatar upload, and dismissed in every branch of both
     * callbacks.
     */
    private AlertDialog loadingDialog;

    @Override
    protected void readIntentExtras() {
        loadingDialog = LoadingDialogUtil.createLoadingDialog(self);
        // If the extra is absent this is null, and `showUserInfo` and every edit would throw on
        // it.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("完善资料");
        showUserInfo();
    }

    @Override
    protected void initData() {
        headerLayout.setOnClickListener(this::onHeaderClick);
        nicknameLayout.setOnClickListener(this::onNicknameClick);
        birthDayLayout.setOnClickListener(this::onBirthDayClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void showUserInfo() {
        String avatar = userInfo.getPic();
        // The avatar URL is the configured image base plus the stored pic value; `default_header`
        // is the fallback image.
        HttpClient.getInstance().loadImage(AppConfig.imageBaseUrl + avatar, R.mipmap.default_header, headerIcon);
        String nickname = userInfo.getName();
        nicknameText.setText(nickname);
        String birthday = userInfo.getBirth_date();
        birthDayText.setText(birthday);
    }

    private void onHeaderClick(View view) {
        // Null check keeps the list from being rebuilt on repeated taps.
        if (null == permissions) {
            permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        showPermissionDialog();
    }

    private void onNicknameClick(View view) {
        showNicknameDialog();
    }

    private void onBirthDayClick(View view) {
        showDatePicker();
    }

    private void onConfirmClick(View view) {
        // Name is checked before birth date, so only one toast appears per tap. These values
        // change only after the server accepts an edit.
        if (TextUtils.isEmpty(userInfo.getName())) {
            ToastUtil.showToast("请设置昵称");
        } else if (TextUtils.isEmpty(userInfo.getBirth_date())) {
            ToastUtil.showToast("请设置出生日");
        } else {
            ToastUtil.showToast("登录成功");
            LoginUtil.onLoginSuccess(self, userInfo);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores `requestCode` and `grantResults` and re-evaluates `this.permissions` through
        // `PermissionManager`, which reports to `PermissionListener`.
        PermissionManager.getInstance().checkPermissions(this, this.permissions, new PermissionListener());
    }

    /**
     * Only the all-granted outcome goes on to the picker; a partial grant just shows a toast.
     */
    private class PermissionListener implements PermissionManager.PermissionCallback {
        @Override
        public void onAllGranted() {
            pickImage();
        }

        @Override
        public void onSomeGranted() {
            ToastUtil.showToast("拒绝权限无法使用设置头像功能！");
        }

        @Override
        public void onNoneGranted() {
            // `permissions` here resolves to the outer activity's field.
            PermissionManager.getInstance().showReasonDialog(self, permissions, PermissionManager.NeverAskDialogType.DIALOG_CANCEL_DO_NONE).show();
        }
    }

    private void uploadHeader(String path) {
        // The dialog opens before encoding and is closed by `AvatarUploadCallback`.
        loadingDialog.show();
        String uploadData = EncryptionUtil.base64EncodeFile(new File(path));
        uploadAvatar(path, uploadData);
    }

    /**
     * Remembers which field and value were sent, so the matching label and `userInfo` setter are
     * applied only after the server replies.
     */
    private class ProfileUpdateCallback implements HttpClient.JsonCallback {

        private final String field;
        private final String value;

        ProfileUpdateCallback(String field, String value) {
            this.field = field;
            this.value = value;
        }

        @Override
        public void onSuccess(String response) {
            loadingDialog.dismiss();
            // Any non-empty body counts as success; the body is not parsed.
            if (!TextUtils.isEmpty(response)) {
                ToastUtil.showToast("修改成功");
                // A field other than name or birth_date still gets the success toast but changes
                // nothing.
                if ("name".equals(field)) {
                    nicknameText.setText(value);
                    userInfo.setName(value);
                } else if ("birth_date".equals(field)) {
                    birthDayText.setText(value);
                    userInfo.setBirth_date(value);
                }
            } else {
                ToastUtil.showToast("修改失败，请重试");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("修改失败，请重试");
        }

        @Override
        public void onFailure(int code, String msg) {
            loadingDialog.dismiss();
            ToastUtil.showToast("修改失败，请重试");
        }
    }

    private void updateProfile(String field, String value) {
        // The URL carries the user id and token; `uploadAvatar` uses the same endpoint.
        String url = NetworkUtils.buildUrl("api/account/profile/modi/", userInfo.getUser(), userInfo.getToken());
        Map<String, Object> params = new HashMap<>();
        params.put(field, value);
        // Each text edit also sends an empty pic value alongside the changed field.
        params.put("pic", "");
        if ("birth_date".equals(field)) {
            // Zodiac sign and age are derived from the same date string, so all three stay
            // consistent in one request.
            String shuxiang = TimeUtil.calZodiac(value);
            int age = TimeUtil.formatAge(value);
            params.put("shuxiang", shuxiang);
            params.put("age", age);
        }
        HttpClient.getInstance().postJson(url, params, new ProfileUpdateCallback(field, value));
    }

    private void onBirthDateSelected(String year, String month, String day) {
        // The parts are joined with hyphens in the order the picker supplies them; for example
        // "1990", "05", "07" gives "1990-05-07".
        updateProfile("birth_date", year + "-" + month + "-" + day);
    }

    private void showDatePicker() {
        String time = TimeUtil.getCurrentTimeLong();
        // Assumes the string begins yyyy-MM-dd: characters 0–3 are the year, 5–6 the month and 8–9
        // the day. Any other layout makes `parseInt` throw.
        int year = Integer.parseInt(time.substring(0, 4));
        int month = Integer.parseInt(time.substring(5, 7));
        int day = Integer.parseInt(time.substring(8, 10));
        int mainColor = ContextCompat.getColor(self, R.color.colorPrimary);
        DatePicker picker = new DatePicker(this, DatePicker.YEAR_MONTH_DAY);
        picker.setTopLineColor(mainColor);
        picker.setSubmitTextColor(mainColor);
        picker.setCancelTextColor(mainColor);
        picker.setPressedTextColor(ContextCompat.getColor(self, R.color.colorPrimary_dark));
        picker.setTitleTextColor(mainColor);
        picker.setTextColor(mainColor);
        // The range runs from day 1 of the current month 99 years back up to today, so future
        // dates can't be picked. For example, year Y, month 6, day 15 allows Y-99/6/1 through
        // Y/6/15.
        picker.setRangeStart(year - 99, month, 1);
        picker.setRangeEnd(year, month, day);
        picker.setSelectedItem(year, month, day);
        // The cast selects the year-month-day listener interface so the three-string method
        // reference fits.
        picker.setOnDatePickListener((DatePicker.OnYearMonthDayPickListener) this::onBirthDateSelected);
        picker.show();
    }

    private void onNicknameConfirm(EditText input, AlertDialog dialog, View v) {
        // Trimmed, so a whitespace-only nickname is rejected and the input dialog stays open.
        String nickname = input.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showToast("昵称不能为空");
        } else {
            // The input dialog closes before the request starts, leaving only the loading dialog
            // on screen.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            loadingDialog.show();
            updateProfile("name", nickname);
        }
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showNicknameDialog() {
        // Inflated with a null parent because the `AlertDialog` supplies the container.
        final View view = getLayoutInflater().inflate(R.layout.change_nickname_alert, null);
        EditText input = view.findViewById(R.id.et_input_nickname);
        TextView confirmView = view.findViewById(R.id.tv_affirm);
        TextView cancelView = view.findViewById(R.id.tv_cancel);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view).create();
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
        }
        dialog.show();
        // Listeners capture this dialog instance, so confirm and cancel dismiss the dialog they
        // belong to.
        confirmView.setOnClickListener(v -> onNicknameConfirm(input, dialog, v));
        cancelView.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("申请摄像头和本地文件读写权限");
        builder.setMessage("修改您的头像图片时需要调用摄像头拍照或者从手机存储中选择图片，需要以上权限");
        // There is only a positive button; closing the dialog any other way requests nothing.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The outcome comes back through `onRequestPermissionsResult`.
                PermissionManager.getInstance().requestPermissions(self, permissions);
            }
        });
        builder.show();
    }

    private void pickImage() {
        // The picker hands the chosen file's path to `uploadHeader`.
        MediaUtils.openPicker(self, null, this::uploadHeader);
    }

    private void uploadAvatar(String path, String data) {
        String url = NetworkUtils.buildUrl("api/account/profile/modi/", userInfo.getUser(), userInfo.getToken());
        Map<String, Object> params = new HashMap<>();
        // Only the encoded image is sent, unlike text edits, which send the field plus an empty
        // pic.
        params.put("pic", data);
        HttpClient.getInstance().postJson(url, params, new AvatarUploadCallback(path));
    }

    /**
     * The field named `url` holds the local file path given to `uploadAvatar`.
     */
    private class AvatarUploadCallback implements HttpClient.JsonCallback {
        private final String url;

        AvatarUploadCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(String response) {
            loadingDialog.dismiss();
            if (!TextUtils.isEmpty(response)) {
                ToastUtil.showToast("修改成功");
                // On success the header reloads from that local path; `userInfo`'s pic value is
                // left as it was.
                HttpClient.getInstance().loadImage(url, R.mipmap.default_header, headerIcon);
            } else {
                ToastUtil.showToast("修改失败，请重试");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("修改失败，请重试");
        }

        @Override
        public void onFailure(int code, String msg) {
            loadingDialog.dismiss();
            ToastUtil.showToast("修改失败，请重试");
        }
    }
}
