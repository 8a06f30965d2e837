/*
 * Binds a mobile number to the account named by the user_id and token extras, then either saves
 * the user and closes or sends them on to complete their profile. initParams creates the loading
 * dialog and the 60-second timer, and the request paths and callbacks use both, so it must run
 * before them. A captcha image loads in a WebView, and its page-finished hook copies the page
 * cookie into the static AppConfig.cookie. Three text watchers recompute both buttons' enabled
 * state from all three fields, and the counting flag keeps them from re-enabling the SMS button
 * during a countdown. SendCodeCallback starts MessageCodeTimer, and BindCallback decides what
 * happens after binding.
 */
package cn.pelvibex.ximo.activity;

import android.annotation.SuppressLint;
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
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.core.HttpClient;
import cn.pelvibex.ximo.core.tools.ApiUrls;
import cn.pelvibex.ximo.core.tools.LoadingDialogs;
import cn.pelvibex.ximo.core.tools.LoginHelper;
import cn.pelvibex.ximo.core.tools.ToastUtil;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_mobile)
public class BindMobileActivity extends BaseActivity {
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
    @ViewInject(R.id.btn_bind_and_login)
    private Button btnBindAndLogin;

    /**
     * Shown before each of the two requests and dismissed by every callback method of BindCallback
     * and SendCodeCallback.
     */
    private AlertDialog loadingDialog;  // 加载框

    /**
     * Defaults to 0 when the "user_id" extra is absent; together with token it is handed to
     * ApiUrls.buildUrl for the bind request.
     */
    private int userId;
    /**
     * Also set on the returned UserInfo before it is saved on a successful bind.
     */
    private String token;

    /**
     * Created in initParams; started only by SendCodeCallback on a non-null response, and
     * cancelled before a successful bind finishes the activity.
     */
    private MessageCodeTimer countDownTimer;
    /**
     * True from a successful SMS request until onFinish; the watchers read it so typing in a field
     * does not re-enable the SMS button mid-countdown.
     */
    private boolean counting = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        setState(STATE_BACK);
        setTitleText("绑定手机并登陆");

        // 设置让js脚本可用
        wvImageCode.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * 绑定手机号
     */
    private void bindMobile() {
        // Checks run in order and stop at the first failure with a toast, so at most one message
        // appears per tap.
        String mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("请输入手机号！");
            return;
        }

        // Only strings shorter than 11 characters are rejected; a 12-character entry or one
        // containing letters passes this check.
        if (mobile.length() < 11) {
            ToastUtil.show("请输入正确的手机号！");
            return;
        }

        String imageCode = etImageCode.getText().toString().trim();
        if (TextUtils.isEmpty(imageCode)) {
            ToastUtil.show("请输入图形验证码！");
            return;
        }

        String messageCode = etMessageCode.getText().toString().trim();
        if (TextUtils.isEmpty(messageCode)) {
            ToastUtil.show("请输入短信验证码！");
            return;
        }

        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the keyboard is hidden only when the service is
        // available.
        if (imm != null) {
            imm.hideSoftInputFromWindow(etMobile.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etImageCode.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etMessageCode.getWindowToken(), 0);
        }

        // Dismissed in whichever BindCallback method runs.
        loadingDialog.show();

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        // The SMS code is sent as "vcode"; the image code goes only with the SMS request, as
        // "pvcode".
        params.put("vcode", messageCode);

        // The account is identified through the URL built from userId and token, not through the
        // body parameters.
        String url = ApiUrls.buildUrl("api/mobile/build/", userId, token);
        HttpClient.getInstance().post(url, params, new BindCallback());
    }

    @Override
    protected void initParams() {
        // 60000 ms with 1000 ms ticks: onTick's integer division labels the button 60秒 or 59秒
        // first, then one less roughly each second until onFinish.
        countDownTimer = new MessageCodeTimer(60000, 1000);
        loadingDialog = LoadingDialogs.create(this);

        // A missing user_id extra yields 0 and a missing token extra yields null.
        userId = getIntent().getIntExtra("user_id", 0);
        token = getIntent().getStringExtra("token");
    }

    @Override
    protected void loadData() {
        // The first captcha is fetched as soon as data loading starts; the refresh button repeats
        // this.
        refreshImageCode();
    }

    /**
     * 刷新图形验证码图片
     */
    private void refreshImageCode() {
        // The random number makes every captcha URL distinct, and clearCache(true) also drops disk
        // cache, so the WebView cannot show an old image.
        String url = ApiUrls.getPlainUrl("api/verifycode/?" + Math.random());
        wvImageCode.clearCache(true);
        wvImageCode.loadUrl(url);
    }

    /**
     * 请求短信验证码
     */
    private void requestMessageCode() {
        // Uses the same three checks as bindMobile except the SMS-code check, since that code is
        // what this request obtains.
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

        // Dismissed in whichever SendCodeCallback method runs.
        loadingDialog.show();

        // Sent through HttpClient.get, with "mobile" and the captcha text as "pvcode".
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("pvcode", imageCode);

        String url = ApiUrls.getPlainUrl("api/mobile_vcode/");
        HttpClient.getInstance().get(url, params, new SendCodeCallback());
    }

    /**
     * 点击事件监听
     */
    @Override
    protected void setListeners() {
        // Each of the three watchers applies the same rule, reading its own field from s and the
        // others through getText(), so the outcome does not depend on which field changed: both
        // buttons off unless mobile and image code are filled, bind on only if the SMS code is
        // filled too.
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
                    btnBindAndLogin.setEnabled(false);
                } else {
                    // During a countdown the SMS button stays disabled; MessageCodeTimer.onFinish
                    // re-enables it later if both fields are filled.
                    if (!counting) {
                        btnGetMessageCode.setEnabled(true);
                    }

                    if (TextUtils.isEmpty(etMessageCode.getText().toString().trim())) {
                        btnBindAndLogin.setEnabled(false);
                    } else {
                        btnBindAndLogin.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The GONE check shows the clear icon once on the first character instead of on
                // every keystroke; emptying the field hides it.
                if (!TextUtils.isEmpty(s) && ivCleanMobile.getVisibility() == View.GONE) {
                    ivCleanMobile.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    ivCleanMobile.setVisibility(View.GONE);
                }
            }
        });

        // setText("") fires the watcher above, which disables both buttons and hides this icon.
        ivCleanMobile.setOnClickListener(v -> etMobile.setText(""));

        // Same button rule as the mobile watcher, with this field read from s.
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
                    btnBindAndLogin.setEnabled(false);
                } else {
                    if (!counting) {
                        btnGetMessageCode.setEnabled(true);
                    }

                    if (TextUtils.isEmpty(etMessageCode.getText().toString().trim())) {
                        btnBindAndLogin.setEnabled(false);
                    } else {
                        btnBindAndLogin.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same clear-icon handling as for the mobile field.
                if (!TextUtils.isEmpty(s) && ivCleanImageCode.getVisibility() == View.GONE) {
                    ivCleanImageCode.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    ivCleanImageCode.setVisibility(View.GONE);
                }

                // Empty text must return here: it never matches the pattern.
                if (s.toString().isEmpty()) return;
                // Characters other than letters and digits are removed in a single replacement and
                // the cursor is moved to the end.
                if (!s.toString().matches("[A-Za-z0-9]+")) {
                    // Replacing s inside afterTextChanged fires this watcher again; the second
                    // pass sees only letters and digits, or empty text, and makes no further
                    // change. Example: "ab-1" becomes "ab1"; "-" alone becomes "" and the re-entry
                    // stops at the empty check.
                    String temp = s.toString();
                    Toast.makeText(context, "请输入数字或字母", Toast.LENGTH_SHORT).show();
                    s.replace(0, s.length(), temp.replaceAll("[^A-Za-z0-9]", ""));
                    etImageCode.setSelection(s.length());
                }
            }
        });

        ivCleanImageCode.setOnClickListener(v -> etImageCode.setText(""));

        btnGetImageCode.setOnClickListener(v -> refreshImageCode());

        // onPageFinished runs after each captcha load, including each refresh.
        wvImageCode.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // js脚本，处理图标大小适应屏幕，按钮图片适应webview
                wvImageCode.loadUrl("javascript:(function(){"
                        + "var objs = document.getElementsByTagName('img'); "
                        + "for(var i=0;i<objs.length;i++)  " + "{"
                        + "var img = objs[i]; "
                        + "      img.style.width = '100%'; "
                        + "      img.style.height = '100%'; "
                        + "  }" + "})()");
                // Stores the cookie that CookieManager holds for the captcha URL into the shared
                // AppConfig.cookie, replacing the value from the previous load; getCookie gives
                // null when none is set.
                AppConfig.cookie = CookieManager.getInstance().getCookie(url);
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
                    btnBindAndLogin.setEnabled(false);
                } else {
                    if (!counting) {
                        btnGetMessageCode.setEnabled(true);
                    }

                    // Bind is enabled only when all three fields are non-empty after trimming.
                    if (TextUtils.isEmpty(s.toString().trim())) {
                        btnBindAndLogin.setEnabled(false);
                    } else {
                        btnBindAndLogin.setEnabled(true);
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

        btnGetMessageCode.setOnClickListener(v -> requestMessageCode());

        // Enabling the button checks only for non-empty fields, so bindMobile's validation,
        // including the 11-character minimum, still runs on each tap.
        btnBindAndLogin.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(etMobile.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etImageCode.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etMessageCode.getWindowToken(), 0);
            }

            bindMobile();
        });
    }

    private class BindCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String response) {
            // A null parse result falls through to the failure toast below.
            UserInfo userInfo = JSON.parseObject(response, UserInfo.class);

            // Dismissed before branching so every outcome of onSuccess clears the dialog.
            loadingDialog.dismiss();

            if (userInfo != null) {
                String name = userInfo.getName();
                String age = userInfo.getAge();
                // A missing name or age opens UserInfoSetActivity with the parsed user; this
                // activity stays open, and the token is neither set nor saved on this path.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(age)) {
                    ToastUtil.show("请先完善资料");
                    Intent setIntent = new Intent(context, UserInfoSetActivity.class);
                    setIntent.putExtra("userInfo", userInfo);
                    startActivity(setIntent);
                } else {
                    ToastUtil.show("绑定成功");
                    // The user is saved only on this path, with the intent's token attached first.
                    userInfo.setToken(token);
                    LoginHelper.saveUser(context, userInfo);
                    // Cancelling before finish stops further onTick/onFinish calls from touching
                    // this activity's views.
                    countDownTimer.cancel();
                    finish();
                }
            } else {
                ToastUtil.show("绑定失败");
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            loadingDialog.dismiss();
            ToastUtil.show("绑定失败");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("绑定失败");
        }
    }

    private class SendCodeCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String response) {
            loadingDialog.dismiss();
            // Any non-null response counts as sent; its content is not inspected.
            if (response != null) {
                ToastUtil.show("短信验证码已发送，请注意查收");
                // Set before start so the watchers see it at once; onTick sets it again on every
                // tick.
                counting = true;
                countDownTimer.start();
            } else {
                ToastUtil.show("请求短信验证码失败");
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            loadingDialog.dismiss();
            ToastUtil.show("请求短信验证码失败");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("请求短信验证码失败");
        }
    }

    /**
     * 验证码倒计时
     */
    class MessageCodeTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        MessageCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clears the flag first so later watcher calls may enable the button, then applies the
            // same mobile-and-image-code rule the watchers use.
            counting = false;
            btnGetMessageCode.setText("请求验证码");

            String mobile = etMobile.getText().toString().trim();
            String imageCode = etImageCode.getText().toString().trim();
            if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(imageCode)) {
                btnGetMessageCode.setEnabled(false);
            } else {
                btnGetMessageCode.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            counting = true;
            btnGetMessageCode.setEnabled(false);
            // Integer division drops the remainder, so 45300 ms left is shown as "45秒".
            btnGetMessageCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
