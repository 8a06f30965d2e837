/*
 * Lets the user set an avatar, nickname and age, then save the login and close. initParams
 * registers the camera permission check, creates the shared loading dialog, reads the UserInfo
 * passed as the "userInfo" extra and gives the image picker a Glide-based loader. The avatar row
 * opens a single-image picker with square cropping; onActivityResult Base64-encodes the chosen
 * file and posts it as "pic". The nickname and age dialogs post one field through updateUserField.
 * Every upload shows loadingDialog, and its callback dismisses it on success, failure and error;
 * only a non-empty response updates the label and userInfo. The confirm button accepts only a
 * userInfo whose name and age are both non-empty.
 */
package cn.pelvibex.ximo.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import cn.pelvibex.ximo.g.HttpClient;
import cn.pelvibex.ximo.g.b.ApiUrls;
import cn.pelvibex.ximo.g.b.LoadingDialogs;
import cn.pelvibex.ximo.g.b.LoginHelper;
import cn.pelvibex.ximo.g.b.PermissionDialogs;
import cn.pelvibex.ximo.g.b.ToastUtil;
import cn.pelvibex.ximo.util.EncryptionUtil;

import com.bumptech.glide.Glide;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.common.ImageLoader;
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

@ContentView(R.layout.activity_user_info_set)
@RuntimePermissions
public class UserInfoSetActivity extends BaseActivity {

    @ViewInject(R.id.ll_header_icon)
    private LinearLayout headerIconLayout;

    @ViewInject(R.id.iv_header_icon)
    private ImageView headerIconView;

    @ViewInject(R.id.ll_nickname)
    private LinearLayout nicknameLayout;

    @ViewInject(R.id.tv_nickname)
    private TextView nicknameView;

    @ViewInject(R.id.ll_age)
    private LinearLayout ageLayout;

    @ViewInject(R.id.tv_age)
    private TextView ageView;

    @ViewInject(R.id.btn_affirm)
    private Button confirmButton;

    /**
     * Holds only CAMERA once initParams has run, and is handed to PermissionDialogs when the user
     * has chosen never to be asked again.
     */
    private List<String> permissions;

    /**
     * Stays null until onCameraNeverAskAgain builds it, and onResume checks it to decide whether
     * to ask again.
     */
    private AlertDialog permissionDialog;

    private AlertDialog loadingDialog;

    /**
     * Read from the intent in initParams and then shared by the display code, the confirm button
     * and both upload callbacks, which set the new name or age on it after a successful upload.
     */
    private UserInfo userInfo;

    @Override
    protected void initView() {
        setState(STATE_BACK);
        setTitleText("完善资料");
    }

    /**
     * A denial sends the request straight back through the dispatcher, so the prompt comes up
     * again until the user grants it or picks never ask again.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA})
    void onCameraDenied() {
        UserInfoSetActivityPermissionsDispatcher.requestCameraWithPermissionCheck(this);
    }

    @NeedsPermission({Manifest.permission.CAMERA})
    void requestCamera() {

    }

    /**
     * The isShowing check keeps the dialog from being shown twice when this method runs again.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
        permissionDialog = PermissionDialogs.getInstance().createDialog(this, permissions);
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    /**
     * Goes on with the request at once and shows no rationale of its own.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    void showCameraRationale(final PermissionRequest request) {
        request.proceed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 matches openImagePicker, and the picker returns its paths under
        // "result". Because of multiSelect(false) one path is expected, but the loop would send
        // one upload per path.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            List<String> pathList = data.getStringArrayListExtra("result");
            for (String path : pathList) {
                loadingDialog.show();

                String url = ApiUrls.buildUserUrl("api/account/profile/modi/", userInfo.getUser(), userInfo.getToken());

                // The whole file is read and Base64-encoded in memory before it is sent, so a 600
                // by 600 crop is posted as one string value.
                String pic = EncryptionUtil.base64EncodeFile(new File(path));

                Map<String, Object> params = new HashMap<>();
                params.put("pic", pic);

                // The callback keeps the local path, so a successful upload displays that file
                // rather than fetching a URL from the server.
                HttpClient.getInstance().submit(url, params, new AvatarUploadCallback(path));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The generated dispatcher maps the grant results to the @NeedsPermission,
        // @OnPermissionDenied or @OnNeverAskAgain method.
        UserInfoSetActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until the never-ask dialog has been created this does nothing; after it has been
        // dismissed, each resume runs the camera check again.
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            UserInfoSetActivityPermissionsDispatcher.requestCameraWithPermissionCheck(this);
        }
    }

    @Override
    protected void initParams() {
        permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);

        // Asked at startup so the picker's camera option is already covered when the user taps the
        // avatar.
        UserInfoSetActivityPermissionsDispatcher.requestCameraWithPermissionCheck(this);

        loadingDialog = LoadingDialogs.create(context);

        // Null if the extra is missing; later code dereferences it without a check.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");

        ImageLoader loader = new ImageLoader() {

            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }

        };

        // ISNav is a singleton, so each time this activity starts its loader replaces whichever
        // loader was set before.
        ISNav.getInstance().init(loader);
    }

    @Override
    protected void setListeners() {
        headerIconLayout.setOnClickListener(v -> openImagePicker());

        nicknameLayout.setOnClickListener(v -> showNicknameDialog());

        ageLayout.setOnClickListener(v -> showAgeDialog());

        confirmButton.setOnClickListener(v -> {
            // These checks read userInfo, which changes only after the server has accepted an
            // edit, so text typed into a dialog whose upload failed does not count.
            if (TextUtils.isEmpty(userInfo.getName())) {
                ToastUtil.show("请设置昵称");
                return;
            }

            if (TextUtils.isEmpty(userInfo.getAge())) {
                ToastUtil.show("请设置年龄");
                return;
            }

            ToastUtil.show("登录成功");
            // Saves userInfo, including any name and age stored by ProfileFieldCallback.
            LoginHelper.saveLogin(context, userInfo);

            finish();
        });
    }

    @Override
    protected void loadData() {
        showUserInfo();
    }

    private void openImagePicker() {
        int color = ContextCompat.getColor(context, R.color.colorPrimary);
        // The picker returns one image, cropped square at 600 by 600, and also offers the camera.
        ISListConfig config = new ISListConfig.Builder()
                //是否单选
                .multiSelect(false)
                // 确定按钮文字
                .btnText("确定")
                //确定按钮文字颜色
                .btnTextColor(Color.WHITE)
                // 状态栏颜色
                .statusBarColor(color)
                // 标题背景色
                .titleBgColor(color)
                // 返回图标ResId
                .backResId(R.mipmap.ico_back)
                // 标题
                .title("图片")
                // 标题文字颜色
                .titleColor(Color.WHITE)
                .allImagesText("所有图片")
                .needCrop(true)
                .cropSize(1, 1, 600, 600)
                // 显示相机
                .needCamera(true)
                .build();

        // The request code 1000 must match the check in onActivityResult, or the result is
        // ignored.
        ISNav.getInstance().toListActivity(this, config, 1000);
    }

    private void showAgeDialog() {
        View ageView = getLayoutInflater().inflate(R.layout.change_age_alert, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(ageView).create();

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the inflated layout's own shape show in place
            // of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
        }

        dialog.show();

        EditText file = (EditText) ageView.findViewById(R.id.et_input_age);
        TextView affirm = (TextView) ageView.findViewById(R.id.tv_affirm);
        TextView cancel = (TextView) ageView.findViewById(R.id.tv_cancel);

        affirm.setOnClickListener(view -> {
            // Input is trimmed, so "  " becomes empty and is refused with a toast while the dialog
            // stays open. The value is not checked for digits, so "abc" is sent as it is.
            String age = file.getText().toString().trim();
            if (TextUtils.isEmpty(age)) {
                ToastUtil.show("年龄不能为空");
                return;
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Dismissed by ProfileFieldCallback in each of its three outcomes.
            loadingDialog.show();
            updateUserField("age", age);
        });

        cancel.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    /**
     * filed is the form key ("age" or "name") and field is its value. The same profile endpoint as
     * the avatar upload is used, with "pic" sent as an empty string. The callback gets both so it
     * knows which label to update.
     */
    private void updateUserField(String filed, String field) {
        String url = ApiUrls.buildUserUrl("api/account/profile/modi/", userInfo.getUser(), userInfo.getToken());

        Map<String, Object> params = new HashMap<>();
        params.put(filed, field);
        params.put("pic", "");

        HttpClient.getInstance().submit(url, params, new ProfileFieldCallback(filed, field));
    }

    private void showNicknameDialog() {
        View nicknameView = getLayoutInflater().inflate(R.layout.change_nickname_alert, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(nicknameView).create();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
        }

        dialog.show();

        EditText file = (EditText) nicknameView.findViewById(R.id.et_input_nickname);
        TextView affirm = (TextView) nicknameView.findViewById(R.id.tv_affirm);
        TextView cancel = (TextView) nicknameView.findViewById(R.id.tv_cancel);

        affirm.setOnClickListener(view -> {
            String nickname = file.getText().toString().trim();
            // An empty trimmed nickname is refused and the dialog stays open.
            if (TextUtils.isEmpty(nickname)) {
                ToastUtil.show("昵称不能为空");
                return;
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            loadingDialog.show();
            updateUserField("name", nickname);
        });

        cancel.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    private void showUserInfo() {
        String avatarUrl = userInfo.getPic();
        // getPic is a path relative to AppConfig.BASE_URL, and the header_icon image serves as the
        // placeholder.
        HttpClient.getInstance().loadImage(AppConfig.BASE_URL + avatarUrl, R.mipmap.header_icon, headerIconView);

        String nickname = userInfo.getName();
        nicknameView.setText(nickname);

        String age = userInfo.getAge();
        ageView.setText(age);
    }

    /**
     * Counts any non-empty response body as success, and picUrl here holds the local file path,
     * not a server URL.
     */
    private class AvatarUploadCallback implements HttpClient.HttpCallback {

        private String picUrl;

        AvatarUploadCallback(String picUrl) {
            this.picUrl = picUrl;
        }

        @Override
        public void onSuccess(String content) {
            loadingDialog.dismiss();

            if (!TextUtils.isEmpty(content)) {
                ToastUtil.show("修改成功");
                HttpClient.getInstance().loadImage(picUrl, R.mipmap.header_icon, headerIconView);
            } else {
                ToastUtil.show("修改失败，请重试");
            }
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            ToastUtil.show("修改失败，请重试");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("修改失败，请重试");
        }

    }

    /**
     * Only the keys "name" and "age" change state; any other key would show the success toast and
     * update nothing.
     */
    private class ProfileFieldCallback implements HttpClient.HttpCallback {

        private String fieldName;
        private String fieldValue;

        ProfileFieldCallback(String fieldName, String fieldValue) {
            this.fieldName = fieldName;
            this.fieldValue = fieldValue;
        }

        @Override
        public void onSuccess(String content) {
            loadingDialog.dismiss();

            if (!TextUtils.isEmpty(content)) {
                ToastUtil.show("修改成功");

                if ("name".equals(fieldName)) {
                    nicknameView.setText(fieldValue);
                    userInfo.setName(fieldValue);
                } else if ("age".equals(fieldName)) {
                    ageView.setText(fieldValue);
                    userInfo.setAge(fieldValue);
                }
            } else {
                ToastUtil.show("修改失败，请重试");
            }
        }

        @Override
        public void onFailure(int code, String message) {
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
