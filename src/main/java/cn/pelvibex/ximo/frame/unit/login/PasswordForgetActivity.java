/*
 * Runs the first step of password recovery: the user enters a phone number and a captcha shown in
 * a WebView, requests an SMS code, then submits that code for checking. Three text watchers share
 * one rule for enabling the request and confirm buttons. The codeCounting flag, set by
 * SendCodeCallback and cleared by ResendTimer, keeps the request button off during the countdown.
 * Each finished captcha load copies the WebView cookie into AppConfig.cookie, and the SMS request
 * goes out through getWithSession. A successful check opens PasswordResetActivity with the phone
 * number and code, and FinishReceiver closes this screen on a broadcast.
 */
package cn.pelvibex.ximo.frame.unit.login;

import app.http.HttpClient;
import app.http.NetworkUtils;
import app.util.BroadcastUtil;
import app.util.LoadingDialogUtil;
import app.util.ToastUtil;
import config.AppConfig;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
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

import androidx.appcompat.app.AlertDialog;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.base.BaseActivity;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_forget_password)
public class PasswordForgetActivity extends BaseActivity {
    @ViewInject(R.id.et_mobile)
    private EditText mobileEdit;
    @ViewInject(R.id.iv_clean_mobile)
    private ImageView clearMobile;

    @ViewInject(R.id.et_image_code)
    private EditText imageCodeEdit;
    @ViewInject(R.id.iv_clean_image_code)
    private ImageView clearImageCode;
    @ViewInject(R.id.wv_image_code)
    private WebView imageCodeView;
    @ViewInject(R.id.btn_get_image_code)
    private Button getImageCodeButton;

    @ViewInject(R.id.et_message_code)
    private EditText messageCodeEdit;
    @ViewInject(R.id.iv_clean_message_code)
    private ImageView clearMessageCode;
    @ViewInject(R.id.btn_get_message_code)
    private Button getMessageCodeButton;

    @ViewInject(R.id.btn_affirm)
    private Button affirmButton;

    private AlertDialog loadingDialog;
    /**
     * True from a successful SMS request until ResendTimer finishes. While it is true, no text
     * watcher re-enables getMessageCodeButton, so typing cannot cut the wait short.
     */
    private boolean codeCounting = false;
    /**
     * Created in readIntentExtras and cancelled in onDestroy; it is restarted by each successful
     * SMS request.
     */
    private ResendTimer resendTimer;
    /**
     * Stays null until initData registers it, and is set back to null once unregistered, so
     * registration and unregistration each happen at most once.
     */
    private FinishReceiver finishReceiver;

    @Override
    protected void readIntentExtras() {
        // 60000 ms in total with a tick every 1000 ms, which drives a button label counting down
        // in whole seconds.
        resendTimer = new ResendTimer(60000, 1000);
        loadingDialog = LoadingDialogUtil.createLoadingDialog(this);

        String mobile = getIntent().getStringExtra("mobile");
        // A caller can prefill the phone number. mobile_enable defaults to true, so only an
        // explicit false locks the field and hides its clear icon.
        boolean mobileEnable = getIntent().getBooleanExtra("mobile_enable", true);
        // With no number passed, the field keeps its layout state whatever mobile_enable says.
        if (!TextUtils.isEmpty(mobile)) {
            mobileEdit.setText(mobile);
            // Puts the cursor after the prefilled text.
            mobileEdit.setSelection(mobile.length());
            if (mobileEnable) {
                mobileEdit.setEnabled(true);
                clearMobile.setVisibility(View.VISIBLE);
            } else {
                mobileEdit.setEnabled(false);
                clearMobile.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("1/2验证手机");

        // JavaScript must be on for the script that onPageFinished injects to resize the captcha
        // image.
        imageCodeView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void initData() {
        // All three watchers apply one rule. getMessageCodeButton is enabled only when the phone
        // and captcha are both non-empty after trimming and no countdown runs. affirmButton
        // additionally needs a non-empty SMS code. Either of the first two being empty disables
        // both buttons.
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobile = s.toString().trim();
                String imageCode = imageCodeEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(imageCode)) {
                    // During a countdown the button is left as the timer set it, which is
                    // disabled.
                    if (!codeCounting) {
                        getMessageCodeButton.setEnabled(true);
                    }
                    String messageCode = messageCodeEdit.getText().toString().trim();
                    affirmButton.setEnabled(!TextUtils.isEmpty(messageCode));
                } else {
                    getMessageCodeButton.setEnabled(false);
                    affirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon when text appears and hides it when the field empties. With
                // non-empty text, an icon that is in any state other than GONE is left as is.
                if (!TextUtils.isEmpty(s) && clearMobile.getVisibility() == View.GONE) {
                    clearMobile.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    clearMobile.setVisibility(View.GONE);
                }
            }
        });
        clearMobile.setOnClickListener(v -> clearMobile(v));

        imageCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobile = mobileEdit.getText().toString().trim();
                String imageCode = s.toString().trim();
                if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(imageCode)) {
                    if (!codeCounting) {
                        getMessageCodeButton.setEnabled(true);
                    }
                    String messageCode = messageCodeEdit.getText().toString().trim();
                    affirmButton.setEnabled(!TextUtils.isEmpty(messageCode));
                } else {
                    getMessageCodeButton.setEnabled(false);
                    affirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && clearImageCode.getVisibility() == View.GONE) {
                    clearImageCode.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    clearImageCode.setVisibility(View.GONE);
                }
                // Returns early on empty text, which also ends the second watcher pass when
                // filtering removed every character.
                if(s.toString().isEmpty()) return ;
                // Only letters and digits are allowed; any other character is removed
                if (!s.toString().matches("[A-Za-z0-9]+")) {
                    String temp = s.toString();
                    Toast.makeText(self, "请输入数字或字母", Toast.LENGTH_SHORT).show();
                    // Replacing the Editable fires this watcher again. The filtered text then
                    // passes the check, so the cycle stops after one more pass. For example,
                    // typing "ab-1" leaves "ab1" with the cursor at the end.
                    s.replace(0, s.length(), temp.replaceAll("[^A-Za-z0-9]", ""));
                    imageCodeEdit.setSelection(s.length());
                }
            }
        });
        clearImageCode.setOnClickListener(v -> clearImageCode(v));
        getImageCodeButton.setOnClickListener(v -> refreshImageCode(v));
        imageCodeView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Stretch the captcha image to fill the view and keep the session cookie
                imageCodeView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{var img = objs[i];       " +
                        "img.style.width = '100%';       " +
                        "img.style.height = '100%';   }" +
                        "})()");
                // Reads the cookie for the captcha's own URL and overwrites the shared field on
                // every finished load, including each refresh.
                AppConfig.cookie = CookieManager.getInstance().getCookie(url);
            }
        });
        messageCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobile = mobileEdit.getText().toString().trim();
                String imageCode = imageCodeEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(imageCode)) {
                    if (!codeCounting) {
                        getMessageCodeButton.setEnabled(true);
                    }
                    // Here the SMS code comes from the edited text itself, while the phone and
                    // captcha are read from their views.
                    String messageCode = s.toString().trim();
                    affirmButton.setEnabled(!TextUtils.isEmpty(messageCode));
                } else {
                    getMessageCodeButton.setEnabled(false);
                    affirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && clearMessageCode.getVisibility() == View.GONE) {
                    clearMessageCode.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    clearMessageCode.setVisibility(View.GONE);
                }
            }
        });
        clearMessageCode.setOnClickListener(v -> clearMessageCode(v));
        getMessageCodeButton.setOnClickListener(v -> onGetMessageCodeClicked(v));
        affirmButton.setOnClickListener(v -> onVerifyClicked(v));

        // The null check keeps a second run of initData from registering another receiver.
        if (finishReceiver == null) {
            finishReceiver = new FinishReceiver();
            BroadcastUtil.registerReceiverForAction(self, finishReceiver, "pelvibex.intent.action.ACTION_LOGIN_CHANGE_EXIT");
        }
    }

    @Override
    protected void setListeners() {
        // Loads the first captcha; later ones come from getImageCodeButton.
        loadImageCode();
    }

    private void clearMobile(View v) {
        mobileEdit.setText("");
    }

    private void clearImageCode(View v) {
        imageCodeEdit.setText("");
    }

    private void refreshImageCode(View v) {
        loadImageCode();
    }

    private void clearMessageCode(View v) {
        messageCodeEdit.setText("");
    }

    private void onGetMessageCodeClicked(View v) {
        sendMessageCode();
    }

    private void onVerifyClicked(View v) {
        verifyMessageCode();
    }

    private void loadImageCode() {
        // A random number in the query makes every captcha URL different. Together with the
        // cleared cache, this makes the WebView fetch a fresh image on each load.
        String url = NetworkUtils.buildBaseUrl("api/verifycode/?" + Math.random());
        imageCodeView.clearCache(true);
        imageCodeView.loadUrl(url);
    }

    /**
     * Checks the phone, then the captcha, and shows a toast for the first problem found before any
     * network call. Only a length below 11 is rejected, so a 10-digit number fails while longer
     * input passes.
     */
    private void sendMessageCode() {
        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast("请输入手机号！");
            return;
        }
        if (mobile.length() < 11) {
            ToastUtil.showToast("请输入正确的手机号！");
            return;
        }
        String imageCode = imageCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(imageCode)) {
            ToastUtil.showToast("请输入图形验证码！");
            return;
        }

        // The dialog stays up until one of SendCodeCallback's three methods dismisses it.
        loadingDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("pvcode", imageCode);
        String url = NetworkUtils.buildBaseUrl("api/mobile_vcode/");
        HttpClient.getInstance().getWithSession(url, params, new SendCodeCallback());
    }

    /**
     * Repeats the phone and captcha checks of sendMessageCode and adds one for the SMS code. Only
     * the phone and SMS code are sent to the check endpoint.
     */
    private void verifyMessageCode() {
        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast("请输入手机号！");
            return;
        }
        if (mobile.length() < 11) {
            ToastUtil.showToast("请输入正确的手机号！");
            return;
        }
        String imageCode = imageCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(imageCode)) {
            ToastUtil.showToast("请输入图形验证码！");
            return;
        }
        String messageCode = messageCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(messageCode)) {
            ToastUtil.showToast("请输入短信验证码！");
            return;
        }

        // Hides the keyboard for all three fields before the loading dialog appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mobileEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(imageCodeEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(messageCodeEdit.getWindowToken(), 0);
        }

        loadingDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("vcode", messageCode);
        String url = NetworkUtils.buildBaseUrl("api/reset_password/check/");
        HttpClient.getInstance().getWithParams(url, params, new VerifyCodeCallback(mobile, messageCode));
    }

    /**
     * Any non-empty response body counts as success, and its content is not inspected. Every path
     * dismisses the loading dialog opened by sendMessageCode.
     */
    private class SendCodeCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String response) {
            loadingDialog.dismiss();
            if (!TextUtils.isEmpty(response)) {
                ToastUtil.showToast("短信验证码已发送，请注意查收");
                // The flag is set before start() so that text watchers cannot re-enable the button
                // before the first tick disables it.
                codeCounting = true;
                resendTimer.start();
            } else {
                ToastUtil.showToast("请求短信验证码失败");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("请求短信验证码失败");
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            ToastUtil.showToast("请求短信验证码失败");
        }
    }

    /**
     * Holds the phone and code as they were when the request was sent, so edits made while it is
     * in flight do not change what is passed on.
     */
    private class VerifyCodeCallback implements HttpClient.JsonCallback {
        private final String mobile;
        private final String messageCode;

        VerifyCodeCallback(String mobile, String messageCode) {
            this.mobile = mobile;
            this.messageCode = messageCode;
        }

        @Override
        public void onSuccess(String response) {
            loadingDialog.dismiss();
            if (!TextUtils.isEmpty(response)) {
                ToastUtil.showToast("验证成功");
                Intent intent = new Intent(self, PasswordResetActivity.class);
                intent.putExtra("mobile", mobile);
                intent.putExtra("message_code", messageCode);
                // PasswordResetActivity reads these two extras. This activity is not finished here
                // and stays in the back stack.
                startActivity(intent);
            } else {
                ToastUtil.showToast("验证失败");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("验证失败");
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            ToastUtil.showToast("验证失败");
        }
    }

    /**
     * onTick writes the whole seconds left into the button label and disables the button on every
     * tick; for example, 42300 ms left shows 42秒. onFinish restores the label and re-enables the
     * button under the same rule the text watchers use, reading the fields at that moment.
     */
    class ResendTimer extends CountDownTimer {
        ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeCounting = true;
            getMessageCodeButton.setEnabled(false);
            getMessageCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            codeCounting = false;
            getMessageCodeButton.setText("请求验证码");
            String mobile = mobileEdit.getText().toString().trim();
            String imageCode = imageCodeEdit.getText().toString().trim();
            getMessageCodeButton.setEnabled(!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(imageCode));
        }
    }

    // Closes this screen when the login state changes
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resendTimer != null) {
            // Stops further ticks, which would otherwise keep writing to the button of a destroyed
            // screen.
            resendTimer.cancel();
        }
        if (finishReceiver != null) {
            BroadcastUtil.unregisterReceiver(self, finishReceiver);
            finishReceiver = null;
        }
    }
}
