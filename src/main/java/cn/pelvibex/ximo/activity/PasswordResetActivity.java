/*
 * Runs the second step of password recovery. It takes the mobile number and SMS code passed in by
 * PasswordForgetActivity, collects a new password twice, and posts username, vcode and
 * new_password to the reset endpoint. Watchers on both fields enable confirm only when both are
 * non-empty, strip any character that is not a letter or digit, and show or hide the clear icons.
 * Each eye icon switches its field between two input types. When the response body is non-empty,
 * ResetPasswordCallback opens login through LoginHelper and closes this screen.
 */
package cn.pelvibex.ximo.activity;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.common.HttpClient;
import cn.pelvibex.ximo.common.HttpClient.HttpCallback;
import cn.pelvibex.ximo.common.util.ApiUrls;
import cn.pelvibex.ximo.common.util.LoadingDialogs;
import cn.pelvibex.ximo.common.util.LoginHelper;
import cn.pelvibex.ximo.common.util.ToastUtil;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_reset_password)
public class PasswordResetActivity extends BaseActivity {

    @ViewInject(R.id.et_set_password)
    private EditText etSetPassword;
    @ViewInject(R.id.iv_clean_set_password)
    private ImageView ivCleanSetPassword;
    @ViewInject(R.id.iv_show_set_password)
    private ImageView ivShowSetPassword;
    @ViewInject(R.id.et_repeat_password)
    private EditText etRepeatPassword;
    @ViewInject(R.id.iv_clean_repeat_password)
    private ImageView ivCleanRepeatPassword;
    @ViewInject(R.id.iv_show_repeat_password)
    private ImageView ivShowRepeatPassword;
    @ViewInject(R.id.btn_affirm)
    private Button btnAffirm;

    private AlertDialog loadingDialog;

    /**
     * Replaced in initParams by the intent extras; getStringExtra returns null when an extra is
     * absent.
     */
    private String mobile = "";
    private String messageCode = "";

    /**
     * 重置密码请求
     */
    private void submitReset() {
        // Both values are trimmed, so leading or trailing spaces are never part of the password.
        String password = etSetPassword.getText().toString().trim();
        String repeatPassword = etRepeatPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show("请输入密码!");
            return;
        }
        // The length is counted after trimming: "abc12" (5) is rejected and "abc123" (6) passes.
        if (password.length() < 6) {
            ToastUtil.show("密码至少为6位!");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show("请再次输入密码!");
            return;
        }
        // The comparison is case-sensitive: "Abc123" and "abc123" are reported as different.
        if (!password.equals(repeatPassword)) {
            ToastUtil.show("两次密码不一致!");
            return;
        }

        //隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etSetPassword.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etRepeatPassword.getWindowToken(), 0);
        }

        loadingDialog.show();
        // The object-valued map suits requestWithObjectParams; username carries the mobile number
        // from step one.
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", mobile);
        params.put("vcode", messageCode);
        params.put("new_password", password);
        String url = ApiUrls.getUrl("api/reset_password/");
        HttpClient.getInstance().requestWithObjectParams(url, params, new ResetPasswordCallback());
    }

    @Override
    protected void initView() {
        setState(STATE_BACK);
        setTitleText("2/2重置密码");
    }

    @Override
    protected void initParams() {
        // Must exist before any submit, because submitReset shows it.
        loadingDialog = LoadingDialogs.create(this);

        // These keys match the extras that VerifyCodeCallback puts into the intent.
        mobile = getIntent().getStringExtra("mobile");
        messageCode = getIntent().getStringExtra("message_code");
    }

    @Override
    protected void setListeners() {
        etSetPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabling confirm only needs both fields non-empty; length and equality are
                // checked later in submitReset.
                String password = s.toString().trim();
                String repeatPassword = etRepeatPassword.getText().toString().trim();
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repeatPassword)) {
                    btnAffirm.setEnabled(false);
                } else {
                    btnAffirm.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && ivCleanSetPassword.getVisibility() == View.GONE) {
                    ivCleanSetPassword.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    ivCleanSetPassword.setVisibility(View.GONE);
                }

                if (s.toString().isEmpty())
                    return;
                // Characters other than letters and digits are removed in a single replacement,
                // keeping the rest. For example, "abc#d" ends up as "abcd".
                if (!s.toString().matches("[A-Za-z0-9]+")) {
                    String temp = s.toString();
                    Toast.makeText(context, "请输入数字或字母", Toast.LENGTH_SHORT).show();
                    // The replacement fires this watcher again, and the filtered text then passes
                    // the pattern check.
                    s.replace(0, s.length(), temp.replaceAll("[^A-Za-z0-9]", ""));
                    etSetPassword.setSelection(s.length());
                }
            }
        });
        ivCleanSetPassword.setOnClickListener(v -> etSetPassword.setText(""));
        //切换明文/密文显示
        ivShowSetPassword.setOnClickListener(v -> {
            // Any input type other than the first value switches to it and shows the visible icon,
            // so the first tap reveals the text whatever type the layout set.
            if (etSetPassword.getInputType() != 0x00000090) {
                etSetPassword.setInputType(0x00000090);
                ivShowSetPassword.setImageResource(R.mipmap.pass_visuable);
            } else {
                etSetPassword.setInputType(0x00000081);
                ivShowSetPassword.setImageResource(R.mipmap.pass_gone);
            }
            // Puts the cursor back at the end of the text after the type change.
            String pswd = etSetPassword.getText().toString();
            if (!TextUtils.isEmpty(pswd)) {
                etSetPassword.setSelection(pswd.length());
            }
        });

        etRepeatPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = etSetPassword.getText().toString().trim();
                String repeatPassword = s.toString().trim();
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repeatPassword)) {
                    btnAffirm.setEnabled(false);
                } else {
                    btnAffirm.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && ivCleanRepeatPassword.getVisibility() == View.GONE) {
                    ivCleanRepeatPassword.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    ivCleanRepeatPassword.setVisibility(View.GONE);
                }

                if (s.toString().isEmpty())
                    return;
                // Uses the same filter as the first field, so both fields hold only letters and
                // digits before submitReset compares them.
                if (!s.toString().matches("[A-Za-z0-9]+")) {
                    String temp = s.toString();
                    Toast.makeText(context, "请输入数字或字母", Toast.LENGTH_SHORT).show();
                    s.replace(0, s.length(), temp.replaceAll("[^A-Za-z0-9]", ""));
                    etRepeatPassword.setSelection(s.length());
                }
            }
        });
        ivCleanRepeatPassword.setOnClickListener(v -> etRepeatPassword.setText(""));
        //切换明文/密文显示
        ivShowRepeatPassword.setOnClickListener(v -> {
            // This toggle has its own state, independent of the first field's toggle.
            if (etRepeatPassword.getInputType() != 0x00000090) {
                etRepeatPassword.setInputType(0x00000090);
                ivShowRepeatPassword.setImageResource(R.mipmap.pass_visuable);
            } else {
                etRepeatPassword.setInputType(0x00000081);
                ivShowRepeatPassword.setImageResource(R.mipmap.pass_gone);
            }
            String pswd = etRepeatPassword.getText().toString();
            if (!TextUtils.isEmpty(pswd)) {
                etRepeatPassword.setSelection(pswd.length());
            }
        });

        btnAffirm.setOnClickListener(v -> submitReset());
    }

    /**
     * 重置密码
     */
    private class ResetPasswordCallback implements HttpCallback {

        @Override
        public void onSuccess(String content) {
            loadingDialog.dismiss();

            // A non-empty body is taken as success; the body itself is not parsed.
            if (!TextUtils.isEmpty(content)) {
                ToastUtil.show("重置密码成功");
                // Opens login first, then closes this screen.
                LoginHelper.startLogin(context);
                finish();
            } else {
                ToastUtil.show("重置密码失败");
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            loadingDialog.dismiss();
            // Server errors and request failures both show the same failure toast.
            ToastUtil.show("重置密码失败");
        }

        @Override
        public void onFailure(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("重置密码失败");
        }
    }
}
