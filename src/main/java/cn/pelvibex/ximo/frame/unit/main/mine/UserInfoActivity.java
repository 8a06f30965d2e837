/*
 * Shows and edits the signed-in user's account profile: masked phone number, nickname, birth date
 * with the age and zodiac derived from it, and avatar. readIntentExtras creates the shared loading
 * dialog and fills the phone from the cached session. setListeners then shows that dialog and
 * fetches the profile, so readIntentExtras must run first. initData wires the click handlers and
 * registers a receiver that closes the page on a login-change broadcast. Each edit posts JSON
 * through HttpClient to an inner callback class, which dismisses the shared dialog, updates the
 * views and broadcasts an info-change action.
 */
package cn.pelvibex.ximo.frame.unit.main.mine;

import androidx.core.content.ContextCompat;
import config.AppConfig;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.storage.UserSession;
import app.util.BroadcastUtil;
import app.util.LoadingDialogUtil;
import app.util.LoginUtil;
import app.util.ToastUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import cn.pelvibex.ximo.frame.unit.login.PasswordForgetActivity;
import cn.pelvibex.ximo.util.EncryptionUtil;
import cn.pelvibex.ximo.util.TimeUtil;
import cn.qqtheme.framework.picker.DatePicker;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_info)
@SuppressLint("NonConstantResourceId")
public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.ll_header_icon)
    private LinearLayout ll_header_icon;
    /**
     * 头像图标
     */
    @ViewInject(R.id.iv_header_icon)
    private ImageView icon;
    @ViewInject(R.id.tv_mobile)
    private TextView mobile;
    @ViewInject(R.id.ll_nickname)
    private LinearLayout ll_nickname;
    @ViewInject(R.id.tv_nickname)
    private TextView nickname;
    @ViewInject(R.id.tv_age)
    private TextView age;
    @ViewInject(R.id.ll_brith)
    private LinearLayout ll_brith;
    @ViewInject(R.id.tv_brith)
    private TextView brith;
    @ViewInject(R.id.tv_zodiac)
    private TextView zodiac;
    @ViewInject(R.id.ll_change_password)
    private LinearLayout ll_change_password;
    @ViewInject(R.id.btn_exit)
    private Button btn_exit;
    /**
     * 加载框
     */
    private AlertDialog loadingDialog;
    /**
     *采集所需权限
     */
    private List<String> permissions;
    /**
     * 退出广播
     */
    private LoginChangeReceiver receiver;

    /**
     * The loading dialog shown here is dismissed by every GetProfileHandler callback, whether the
     * request succeeds, fails or errors.
     */
    @Override
    protected void setListeners() {
        loadingDialog.show();
        getUserInfo();
    }

    @Override
    protected void initData() {
        // 头像
        ll_header_icon.setOnClickListener(v -> {
            // 具体权限列表
            if(null == permissions){
                // The list is built only on the first avatar tap and then kept.
                // onRequestPermissionsResult and onNoneGranted both read this same field, so it
                // must exist before any permission request is made.
                permissions = new ArrayList<>();
                permissions.add(Manifest.permission.CAMERA);
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // The rationale dialog comes first. Its confirm button starts the system request, and
            // the answer arrives in onRequestPermissionsResult.
            showDialog();
        });
        /**
         * 弹框修改昵称
         */
        ll_nickname.setOnClickListener(view -> changeNickName());

        /**
         * 选择时间
         */
        ll_brith.setOnClickListener(view -> selectDate());
        // 退出登录
        btn_exit.setOnClickListener(v -> {
            View view = getLayoutInflater().inflate(R.layout.exit_login_alert, null);
            TextView yes = view.findViewById(R.id.tv_affirm);
            TextView no = view.findViewById(R.id.tv_cancel);
            AlertDialog dialogExit = new AlertDialog.Builder(this).setView(view).create();
            Window window = dialogExit.getWindow();
            if(null != window){
                // The window background is made transparent so that only the inflated alert layout
                // is drawn. getWindow can return null, hence the guard.
                window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
            }
            dialogExit.show();
            yes.setOnClickListener(v1 -> {
                if(dialogExit.isShowing()){
                    dialogExit.dismiss();
                }
                //注销
                LoginUtil.logout(self);
                finish();
            });
            no.setOnClickListener(v12 -> {
                if(dialogExit.isShowing()){
                    dialogExit.dismiss();
                }
            });
        });

        // 重置密码修改手机号
        ll_change_password.setOnClickListener(view -> {
            // If no user is cached, the user is logged out and the page closes rather than opening
            // the password page without a number.
            UserInfo userInfo = UserSession.getUserInfo();
            if(null == userInfo){
                LoginUtil.logout(self);
                finish();
                return;
            }

            // 转入新页面
            Intent changePasswordIntent = new Intent(self, PasswordForgetActivity.class);
            String userMobile = userInfo.getMobile();
            // The mobile extra is the same in both branches. Only mobile_enable differs, and it is
            // true only when the stored number is empty.
            if(TextUtils.isEmpty(userMobile)){
                changePasswordIntent.putExtra("mobile", userMobile);
                changePasswordIntent.putExtra("mobile_enable", true);
            }else{
                changePasswordIntent.putExtra("mobile", userMobile);
                changePasswordIntent.putExtra("mobile_enable", false);
            }
            startActivity(changePasswordIntent);
        });

        // 监听退出广播
        if(null == receiver){
            receiver = new LoginChangeReceiver();
            BroadcastUtil.registerReceiverForAction(self, receiver, "pelvibex.intent.action.ACTION_LOGIN_CHANGE_EXIT");
        }
    }

    @Override
    protected void readIntentExtras() {
        // The dialog must be created here because setListeners, and every network callback, show
        // or dismiss it without a null check.
        loadingDialog = LoadingDialogUtil.createLoadingDialog(self);
        UserInfo userInfo = UserSession.getUserInfo();
        if(null != userInfo){
            String userMobile = userInfo.getMobile();
            if(TextUtils.isEmpty(userMobile)){
                mobile.setText("未设置");
            }else{
                // The first three characters and everything from index 7 on are kept, with four
                // asterisks in between. For an 11-digit number such as 13812345678, this displays
                // 138****5678.
                mobile.setText(userMobile.substring(0,3)+"****"+userMobile.substring(7));
            }
        }
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("账号信息");
    }

    /**
     * 权限设置返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode and the arrays passed in are ignored. The stored permission list is checked
        // again, and PermissionManager then calls back exactly one of the three outcomes below.
        PermissionManager.getInstance().checkPermissions(this, this.permissions, new PermissionHandleResult());
    }

    /**
     * 权限申请结果处理类
     */
    private class PermissionHandleResult implements PermissionManager.PermissionCallback {
        @Override
        public void onAllGranted() {
            //处理所有权限都被授予之后的逻辑
            openPicture();
        }

        @Override
        public void onSomeGranted() {
            //处理权限部分被拒绝后的逻辑
            ToastUtil.showToast("拒绝权限无法使用设置头像功能！");
        }

        @Override
        public void onNoneGranted() {
            //处理权限全部被拒绝后的逻辑
            PermissionManager.getInstance().showReasonDialog(self, permissions, PermissionManager.NeverAskDialogType.DIALOG_CANCEL_DO_NONE).show();
        }
    }

    /**
     * 申请权限弹框
     */
    private void showDialog() {
        // The dialog has only a positive button. Dismissing it any other way makes no permission
        // request.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("申请摄像头和本地文件读写权限");
        builder.setMessage("修改您的头像图片时需要调用摄像头拍照或者从手机存储中选择图片，需要以上权限");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PermissionManager.getInstance().requestPermissions(self, permissions);
            }
        });
        builder.show();
    }

    /**
     * 选择头像
     */
    private void openPicture() {
        // The picker hands back a local file path, which changeIcon uploads.
        MediaUtils.openPicker(self, null, this::changeIcon);
    }

    /**
     * 修改头像
     */
    private void changeIcon(String path) {
        loadingDialog.show();
        // The image is sent as a Base64 string in the "pic" field. The local path is kept by
        // ChangePicHandler so the new avatar can be shown without fetching the profile again.
        File file = new File(path);
        // 转为Base64
        String body = EncryptionUtil.base64EncodeFile(file);
        String url = NetworkUtils.buildSessionUrl("api/account_change_pic/");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("pic", body);
        HttpClient.getInstance().postJson(url, paramMap, new ChangePicHandler(path));
    }

    /**
     * 选择日期
     */
    private void selectDate() {
        // The substrings assume the time string starts as YYYY-MM-DD. Characters 0–3 give the
        // year, 5–6 the month and 8–9 the day, each parsed to an int, so a leading zero in the
        // month is dropped.
        String currentTime = TimeUtil.getCurrentTimeLong();
        int currentYear = Integer.parseInt(currentTime.substring(0, 4));
        int currentMouth = Integer.parseInt(currentTime.substring(5, 7));
        int currentDay = Integer.parseInt(currentTime.substring(8, 10));


        int colorPrimary = ContextCompat.getColor(self, R.color.colorPrimary);
        DatePicker picker = new DatePicker(this, DatePicker.YEAR_MONTH_DAY);
        picker.setTopLineColor(colorPrimary);
        picker.setSubmitTextColor(colorPrimary);
        picker.setCancelTextColor(colorPrimary);
        picker.setPressedTextColor(ContextCompat.getColor(self, R.color.colorPrimary_dark));
        picker.setTitleTextColor(colorPrimary);
        picker.setTextColor(colorPrimary);
        // The selectable range runs from the first day of the current month 99 years ago up to
        // today, and today is preselected. For example, if the current year is Y, the earliest
        // choice is Y−99 in the current month on day 1.
        picker.setRangeStart(currentYear - 99, currentMouth, 1);
        picker.setRangeEnd(currentYear, currentMouth, currentDay);
        picker.setSelectedItem(currentYear, currentMouth, currentDay);
        // Month and day are joined without zero padding, so month 3 and day 5 become "year-3-5".
        // That exact string is sent as birth_date and is also used to compute the zodiac.
        picker.setOnDatePickListener((DatePicker.OnYearMonthDayPickListener) (year, month, day) -> server_update("birth_date", year + "-" + month + "-" + day));
        picker.show();
    }

    /**
     * 修改昵称
     */
    private void changeNickName() {
        // 加载视图
        View view = getLayoutInflater().inflate(R.layout.change_nickname_alert, null);
        EditText name = view.findViewById(R.id.et_input_nickname);
        TextView yse = view.findViewById(R.id.tv_affirm);
        TextView no = view.findViewById(R.id.tv_cancel);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        Window window = dialog.getWindow();
        if(null != window){
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
        }
        dialog.show();
        yse.setOnClickListener(v -> {
            // Surrounding whitespace is trimmed first, so an input of only spaces is rejected as
            // empty and the dialog stays open.
            String value = name.getText().toString().trim();
            if(TextUtils.isEmpty(value)){
                ToastUtil.showToast("昵称不能为空");
                return;
            }
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            // The loading dialog is shown only after the input passes validation. The date path
            // calls server_update without showing it, yet the handler still dismisses it.
            loadingDialog.show();
            server_update("name", value);
        });
        no.setOnClickListener(v -> {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        });
    }

    /**
     * 修改服务器信息
     */
    private void server_update(String key, String value){
        // Each call updates one profile field named by key. A birth_date change also carries the
        // zodiac computed from it.
        String hostUrl = NetworkUtils.buildSessionUrl("api/account/profile/modi/");
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(key, value);
        // 更新生肖
        if("birth_date".equals(key)){
            // The zodiac is derived from the same string that is sent, and onSuccess recomputes
            // it the same way, so the server and the screen agree.
            paramsMap.put("shuxiang", TimeUtil.calZodiac(value));
        }
        // The handler keeps key and value so that, on success, it can update the matching view
        // from the value sent rather than from the response.
        HttpClient.getInstance().postJson(hostUrl, paramsMap, new UpdateSpecialParamsHandler(key, value));
    }

    /**
     * 获取账户信息
     */
    private void getUserInfo(){
        String url = NetworkUtils.buildSessionUrl("api/user_profile/");
        // The profile request is a GET with no extra parameters. The session URL builder supplies
        // what the server needs to identify the user.
        HttpClient.getInstance().getWithParams(url, null, new GetProfileHandler());
    }

    /**
     * 修改单项参数回调类
     */
    private class UpdateSpecialParamsHandler implements  HttpClient.JsonCallback{

        private final String key;
        private final String value;

        UpdateSpecialParamsHandler(String key, String value){
            this.key = key;
            this.value = value;
        }
        @Override
        public void onFailure(int code, String message) {
            // Both failure paths only dismiss the dialog and show a toast, leaving the displayed
            // values unchanged.
            loadingDialog.dismiss();
            // 失败提示
            ToastUtil.showToast("修改失败，请重试");
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
            // 失败提示
            ToastUtil.showToast("修改失败，请重试");
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            // A success callback with an empty body is treated as a failure, and no views change.
            if(!TextUtils.isEmpty(result)){
                // 成功提示
                ToastUtil.showToast("修改成功");
                if("name".equals(key)){
                    nickname.setText(value);
                }else if("birth_date".equals(key)){
                    // The birth date field shows the string that was sent. Age and zodiac are
                    // recomputed from it the same way GetProfileHandler does, so a refreshed page
                    // shows the same values.
                    brith.setText(value);
                    // 计算年龄
                    String ageServer = TimeUtil.formatAge(value) + "岁";
                    age.setText(ageServer);
                    String zodiacStr = TimeUtil.calZodiac(value);
                    zodiac.setText(zodiacStr);
                }
                // 发送信息更新广播
                BroadcastUtil.sendBroadcastAction(self, "pelvibex.intent.action.ACTION_INFO_CHANGE");
            }else{
                // 失败提示
                ToastUtil.showToast("修改失败，请重试");
            }
        }
    }

    /**
     * 获取账户信息回调类
     */
    private class GetProfileHandler implements HttpClient.JsonCallback {
        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            // Only failure code 2 is treated as an expired login: the user is logged out and the
            // page closes. Other failures just dismiss the dialog, leaving the fields as they
            // were.
            if(code == 2){
                LoginUtil.logoutOnAuthExpired(self);
                finish();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            // If the body parses to null, nothing on screen or in the session changes.
            UserInfo userInfo = JSON.parseObject(result, UserInfo.class);
            if(null != userInfo){
                // The server returns a relative picture path, which is joined to the resource base
                // URL. default_header is the placeholder shown while the image loads or if it
                // fails.
                String picPath = AppConfig.BASE_URL_RES + userInfo.getPic();
                HttpClient.getInstance().loadImage(picPath, R.mipmap.default_header, icon);
                // 设置手机号码
                String mobileServer = userInfo.getMobile();
                if(TextUtils.isEmpty(mobileServer)){
                    mobile.setText("未设置");
                }else{
                    mobile.setText(mobileServer.substring(0,3)+"****"+mobileServer.substring(7));
                }
                // 信息设置
                // 昵称
                String nickNameServer = userInfo.getName();
                nickname.setText(nickNameServer);

                // 年龄
                String serverTime = userInfo.getBirth_date();
                String ageServer;
                // The age is computed from the birth date when one exists. Otherwise the server's
                // age string is used with the 岁 suffix, or "0岁" when that is empty too.
                if(!TextUtils.isEmpty(serverTime)){
                    // 计算年龄
                    ageServer = TimeUtil.formatAge(serverTime) + "岁";
                }else{
                    ageServer = userInfo.getAge();
                    if(TextUtils.isEmpty(ageServer)){
                        ageServer = "0岁";
                    }else{
                        ageServer = ageServer + "岁";
                    }
                }
                age.setText(ageServer);

                // 生日时间
                brith.setText(serverTime);
                // 属相
                String zodiacServer;
                // A zodiac computed from the birth date is shown bare. One taken from the server's
                // shuxiang field is wrapped in parentheses, so X is displayed as "(X)". With
                // neither available, the view is cleared.
                if(!TextUtils.isEmpty(serverTime)){
                    zodiacServer = TimeUtil.calZodiac(serverTime);
                }else{
                    zodiacServer = userInfo.getShuxiang();
                    if(TextUtils.isEmpty(zodiacServer)){
                        zodiacServer = "";
                    }else{
                        zodiacServer = "("+zodiacServer+")";
                    }
                }
                zodiac.setText(zodiacServer);
                // 更新本地用户信息
                UserSession.updateUserInfo(userInfo);
            }
        }
    }

    /**
     * 修改头像回调类
     */
    private class ChangePicHandler implements HttpClient.JsonCallback{

        private final String imagePath;

        ChangePicHandler(String imagePath){
            this.imagePath = imagePath;
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            ToastUtil.showToast("修改失败，请重试");
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("修改失败，请重试");
        }

        @Override
        public void onSuccess(String result) {
            // On success, the avatar is drawn from the local file that was uploaded, not from the
            // server copy.
            loadingDialog.dismiss();
            if(!TextUtils.isEmpty(result)){
                // 消息提示
                ToastUtil.showToast("修改成功");
                // 渲染头像
                HttpClient.getInstance().loadImage(imagePath, R.mipmap.default_header, icon);
                // 发送信息更新广播
                BroadcastUtil.sendBroadcastAction(self, "pelvibex.intent.action.ACTION_INFO_CHANGE");

            }else{
                ToastUtil.showToast("修改失败，请重试");
            }
        }
    }

    /**
     * 接收广播
     */
    private class LoginChangeReceiver extends BroadcastReceiver {
        /**
         * Any broadcast for the registered login-change action closes this page, whatever its
         * extras contain.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 登录状态变化时关闭页面
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered once and the field set to null, so a second onDestroy makes
        // no further unregister call.
        if(null != receiver){
            BroadcastUtil.unregisterReceiver(self, receiver);
            receiver = null;
        }
    }
}
