/*
 * Shows the signed-in user's account details (avatar, masked phone number, nickname, age, zodiac)
 * and lets the user edit them or log out. initParams fills the phone number from the cached user
 * and asks for the camera permission, then loadData fetches the full profile, which
 * ProfileCallback writes into the views. Each edit dialog or avatar pick shows the one shared
 * loading dialog and posts a single field or a picture; the matching callback dismisses it,
 * updates the view and broadcasts a change. Camera permission goes through the
 * PermissionsDispatcher-generated UserInfoActivityPermissionsDispatcher, which calls the annotated
 * methods below.
 */
package cn.pelvibex.ximo.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelvibex.ximo.AppConfig;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.common.HttpClient;
import cn.pelvibex.ximo.common.helper.ApiUrls;
import cn.pelvibex.ximo.common.helper.LoadingDialogs;
import cn.pelvibex.ximo.common.helper.LoginHelper;
import cn.pelvibex.ximo.common.helper.PermissionDialogs;
import cn.pelvibex.ximo.common.helper.ReceiverUtils;
import cn.pelvibex.ximo.common.helper.ToastUtil;
import cn.pelvibex.ximo.common.helper.UserManager;
import cn.pelvibex.ximo.util.EncryptionUtil;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * description：账号信息
 */
@ContentView(R.layout.activity_user_info)
@RuntimePermissions
public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.ll_header_icon)
    private LinearLayout headerIconLayout;
    @ViewInject(R.id.iv_header_icon)
    private ImageView headerIconImage;
    @ViewInject(R.id.tv_mobile)
    private TextView mobileText;
    @ViewInject(R.id.ll_change_password)
    private LinearLayout changePasswordLayout;
    @ViewInject(R.id.ll_nickname)
    private LinearLayout nicknameLayout;
    @ViewInject(R.id.tv_nickname)
    private TextView nicknameText;
    @ViewInject(R.id.ll_age)
    private LinearLayout ageLayout;
    @ViewInject(R.id.tv_age)
    private TextView ageText;
    @ViewInject(R.id.ll_zodiac)
    private LinearLayout zodiacLayout;
    @ViewInject(R.id.tv_zodiac)
    private TextView zodiacText;
    @ViewInject(R.id.btn_exit)
    private Button exitButton;

    /**
     * Holds only the camera permission; onCameraNeverAskAgain passes it to PermissionDialogs, so
     * it must be filled before the first permission request.
     */
    private List<String> permissionList;

    /**
     * Stays null until the user picks "never ask again"; once set, onResume uses it to ask for the
     * permission again.
     */
    private AlertDialog permissionRationaleDialog;

    /**
     * One loading dialog shared by every request here: each caller shows it before sending, and
     * each callback branch dismisses it.
     */
    private AlertDialog loadingDialog;

    /**
     * Written by ProfileCallback from the server response; the local userInfo variables in
     * setListeners and initParams shadow it and read the UserManager cache instead.
     */
    private UserInfo userInfo;

    /**
     * Built on the first zodiac click and then reused, so later clicks show the same picker with
     * its last selection kept.
     */
    private AlertDialog zodiacDialog;


    @Override
    protected void initView() {
        setState(STATE_BACK);
        setTitleText("账号信息");
    }

    @Override
    protected void setListeners() {
        headerIconLayout.setOnClickListener(v -> pickAvatar());

        nicknameLayout.setOnClickListener(v -> showNicknameDialog());

        ageLayout.setOnClickListener(v -> showAgeDialog());

        zodiacLayout.setOnClickListener(v -> showZodiacDialog());

        exitButton.setOnClickListener(v -> showExitDialog());

        // Reads the cached user at click time; without one, the session is ended and this screen
        // closed instead of opening the password screen.
        changePasswordLayout.setOnClickListener(v -> {
            UserInfo userInfo = UserManager.getUserInfo();
            if (userInfo == null) {
                LoginHelper.logout(context);
                finish();
            } else {
                Intent intent = new Intent(context, PasswordForgetActivity.class);
                String mobile = userInfo.getMobile();
                // Both branches pass the number; only the flag differs, so the password screen
                // lets the number be edited when none is on record and locks it otherwise.
                if (TextUtils.isEmpty(mobile)) {
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("mobile_enable", true);
                } else {
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("mobile_enable", false);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initParams() {
        // 初始化权限列表
        permissionList = new ArrayList<>();
        // Must be added before the request below, because a "never ask again" result reads this
        // list straight away.
        permissionList.add(Manifest.permission.CAMERA);
        // 请求获取权限
        UserInfoActivityPermissionsDispatcher.requestCameraPermissionWithPermissionCheck(this);
        // Created here and shown in loadData, so initParams has to run before loadData.
        loadingDialog = LoadingDialogs.create(context);
        // 注册图片加载器
        ISNav.getInstance().init((imageContext, imagePath, imageView) -> Glide.with(imageContext).load(imagePath).into(imageView));
        // 获取用户信息
        UserInfo userInfo = UserManager.getUserInfo();
        // Fills the masked number from the cache right away, before the profile request comes
        // back; when no user is cached the field is left as the layout has it.
        if (userInfo != null) {
            String mobile = userInfo.getMobile();
            if (TextUtils.isEmpty(mobile)) {
                mobileText.setText("未设置");
            } else {
                // Keeps the first three and last four characters of an eleven-digit number, e.g.
                // 13812345678 becomes 138****5678; the code assumes at least seven characters.
                mobileText.setText(mobile.substring(0, 3) + "****" + mobile.substring(7));
            }
        }
    }

    @Override
    protected void loadData() {
        // Shown before the request starts; ProfileCallback dismisses it in each of its three
        // outcomes.
        loadingDialog.show();
        loadUserProfile();
    }

    /**
     * 退出登录弹窗
     */
    private void showExitDialog() {
        View alertView = getLayoutInflater().inflate(R.layout.exit_login_alert, null);
        TextView ensureText = (TextView) alertView.findViewById(R.id.tv_affirm);
        TextView negateText = (TextView) alertView.findViewById(R.id.tv_cancel);
        // The dialog's window background is set to transparent below so that only the inflated
        // layout is drawn.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(alertView).create();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
        }
        alertDialog.show();
        // Listeners are attached after show(); the confirm one dismisses first, then logs out and
        // closes this screen.
        ensureText.setOnClickListener(v -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            LoginHelper.logout(context);
            finish();
        });
        negateText.setOnClickListener(v -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 加载用户信息
     */
    private void loadUserProfile() {
        // Passes null parameters; the response is handled by ProfileCallback.
        String url = ApiUrls.getUrl("api/user_profile/");
        HttpClient.getInstance().get(url, null, new ProfileCallback());
    }

    /**
     * 修改用户信息
     */
    private void updateProfileField(String key, String value) {
        // Sends one key and value per request; FieldUpdateCallback gets the same pair so it can
        // update the right view once the call succeeds.
        String url = ApiUrls.getUrl("api/account_change_profile/");
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        HttpClient.getInstance().post(url, params, new FieldUpdateCallback(key, value));
    }

    /**
     * 选择图库图片
     */
    private void pickAvatar() {
        // One colour is used for both the status bar and the title bar of the picker.
        int colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
        // Single selection with a square 1:1 crop at 600 by 600 and a camera entry, so the result
        // holds one cropped image path.
        ISListConfig config = new ISListConfig.Builder()
                // 是否多选
                .multiSelect(false)
                // 按钮文字
                .btnText("确定")
                // 按钮文字颜色
                .btnTextColor(Color.WHITE)
                // 状态栏颜色
                .statusBarColor(colorPrimary)
                // 标题栏颜色
                .titleBgColor(colorPrimary)
                // 返回图标ResId
                .backResId(R.mipmap.ico_back)
                // 标题
                .title("图片")
                // 标题文字颜色
                .titleColor(Color.WHITE)
                .allImagesText("所有图片")
                .needCrop(true)
                .cropSize(1, 1, 600, 600)
                .needCamera(true)
                .build();
        // Request code 1000 is the one onActivityResult checks for.
        ISNav.getInstance().toListActivity(this, config, 1000);
    }

    /**
     * 需要说明权限时直接继续请求
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    void onCameraShowRationale(PermissionRequest request) {
        // No explanation is shown; the system request goes ahead straight away.
        request.proceed();
    }

    /**
     * 空实现，仅用于生成相机权限的请求方法
     */
    @NeedsPermission({Manifest.permission.CAMERA})
    void requestCameraPermission() {

    }

    /**
     * 被拒绝后将不再弹出
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
        // Kept in a field so onResume can tell that the user was sent to grant the permission by
        // hand.
        permissionRationaleDialog = PermissionDialogs.getInstance().create(this, permissionList);
        // Shown only when the helper returns a dialog and it is not already on screen.
        if (permissionRationaleDialog != null && !permissionRationaleDialog.isShowing()) {
            permissionRationaleDialog.show();
        }
    }

    /**
     * A plain denial asks again at once, so the request repeats until it is granted or blocked for
     * good.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraPermissionDenied() {
        UserInfoActivityPermissionsDispatcher.requestCameraPermissionWithPermissionCheck(this);
    }

    /**
     * Handles the avatar picker's result: each returned path is read, Base64-encoded and posted as
     * "pic".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the picker's request code that were confirmed by the user are handled.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (data != null) {
                // The picker returns its paths under "result"; with single selection this is one
                // cropped image.
                List<String> pathList = data.getStringArrayListExtra("result");
                // Each path gets its own request and callback, and each shows the same loading
                // dialog.
                for (String path : pathList) {
                    loadingDialog.show();
                    // The whole file is encoded in memory before the request is built.
                    String base64 = EncryptionUtil.base64EncodeFile(new File(path));
                    String url = ApiUrls.getUrl("api/account_change_pic/");
                    Map<String, Object> params = new HashMap<>();
                    params.put("pic", base64);
                    // The local path goes to the callback so the new avatar can be shown from disk
                    // without fetching it again.
                    HttpClient.getInstance().post(url, params, new AvatarUpdateCallback(path));
                }
            }
        }
    }

    /**
     * Passes the system's answer to the generated dispatcher, which then calls the granted, denied
     * or never-ask-again method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UserInfoActivityPermissionsDispatcher.onRequestPermissionsResult(UserInfoActivity.this, requestCode, grantResults);
    }

    /**
     * Runs on every return to this screen, including the return from the system settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Asks again only after a never-ask-again dialog was created and has been closed, so the
        // permission state is checked once the user comes back.
        if (permissionRationaleDialog != null && !permissionRationaleDialog.isShowing()) {
            UserInfoActivityPermissionsDispatcher.requestCameraPermissionWithPermissionCheck(this);
        }
    }

    /**
     * 修改昵称弹窗
     */
    private void showNicknameDialog() {
        // Each click inflates a new layout and dialog; nothing from an earlier nickname dialog is
        // kept.
        View alertView = getLayoutInflater().inflate(R.layout.change_nickname_alert, null);
        EditText editText = (EditText) alertView.findViewById(R.id.et_input_nickname);
        TextView ensureText = (TextView) alertView.findViewById(R.id.tv_affirm);
        TextView negateText = (TextView) alertView.findViewById(R.id.tv_cancel);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(alertView).create();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
        }
        alertDialog.show();
        // A blank or whitespace-only entry shows a toast and keeps the dialog open; otherwise the
        // dialog closes and the trimmed text is sent.
        ensureText.setOnClickListener(v -> {
            String nickname = editText.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                ToastUtil.show("昵称不能为空");
                return;
            }
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            loadingDialog.show();
            // The server key for the nickname is "name"; FieldUpdateCallback matches this same
            // string to update nicknameText.
            updateProfileField("name", nickname);
        });
        negateText.setOnClickListener(v -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 修改年龄弹窗
     */
    private void showAgeDialog() {
        // Inflated fresh on every click, like the nickname dialog.
        View alertView = getLayoutInflater().inflate(R.layout.change_age_alert, null);
        EditText editText = (EditText) alertView.findViewById(R.id.et_input_age);
        TextView ensureText = (TextView) alertView.findViewById(R.id.tv_affirm);
        TextView negateText = (TextView) alertView.findViewById(R.id.tv_cancel);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(alertView).create();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
        }
        alertDialog.show();
        // Only afterTextChanged does anything; it strips a leading zero from the age as it is
        // typed.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is allowed while typing; the confirm button catches it.
                String content = s.toString().trim();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // 第一位不能为0
                if ("0".equals(content.substring(0, 1))) {
                    // Deleting fires this watcher again, so repeated zeros are removed one at a
                    // time, e.g. "005" becomes "05" and then "5".
                    s.delete(0, 1);
                    // Moves the cursor to the end after the edit.
                    editText.setSelection(s.length());
                }
            }
        });
        // The age is sent as the trimmed text; this code does no range check.
        ensureText.setOnClickListener(v -> {
            String age = editText.getText().toString().trim();
            if (TextUtils.isEmpty(age)) {
                ToastUtil.show("年龄不能为空");
                return;
            }
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            loadingDialog.show();
            // Uses the key "age", which FieldUpdateCallback maps to ageText.
            updateProfileField("age", age);
        });
        negateText.setOnClickListener(v -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 选择属相弹窗
     */
    private void showZodiacDialog() {
        // A built dialog that is hidden is shown again and the method returns, skipping the
        // rebuild below.
        if (zodiacDialog != null && !zodiacDialog.isShowing()) {
            zodiacDialog.show();
            return;
        }
        View alertView = getLayoutInflater().inflate(R.layout.set_zodiac_alert, null);
        LinearLayout zodiacLayout = (LinearLayout) alertView.findViewById(R.id.ll_zodiac_pick);
        TextView ensureText = (TextView) alertView.findViewById(R.id.tv_affirm);
        TextView negateText = (TextView) alertView.findViewById(R.id.tv_cancel);
        // Stored in the field so the early return above can reuse it.
        zodiacDialog = new AlertDialog.Builder(this).setView(alertView).create();
        Window window = zodiacDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
        }
        // The picker is built from the zodiac string array resource.
        String[] zodiacArray = getResources().getStringArray(R.array.zodiac_array);
        // zodiacPicker is final because the confirm listener below reads it.
        final cn.qqtheme.framework.picker.b zodiacPicker = new cn.qqtheme.framework.picker.b(this, zodiacArray);
        // The picker's view goes in at index 0, before whatever the layout already holds.
        zodiacLayout.addView(zodiacPicker.g(), 0);
        zodiacDialog.show();
        // Closes the dialog, then sends the result of zodiacPicker.h() under the key "shuxiang".
        ensureText.setOnClickListener(v -> {
            if (zodiacDialog.isShowing()) {
                zodiacDialog.dismiss();
            }
            String zodiac = zodiacPicker.h();
            loadingDialog.show();
            updateProfileField("shuxiang", zodiac);
        });
        negateText.setOnClickListener(v -> {
            // Checks for null, unlike the confirm listener, which only runs after the field has
            // been set.
            if (zodiacDialog != null && zodiacDialog.isShowing()) {
                zodiacDialog.dismiss();
            }
        });
    }

    /**
     * 加载用户个人信息回调
     */
    private class ProfileCallback implements HttpClient.HttpCallback {

        /**
         * Parses the body into UserInfo, dismisses the loading dialog and, when parsing gives a
         * user, fills every profile view.
         */
        @Override
        public void onSuccess(String result) {
            // Stores the parsed user in the outer field, so later reads see the server copy rather
            // than the cache.
            userInfo = JSON.parseObject(result, UserInfo.class);
            // Dismissed before the null check so a body that parses to null still clears the
            // loading state.
            loadingDialog.dismiss();
            if (userInfo == null) {
                return;
            }
            // The avatar URL is the base URL plus the pic value from the response; the header_icon
            // drawable is the placeholder.
            String picUrl = AppConfig.BASE_URL + userInfo.getPic();
            HttpClient.getInstance().loadImage(picUrl, R.mipmap.header_icon, headerIconImage);
            String mobile = userInfo.getMobile();
            if (TextUtils.isEmpty(mobile)) {
                mobileText.setText("未设置");
            } else {
                // Same three-and-four masking as initParams, now using the server's number.
                mobileText.setText(mobile.substring(0, 3) + "****" + mobile.substring(7));
            }
            nicknameText.setText(userInfo.getName());
            // Age is passed to setText as returned by getAge.
            ageText.setText(userInfo.getAge());
            zodiacText.setText(userInfo.getShuxiang());
        }

        /**
         * Every failure clears the loading state; error number 2 also forces a new login and
         * closes this screen.
         */
        @Override
        public void onFailure(int errorNo, String errorMsg) {
            loadingDialog.dismiss();
            if (errorNo == 2) {
                LoginHelper.reLogin(context);
                finish();
            }
        }

        /**
         * Network or parse errors only clear the loading state; the views keep what initParams
         * set.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 修改用户信息回调
     */
    private class FieldUpdateCallback implements HttpClient.HttpCallback {

        /**
         * The key and value that were sent, kept so onSuccess can show the value without a second
         * profile request.
         */
        private String fieldKey;

        private String fieldValue;


        /**
         * Created once per request by updateProfileField.
         */
        FieldUpdateCallback(String key, String value) {
            fieldKey = key;
            fieldValue = value;

        }

        /**
         * An empty body counts as a failure; any other body is taken as success and shows the sent
         * value.
         */
        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            // Shows the same failure toast as onFailure and onError, and sends no broadcast.
            if (TextUtils.isEmpty(result)) {
                ToastUtil.show("修改失败，请重试");
                return;
            }
            ToastUtil.show("修改成功");
            // Keys other than name, age and shuxiang update no view but still trigger the
            // broadcast below, which tells other screens that the profile changed.
            if ("name".equals(fieldKey)) {
                nicknameText.setText(fieldValue);
            } else if ("age".equals(fieldKey)) {
                ageText.setText(fieldValue);
            } else if ("shuxiang".equals(fieldKey)) {
                zodiacText.setText(fieldValue);
            }
            // 发广播通知刷新数据
            ReceiverUtils.sendBroadcast(context, "ximo.intent.action.PERSON_INFO_CHANGE");
        }

        /**
         * Only the toast is shown; the view keeps its old value.
         */
        @Override
        public void onFailure(int errorNo, String errorMsg) {
            loadingDialog.dismiss();
            ToastUtil.show("修改失败，请重试");
        }

        /**
         * Handled the same way as onFailure.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("修改失败，请重试");
        }
    }

    /**
     * 相册图片上传回调
     */
    private class AvatarUpdateCallback implements HttpClient.HttpCallback {

        /**
         * Despite its name, this holds the local file path passed in from onActivityResult.
         */
        private String imageUrl;


        AvatarUpdateCallback(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * An empty body counts as a failure; otherwise the avatar view loads the local file and a
         * change broadcast is sent.
         */
        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            if (TextUtils.isEmpty(result)) {
                ToastUtil.show("修改失败，请重试");
                return;
            }
            ToastUtil.show("修改成功");
            // Loads from the local path, with header_icon as the placeholder, so the new picture
            // shows without fetching the server copy.
            HttpClient.getInstance().loadImage(imageUrl, R.mipmap.header_icon, headerIconImage);
            // 发广播通知刷新数据
            ReceiverUtils.sendBroadcast(context, "ximo.intent.action.PERSON_INFO_CHANGE");
        }

        /**
         * Failure and error show the same toast and leave the old avatar in place.
         */
        @Override
        public void onFailure(int errorNo, String errorMsg) {
            loadingDialog.dismiss();
            ToastUtil.show("修改失败，请重试");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("修改失败，请重试");
        }
    }

}
