/*
 * Lets a user choose the evaluation engine, saved as the int preference "engine_type" (1 by
 * default, 0 for the other option). On start it shows a loading dialog and fetches the user
 * profile. A VIP profile (is_vip == 1) enables the iflytek option and checks the saved choice; any
 * other profile dims and disables that option. The dialog is created in readIntentExtras, so that
 * step has to run before initData calls show.
 */
package cn.pelvibex.ximo.activity;

import android.annotation.SuppressLint;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;

import app.http.HttpClient;
import app.http.NetworkUtils;
import app.storage.PrefsUtils;
import app.storage.UserSession;
import app.util.LoadingDialogUtil;
import app.util.LoginUtil;

import com.alibaba.fastjson.JSON;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 评测设置界面
 */
@ContentView(value = R.layout.activity_change_engine)
@SuppressLint("NonConstantResourceId")
public class ChangeEngineActivity extends BaseActivity {

    @ViewInject(R.id.rg_engine_group)
    private RadioGroup engineGroup;

    @ViewInject(R.id.rb_engine_iflytek)
    private RadioButton iflytekButton;

    private androidx.appcompat.app.AlertDialog loadingDialog;

    /**
     * Any checked id other than rb_engine_baidu stores 1. The check calls in the profile callback
     * also fire this listener and write back the value they just read.
     */
    @Override
    protected void setListeners() {
        //1-讯飞; 0-百度
        engineGroup.setOnCheckedChangeListener(((group, checkedId) -> {
            //监听选中的RadioGroup
            if (checkedId == R.id.rb_engine_baidu) {
                //百度信息处理
                PrefsUtils.putInt(self, "engine_type", 0);
            } else {
                //iflytek信息处理
                PrefsUtils.putInt(self, "engine_type", 1);
            }
        }));
    }

    @Override
    protected void readIntentExtras() {
        // Created here and shown in initData; every callback path dismisses it.
        loadingDialog = LoadingDialogUtil.createLoadingDialog(self);

    }

    @Override
    protected void initData() {
        loadingDialog.show();
        //获取用户信息
        requestUserProfile();
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("评测切换");
    }

    /**
     * 加载用户Profile
     */
    private void requestUserProfile() {
        String url = NetworkUtils.buildSessionUrl("api/user_profile/");
        // No query parameters; the session URL carries the login state.
        HttpClient.getInstance().getWithParams(url, null, new UserProfileCallback());
    }

    private class UserProfileCallback implements HttpClient.JsonCallback {

        /**
         * The dialog is dismissed first, so it closes even when parsing yields nothing.
         */
        @Override
        public void onSuccess(String t) {
            loadingDialog.dismiss();
            // A null parse result leaves the buttons and the cached user as they were.
            UserInfo userProfile = JSON.parseObject(t, UserInfo.class);
            if (userProfile != null) {
                if (userProfile.getIs_vip() == 1) {
                    iflytekButton.setAlpha(1);
                    iflytekButton.setEnabled(true);
                    // Nothing saved yet gives 1, which checks the iflytek button.
                    int engineType = PrefsUtils.getInt(self, "engine_type", 1);
                    if (engineType == 0) {
                        //默认值为1, 1-讯飞; 0-百度
                        engineGroup.check(R.id.rb_engine_baidu);
                    } else {
                        engineGroup.check(R.id.rb_engine_iflytek);
                    }
                } else {
                    // For non-VIP users the button is half transparent and cannot be chosen, and
                    // the saved choice is not shown as checked.
                    iflytekButton.setAlpha(0.5f);
                    iflytekButton.setEnabled(false);
                }

                // The cached session user is replaced only after a profile was parsed.
                UserSession.updateUserInfo(userProfile);
            }

        }

        @Override
        public void onFailure(int code, String errorMessage) {

            loadingDialog.dismiss();
            // Code 2 means the session is no longer logged in: the user is logged out and this
            // page closes; other codes only close the dialog.
            if (code == 2) {
                //未登录
                LoginUtil.logoutOnAuthExpired(self);
                finish();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
        }
    }
}
