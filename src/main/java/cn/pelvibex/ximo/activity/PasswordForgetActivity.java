/*
 * Runs the first step of password recovery. The user enters a mobile number, reads a captcha image
 * shown in a WebView, asks for an SMS code, and then submits the number and that code for
 * checking. refreshImageCode loads the captcha page, and the WebView client stores that page's
 * cookie in AppConfig.cookie before requestSmsCode sends the captcha answer through
 * requestWithCookie. Three text watchers keep the SMS and confirm buttons in step with the fields
 * and with codeCounting, which the 60-second CodeCountDownTimer holds true while it runs. A
 * successful check passes the number and SMS code to PasswordResetActivity, and a user-exit
 * broadcast closes the screen.
 */
package cn.pelvibex.ximo.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pelvibex.ximo.AppConfig;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.common.HttpClient;
import cn.pelvibex.ximo.common.HttpClient.HttpCallback;
import cn.pelvibex.ximo.common.util.ApiUrls;
import cn.pelvibex.ximo.common.util.LoadingDialogs;
import cn.pelvibex.ximo.common.util.ReceiverUtils;
import cn.pelvibex.ximo.common.util.ToastUtil;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forget_password)
public class PasswordForgetActivity extends BaseActivity {
    /**
     * Created and registered once in setListeners and unregistered in onDestroy; it is set back to
     * null there so a second unregister cannot happen.
     */
    private ExitLoginReceiver exitLoginReceiver;

    @ViewInject(R.id.et_mobile)
    private EditText etMobile;
    @ViewInject(R.id.iv_clean_mobile)
    private ImageView ivCleanMobile;

    @ViewInject(R.id.et_image_code)
    private EditText etImageCode;
    @ViewInject(R.id.iv_clean_image_code)
    private ImageView ivCleanImageCode;
    @ViewInject(R.id.wv_image_code)
    private WebView wvImageCode;
    @ViewInject(R.id.btn_get_image_code)
    private Button btnGetImageCode;

    @ViewInject(R.id.et_message_code)
    private EditText etMessageCode;
    @ViewInject(R.id.iv_clean_message_code)
    private ImageView ivCleanMessageCode;
    @ViewInject(R.id.btn_get_message_code)
    private Button btnGetMessageCode;

    @ViewInject(R.id.btn_affirm)
    private Button btnAffirm;

    /**
     * Created in initParams, shown before each request and dismissed in every branch of both
     * callbacks.
     */
    private AlertDialog loadingDialog;
    /**
     * 倒计时
     */
    private CodeCountDownTimer countDownTimer;
    /**
     * True while the countdown runs, so the watchers never re-enable the SMS button early;
     * SendCodeCallback and each onTick set it, and onFinish clears it.
     */
    private boolean codeCounting = false;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView() {
        setState(STATE_BACK);
        setTitleText("1/2验证手机");

        // JavaScript must be on for the script injected in onPageFinished that stretches the
        // captcha image.
        wvImageCode.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling stops later ticks or onFinish from updating views of a destroyed
            // activity.
            countDownTimer.cancel();
        }
        //销毁广播注册
        if (exitLoginReceiver != null) {
            ReceiverUtils.unregister(context, exitLoginReceiver);
            exitLoginReceiver = null;
        }
    }

    /**
     * 发送验证码验证
     */
    private void submitResetCheck() {
        // Trimmed as in requestSmsCode, so the number checked is the one the SMS was sent to.
        String mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("请输入手机号！");
            return;
        }
        // Only a minimum length is checked: a 10-character entry is rejected, and any entry of 11
        // or more characters passes.
        if (mobile.length() < 11) {
            ToastUtil.show("请输入正确的手机号！");
            return;
        }
        // The captcha only has to be non-empty here; the request below carries just mobile and
        // vcode.
        String imageCode = etImageCode.getText().toString().trim();
        if (TextUtils.isEmpty(imageCode)) {
            ToastUtil.show("请输入图形验证码！");
            return;
        }
        String vcode = etMessageCode.getText().toString().trim();
        if (TextUtils.isEmpty(vcode)) {
            ToastUtil.show("请输入短信验证码！");
            return;
        }
        //隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etMobile.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etImageCode.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etMessageCode.getWindowToken(), 0);
        }

        loadingDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("vcode", vcode);
        String url = ApiUrls.getUrl("api/reset_password/check/");
        // The callback keeps the values that were sent, so the next screen receives exactly what
        // was checked even if the fields change during the request.
        HttpClient.getInstance().request(url, params, new VerifyCodeCallback(mobile, vcode));
    }

    /**
     * 获取图形验证码
     */
    private void refreshImageCode() {
        // A random query string gives each load a new URL; together with clearCache, this stops
        // the WebView from showing an earlier captcha.
        String url = ApiUrls.getUrl("api/verifycode/?" + Math.random());
        wvImageCode.clearCache(true);
        wvImageCode.loadUrl(url);
    }

    /**
     * 请求发送短信验证码
     */
    private void requestSmsCode() {
        String mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("请输入手机号！");
            return;
        }
        if (mobile.length() < 11) {
            ToastUtil.show("请输入正确的手机号！");
            return;
        }
        String imageCode = etImageCode.getText().toString().trim();
        if (TextUtils.isEmpty(imageCode)) {
            ToastUtil.show("请输入图形验证码！");
            return;
        }

        loadingDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // pvcode carries the captcha text the user read from the WebView; unlike the check
        // request, this one goes through requestWithCookie.
        params.put("pvcode", imageCode);
        String url = ApiUrls.getUrl("api/mobile_vcode/");
        HttpClient.getInstance().requestWithCookie(url, params, new SendCodeCallback());
    }

    @Override
    protected void setListeners() {
        // All three watchers apply one rule: the SMS button is enabled only when mobile and
        // captcha are both non-empty and no countdown runs, and confirm also needs a non-empty SMS
        // code. For example, mobile "13800138000", captcha "ab12" and an empty SMS code with no
        // countdown enable the SMS button and disable confirm.
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobile = s.toString().trim();
                String imageCode = etImageCode.getText().toString().trim();
                if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(imageCode)) {
                    btnGetMessageCode.setEnabled(false);
                    btnAffirm.setEnabled(false);
                } else {
                    if (!codeCounting) {
                        btnGetMessageCode.setEnabled(true);
                    }
                    if (!TextUtils.isEmpty(etMessageCode.getText().toString().trim())) {
                        btnAffirm.setEnabled(true);
                    } else {
                        btnAffirm.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible exactly when the field has text.
                if (!TextUtils.isEmpty(s) && ivCleanMobile.getVisibility() == View.GONE) {
                    ivCleanMobile.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    ivCleanMobile.setVisibility(View.GONE);
                }
            }
        });
        ivCleanMobile.setOnClickListener(v -> etMobile.setText(""));

        etImageCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobile = etMobile.getText().toString().trim();
                String imageCode = s.toString().trim();
                if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(imageCode)) {
                    btnGetMessageCode.setEnabled(false);
                    btnAffirm.setEnabled(false);
                } else {
                    if (!codeCounting) {
                        btnGetMessageCode.setEnabled(true);
                    }
                    if (!TextUtils.isEmpty(etMessageCode.getText().toString().trim())) {
                        btnAffirm.setEnabled(true);
                    } else {
                        btnAffirm.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && ivCleanImageCode.getVisibility() == View.GONE) {
                    ivCleanImageCode.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    ivCleanImageCode.setVisibility(View.GONE);
                }

                // Empty text returns early, so clearing the field never triggers the filter toast.
                if (s.toString().isEmpty())
                    return;
                // Characters other than letters and digits are removed in a single replacement,
                // keeping the rest. For example, pasting "ab-cd" leaves "abcd", with one toast.
                if (!s.toString().matches("[A-Za-z0-9]+")) {
                    String temp = s.toString();
                    Toast.makeText(context, "请输入数字或字母", Toast.LENGTH_SHORT).show();
                    // The replace fires this watcher again, but the filtered text then matches the
                    // pattern, so the second pass changes nothing.
                    s.replace(0, s.length(), temp.replaceAll("[^A-Za-z0-9]", ""));
                    // Moves the cursor to the end of the filtered text.
                    etImageCode.setSelection(s.length());
                }
            }
        });
        ivCleanImageCode.setOnClickListener(v -> etImageCode.setText(""));

        // Each refresh loads a new captcha, and onPageFinished then captures a new cookie.
        btnGetImageCode.setOnClickListener(v -> refreshImageCode());
        wvImageCode.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //图片铺满WebView
                wvImageCode.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName('img'); " +
                        "for(var i=0;i<objs.length;i++) " +
                        " {" +
                        "var img = objs[i]; " +
                        "      img.style.width = '100%'; " +
                        "      img.style.height = '100%'; " +
                        "  }})()");
                //保存图形验证码页面的Cookie
                CookieManager cookieManager = CookieManager.getInstance();
                // Overwritten on every page load, so AppConfig.cookie holds the cookie of the most
                // recently loaded captcha URL.
                AppConfig.cookie = cookieManager.getCookie(url);
            }
        });

        etMessageCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobile = etMobile.getText().toString().trim();
                String imageCode = etImageCode.getText().toString().trim();
                if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(imageCode)) {
                    btnGetMessageCode.setEnabled(false);
                    btnAffirm.setEnabled(false);
                } else {
                    if (!codeCounting) {
                        btnGetMessageCode.setEnabled(true);
                    }
                    // In this watcher the SMS code is the changing text s, while the other two
                    // fields are read from their views.
                    if (!TextUtils.isEmpty(s.toString().trim())) {
                        btnAffirm.setEnabled(true);
                    } else {
                        btnAffirm.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && ivCleanMessageCode.getVisibility() == View.GONE) {
                    ivCleanMessageCode.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    ivCleanMessageCode.setVisibility(View.GONE);
                }
            }
        });
        ivCleanMessageCode.setOnClickListener(v -> etMessageCode.setText(""));

        btnGetMessageCode.setOnClickListener(v -> requestSmsCode());
        btnAffirm.setOnClickListener(v -> submitResetCheck());

        // The null check stops a repeated setListeners call from registering a second receiver.
        if (exitLoginReceiver == null) {
            exitLoginReceiver = new ExitLoginReceiver();
            ReceiverUtils.register(context, exitLoginReceiver, "ximo.intent.action.USER_EXIT_LOGIN");
        }
    }

    @Override
    protected void initParams() {
        // 60,000 ms in total with 1,000 ms ticks; onTick shows the whole seconds that remain.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        loadingDialog = LoadingDialogs.create(this);

        //初始化手机号
        String mobile = getIntent().getStringExtra("mobile");
        // A missing extra counts as editable.
        boolean mobileEnable = getIntent().getBooleanExtra("mobile_enable", true);
        // Without a mobile extra the field is left as laid out, and mobile_enable has no effect.
        if (!TextUtils.isEmpty(mobile)) {
            etMobile.setText(mobile);
            etMobile.setSelection(mobile.length());
            // When mobile_enable is false, the prefilled number is locked and its clear icon is
            // hidden.
            if (mobileEnable) {
                etMobile.setEnabled(true);
                ivCleanMobile.setVisibility(View.VISIBLE);
            } else {
                etMobile.setEnabled(false);
                ivCleanMobile.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void loadData() {
        // Loads the first captcha when the screen opens.
        refreshImageCode();
    }

    private class ExitLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this screen when the user-exit action registered in setListeners is received.
            PasswordForgetActivity.this.finish();
        }
    }

    /**
     * 倒计时
     */
    class CodeCountDownTimer extends CountDownTimer {

        CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After the countdown, the SMS button is re-enabled only if mobile and captcha are
            // still non-empty, which is the watchers' rule; vcode here holds the captcha text.
            codeCounting = false;
            btnGetMessageCode.setText("请求验证码");
            String mobile = etMobile.getText().toString().trim();
            String vcode = etImageCode.getText().toString().trim();
            if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(vcode)) {
                btnGetMessageCode.setEnabled(false);
            } else {
                btnGetMessageCode.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Every tick reasserts the counting state and keeps the button disabled, even if a
            // watcher ran in between.
            codeCounting = true;
            btnGetMessageCode.setEnabled(false);
            // Integer division drops the fraction; for example, 45,800 ms left shows "45秒".
            btnGetMessageCode.setText((millisUntilFinished / 1000) + "秒");
        }
    }

    /**
     * 验证验证码
     */
    private class VerifyCodeCallback implements HttpCallback {
        private String mobile;
        private String messageCode;

        VerifyCodeCallback(String mobile, String messageCode) {
            this.mobile = mobile;
            this.messageCode = messageCode;
        }

        @Override
        public void onSuccess(String content) {
            loadingDialog.dismiss();

            // Any non-empty response body counts as success; the body itself is not parsed.
            if (!TextUtils.isEmpty(content)) {
                ToastUtil.show("验证成功");

                // PasswordResetActivity reads the mobile and message_code extras in its
                // initParams.
                Intent intent = new Intent(context, PasswordResetActivity.class);
                intent.putExtra("mobile", mobile);
                intent.putExtra("message_code", messageCode);
                // This screen is not finished, so going back from the reset screen returns here.
                startActivity(intent);
            } else {
                ToastUtil.show("验证失败");
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            loadingDialog.dismiss();
            // Server errors and request failures both show the same failure toast.
            ToastUtil.show("验证失败");
        }

        @Override
        public void onFailure(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("验证失败");
        }
    }

    /**
     * 发送短信验证码
     */
    private class SendCodeCallback implements HttpCallback {

        @Override
        public void onSuccess(String content) {
            loadingDialog.dismiss();

            // A non-empty body counts as sent; only then does the countdown start.
            if (!TextUtils.isEmpty(content)) {
                ToastUtil.show("短信验证码已发送，请注意查收");
                // Set before start because the first onTick arrives asynchronously, and until then
                // the watchers must already block the SMS button.
                codeCounting = true;
                countDownTimer.start();
            } else {
                ToastUtil.show("请求短信验证码失败");
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            loadingDialog.dismiss();
            ToastUtil.show("请求短信验证码失败");
        }

        @Override
        public void onFailure(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("请求短信验证码失败");
        }
    }
}
