/*
 * Runs a phone-number login screen with three modes kept in loginMode (0 password, 1 SMS code, 2
 * picture code plus SMS code), plus sign-in through the Huawei account kit and the WeChat platform
 * of ShareSDK. updateLoginViewState shows the rows for the current mode and works out which
 * buttons are enabled, and the text watchers set up in initData keep those states current as the
 * user types. Each sign-in path posts to the same auth_new endpoint with its own logintype and
 * handles the reply in its own JsonCallback. On success that callback either finishes through
 * LoginUtil, opens the profile screen when name or birth date is empty, or, for third-party
 * logins, opens the bind-mobile screen. The loading dialog is shown before each request and
 * dismissed by the callbacks, codeSending and SmsCountDownTimer lock the request-code button for
 * 60 seconds, and a broadcast receiver closes the screen when the login-change action arrives.
 */
package cn.pelvibex.ximo.frame.unit.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.activity.ProtocolActivity;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

import androidx.core.content.ContextCompat;
import config.AppConfig;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.storage.PrefsUtils;
import com.huawei.hmf.tasks.Task;
import app.util.BroadcastUtil;
import app.util.DeviceInfoUtil;
import app.util.LoadingDialogUtil;
import app.util.LoginUtil;
import app.statusbar.StatusBarHelper;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout and every view field are bound through xUtils annotations rather than findViewById,
 * so a renamed id in activity_login must also be renamed in the matching ViewInject annotation.
 */
@ContentView(R.layout.activity_login)
@SuppressLint("NonConstantResourceId")
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_mobile)
    private EditText mEtMobile;//手机号

    @ViewInject(R.id.iv_clean_mobile)
    private ImageView mIvCleanMobile;//清除手机号

    @ViewInject(R.id.ll_password)
    private LinearLayout mLLPassword;//密码登录部件

    @ViewInject(R.id.et_password)
    private EditText mEtPassword;//密码

    @ViewInject(R.id.iv_clean_password)
    private ImageView mIvCleanPassword;//清除密码

    @ViewInject(R.id.iv_show_pwd)
    private ImageView mIvShowPassword;//显示密码

    @ViewInject(R.id.v_password_line)
    private View mVPasswordLine;//密码下划线

    @ViewInject(R.id.ll_image_code)
    private LinearLayout mLlImageCode;//图形验证码部件

    @ViewInject(R.id.et_image_code)
    private EditText mEtImageCode;//图形验证码

    @ViewInject(R.id.iv_clean_image_code)
    private ImageView mIvCleanImageCode;//清除图形验证码

    /**
     * The picture code is shown in a WebView rather than an ImageView. This lets the page run the
     * resize script and lets onPageFinished read the cookies that belong to the loaded code.
     */
    @ViewInject(R.id.wv_image_code)
    private WebView mWvImageCode;//图形验证码

    @ViewInject(R.id.btn_get_image_code)
    private Button mBtnGetImageCode;//获取图形验证码

    @ViewInject(R.id.v_image_code_line)
    private View mVImageCodeLine;//图形验证码下划线

    @ViewInject(R.id.ll_message_code)
    private LinearLayout mLlMessageCode;//短信验证码部件

    @ViewInject(R.id.et_message_code)
    private EditText mEtMessageCode;//短信验证码

    @ViewInject(R.id.iv_clean_message_code)
    private ImageView mIvCleanMessageCode;//清除短信验证码

    @ViewInject(R.id.btn_get_message_code)
    private Button mBtnGetMessageCode;//获取验证码

    @ViewInject(R.id.v_message_code_line)
    private View mVMessageCodeLine;//短信验证码下划线

    @ViewInject(R.id.tv_forget_password)
    private TextView mTvForgetPassword;//忘记密码

    @ViewInject(R.id.tv_message_login_explain)
    private TextView mTvMessageLoginExplain;//短信登录说明

    @ViewInject(R.id.btn_login)
    private Button mBtnLogin;//登录

    @ViewInject(R.id.tv_change_login_mode)
    private TextView mTvChangeLoginMode;//切换登录模式

    @ViewInject(R.id.iv_huawei_login)
    private ImageView mIvHuaWeiLogin;//华为登录

    @ViewInject(R.id.iv_we_chat_login)
    private ImageView mIvWeChatLogin;//微信登录

    @ViewInject(R.id.cb_agree_protocol)
    private CheckBox mCbAgreeProtocol;//是否同意协议

    @ViewInject(R.id.tv_register_protocol)
    private TextView mTvRegisterProtocol;//注册协议

    /**
     * Created in readIntentExtras. It is shown just before each network or authorization call and
     * dismissed in the callback branches that end that call.
     */
    private AlertDialog loadingDialog;

    /**
     * One instance is reused for every send. SendCodeCallback calls start() after each successful
     * request, and onDestroy cancels it.
     */
    private SmsCountDownTimer countDownTimer;

    /**
     * Registered only once in initData because of its null guard. onDestroy unregisters it and
     * sets it back to null.
     */
    private LoginSuccessReceiver loginChangeReceiver;//登录成功后的recevier

    /**
     * Starts at 1, so the screen opens in SMS mode. toggleLoginMode switches 0 to 1 and changes
     * both 1 and 2 to 0. onForgetPasswordClick is the only place that moves 1 to 2, so mode 2 is
     * reached only from mode 1.
     */
    private int loginMode = 1;//登录方式：0手机号+密码 1手机号+短信验证码 2手机号+图形验证码+短信验证码

    /**
     * updateLoginViewState overwrites this when it lays out mode 1 or mode 2. Mode 0 leaves the
     * last value in place. requestMessageCode adds pvcode only when loginMode is 2.
     */
    private String vcodePath = "api/new_mobile_vcode/";//获取短信验证码接口，api/mobile_vcode/需要传pvcode

    /**
     * Set to true by a successful send and again on each tick, and reset only in
     * SmsCountDownTimer.onFinish. Every watcher checks it before enabling the request-code button,
     * so typing cannot unlock the button during the countdown.
     */
    private boolean codeSending = false;//短信验证码是否已经发送

    /**
     * Mirrors the checkbox through onProtocolCheckedChange. login, onHuaweiLoginClick and
     * onWeChatLoginClick each check it before doing anything else.
     */
    private boolean protocolAgreed = false;//是否同意注册协议

    //登陆页面刷新图片验证码
    private void refreshLoginImageCode() {
        // A random number is appended as the query, for example api/verifycode/?0.4821, so each
        // refresh asks for a new URL. Together with clearCache(true), this stops the WebView from
        // showing an old cached code.
        String url = NetworkUtils.buildBaseUrl("api/verifycode/?" + Math.random());
        mWvImageCode.clearCache(true);
        mWvImageCode.loadUrl(url);
    }

    @Override
    protected void readIntentExtras() {
        // Used here for setup, not for reading extras: status bar colour, the loading dialog, and
        // the timer, which runs for 60 000 ms and ticks every 1 000 ms.
        StatusBarHelper.setStatusBarColor(self, ContextCompat.getColor(self, R.color.white), true);
        loadingDialog = LoadingDialogUtil.createLoadingDialog(self);
        countDownTimer = new SmsCountDownTimer(60 * 1000, 1000);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        // Restores the last mobile number saved under the login_mobile key and puts the caret at
        // its end. The clear icon is shown here directly because setText is called on the field.
        String mobile = PrefsUtils.getString(self, "login_mobile", "");
        if (!TextUtils.isEmpty(mobile)) {
            mEtMobile.setText(mobile);
            mEtMobile.setSelection(mobile.length());
            mIvCleanMobile.setVisibility(View.VISIBLE);
        }
        // JavaScript must be on for the script injected in onPageFinished, which stretches the
        // code image, to run.
        mWvImageCode.getSettings().setJavaScriptEnabled(true);
        // Applies the layout and button states of the starting mode before the user types
        // anything.
        updateLoginViewState();
    }

    //提交登录
    private void login() {
        // The agreement check comes before every field check, so an unchecked box always gives
        // this toast first, even when the fields are empty.
        if (!protocolAgreed) {
            ToastUtil.showToast("请看完用户注册协议后选择同意再点击！");
            return;
        }
        String mobile = mEtMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast("请输入手机号！");
            return;
        }
        // Only a minimum length of 11 characters is checked here, so longer values pass.
        // requestMessageCode uses the same rule.
        if (mobile.length() < 11) {
            ToastUtil.showToast("请输入正确的手机号！");
            return;
        }
        // Each branch checks its own fields, hides the keyboard, and only then shows the dialog.
        // An early return for a missing field therefore never leaves a dialog open.
        if (loginMode == 0) {   //手机号+密码
            String password = mEtPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showToast("请输入密码！");
                return;
            }
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEtMobile.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
            }
            loadingDialog.show();
            loginByPassword(mobile, password);
        } else if (loginMode == 1) { //手机号+短信验证码
            String messageCode = mEtMessageCode.getText().toString().trim();
            if (TextUtils.isEmpty(messageCode)) {
                ToastUtil.showToast("请输入短信验证码！");
                return;
            }
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEtMobile.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mEtImageCode.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mEtMessageCode.getWindowToken(), 0);
            }
            loadingDialog.show();
            loginByMessageCode(mobile, messageCode);
        } else if (loginMode == 2) {  //手机号+图形验证码+短信验证码
            String imageCode = mEtImageCode.getText().toString().trim();
            if (TextUtils.isEmpty(imageCode)) {
                ToastUtil.showToast("请输入图形验证码！");
                return;
            }
            String messageCode = mEtMessageCode.getText().toString().trim();
            if (TextUtils.isEmpty(messageCode)) {
                ToastUtil.showToast("请输入短信验证码！");
                return;
            }
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEtMobile.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mEtImageCode.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mEtMessageCode.getWindowToken(), 0);
            }
            loadingDialog.show();
            loginByMessageCode(mobile, messageCode);
        }
    }

    //请求验证码
    private void requestMessageCode() {
        // Checks the mobile number the same way login does. The picture code is required only in
        // mode 2, because the empty check is joined with loginMode == 2.
        String mobile = mEtMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast("请输入手机号！");
            return;
        }
        if (mobile.length() < 11) {
            ToastUtil.showToast("请输入正确的手机号！");
            return;
        }
        String imageCode = mEtImageCode.getText().toString().trim();
        if (TextUtils.isEmpty(imageCode) && loginMode == 2) {
            ToastUtil.showToast("请输入图形验证码！");
            return;
        }
        loadingDialog.show();
        // In mode 1 the request carries only mobile. In mode 2 it also carries pvcode and goes to
        // the path set by updateLoginViewState. The request is sent as a GET through
        // getWithSession.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        if (loginMode == 2) {
            params.put("pvcode", imageCode);
        }
        String url = NetworkUtils.buildBaseUrl(vcodePath);
        HttpClient.getInstance().getWithSession(url, params, new SendCodeCallback());
    }

    //短信验证码登录请求回调
    private class VcodeLoginCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable th, boolean bl) {
            loadingDialog.dismiss();
            ToastUtil.showToast("登录失败");
        }

        @Override
        public void onFailure(int statusCode, String strResult) {
            loadingDialog.dismiss();
            ToastUtil.showToast("登录失败");
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            // The reply body is parsed with fastjson straight into UserInfo. A null result is
            // treated as a failed login.
            UserInfo loginRes = JSON.parseObject(result, UserInfo.class);
            if (loginRes != null) {
                String name = loginRes.getName();//用户名
                String birth_date = loginRes.getBirth_date();//出生年月日
                // A profile missing either field goes to the completion screen instead of
                // finishing. For example, name "Li" with an empty birth_date opens
                // UserInfoSetActivity, and this screen stays open.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(birth_date)) {
                    goToCompleteProfile(loginRes);
                } else {
                    onLoginSuccess(loginRes);
                }
            } else {
                ToastUtil.showToast("登录失败");
            }
        }
    }

    //密码登录请求回调
    private class PasswordLoginCallback implements HttpClient.JsonCallback {

        @Override
        public void onError(Throwable th, boolean bl) {
            loadingDialog.dismiss();
            ToastUtil.showToast("登录失败");
        }

        @Override
        public void onFailure(int statusCode, String strResult) {
            loadingDialog.dismiss();
            // Shows strResult exactly as received, so the wording the user sees comes from the
            // server.
            ToastUtil.showToast(strResult);
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            UserInfo loginRes = JSON.parseObject(result, UserInfo.class);
            if (loginRes != null) {
                String name = loginRes.getName();//用户名
                String birth_date = loginRes.getBirth_date();//出生年月日
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(birth_date)) {
                    goToCompleteProfile(loginRes);
                } else {
                    onLoginSuccess(loginRes);
                }
            } else {
                ToastUtil.showToast("登录失败");
            }
        }
    }

    //华为第三方登录的回调
    private class HuaweiLoginCallback implements HttpClient.JsonCallback {
        private final String thirdId;

        public HuaweiLoginCallback(String thirdId) {
            this.thirdId = thirdId;
        }

        @Override
        public void onError(Throwable th, boolean bl) {
            loadingDialog.dismiss();
            ToastUtil.showToast("登录失败");
        }

        @Override
        public void onFailure(int statusCode, String strResult) {
            loadingDialog.dismiss();
            // A failure with status code 0 is handled like a success whose isBuild_moblie is
            // false: it opens the bind screen with type 9. Any other status shows the failure
            // toast.
            if (statusCode == 0) {
                goToBindMobile(9, thirdId);//跳转到绑定手机号界面
            } else {
                ToastUtil.showToast("登录失败");
            }
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            UserInfo loginRes = JSON.parseObject(result, UserInfo.class);
            if (loginRes != null) {
                // The binding flag is checked before the profile fields. Only an account with a
                // bound mobile reaches the same name and birth-date check used by the phone
                // logins.
                boolean build_moblie = loginRes.isBuild_moblie();//build_moblie是否绑定手机号
                if (build_moblie) {
                    String name = loginRes.getName();//用户名
                    String birth_date = loginRes.getBirth_date();//出生年月日
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(birth_date)) {
                        goToCompleteProfile(loginRes);
                    } else {
                        onLoginSuccess(loginRes);
                    }
                } else {
                    goToBindMobile(9, thirdId);//跳转到绑定手机号界面
                }
            } else {
                ToastUtil.showToast("登录失败");
            }
        }
    }

    //微信第三方登录的回调
    private class WeChatLoginCallback implements HttpClient.JsonCallback {

        private final String weixinId;

        public WeChatLoginCallback(String weixinId) {
            this.weixinId = weixinId;
        }

        @Override
        public void onError(Throwable th, boolean bl) {
            loadingDialog.dismiss();
            ToastUtil.showToast("登录失败");
        }

        @Override
        public void onFailure(int statusCode, String strResult) {
            loadingDialog.dismiss();
            if (statusCode == 0) {
                goToBindMobile(8, weixinId);    //跳转到绑定手机号界面
            } else {
                ToastUtil.showToast("登录失败");
            }
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            UserInfo loginRes = JSON.parseObject(result, UserInfo.class);
            if (loginRes != null) {
                boolean build_moblie = loginRes.isBuild_moblie();//build_moblie是否绑定手机号
                if (build_moblie) {
                    String name = loginRes.getName();//用户名
                    String birth_date = loginRes.getBirth_date();//出生年月日
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(birth_date)) {
                        goToCompleteProfile(loginRes);
                    } else {
                        onLoginSuccess(loginRes);
                    }
                } else {
                    goToBindMobile(8, weixinId);  //跳转到绑定手机号界面
                }
            } else {
                ToastUtil.showToast("登录失败");
            }
        }
    }

    //跳转到完善资料界面
    private void goToCompleteProfile(UserInfo loginRes) {
        // The UserInfo is passed as the userInfo extra, which requires it to be Serializable or
        // Parcelable. This activity is not finished here.
        ToastUtil.showToast("请先完善资料");
        Intent intent = new Intent(self, UserInfoSetActivity.class);
        intent.putExtra("userInfo", loginRes);
        startActivity(intent);
    }

    //切换登录模式
    private void updateLoginViewState() {
        // Mode 0 shows only the password row and uses the link as 忘记密码. The login button is
        // enabled only when both mobile and password are non-empty after trimming.
        if (loginMode == 0) {
            mLlImageCode.setVisibility(View.GONE);
            mVImageCodeLine.setVisibility(View.GONE);
            mLlMessageCode.setVisibility(View.GONE);
            mVMessageCodeLine.setVisibility(View.GONE);
            mTvMessageLoginExplain.setVisibility(View.GONE);//短信登录说明
            mLLPassword.setVisibility(View.VISIBLE);
            mVPasswordLine.setVisibility(View.VISIBLE);

            mTvChangeLoginMode.setText("短信登录");//短信登录
            mTvForgetPassword.setVisibility(View.VISIBLE);
            mTvForgetPassword.setText("忘记密码");//忘记密码
            mBtnLogin.setText("登录");//登录

            String mobile = mEtMobile.getText().toString().trim();
            String password = mEtPassword.getText().toString().trim();
            mBtnLogin.setEnabled(!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password));
        } else if (loginMode == 1) {
            // Mode 1 shows the SMS row, relabels the link to 手机注册, and resets vcodePath to the
            // endpoint that takes no pvcode.
            mLlImageCode.setVisibility(View.GONE);
            mVImageCodeLine.setVisibility(View.GONE);
            mLlMessageCode.setVisibility(View.VISIBLE);
            mVMessageCodeLine.setVisibility(View.VISIBLE);
            mTvMessageLoginExplain.setVisibility(View.GONE);//短信登录说明
            mLLPassword.setVisibility(View.GONE);
            mVPasswordLine.setVisibility(View.GONE);

            mTvChangeLoginMode.setText("密码登录");//密码登录
            mTvForgetPassword.setVisibility(View.VISIBLE);
            mTvForgetPassword.setText("手机注册");//手机注册
            mBtnLogin.setText("登录");//登录
            vcodePath = "api/new_mobile_vcode/";//获取短信验证码接口，不需要传pvcode

            if (!TextUtils.isEmpty(mEtMobile.getText().toString().trim())) {
                // While a countdown is running the request button is left as it is, because onTick
                // keeps it disabled. Otherwise a non-empty mobile is enough to enable it.
                if (!codeSending) {
                    mBtnGetMessageCode.setEnabled(true);
                }
                String messageCode = mEtMessageCode.getText().toString().trim();
                mBtnLogin.setEnabled(!TextUtils.isEmpty(messageCode));
            } else {
                mBtnGetMessageCode.setEnabled(false);
                mBtnLogin.setEnabled(false);
            }
        } else {
            mLlImageCode.setVisibility(View.VISIBLE);
            mVImageCodeLine.setVisibility(View.VISIBLE);
            mLlMessageCode.setVisibility(View.VISIBLE);
            mVMessageCodeLine.setVisibility(View.VISIBLE);
            mTvMessageLoginExplain.setVisibility(View.GONE);//短信登录说明
            mLLPassword.setVisibility(View.GONE);
            mVPasswordLine.setVisibility(View.GONE);

            mTvChangeLoginMode.setText("密码登录");//密码登录
            // The link is hidden and emptied in mode 2, so onForgetPasswordClick cannot be reached
            // from this mode.
            mTvForgetPassword.setVisibility(View.GONE);
            mTvForgetPassword.setText("");
            mBtnLogin.setText("注册并登录");//注册并登录
            vcodePath = "api/mobile_vcode/";//获取短信验证码接口，需要传pvcode

            String phone = mEtMobile.getText().toString().trim();
            String icode = mEtImageCode.getText().toString().trim();
            // In mode 2 the request button needs both the mobile and the picture code. The login
            // button then also needs the SMS code, for example mobile, "ab12" and "3456" enable
            // both buttons.
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(icode)) {
                if (!codeSending) {
                    mBtnGetMessageCode.setEnabled(true);
                }
                String messageCode = mEtMessageCode.getText().toString().trim();
                mBtnLogin.setEnabled(!TextUtils.isEmpty(messageCode));
            } else {
                mBtnGetMessageCode.setEnabled(false);
                mBtnLogin.setEnabled(false);
            }

            // A fresh picture code is loaded every time the mode-2 layout is applied, including
            // each return to this mode from mode 1.
            refreshLoginImageCode();
        }
    }

    //短信验证码登录
    private void loginByMessageCode(String mobile, String messageCode) {
        // Builds the body for SMS-code login: mobile, vcode, the device id as devno, and logintype
        // 1, posted as JSON to auth_new.
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("vcode", messageCode);
        params.put("devno", DeviceInfoUtil.getDeviceId(self));
        params.put("logintype", 1);
        String url = NetworkUtils.buildBaseUrl("api/auth_new/");
        HttpClient.getInstance().postJson(url, params, new VcodeLoginCallback());
    }

    //密码登录
    private void loginByPassword(String mobile, String password) {
        // Same endpoint and fields as the SMS login, but with password instead of vcode and
        // logintype 4. The password is sent trimmed.
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("devno", DeviceInfoUtil.getDeviceId(self));
        params.put("logintype", 4);
        String url = NetworkUtils.buildBaseUrl("api/auth_new/");
        HttpClient.getInstance().postJson(url, params, new PasswordLoginCallback());
    }

    //微信登录
    private void loginByWeChat() {
        // Authorization is started through ShareSDK, and its outcome arrives in platformListener.
        // The listener is attached again on every call, before showUser.
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(platformListener);
        platform.showUser(null);
    }

    //微信第三方登录
    private void loginWithWeChatId(String weixinId) {
        // weixin_id is the platform user id read from plat.getDb() in onComplete. It is sent with
        // logintype 8, and the callback keeps it for the bind screen.
        HashMap<String, Object> params = new HashMap<>();
        params.put("weixin_id", weixinId);
        params.put("devno", DeviceInfoUtil.getDeviceId(self));
        params.put("logintype", 8);
        String url = NetworkUtils.buildBaseUrl("api/auth_new/");
        HttpClient.getInstance().postJson(url, params, new WeChatLoginCallback(weixinId));
    }

    //发送验证码的回调
    private class SendCodeCallback implements HttpClient.JsonCallback {

        @Override
        public void onError(Throwable th, boolean bl) {
            //取消登录转圈圈
            loadingDialog.dismiss();
            ToastUtil.showToast("请求短信验证码失败");
        }

        @Override
        public void onFailure(int statusCode, String strResult) {
            //取消登录转圈圈
            loadingDialog.dismiss();
            ToastUtil.showToast("请求短信验证码失败");
        }

        @Override
        public void onSuccess(String result) {
            //取消登录转圈圈
            loadingDialog.dismiss();
            if (result != null) {
                ToastUtil.showToast("短信验证码已发送，请注意查收");
                // codeSending is set before start() so that a watcher firing before the first tick
                // cannot enable the request button again.
                codeSending = true;
                countDownTimer.start();
            } else {
                ToastUtil.showToast("请求短信验证码失败");
            }
        }
    }

    //第三方登录回调
    PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {
            runOnUiThread(() -> {
                // 授权成功
                ToastUtil.showToast("授权成功");
                String userId = plat.getDb().getUserId();
                String retoken = plat.getDb().getToken();
                // Both the user id and the token must be non-empty, but only the user id is sent
                // to the server. If either is empty, the dialog shown at click time is dismissed.
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(retoken)) {
                    loadingDialog.show();
                    loginWithWeChatId(userId);
                } else {
                    //取消登录转圈圈
                    loadingDialog.dismiss();
                    ToastUtil.showToast("授权失败");
                }
            });
        }

        @Override
        public void onError(Platform plat, int action, Throwable t) {
            runOnUiThread(() -> {
                // 授权失败
                //取消登录转圈圈
                loadingDialog.dismiss();
                // String concatenation turns a null exception message into the text null in the
                // toast.
                ToastUtil.showToast("授权失败：" + t.getMessage());
            });
        }

        @Override
        public void onCancel(Platform plat, int action) {
            runOnUiThread(() -> {
                //取消登录转圈圈
                loadingDialog.dismiss();
                ToastUtil.showToast("授权取消");
            });
        }
    };


    //登录成功
    private void onLoginSuccess(UserInfo loginRes) {
        // Hands the UserInfo to LoginUtil.onLoginSuccess and then closes this screen. It is
        // reached only when name and birth date are both present.
        ToastUtil.showToast("登录成功");
        LoginUtil.onLoginSuccess(self, loginRes);
        finish();
    }

    /**
     * 华为方式去登录
     */
    private void signInWithHuawei() {
        // Tries a silent sign-in with the default parameters plus email first. An ApiException
        // falls back to the interactive sign-in intent under request code 1000, which
        // onActivityResult handles. Any other exception dismisses the dialog and shows a failure
        // toast.
        AccountAuthParams authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setEmail().createParams();
        AccountAuthService service = AccountAuthManager.getService(LoginActivity.this, authParams);
        Task<AuthAccount> task = service.silentSignIn();
        task.addOnSuccessListener(this::handleHuaweiAccount);
        task.addOnFailureListener(e -> {
            if (e instanceof ApiException) {
                startActivityForResult(service.getSignInIntent(), 1000);
            } else {
                //取消登录转圈圈
                loadingDialog.dismiss();
                ToastUtil.showToast("授权失败");
            }
        });
    }

    /**
     * 华为第三方登录
     */
    private void loginWithHuaweiId(String openid) {
        // Sends the openid as huawei_id with logintype 9. The callback keeps the openid for the
        // bind screen.
        HashMap<String, Object> params = new HashMap<>();
        params.put("huawei_id", openid);
        params.put("devno", DeviceInfoUtil.getDeviceId(self));
        params.put("logintype", 9);
        String url = NetworkUtils.buildBaseUrl("api/auth_new/");
        HttpClient.getInstance().postJson(url, params, new HuaweiLoginCallback(openid));
    }

    //处理华为登录信息
    private void handleHuaweiAccount(AuthAccount authCode) {
        // Shared by the silent sign-in success and onActivityResult. It requires both openid and
        // unionid to be non-empty, but passes only the openid on.
        String openid = authCode.getOpenId();
        String unionid = authCode.getUnionId();
        if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(unionid)) {
            ToastUtil.showToast("授权成功");
            loadingDialog.show();
            loginWithHuaweiId(openid);
        } else {
            //取消登录转圈圈
            loadingDialog.dismiss();
            ToastUtil.showToast("授权失败");
        }
    }

    //跳转到绑定手机号界面
    private void goToBindMobile(int loginType, String thirdId) {
        // Callers pass 8 with a WeChat user id and 9 with a Huawei openid. This screen stays open,
        // and LoginSuccessReceiver closes it when the login-change broadcast arrives.
        ToastUtil.showToast("请绑定手机号");
        Intent intent = new Intent(self, BindMobileActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("thirdId", thirdId);
        startActivity(intent);
    }

    @Override
    protected void initData() {
        // Repeats the per-mode enable rules of updateLoginViewState for every edit of the mobile
        // number. A change to those rules must be made in both places.
        mEtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (loginMode == 0) {
                    String mobile = s.toString().trim();
                    String pwd = mEtPassword.getText().toString().trim();
                    mBtnLogin.setEnabled(!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(pwd));
                } else if (loginMode == 1) {
                    if (!TextUtils.isEmpty(s.toString().trim())) {
                        if (!codeSending) {
                            mBtnGetMessageCode.setEnabled(true);
                        }
                        String messageCode = mEtMessageCode.getText().toString().trim();
                        mBtnLogin.setEnabled(!TextUtils.isEmpty(messageCode));
                    } else {
                        mBtnGetMessageCode.setEnabled(false);
                        mBtnLogin.setEnabled(false);
                    }
                } else {
                    String phone = s.toString().trim();
                    String icode = mEtImageCode.getText().toString().trim();
                    if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(icode)) {
                        if (!codeSending) {
                            mBtnGetMessageCode.setEnabled(true);
                        }
                        String messageCode = mEtMessageCode.getText().toString().trim();
                        mBtnLogin.setEnabled(!TextUtils.isEmpty(messageCode));
                    } else {
                        mBtnGetMessageCode.setEnabled(false);
                        mBtnLogin.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is changed only when its state has to flip. It is shown on the
                // first character and hidden once the field is empty.
                if (!TextUtils.isEmpty(s) && mIvCleanMobile.getVisibility() == View.GONE) {
                    mIvCleanMobile.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    mIvCleanMobile.setVisibility(View.GONE);
                }
            }
        });

        mIvCleanMobile.setOnClickListener(this::onClearMobileClick);//清除手机号
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks mobile and password without looking at loginMode, because the password
                // field can only be edited while its row is visible.
                String mobile = mEtMobile.getText().toString().trim();
                String password = s.toString().trim();
                mBtnLogin.setEnabled(!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && mIvCleanPassword.getVisibility() == View.GONE) {
                    mIvCleanPassword.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    mIvCleanPassword.setVisibility(View.GONE);
                }
                //如果为空直接返回
                if (s.toString().isEmpty()) {
                    return;
                }
                // Any character outside A-Z, a-z and 0-9 is removed, for example "ab#1" becomes
                // "ab1". The replace call fires this watcher again, but the cleaned text matches
                // the pattern, so it does not loop. The caret is then put back at the end.
                if (!s.toString().matches("[A-Za-z0-9]+")) {
                    String temp = s.toString();
                    Toast.makeText(self, "请输入数字或字母", Toast.LENGTH_SHORT).show();
                    //删除非数字和字母的字符
                    s.replace(0, s.length(), temp.replaceAll("[^A-Za-z0-9]", ""));
                    //光标移到末尾
                    mEtPassword.setSelection(s.length());
                }
            }
        });

        mIvCleanPassword.setOnClickListener(this::onClearPasswordClick);//清楚密码
        mIvShowPassword.setOnClickListener(this::onTogglePasswordVisibility);//显示密码
        mEtImageCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Applies the mode-2 rule directly, without checking loginMode, because this field
                // is only visible in mode 2.
                String phone = mEtMobile.getText().toString().trim();
                String icode = s.toString().trim();
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(icode)) {
                    if (!codeSending) {
                        mBtnGetMessageCode.setEnabled(true);
                    }
                    String messageCode = mEtMessageCode.getText().toString().trim();
                    mBtnLogin.setEnabled(!TextUtils.isEmpty(messageCode));
                } else {
                    mBtnGetMessageCode.setEnabled(false);
                    mBtnLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && mIvCleanImageCode.getVisibility() == View.GONE) {
                    mIvCleanImageCode.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    mIvCleanImageCode.setVisibility(View.GONE);
                }
                //如果为空直接返回
                if (s.toString().isEmpty()) {
                    return;
                }
                // Uses the same alphanumeric filter as the password field, for example "x-9Y"
                // becomes "x9Y". The re-entrant call passes the pattern and stops there.
                if (!s.toString().matches("[A-Za-z0-9]+")) {
                    String temp = s.toString();
                    Toast.makeText(self, "请输入数字或字母", Toast.LENGTH_SHORT).show();
                    //删除非数字和字母的字符
                    s.replace(0, s.length(), temp.replaceAll("[^A-Za-z0-9]", ""));
                    //光标移到末尾
                    mEtImageCode.setSelection(s.length());
                }
            }
        });

        mIvCleanImageCode.setOnClickListener(this::onClearImageCodeClick);//清除图形验证码
        mBtnGetImageCode.setOnClickListener(this::onRefreshImageCodeClick);//获取图形验证码
        mWvImageCode.setWebViewClient(new WebViewClient() {
            // 页面加载完调用js 当加载完毕的时候调用
            @Override
            public void onPageFinished(WebView webView, String s) {
                // Once the page has loaded, a javascript: URL stretches every img element to fill
                // the WebView, so the code image takes the size of the view.
                mWvImageCode.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName('img'); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{" +
                        "var img = objs[i];   " +
                        "    img.style.width = '100%';   " +
                        "    img.style.height = '100%';   " +
                        "}" +
                        "})()");
                //拿到Cookie
                CookieManager cookieManager = CookieManager.getInstance();
                // Reads the cookies for the URL that finished loading and stores them in the
                // static AppConfig.cookie. Each page load overwrites the value, and it may be null
                // when no cookie is set.
                String CookieStr = cookieManager.getCookie(s);
                //保存到一个全局的地方
                AppConfig.cookie = CookieStr;
            }
        });

        mEtMessageCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobile = mEtMobile.getText().toString().trim();
                String imageCode = mEtImageCode.getText().toString().trim();
                // The request and login buttons can open when the mobile and picture code are both
                // set, or when in mode 1 the mobile alone is set. For example, in mode 1 with
                // mobile 13800000000 and code "1234", the login button is enabled.
                if ((!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(imageCode)) || (!TextUtils.isEmpty(mobile) && loginMode == 1)) {
                    if (!codeSending) {
                        mBtnGetMessageCode.setEnabled(true);
                    }
                    String messageCode = s.toString().trim();
                    mBtnLogin.setEnabled(!TextUtils.isEmpty(messageCode));
                } else {
                    mBtnGetMessageCode.setEnabled(false);
                    mBtnLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //隐藏按钮
                if (!TextUtils.isEmpty(s) && mIvCleanMessageCode.getVisibility() == View.GONE) {
                    mIvCleanMessageCode.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    mIvCleanMessageCode.setVisibility(View.GONE);
                }
            }
        });

        mIvCleanMessageCode.setOnClickListener(this::onClearMessageCodeClick);//清除短信验证码
        mBtnGetMessageCode.setOnClickListener(this::onRequestMessageCodeClick);//获取短信验证码

        mTvChangeLoginMode.setOnClickListener(this::toggleLoginMode);//切换登录模式
        mTvForgetPassword.setOnClickListener(this::onForgetPasswordClick);//忘记密码

        mBtnLogin.setOnClickListener(this::onLoginClick);//登录
        mIvHuaWeiLogin.setOnClickListener(this::onHuaweiLoginClick);//华为登录
        mIvWeChatLogin.setOnClickListener(this::onWeChatLoginClick);//微信登录

        mCbAgreeProtocol.setOnCheckedChangeListener(this::onProtocolCheckedChange);//是否同意协议
        mTvRegisterProtocol.setOnClickListener(this::onProtocolClick);//注册协议

        // The null guard keeps the receiver from being registered twice for the same action if
        // initData runs again.
        if (loginChangeReceiver == null) {
            loginChangeReceiver = new LoginSuccessReceiver();
            BroadcastUtil.registerReceiverForAction(self, loginChangeReceiver, "pelvibex.intent.action.ACTION_LOGIN_CHANGE_SUCCESS");
        }
    }

    /**
     * Locks the request button for the countdown. onTick writes the remaining seconds on the
     * button, and onFinish restores the label and recomputes whether the button may be used.
     */
    private class SmsCountDownTimer extends CountDownTimer {
        SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeSending = false;
            mBtnGetMessageCode.setText("请求验证码");
            String phone = mEtMobile.getText().toString().trim();
            String icode = mEtImageCode.getText().toString().trim();
            // After the countdown, mode 1 needs only the mobile. Any other mode also needs the
            // picture code, for example mode 2 with an empty picture code leaves the button
            // disabled.
            mBtnGetMessageCode.setEnabled(!TextUtils.isEmpty(phone) && (loginMode == 1 || !TextUtils.isEmpty(icode)));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeSending = true;
            mBtnGetMessageCode.setEnabled(false);
            // Integer division drops the fraction, so the first tick, at about 59 987 ms, shows
            // 59秒.
            mBtnGetMessageCode.setText((millisUntilFinished / 1000) + "秒");
        }
    }

    //切换登录模式
    private void toggleLoginMode(View view) {
        // Both code modes fall back to password mode, and password mode goes to SMS mode. Mode 2
        // is never a target of this toggle.
        if (loginMode == 1 || loginMode == 2) {
            loginMode = 0;
        } else if (loginMode == 0) {
            loginMode = 1;
        }
        updateLoginViewState();
    }

    //忘记密码
    private void onForgetPasswordClick(View view) {
        // In mode 1 the link reads 手机注册 and switches to mode 2. In mode 0 it opens
        // PasswordForgetActivity with the current mobile and mobile_enable set to true.
        if (loginMode == 1) {
            loginMode = 2;
            updateLoginViewState();
        } else if (loginMode == 0) {
            String mobile = mEtMobile.getText().toString().trim();
            Intent intent = new Intent(self, PasswordForgetActivity.class);
            intent.putExtra("mobile", mobile);
            intent.putExtra("mobile_enable", true);
            startActivity(intent);
        }
    }

    //登录
    private void onLoginClick(View view) {
        login();
    }

    //华为去登录
    private void onHuaweiLoginClick(View view) {
        if (!protocolAgreed) {
            ToastUtil.showToast("请看完用户注册协议后选择同意再点击！");
            return;
        }
        // The dialog is shown before sign-in starts. The failure paths in signInWithHuawei,
        // handleHuaweiAccount and onActivityResult dismiss it.
        loadingDialog.show();
        signInWithHuawei();
    }

    //微信登录
    private void onWeChatLoginClick(View view) {
        if (!protocolAgreed) {
            ToastUtil.showToast("请看完用户注册协议后选择同意再点击！");
            return;
        }
        // The dialog stays up through authorization and is dismissed by platformListener, or later
        // by WeChatLoginCallback.
        loadingDialog.show();
        loginByWeChat();
    }

    //是否同意协议
    private void onProtocolCheckedChange(CompoundButton buttonView, boolean isChecked) {
        protocolAgreed = isChecked;
    }

    //注册协议
    private void onProtocolClick(View view) {
        // Opens ProtocolActivity with a caption and a title extra. The title value tcp is passed
        // through unchanged.
        Intent intent = new Intent(self, ProtocolActivity.class);
        intent.putExtra("caption", "注册协议");
        intent.putExtra("title", "tcp");
        startActivity(intent);
    }

    //显示密码
    private void onTogglePasswordVisibility(View view) {
        // Any input type other than the visible-password combination counts as hidden, so the
        // first tap always reveals the text. The icon is switched to match the new type.
        if (mEtPassword.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mIvShowPassword.setImageResource(R.mipmap.pass_visuable);
        } else {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mIvShowPassword.setImageResource(R.mipmap.pass_gone);
        }
        String pwdStr = mEtPassword.getText().toString();
        // After the input type changes, the caret is moved back to the end of a non-empty
        // password.
        if (!TextUtils.isEmpty(pwdStr)) {
            mEtPassword.setSelection(pwdStr.length());
        }
    }

    //清除图形验证码
    private void onClearImageCodeClick(View view) {
        // Clearing with setText("") fires the field's watcher, which hides the clear icon and
        // disables the buttons that depend on this field.
        mEtImageCode.setText("");
    }

    //获取图形验证码
    private void onRefreshImageCodeClick(View view) {
        refreshLoginImageCode();
    }

    //清除手机号的
    private void onClearMobileClick(View view) {
        // The mobile watcher reacts to the cleared text by disabling the buttons of the current
        // mode and hiding the clear icon.
        mEtMobile.setText("");
    }

    //清除密码
    private void onClearPasswordClick(View view) {
        mEtPassword.setText("");
    }

    //清除短信验证码
    private void onClearMessageCodeClick(View view) {
        mEtMessageCode.setText("");
    }

    //请求短信验证码
    private void onRequestMessageCodeClick(View view) {
        requestMessageCode();
    }


    /**
     * Finishes this screen on any intent it receives. It is registered only for the login-change
     * action.
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used in signInWithHuawei. A task that was not successful,
        // including a cancelled sign-in, dismisses the dialog and shows the failure toast.
        if (requestCode == 1000) {
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                AuthAccount authAccount = authAccountTask.getResult();
                handleHuaweiAccount(authAccount);
            } else {
                //取消登录转圈圈
                loadingDialog.dismiss();
                ToastUtil.showToast("授权失败");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick and onFinish from touching views after destroy. The
        // receiver is unregistered and set to null so it is released only once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (loginChangeReceiver != null) {
            BroadcastUtil.unregisterReceiver(self, loginChangeReceiver);
            loginChangeReceiver = null;
        }
    }
}
