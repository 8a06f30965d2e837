/*
 * Binds a phone number to a third-party account id passed in the launching intent, then logs the
 * user in. The user types a mobile number and requests an SMS code (GET with session to
 * api/mobile_vcode/), then submits number and code with the third-party id to api/register/new/.
 * readIntentExtras builds the countdown timer and loading dialog and reads the extras. initData
 * wires the text watchers that gate both buttons, the click handlers and a login-change receiver.
 * codeCounting is shared by the SMS callback, the timer and the watchers so the code button stays
 * disabled during the countdown. onDestroy cancels the timer and unregisters the receiver.
 */
package cn.pelvibex.ximo.frame.unit.login;

import app.util.BroadcastUtil;
import app.util.DeviceInfoUtil;
import app.util.LoadingDialogUtil;
import app.util.LoginUtil;
import app.util.ToastUtil;
import app.http.HttpClient;
import app.http.NetworkUtils;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_mobile)
@SuppressLint("NonConstantResourceId")
public class BindMobileActivity extends BaseActivity {


    /**
     * Defaults to 9 when the "loginType" extra is absent, so a missing extra takes the same branch
     * in register() as an explicit 9.
     */
    private int loginType;

    /**
     * Null when the "thirdId" extra is absent; it is sent as openid when requesting a code and as
     * the account id when binding.
     */
    private String thirdId;

    @ViewInject(R.id.et_mobile)
    private EditText mobileEdit;

    @ViewInject(R.id.iv_clean_mobile)
    private ImageView cleanMobileView;

    @ViewInject(R.id.et_message_code)
    private EditText messageCodeEdit;

    @ViewInject(R.id.iv_clean_message_code)
    private ImageView cleanMessageCodeView;

    @ViewInject(R.id.btn_get_message_code)
    private Button getMessageCodeButton;

    @ViewInject(R.id.btn_bind_and_login)
    private Button bindButton;

    private CodeCountDownTimer codeTimer;

    /**
     * True from a successful code request until the timer's onFinish; the watchers check it so
     * typing does not re-enable the code button mid-countdown.
     */
    private boolean codeCounting = false;

    private AlertDialog loadingDialog;

    /**
     * Validation needs a non-empty trimmed mobile of at least 11 characters: a 10-character entry
     * is rejected, and longer entries pass. The code only has to be non-empty.
     */
    private void register() {
        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast("请输入手机号！");
            return;
        }
        if (mobile.length() < 11) {
            ToastUtil.showToast("请输入正确的手机号！");
            return;
        }
        String messageCode = messageCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(messageCode)) {
            ToastUtil.showToast("请输入短信验证码！");
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mobileEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(messageCodeEdit.getWindowToken(), 0);
        }
        // Shown before the request; every BindCallback path dismisses it.
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", mobile);
        params.put("vcode", messageCode);
        params.put("devno", DeviceInfoUtil.getDeviceId(self));
        // logintype is sent as 1 whatever loginType holds; the kind of third-party account travels
        // only in which id key is set below.
        params.put("logintype", 1);
        // login type 9 binds a Huawei account, any other a WeChat account
        if (loginType == 9) {
            params.put("huawei_id", thirdId);
        } else {
            params.put("weixin_id", thirdId);
        }
        String url = NetworkUtils.buildBaseUrl("api/register/new/");
        HttpClient.getInstance().postJson(url, params, new BindCallback());
    }

    /**
     * Only onSuccess can complete a login. An empty name or birth date sends the user to finish
     * the profile, and all three methods dismiss the loading dialog first.
     */
    private class BindCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String json) {
            loadingDialog.dismiss();
            UserInfo userInfo = JSON.parseObject(json, UserInfo.class);
            if (userInfo != null) {
                String userName = userInfo.getName();
                String birthdate = userInfo.getBirth_date();
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(birthdate)) {
                    ToastUtil.showToast("绑定成功");
                    // The parsed user is handed to the login handling before this screen closes.
                    LoginUtil.onLoginSuccess(self, userInfo);
                    finish();
                } else {
                    ToastUtil.showToast("请先完善资料");
                    // This screen is not finished here; it stays open until the user leaves or
                    // LoginChangeReceiver receives the login-change broadcast.
                    Intent intent = new Intent(self, UserInfoSetActivity.class);
                    intent.putExtra("userInfo", userInfo);
                    startActivity(intent);
                }
            } else {
                // A null parse result counts as failure, just like a network error or server
                // failure code.
                ToastUtil.showToast("绑定失败");
            }
        }

        @Override
        public void onError(Throwable t, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("绑定失败");
        }

        @Override
        public void onFailure(int code, String msg) {
            loadingDialog.dismiss();
            ToastUtil.showToast("绑定失败");
        }
    }


    private void clearMobile(View _view) {
        mobileEdit.setText("");
    }

    private void clearMessageCode(View _view) {
        messageCodeEdit.setText("");
    }

    private void requestMessageCodeClick(View _view) {
        requestMessageCode();
    }

    private void bindAndLoginClick(View _view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mobileEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(messageCodeEdit.getWindowToken(), 0);
        }
        register();
    }

    /**
     * Uses the same mobile checks as register(), but the code itself is not needed yet.
     */
    private void requestMessageCode() {
        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast("请输入手机号！");
            return;
        }
        if (mobile.length() < 11) {
            ToastUtil.showToast("请输入正确的手机号！");
            return;
        }
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("openid", thirdId);
        String url = NetworkUtils.buildBaseUrl("api/mobile_vcode/");
        HttpClient.getInstance().getWithSession(url, params, new SmsCodeCallback());
    }


    private class SmsCodeCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String json) {
            loadingDialog.dismiss();
            // Any non-null body counts as sent; its content is not inspected. codeCounting is set
            // before start() so a watcher firing before the first tick keeps the code button
            // disabled.
            if (json != null) {
                ToastUtil.showToast("短信验证码已发送，请注意查收");
                codeCounting = true;
                codeTimer.start();
            } else {
                ToastUtil.showToast("请求短信验证码失败");
            }
        }

        @Override
        public void onError(Throwable t, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("请求短信验证码失败");
        }

        @Override
        public void onFailure(int code, String msg) {
            loadingDialog.dismiss();
            ToastUtil.showToast("请求短信验证码失败");
        }
    }


    /**
     * Built with 60000 ms and a 1000 ms interval. onTick shows whole seconds by integer division,
     * so 59400 ms left displays as "59秒".
     */
    class CodeCountDownTimer extends CountDownTimer {

        CodeCountDownTimer(long millisInFuture, long countDownInterval) {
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
            // After the countdown the button follows the watchers' rule again and is enabled only
            // when a mobile number is present.
            getMessageCodeButton.setEnabled(!TextUtils.isEmpty(mobile));
        }
    }

    private LoginChangeReceiver loginChangeReceiver;

    // closes this screen once a login elsewhere has succeeded
    private class LoginChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    protected void initData() {
        // Both watchers apply one rule. The code button needs a non-empty mobile and no running
        // countdown, and the bind button needs both fields non-empty. Each watcher reads the other
        // field directly, since only one field changes per event.
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobile = s.toString().trim();
                if (!TextUtils.isEmpty(mobile)) {
                    if (!codeCounting) {
                        getMessageCodeButton.setEnabled(true);
                    }
                    String messageCode = messageCodeEdit.getText().toString().trim();
                    bindButton.setEnabled(!TextUtils.isEmpty(messageCode));
                } else {
                    getMessageCodeButton.setEnabled(false);
                    bindButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The GONE check avoids calling setVisibility on every keystroke once the clear
                // icon is already showing.
                if (!TextUtils.isEmpty(editable) && cleanMobileView.getVisibility() == View.GONE) {
                    cleanMobileView.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(editable)) {
                    cleanMobileView.setVisibility(View.GONE);
                }
            }
        });
        cleanMobileView.setOnClickListener(this::clearMobile);

        messageCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobile = mobileEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(mobile)) {
                    if (!codeCounting) {
                        getMessageCodeButton.setEnabled(true);
                    }
                    String messageCode = s.toString().trim();
                    bindButton.setEnabled(!TextUtils.isEmpty(messageCode));
                } else {
                    getMessageCodeButton.setEnabled(false);
                    bindButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable) && cleanMessageCodeView.getVisibility() == View.GONE) {
                    cleanMessageCodeView.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(editable)) {
                    cleanMessageCodeView.setVisibility(View.GONE);
                }
            }
        });
        cleanMessageCodeView.setOnClickListener(this::clearMessageCode);

        getMessageCodeButton.setOnClickListener(this::requestMessageCodeClick);

        bindButton.setOnClickListener(this::bindAndLoginClick);


        // The null check prevents a second registration; onDestroy resets the field to null after
        // unregistering.
        if (loginChangeReceiver == null) {
            loginChangeReceiver = new LoginChangeReceiver();
            BroadcastUtil.registerReceiverForAction(self, loginChangeReceiver, "pelvibex.intent.action.ACTION_LOGIN_CHANGE_SUCCESS");
        }
    }

    @Override
    protected void readIntentExtras() {
        // register(), requestMessageCode(), both callbacks and the timer dereference codeTimer and
        // loadingDialog, so this method has to run before any click reaches them.
        codeTimer = new CodeCountDownTimer(60000, 1000);
        loadingDialog = LoadingDialogUtil.createLoadingDialog(this);
        loginType = getIntent().getIntExtra("loginType", 9);
        thirdId = getIntent().getStringExtra("thirdId");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("绑定手机并登陆");
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onTick and onFinish from touching views after destruction.
        // Unregistering keeps LoginChangeReceiver from being called for a finished activity.
        super.onDestroy();
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        if (loginChangeReceiver != null) {
            BroadcastUtil.unregisterReceiver(self, loginChangeReceiver);
            loginChangeReceiver = null;
        }
    }
}
