/*
 * Runs the second step of password recovery: the user types a new password twice, and it is sent
 * together with the phone number and SMS code that PasswordForgetActivity passed in. Both password
 * fields share the same letters-and-digits filter, clear icon and show/hide toggle. affirmButton
 * is enabled while both fields are non-empty. resetPassword validates locally and posts JSON.
 * ResetPasswordCallback then logs the user out and closes the screen on a non-empty response.
 */
package cn.pelvibex.ximo.frame.unit.login;

import app.http.HttpClient;
import app.http.NetworkUtils;
import app.util.LoadingDialogUtil;
import app.util.LoginUtil;
import app.util.ToastUtil;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
@ContentView(R.layout.activity_reset_password)
public class PasswordResetActivity extends BaseActivity {
    @ViewInject(R.id.et_set_password)
    private EditText passwordEdit;
    @ViewInject(R.id.iv_clean_set_password)
    private ImageView clearPassword;
    @ViewInject(R.id.iv_show_set_password)
    private ImageView showPasswordButton;

    @ViewInject(R.id.et_repeat_password)
    private EditText repeatPasswordEdit;
    @ViewInject(R.id.iv_clean_repeat_password)
    private ImageView clearRepeatPassword;
    @ViewInject(R.id.iv_show_repeat_password)
    private ImageView showRepeatPasswordButton;
    @ViewInject(R.id.btn_affirm)
    private Button affirmButton;

    private AlertDialog loadingDialog;
    /**
     * These start as empty strings but are overwritten in readIntentExtras. getStringExtra returns
     * null when an extra is missing, so either value can end up null and is sent that way.
     */
    private String mobile = "";
    private String messageCode = "";

    @Override
    protected void readIntentExtras() {
        loadingDialog = LoadingDialogUtil.createLoadingDialog(this);

        mobile = getIntent().getStringExtra("mobile");
        messageCode = getIntent().getStringExtra("message_code");
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("2/2重置密码");
    }

    @Override
    protected void initData() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = s.toString().trim();
                String repeatPassword = repeatPasswordEdit.getText().toString().trim();
                // Both fields must be non-empty after trimming. Length and equality are checked
                // only on submit.
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(repeatPassword)) {
                    affirmButton.setEnabled(true);
                } else {
                    affirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && clearPassword.getVisibility() == View.GONE) {
                    clearPassword.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    clearPassword.setVisibility(View.GONE);
                }
                // Returns early on empty text, which also ends the extra watcher pass when
                // filtering removed every character.
                if(s.toString().isEmpty()) return ;
                // Only letters and digits are allowed; any other character is removed
                if (!s.toString().matches("[A-Za-z0-9]+")) {
                    String temp = s.toString();
                    Toast.makeText(self, "请输入数字或字母", Toast.LENGTH_SHORT).show();
                    // Replacing the text fires this watcher again with the filtered text, which
                    // passes the check and ends the cycle. For example, "pass word!" becomes
                    // "password".
                    s.replace(0, s.length(), temp.replaceAll("[^A-Za-z0-9]", ""));
                    passwordEdit.setSelection(s.length());
                }
            }
        });
        clearPassword.setOnClickListener(v -> clearPassword(v));
        showPasswordButton.setOnClickListener(v -> togglePasswordVisible(v));
        repeatPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = passwordEdit.getText().toString().trim();
                String repeatPassword = s.toString().trim();
                // Same enabling rule as the first field's watcher, written as one expression.
                affirmButton.setEnabled(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(repeatPassword));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && clearRepeatPassword.getVisibility() == View.GONE) {
                    clearRepeatPassword.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    clearRepeatPassword.setVisibility(View.GONE);
                }
                // Same rule as the first password field.
                if(s.toString().isEmpty()) return ;
                if (!s.toString().matches("[A-Za-z0-9]+")) {
                    String temp = s.toString();
                    Toast.makeText(self, "请输入数字或字母", Toast.LENGTH_SHORT).show();
                    s.replace(0, s.length(), temp.replaceAll("[^A-Za-z0-9]", ""));
                    // Puts the cursor at the end of the filtered text.
                    repeatPasswordEdit.setSelection(s.length());
                }
            }
        });
        clearRepeatPassword.setOnClickListener(v -> clearRepeatPassword(v));
        showRepeatPasswordButton.setOnClickListener(v -> toggleRepeatPasswordVisible(v));
        affirmButton.setOnClickListener(v -> onResetClicked(v));
    }

    private void clearPassword(View v) {
        passwordEdit.setText("");
    }

    private void togglePasswordVisible(View v) {
        // The visible state is detected by exact equality with TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, the only value this method sets for it. Any other
        // input type, including the layout's initial one, counts as hidden, so the first tap shows
        // the password.
        if (passwordEdit.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordButton.setImageResource(R.mipmap.pass_visuable);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordButton.setImageResource(R.mipmap.pass_gone);
        }
        String password = passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(password)) {
            // Keeps the cursor at the end of the text after the input type change.
            passwordEdit.setSelection(password.length());
        }
    }

    private void clearRepeatPassword(View v) {
        repeatPasswordEdit.setText("");
    }

    /**
     * Works like togglePasswordVisible on the repeat field, with the same exact-equality test and
     * its own icon.
     */
    private void toggleRepeatPasswordVisible(View v) {
        if (repeatPasswordEdit.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            repeatPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showRepeatPasswordButton.setImageResource(R.mipmap.pass_visuable);
        } else {
            repeatPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showRepeatPasswordButton.setImageResource(R.mipmap.pass_gone);
        }
        String repeatPassword = repeatPasswordEdit.getText().toString();
        if (!TextUtils.isEmpty(repeatPassword)) {
            repeatPasswordEdit.setSelection(repeatPassword.length());
        }
    }

    private void onResetClicked(View v) {
        resetPassword();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty password, fewer than 6
     * characters, empty repeat, then mismatch. For example, "abc12" is rejected and "abc123"
     * passes. No network call is made unless every check passes.
     */
    private void resetPassword() {
        String password = passwordEdit.getText().toString().trim();
        String repeatPassword = repeatPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast("请输入密码!");
            return;
        }
        if (password.length() < 6) {
            ToastUtil.showToast("密码至少为6位!");
            return;
        }
        if (TextUtils.isEmpty(repeatPassword)) {
            ToastUtil.showToast("请再次输入密码!");
            return;
        }
        if (!password.equals(repeatPassword)) {
            ToastUtil.showToast("两次密码不一致!");
            return;
        }

        // Hides the keyboard for both fields before the loading dialog appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(repeatPasswordEdit.getWindowToken(), 0);
        }

        loadingDialog.show();
        // username receives the phone number and vcode the SMS code carried over from the first
        // step.
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", mobile);
        params.put("vcode", messageCode);
        params.put("new_password", password);
        String url = NetworkUtils.buildBaseUrl("api/reset_password/");
        HttpClient.getInstance().postJson(url, params, new ResetPasswordCallback());
    }

    /**
     * Any non-empty response body counts as success. Every path dismisses the loading dialog shown
     * by resetPassword.
     */
    private class ResetPasswordCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String response) {
            loadingDialog.dismiss();
            if (!TextUtils.isEmpty(response)) {
                ToastUtil.showToast("重置密码成功");
                // Calls LoginUtil.logout with this activity before closing the screen, so a reset
                // is always followed by a logout.
                LoginUtil.logout(self);
                finish();
            } else {
                ToastUtil.showToast("重置密码失败");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("重置密码失败");
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            ToastUtil.showToast("重置密码失败");
        }
    }
}
