/*
 * Runs the sign-in screen, which offers three ways to log in: phone number with a password, phone
 * number with an SMS code that is guarded by an image captcha, and WeChat authorization. Text
 * watchers on each input enable the login and get-code buttons only when the fields the current
 * mode needs are filled; they read the shared loginMode and codeCounting flags. The captcha image
 * loads in a WebView, and its cookie is copied into AppConfig.cookie. An SMS code request starts a
 * 60-second countdown that blocks repeat requests. Each login path posts to the same auth endpoint
 * with a different logintype, and its callback sends the parsed UserInfo to profile completion, to
 * phone binding, or to LoginHelper.saveUserInfo. A receiver registered in setListeners closes the
 * screen when the login-success action is broadcast, and onDestroy cancels the timer and
 * unregisters that receiver.
 */
package cn.pelvibex.ximo.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelvibex.ximo.AppConfig;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.g.HttpClient;
import cn.pelvibex.ximo.g.b.ApiUrls;
import cn.pelvibex.ximo.g.b.LoadingDialogs;
import cn.pelvibex.ximo.g.b.LoginHelper;
import cn.pelvibex.ximo.g.b.ReceiverUtils;
import cn.pelvibex.ximo.g.b.SharedPrefs;
import cn.pelvibex.ximo.g.b.ToastUtil;
import cn.pelvibex.ximo.util.Tools;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_mobile)
    private EditText mobileInput;
    @ViewInject(R.id.iv_clean_mobile)
    private ImageView cleanMobileIcon;
    @ViewInject(R.id.ll_password)
    private LinearLayout passwordLayout;
    @ViewInject(R.id.et_password)
    private EditText passwordInput;
    @ViewInject(R.id.iv_show_pwd)
    private ImageView showPasswordIcon;
    @ViewInject(R.id.iv_clean_password)
    private ImageView cleanPasswordIcon;
    @ViewInject(R.id.v_password_line)
    private View passwordLine;
    @ViewInject(R.id.ll_image_code)
    private LinearLayout imageCodeLayout;
    @ViewInject(R.id.et_image_code)
    private EditText imageCodeInput;
    @ViewInject(R.id.iv_clean_image_code)
    private ImageView cleanImageCodeIcon;
    @ViewInject(R.id.wv_image_code)
    private WebView imageCodeWebView;
    @ViewInject(R.id.btn_get_image_code)
    private Button getImageCodeButton;
    @ViewInject(R.id.v_image_code_line)
    private View imageCodeLine;
    @ViewInject(R.id.ll_message_code)
    private LinearLayout messageCodeLayout;
    @ViewInject(R.id.et_message_code)
    private EditText messageCodeInput;
    @ViewInject(R.id.iv_clean_message_code)
    private ImageView cleanMessageCodeIcon;
    @ViewInject(R.id.btn_get_message_code)
    private Button getMessageCodeButton;
    @ViewInject(R.id.v_message_code_line)
    private View messageCodeLine;
    @ViewInject(R.id.tv_forget_password)
    private TextView forgetPasswordText;
    @ViewInject(R.id.tv_message_login_explain)
    private TextView messageLoginExplainText;
    @ViewInject(R.id.btn_login)
    private Button loginButton;
    @ViewInject(R.id.tv_change_login_mode)
    private TextView changeLoginModeText;
    @ViewInject(R.id.iv_we_chat_login)
    private ImageView weChatLoginIcon;
    @ViewInject(R.id.tv_register_protocol)
    private TextView registerProtocolText;

    /**
     * Shared by every request path. It is shown before each network call and dismissed in every
     * callback branch, and it also serves as the busy indicator during WeChat authorization. It is
     * created in initParams.
     */
    private AlertDialog loginDialog;               // 登录中弹窗
    /**
     * Starts at 1, so the screen opens in SMS mode. switchLoginMode flips it, and the mobile
     * watcher reads it to decide which fields gate the login button.
     */
    private int loginMode = 1;                     // 登录方式，1表示短信验证登录，0表示密码登录
    /**
     * Set true when an SMS code is sent and again on every tick, and cleared in onFinish. While it
     * is true, no watcher re-enables the get-code button, even when mobile and captcha are both
     * filled.
     */
    private boolean codeCounting = false;          // 验证码倒计时中，用于控制验证码请求按钮的状态显示
    /**
     * Cleared before each WeChat authorization and filled from the platform data on success.
     * loginWithWeChat sends it, and it is only reached when the value is non-empty.
     */
    private String weChatUserId = "";              // 微信的用户 id
    /**
     * Created in initParams with 60000 ms total and 1000 ms ticks. onDestroy calls cancel on it
     * without a null check, so it must exist by then.
     */
    private CodeCountDownTimer codeTimer;          // 短信验证码请求后的倒计时
    /**
     * Null until setListeners registers it. onDestroy unregisters it and sets the field to null so
     * it is released only once.
     */
    private LoginSuccessReceiver loginSuccessReceiver; // 登录成功的广播接收者，用于控制关闭当前界面

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView() {
        // Prefills the phone number saved under "login_mobile" and shows its clear icon. An empty
        // stored value leaves the field blank.
        String mobile = SharedPrefs.get(context, "login_mobile", "");
        if (!TextUtils.isEmpty(mobile)) {
            mobileInput.setText(mobile);
            mobileInput.setSelection(mobile.length());
            cleanMobileIcon.setVisibility(View.VISIBLE);
        }
        WebSettings imageCodeWebSettings = imageCodeWebView.getSettings();
        // JavaScript must be on because onPageFinished injects a script that stretches the captcha
        // image to fill the WebView.
        imageCodeWebSettings.setJavaScriptEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching this screen's views after it is
        // destroyed.
        codeTimer.cancel();
        if (loginSuccessReceiver != null) {
            ReceiverUtils.unregisterReceiver(context, loginSuccessReceiver);
            loginSuccessReceiver = null;
        }
    }

    @Override
    protected void setListeners() {
        // In password mode (loginMode 0), the login button needs mobile and password. In SMS mode,
        // the get-code button needs mobile and captcha, and login also needs the SMS code.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (loginMode == 0) {
                    String mobile = s.toString().trim();
                    String password = passwordInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                } else {
                    String mobile = s.toString().trim();
                    String imageCode = imageCodeInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(imageCode)) {
                        // A running countdown keeps the get-code button disabled.
                        // CodeCountDownTimer.onFinish is what enables it again.
                        if (!codeCounting) {
                            getMessageCodeButton.setEnabled(true);
                        }
                        String messageCode = messageCodeInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(messageCode)) {
                            loginButton.setEnabled(true);
                        } else {
                            loginButton.setEnabled(false);
                        }
                    } else {
                        getMessageCodeButton.setEnabled(false);
                        loginButton.setEnabled(false);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon when text appears and hides it when the field becomes
                // empty. Non-empty text with the icon already visible changes nothing.
                if (!TextUtils.isEmpty(s) && cleanMobileIcon.getVisibility() == View.GONE) {
                    cleanMobileIcon.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    cleanMobileIcon.setVisibility(View.GONE);
                }
            }
        });
        cleanMobileIcon.setOnClickListener(view -> mobileInput.setText(""));

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Does not check loginMode, because the password row is only shown in password
                // mode. switchLoginMode recomputes the button state on each switch.
                String mobile = mobileInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && cleanPasswordIcon.getVisibility() == View.GONE) {
                    cleanPasswordIcon.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    cleanPasswordIcon.setVisibility(View.GONE);
                }
                // Returns early on empty text. Without this, the "+" pattern below would reject an
                // empty field and show the toast.
                if (s.toString().isEmpty()) return;

                // Strips every character outside A-Z, a-z and 0-9; for example "ab#1" becomes
                // "ab1". Replacing the Editable fires this watcher again, but the cleaned text
                // then matches, so it stops after one extra pass. The cursor is then placed at the
                // end of the cleaned text.
                if (!s.toString().matches("[A-Za-z0-9]+")) {
                    String temp = s.toString();
                    Toast.makeText(context, "请输入数字或字母", Toast.LENGTH_SHORT).show();
                    s.replace(0, s.length(), temp.replaceAll("[^A-Za-z0-9]", ""));
                    passwordInput.setSelection(s.length());
                }
            }
        });
        cleanPasswordIcon.setOnClickListener(view -> passwordInput.setText(""));
        showPasswordIcon.setOnClickListener(view -> {
            // 144 is the value of InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, which is exactly
            // what the first branch sets. Each click therefore toggles between visible text and a
            // masked password.
            if (passwordInput.getInputType() != 144) {
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPasswordIcon.setImageResource(R.mipmap.pass_visuable);
            } else {
                passwordInput.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                showPasswordIcon.setImageResource(R.mipmap.pass_gone);
            }
            // Places the cursor at the end after the input type changes. This is skipped when the
            // field is empty.
            String pwdStr = passwordInput.getText().toString();
            if (!TextUtils.isEmpty(pwdStr)) {
                passwordInput.setSelection(pwdStr.length());
            }
        });

        imageCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same gating as the SMS branch of the mobile watcher, with this field supplying
                // the captcha.
                String mobile = mobileInput.getText().toString().trim();
                String imageCode = s.toString().trim();
                if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(imageCode)) {
                    if (!codeCounting) {
                        getMessageCodeButton.setEnabled(true);
                    }
                    String messageCode = messageCodeInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(messageCode)) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                } else {
                    getMessageCodeButton.setEnabled(false);
                    loginButton.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && cleanImageCodeIcon.getVisibility() == View.GONE) {
                    cleanImageCodeIcon.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    cleanImageCodeIcon.setVisibility(View.GONE);
                }
                if (s.toString().isEmpty()) return;

                // Same letters-and-digits filter as the password field, applied to the captcha
                // text.
                if (!s.toString().matches("[A-Za-z0-9]+")) {
                    String temp = s.toString();
                    Toast.makeText(context, "请输入数字或字母", Toast.LENGTH_SHORT).show();
                    s.replace(0, s.length(), temp.replaceAll("[^A-Za-z0-9]", ""));
                    imageCodeInput.setSelection(s.length());
                }
            }
        });
        cleanImageCodeIcon.setOnClickListener(view -> imageCodeInput.setText(""));
        // Fetches a fresh captcha each time the button is clicked.
        getImageCodeButton.setOnClickListener(view -> loadImageCode());

        imageCodeWebView.setWebViewClient(new WebViewClient() {
            // Runs after every captcha page load.
            @Override
            public void onPageFinished(WebView view, String url) {
                // 设置网页图片大小自适应
                imageCodeWebView.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName('img'); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{" +
                        "var img = objs[i];       " +
                        "img.style.width = '100%';       " +
                        "img.style.height = '100%';   " +
                        "}" +
                        "})()");
                // 获取 cookie
                CookieManager cookieManager = CookieManager.getInstance();
                // Copies the cookie the captcha page received into the shared AppConfig.cookie
                // field. Each reload replaces the earlier value.
                AppConfig.cookie = cookieManager.getCookie(url);
            }
        });

        messageCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Login needs all three SMS-mode fields. Clearing the code disables login but
                // leaves get-code enabled while mobile and captcha are still filled and no
                // countdown runs.
                String mobile = mobileInput.getText().toString().trim();
                String imageCode = imageCodeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(imageCode)) {
                    if (!codeCounting) {
                        getMessageCodeButton.setEnabled(true);
                    }
                    String messageCode = s.toString().trim();
                    if (!TextUtils.isEmpty(messageCode)) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                } else {
                    getMessageCodeButton.setEnabled(false);
                    loginButton.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && cleanMessageCodeIcon.getVisibility() == View.GONE) {
                    cleanMessageCodeIcon.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    cleanMessageCodeIcon.setVisibility(View.GONE);
                }
            }
        });
        cleanMessageCodeIcon.setOnClickListener(view -> messageCodeInput.setText(""));
        getMessageCodeButton.setOnClickListener(view -> requestSmsCode());

        // Passes the current phone number, possibly empty, to the reset screen along with
        // mobile_enable set to true.
        forgetPasswordText.setOnClickListener(view -> {
            String mobile = mobileInput.getText().toString().trim();
            Intent intent = new Intent(context, PasswordForgetActivity.class);
            intent.putExtra("mobile", mobile);
            intent.putExtra("mobile_enable", true);
            startActivity(intent);
        });

        changeLoginModeText.setOnClickListener(view -> switchLoginMode());
        loginButton.setOnClickListener(view -> submitLogin());
        weChatLoginIcon.setOnClickListener(view -> {
            // The dialog stays up during authorization, and every platformListener callback
            // dismisses it.
            loginDialog.show();
            // Clears the id first so an id from an earlier authorization cannot be reused if this
            // one returns none.
            weChatUserId = "";
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.setPlatformActionListener(platformListener);
            // Starts WeChat authorization. The results arrive through platformListener.
            wechat.showUser(null);
        });
        registerProtocolText.setOnClickListener(view -> {
            Intent intent = new Intent(context, ProtocolActivity.class);
            intent.putExtra("caption", "注册协议");
            intent.putExtra("title", "tcp");
            startActivity(intent);
        });

        // The null check stops a repeated setListeners call from registering a second receiver.
        if (loginSuccessReceiver == null) {
            loginSuccessReceiver = new LoginSuccessReceiver();
            ReceiverUtils.registerReceiver(context, loginSuccessReceiver, "ximo.intent.action.USER_LOGIN_SUCCESS");
        }
    }

    @Override
    protected void initParams() {
        loginDialog = LoadingDialogs.create(context);
        // With 60000 ms total and 1000 ms ticks, the first tick shows "59秒", because integer
        // division truncates about 59,999 ms to 59.
        codeTimer = new CodeCountDownTimer(60000, 1000);
    }

    @Override
    protected void loadData() {
        // The screen opens in SMS mode (loginMode 1), which needs a captcha, so one is fetched
        // immediately.
        loadImageCode();
    }

    /**
     * 切换登录方式
     */
    private void switchLoginMode() {
        // Switching from password (0) to SMS (1) shows the captcha and SMS rows and hides the
        // password and forgot-password items. Both buttons are then recomputed with the same rules
        // as the SMS watchers, because no watcher fires on a mode switch.
        if (loginMode == 0) {
            imageCodeLayout.setVisibility(View.VISIBLE);
            imageCodeLine.setVisibility(View.VISIBLE);
            messageCodeLayout.setVisibility(View.VISIBLE);
            messageCodeLine.setVisibility(View.VISIBLE);
            messageLoginExplainText.setVisibility(View.VISIBLE);
            forgetPasswordText.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            passwordLine.setVisibility(View.GONE);
            changeLoginModeText.setText("密码登录");
            loginMode = 1;

            String mobile = mobileInput.getText().toString().trim();
            String imageCode = imageCodeInput.getText().toString().trim();
            if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(imageCode)) {
                if (!codeCounting) {
                    getMessageCodeButton.setEnabled(true);
                }
                String messageCode = messageCodeInput.getText().toString().trim();
                if (!TextUtils.isEmpty(messageCode)) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            } else {
                getMessageCodeButton.setEnabled(false);
                loginButton.setEnabled(false);
            }

            // Every switch into SMS mode fetches a new captcha.
            loadImageCode();
        } else {
            // Switching from SMS to password hides the SMS rows and derives the login button from
            // mobile and password alone. The get-code button keeps its last enabled state.
            imageCodeLayout.setVisibility(View.GONE);
            imageCodeLine.setVisibility(View.GONE);
            messageCodeLayout.setVisibility(View.GONE);
            messageCodeLine.setVisibility(View.GONE);
            messageLoginExplainText.setVisibility(View.GONE);
            forgetPasswordText.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            passwordLine.setVisibility(View.VISIBLE);
            changeLoginModeText.setText("验证码登录");
            loginMode = 0;

            String mobile = mobileInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    }

    /**
     * 加载图形验证码
     */
    private void loadImageCode() {
        // The random query suffix makes every URL different, and clearCache(true) drops cached
        // responses, so each load shows a newly fetched captcha.
        String codeUrl = ApiUrls.getUrl("api/verifycode/?" + Math.random());
        imageCodeWebView.clearCache(true);
        imageCodeWebView.loadUrl(codeUrl);
    }

    /**
     * 请求短信验证码
     */
    private void requestSmsCode() {
        // Checks run in this order: empty mobile, too-short mobile, empty captcha. Each failure
        // shows a toast and returns before any request. The length check only rejects short input:
        // a 10-character entry fails, while 11 or more passes.
        String mobile = mobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("请输入手机号！");
            return;
        }
        if (mobile.length() < 11) {
            ToastUtil.show("请输入正确的手机号！");
            return;
        }
        String imageCode = imageCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(imageCode)) {
            ToastUtil.show("请输入图形验证码！");
            return;
        }
        // Every branch of SmsCodeCallback dismisses this dialog.
        loginDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("pvcode", imageCode);
        String tUrl = ApiUrls.getUrl("api/mobile_vcode/");
        // Sent as a form post, unlike the login calls, which use postJson.
        HttpClient.getInstance().post(tUrl, params, new SmsCodeCallback());
    }

    /**
     * 短信验证码请求回调接口实现
     */
    private class SmsCodeCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String returnInfo) {
            loginDialog.dismiss();
            if (returnInfo != null) {
                ToastUtil.show("短信验证码已发送，请注意查收");
                codeCounting = true;
                codeTimer.start();
            } else {
                ToastUtil.show("请求短信验证码失败");
            }
        }
        @Override
        public void onFailure(int errorCode, String errorMsg) {
            loginDialog.dismiss();
            ToastUtil.show("请求短信验证码失败");
        }
        @Override
        public void onError(Throwable e, boolean isOnCallback) {
            loginDialog.dismiss();
            ToastUtil.show("请求短信验证码失败");
        }
    }

    /**
     * 提交登陆
     */
    private void submitLogin() {
        // Checks shared by both modes, done before branching on loginMode.
        String mobile = mobileInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("请输入手机号！");
            return;
        }
        if (mobile.length() < 11) {
            ToastUtil.show("请输入正确的手机号！");
            return;
        }
        if (loginMode == 0) {
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show("请输入密码！");
                return;
            }
            // Hides the keyboard for each field of the active mode before the dialog appears.
            // getSystemService can return null, hence the guard.
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
                manager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            }
            loginDialog.show();
            loginWithPassword(mobile, password);
        } else {
            // The captcha must be non-empty here, although loginWithSmsCode sends only the mobile
            // number and the SMS code.
            String imageCode = imageCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(imageCode)) {
                ToastUtil.show("请输入图形验证码！");
                return;
            }
            String messageCode = messageCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(messageCode)) {
                ToastUtil.show("请输入短信验证码！");
                return;
            }
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
                manager.hideSoftInputFromWindow(imageCodeInput.getWindowToken(), 0);
                manager.hideSoftInputFromWindow(messageCodeInput.getWindowToken(), 0);
            }
            loginDialog.show();
            loginWithSmsCode(mobile, messageCode);
        }
    }

    /**
     * Posts mobile and password as JSON to the auth endpoint, with logintype 4 and the device
     * sign. PasswordLoginCallback handles the result.
     */
    private void loginWithPassword(String mobile, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);           // 手机号
        params.put("password", password);       // 密码
        params.put("devno", Tools.getDeviceSign(context));   // 设备号
        params.put("logintype", 4);             // 登陆类型
        String tUrl = ApiUrls.getUrl("api/auth_new/");
        HttpClient.getInstance().postJson(tUrl, params, new PasswordLoginCallback());
    }

    /**
     * 使用短信验证码登录
     */
    private void loginWithSmsCode(String mobile, String code) {
        // SMS version of the same request: logintype 1, with the code sent as "vcode" in place of
        // a password.
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);                   // 手机号
        params.put("vcode", code);                      // 收到的短信验证码
        params.put("devno", Tools.getDeviceSign(context));       // 设备号
        params.put("logintype", 1);                     // 登陆类型
        String tUrl = ApiUrls.getUrl("api/auth_new/");
        HttpClient.getInstance().postJson(tUrl, params, new SmsLoginCallback());
    }

    /**
     * Handles the password-login response. A parse error is logged and treated as a null user,
     * which leads to the generic failure toast.
     */
    private class PasswordLoginCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String returnInfo) {
            UserInfo userInfo;
            try {
                userInfo = JSON.parseObject(returnInfo, UserInfo.class);
            } catch (Exception e) {
                userInfo = null;
                LogUtil.e(e.toString());
            }
            loginDialog.dismiss();
            if (userInfo != null) {
                String userName = userInfo.getName();
                String age = userInfo.getAge();
                // A missing name or age opens UserInfoSetActivity with the parsed object.
                // Otherwise the user is saved through LoginHelper. This callback never calls
                // finish() itself; the screen closes through the login-success receiver.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(age)) {
                    ToastUtil.show("请先完善资料");
                    Intent intent = new Intent(context, UserInfoSetActivity.class);
                    intent.putExtra("userInfo", userInfo);
                    startActivity(intent);
                } else {
                    ToastUtil.show("登录成功");
                    LoginHelper.saveUserInfo(context, userInfo);
                }
            } else {
                ToastUtil.show("登录失败");
            }
        }
        @Override
        public void onFailure(int errorCode, String errorMsg) {
            loginDialog.dismiss();
            // Shows the server's error message directly, while the SMS and WeChat callbacks show a
            // fixed text.
            ToastUtil.show(errorMsg);
        }
        @Override
        public void onError(Throwable e, boolean isOnCallback) {
            loginDialog.dismiss();
            ToastUtil.show("登录失败");
        }
    }

    /**
     * Same handling as PasswordLoginCallback, except that onFailure shows a fixed message instead
     * of the server's text.
     */
    private class SmsLoginCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String returnInfo) {
            UserInfo userInfo;
            try {
                userInfo = JSON.parseObject(returnInfo, UserInfo.class);
            } catch (Exception e) {
                userInfo = null;
                LogUtil.e(e.toString());
            }
            loginDialog.dismiss();
            if (userInfo != null) {
                String userName = userInfo.getName();
                String age =userInfo.getAge();
                // Same profile-completion rule as the password path: an empty name or age goes to
                // UserInfoSetActivity.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(age)) {
                    ToastUtil.show("请先完善资料");
                    Intent intent = new Intent(context, UserInfoSetActivity.class);
                    intent.putExtra("userInfo", userInfo);
                    startActivity(intent);
                } else {
                    ToastUtil.show("登录成功");
                    LoginHelper.saveUserInfo(context, userInfo);
                }
            } else {
                ToastUtil.show("登录失败");
            }
        }
        @Override
        public void onFailure(int errorCode, String errorMsg) {
            loginDialog.dismiss();
            ToastUtil.show("登录失败");
        }
        @Override
        public void onError(Throwable e, boolean isOnCallback) {
            loginDialog.dismiss();
            ToastUtil.show("登录失败");
        }
    }

    /**
     * 短信验证码请求后的倒计时
     */
    class CodeCountDownTimer extends CountDownTimer {
        CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeCounting = true;
            getMessageCodeButton.setEnabled(false);
            getMessageCodeButton.setText((millisUntilFinished / 1000) + "秒");
        }

        @Override
        public void onFinish() {
            // Clears the flag and restores the label. The button is enabled only if mobile and
            // captcha are still filled, matching the watcher rule.
            codeCounting = false;
            getMessageCodeButton.setText("请求验证码");
            String mobile = mobileInput.getText().toString().trim();
            String imageCode = imageCodeInput.getText().toString().trim();
            if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(imageCode)) {
                getMessageCodeButton.setEnabled(true);
            } else {
                getMessageCodeButton.setEnabled(false);
            }
        }
    }

    /**
     * 微信授权监听回调
     */
    PlatformActionListener platformListener = new PlatformActionListener() {
        // Called after WeChat authorization. Each callback posts its work through runOnUiThread
        // because it touches the dialog and the views.
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            runOnUiThread(() -> {
                ToastUtil.show("授权成功");
                loginDialog.dismiss();
                // The id comes from the platform's stored account data. An empty id ends the flow
                // after the toast, and no login request is sent.
                weChatUserId = platform.getDb().getUserId();
                if (!TextUtils.isEmpty(weChatUserId)) {
                    // 使用微信授权登录
                    loginDialog.show();
                    // The dialog is shown again for the server login and is dismissed by
                    // WeChatLoginCallback.
                    loginWithWeChat();
                }
            });
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            runOnUiThread(() -> {
                loginDialog.dismiss();
                // If getMessage() returns null, string concatenation puts the text "null" in the
                // toast.
                ToastUtil.show("授权失败：" + throwable.getMessage());
            });
        }

        @Override
        public void onCancel(Platform platform, int i) {
            runOnUiThread(() -> {
                loginDialog.dismiss();
                ToastUtil.show("授权取消");
            });
        }
    };

    /**
     * 使用微信授权登陆
     */
    private void loginWithWeChat() {
        // Sends the WeChat user id with logintype 2 and the device sign to the same auth endpoint
        // the other modes use.
        HashMap<String, Object> params = new HashMap<>();
        params.put("weixin_id", weChatUserId);                   // 微信的 userId
        params.put("devno", Tools.getDeviceSign(context));         // 设备号
        params.put("logintype", 2);                       // 登录类型
        String tUrl = ApiUrls.getUrl("api/auth_new/");
        HttpClient.getInstance().postJson(tUrl, params, new WeChatLoginCallback());
    }

    /**
     * Unlike the other two login callbacks, this one checks whether a phone number is bound, and
     * it finishes the screen itself after a complete login.
     */
    private class WeChatLoginCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String returnInfo) {
            UserInfo userInfo;
            try {
                userInfo = JSON.parseObject(returnInfo, UserInfo.class);
            } catch (Exception e) {
                userInfo = null;
                LogUtil.e(e.toString());
            }
            loginDialog.dismiss();
            if (userInfo != null) {
                // A bound account follows the same name/age rule as the other paths, but on
                // success it also calls finish() directly.
                if (userInfo.isBuild_moblie()) {
                    String userName = userInfo.getName();
                    String age = userInfo.getAge();
                    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(age)) {
                        ToastUtil.show("请先完善资料");
                        Intent intent = new Intent(context, UserInfoSetActivity.class);
                        intent.putExtra("userInfo", userInfo);
                        startActivity(intent);
                    } else {
                        ToastUtil.show("登录成功");
                        LoginHelper.saveUserInfo(context, userInfo);
                        finish();
                    }
                } else {
                    // 还没有绑定手机号，请先绑定手机号
                    ToastUtil.show("请绑定手机号");
                    // An unbound account goes to BindMobileActivity with the user id and token
                    // taken from the response. No user info is saved on this branch.
                    Intent intent = new Intent(context, BindMobileActivity.class);
                    intent.putExtra("user_id", userInfo.getUser());
                    intent.putExtra("token", userInfo.getToken());
                    startActivity(intent);
                }
            } else {
                ToastUtil.show("登录失败");
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            loginDialog.dismiss();
            ToastUtil.show("登录失败");
        }

        @Override
        public void onError(Throwable e, boolean isOnCallback) {
            loginDialog.dismiss();
            ToastUtil.show("登录失败");
        }
    }

    /**
     * 登录成功后，关闭登录界面的接收者
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast on the action registered in setListeners closes this screen, whichever
            // component sent it.
            finish();
        }
    }

}
