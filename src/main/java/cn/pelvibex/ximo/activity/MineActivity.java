/*
 * Shows the user's profile screen: avatar, name, age, zodiac, rankings, recite counts, sign-in
 * state and flower count, plus shortcuts to other screens. loadData fetches the profile when
 * UserManager has a stored user. UserProfileCallback parses the response into the shared userInfo
 * field and fills the views. Broadcast receivers registered in setListeners reload the profile on
 * login or profile change and blank the views on logout; onDestroy unregisters them. loadData and
 * several handlers call show on loadingDialog, which initParams creates, so initParams has to run
 * before them. The unread-message badge is refreshed on every resume.
 */
package cn.pelvibex.ximo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelvibex.ximo.AppConfig;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.common.HttpClient;
import cn.pelvibex.ximo.common.util.ActivityNavigator;
import cn.pelvibex.ximo.common.util.ApiUrls;
import cn.pelvibex.ximo.common.util.LoadingDialogs;
import cn.pelvibex.ximo.common.util.LoginHelper;
import cn.pelvibex.ximo.common.util.ReceiverUtils;
import cn.pelvibex.ximo.common.util.ToastUtil;
import cn.pelvibex.ximo.common.util.UserManager;
import cn.pelvibex.ximo.entity.MessageInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的界面
 */
@ContentView(R.layout.activity_mine)
public class MineActivity extends BaseActivity {
    /**
     * Last profile parsed from the server. It is null before any profile request succeeds, after a
     * logout broadcast, or when parsing yields null. This is separate from
     * UserManager.getUserInfo(), which the click handlers use to decide whether a user is logged
     * in.
     */
    private UserInfo userInfo = null;

    @ViewInject(R.id.iv_mine_user_pic)
    private ImageView userPicView;
    @ViewInject(R.id.tv_mine_user_name)
    private TextView userNameText;
    @ViewInject(R.id.tv_mine_user_age)
    private TextView userAgeText;
    @ViewInject(R.id.tv_mine_user_zodiac)
    private TextView userZodiacText;
    @ViewInject(R.id.ll_mine_user_info)
    private LinearLayout userInfoLayout;

    @ViewInject(R.id.tv_mine_total_rank)
    private TextView totalRankText;
    @ViewInject(R.id.tv_mine_total_recite)
    private TextView totalReciteText;
    @ViewInject(R.id.tv_mine_go_sign)
    private TextView signText;

    @ViewInject(R.id.ll_mine_month_rank)
    private LinearLayout monthRankLayout;
    @ViewInject(R.id.tv_mine_month_rank)
    private TextView monthRankText;
    @ViewInject(R.id.tv_mine_month_recite)
    private TextView monthReciteText;

    @ViewInject(R.id.ll_mine_flower_detail)
    private LinearLayout flowerDetailLayout;
    @ViewInject(R.id.tv_mine_flower_count)
    private TextView flowerCountText;
    @ViewInject(R.id.tv_mine_can_learn)
    private TextView canLearnText;
    @ViewInject(R.id.ll_mine_buy_flower)
    private LinearLayout buyFlowerLayout;
    @ViewInject(R.id.ll_mine_recommend_friend)
    private LinearLayout recommendFriendLayout;

    @ViewInject(R.id.ll_mine_my_collect)
    private LinearLayout myCollectLayout;
    @ViewInject(R.id.ll_mine_recent_browse)
    private LinearLayout recentBrowseLayout;
    @ViewInject(R.id.ll_mine_my_study)
    private LinearLayout myStudyLayout;
    @ViewInject(R.id.ll_mine_my_attention)
    private LinearLayout myAttentionLayout;

    @ViewInject(R.id.ll_mine_my_yinsi)
    private LinearLayout privacyLayout;
    @ViewInject(R.id.ll_mine_setting)
    private LinearLayout settingLayout;

    /**
     * Shown before profile and sign-in requests; every outcome of UserProfileCallback and
     * SignInCallback dismisses it.
     */
    private AlertDialog loadingDialog;
    /**
     * Kept as fields so onDestroy can unregister them; setListeners registers each one only while
     * its field is null.
     */
    private LoginReceiver loginReceiver;
    private LogoutReceiver logoutReceiver;
    private InfoChangeReceiver infoChangeReceiver;

    @Override
    protected void initView() {
        // The right title icon serves as the message entry; its click handler is set in
        // setListeners.
        setState(STATE_RIGHT_ICON);
        setTitleText("我的");
        rightIconView.setImageResource(R.mipmap.ico_news_my);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered and its field nulled, so a second pass skips it instead of
        // unregistering twice.
        if (loginReceiver != null) {
            ReceiverUtils.unregister(context, loginReceiver);
            loginReceiver = null;
        }
        if (logoutReceiver != null) {
            ReceiverUtils.unregister(context,logoutReceiver);
            logoutReceiver=null;
        }
        if (infoChangeReceiver != null){
            ReceiverUtils.unregister(context, infoChangeReceiver);
            infoChangeReceiver=null;
        }
    }

    /**
     * 获取界面可见时
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Running this on every resume lets the badge reflect messages read in MessageActivity
        // once the user comes back.
        refreshUnreadCount();
    }

    /**
     * 添加监听事件
     */
    @Override
    protected void setListeners() {
        //消息
        rightIconView.setOnClickListener(v -> {//跳转到登录/消息界面
            // Login state comes from UserManager's stored user, not the loaded profile, so a
            // logged-in user reaches the target screen even before the profile request returns.
            UserInfo userInfo = UserManager.getUserInfo();
            if (userInfo == null) {
                ActivityNavigator.start(context, LoginActivity.class);
            } else {
                ActivityNavigator.start(context, MessageActivity.class);
            }
        });

        //编辑个人信息
        userInfoLayout.setOnClickListener(v -> {//跳转到登录/个人信息界面
            UserInfo userInfo = UserManager.getUserInfo();
            if (userInfo == null) {
                ActivityNavigator.start(context, LoginActivity.class);
            } else {
                ActivityNavigator.start(context, UserInfoActivity.class);
            }
        });

        //签到
        signText.setOnClickListener(v -> {//跳转到登录/签到
            UserInfo userInfo = UserManager.getUserInfo();
            if (userInfo == null) {
                ActivityNavigator.start(context, LoginActivity.class);
            } else {
                // Sign-in needs the loaded profile to know today's state. If the profile is not
                // loaded yet, this tap only starts a profile load and the user must tap again.
                if (this.userInfo == null) {
                    loadUserProfile();
                    return;
                }

                // Already signed in today: only the label is refreshed and no request is sent.
                if (this.userInfo.isToday_issign()) {//已签到则不做任何操作
                    signText.setText("已签到");
                } else {//尝试签到
                    // The dialog is dismissed inside SignInCallback, whichever way the request
                    // ends.
                    loadingDialog.show();
                    signToday();
                }
            }
        });

        //本月排名详情
        monthRankLayout.setOnClickListener(v -> {//跳转到登录/UserPagerActivity
            UserInfo userInfo = UserManager.getUserInfo();
            if (userInfo == null) {
                ActivityNavigator.start(context, LoginActivity.class);
            } else {
                Intent intent = new Intent(context, UserPagerActivity.class);
                // Name and id come from UserManager's stored user, so this works even when the
                // profile field is still null.
                intent.putExtra("user_name", userInfo.getName());
                intent.putExtra("user_id", userInfo.getUser());
                startActivity(intent);
            }
        });

        //鲜花详情
        flowerDetailLayout.setOnClickListener(v -> {//跳转到登录/鲜花详情
            UserInfo userInfo = UserManager.getUserInfo();
            if (userInfo == null) {
                ActivityNavigator.start(context, LoginActivity.class);
            } else {
                ActivityNavigator.start(context, FlowerChangeListActivity.class);
            }
        });

        //购买鲜花
        buyFlowerLayout.setOnClickListener(v -> {//跳转到登录/购买鲜花
            UserInfo userInfo = UserManager.getUserInfo();
            if (userInfo == null) {
                ActivityNavigator.start(context, LoginActivity.class);
            } else {
                ActivityNavigator.start(context, RechargeActivity.class);
            }
        });
        //推荐好友
        recommendFriendLayout.setOnClickListener(v -> {//跳转到登录/弹出并分享
            UserInfo userInfo = UserManager.getUserInfo();
            if (userInfo == null) {
                ActivityNavigator.start(context, LoginActivity.class);
            } else {
                // The share link needs the profile id, so a missing profile triggers a reload and
                // the tap must be repeated, as with sign-in.
                if (this.userInfo == null) {
                    loadUserProfile();
                    return;
                }
                // The profile id is placed in the path; for example, id 42 gives
                // "api/share/appjianjie/42/" before ApiUrls.getUrl builds the full URL.
                String url = ApiUrls.getUrl(String.format("api/share/appjianjie/%s/", this.userInfo.getId()));
                showShareDialog(url);
            }
        });

        //我的收藏
        myCollectLayout.setOnClickListener(v -> {//跳转到登录/用户收藏界面
            UserInfo userInfo = UserManager.getUserInfo();
            if (userInfo == null) {
                ActivityNavigator.start(context, LoginActivity.class);
            } else {
                Intent intent = new Intent(this, MyCollectOrLookActivity.class);
                // The same screen handles both collections and recent browsing; the only
                // difference between the two intents is the type extra, 1 here and 2 below.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        //最近浏览
        recentBrowseLayout.setOnClickListener(v -> {//跳转到登录/用户浏览界面
            UserInfo userInfo = UserManager.getUserInfo();
            if (userInfo == null) {
                ActivityNavigator.start(context, LoginActivity.class);
            } else {
                Intent intent = new Intent(this, MyCollectOrLookActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

        //我的学习
        myStudyLayout.setOnClickListener(v -> {//跳转到登录/用户学习界面
            UserInfo userInfo = UserManager.getUserInfo();
            if (userInfo == null) {
                ActivityNavigator.start(context, LoginActivity.class);
            } else {
                ActivityNavigator.start(context, MyStudyActivity.class);
            }
        });

        //我的关注
        myAttentionLayout.setOnClickListener(v -> {//跳转到登录/用户关注界面
            UserInfo userInfo = UserManager.getUserInfo();
            if (userInfo == null) {
                ActivityNavigator.start(context, LoginActivity.class);
            } else {
                ActivityNavigator.start(context, MyAttentionActivity.class);
            }
        });

        //应用设置
        settingLayout.setOnClickListener(v -> ActivityNavigator.start(context, SetActivity.class));

        //个人隐私
        privacyLayout.setOnClickListener(v -> {//跳转到应用隐私界面
            // Unlike the other entries, the privacy page opens without a login check.
            Intent intent = new Intent(context, ProtocolActivity.class);
            intent.putExtra("caption", "隐私政策");
            intent.putExtra("title", "隐私政策");
            startActivity(intent);
        });

        //监听广播事件
        if (loginReceiver == null) {
            // The null checks stop a repeated setListeners call from registering a second receiver
            // for the same action.
            loginReceiver = new LoginReceiver();
            ReceiverUtils.register(context, loginReceiver, "ximo.intent.action.USER_LOGIN_SUCCESS");
        }
        if (logoutReceiver == null) {
            logoutReceiver = new LogoutReceiver();
            ReceiverUtils.register(context, logoutReceiver, "ximo.intent.action.USER_EXIT_LOGIN");
        }
        if (infoChangeReceiver == null) {
            infoChangeReceiver = new InfoChangeReceiver();
            ReceiverUtils.register(context, infoChangeReceiver, "ximo.intent.action.PERSON_INFO_CHANGE");
        }
    }

    /**
     * 接收到用户登录广播
     */
    private class LoginReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context1, Intent intent) {
            // A login broadcast reloads the profile without showing the loading dialog.
            loadUserProfile();
        }
    }

    /**
     * 接收到用户个人资料修改广播
     */
    private class InfoChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context1, Intent intent) {
            loadUserProfile();
        }
    }

    /**
     * 接收到用户退出登录广播
     */
    private class LogoutReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context1, Intent intent) {
            // Every profile view is reset to its logged-out placeholder, and the sign-in label
            // goes back to its default.
            userPicView.setImageResource(R.mipmap.header_icon);
            userNameText.setText("登录/注册");
            userAgeText.setText("");
            userZodiacText.setText("");

            totalRankText.setText("");
            totalReciteText.setText("");
            signText.setText("签到");

            monthRankText.setText("");
            monthReciteText.setText("");

            flowerCountText.setText("");
            canLearnText.setText("");

            // With the field cleared, sign-in and share taps after a re-login request the profile
            // again instead of using the stale data.
            userInfo = null;
        }
    }

    /**
     * Each UI update is posted with runOnUiThread, so it runs on the main thread whichever thread
     * the share SDK calls back on.
     */
    private class ShareListener implements PlatformActionListener {

        /**用户取消分享**/
        @Override public void onCancel(Platform platform, int i) {
            runOnUiThread(() -> ToastUtil.show("取消了"));
        }

        /**分享成功**/
        @Override public void onComplete(Platform platform, int i, HashMap<String, Object> arg2) {
            runOnUiThread(() -> ToastUtil.show("成功"));
            //显示加载框并刷新用户资料
            runOnUiThread(() -> loadingDialog.show());
            // After a successful share the profile is reloaded so the displayed counts update;
            // UserProfileCallback dismisses the dialog shown just above.
            loadUserProfile();
        }

        @Override public void onError(Platform platform, int i, Throwable throwable) {
            // toString() includes the exception class name as well as its message in the toast.
            final String message=throwable.toString();
            runOnUiThread(() -> ToastUtil.show("失败" + message));
        }
    }

    /**
     * 初始化参数
     */
    @Override
    protected void initParams() {
        // Created here so the later show and dismiss calls always have a dialog to act on.
        loadingDialog = LoadingDialogs.create(context);
    }

    /**
     * 分享应用
     */
    private void showShareDialog(String url){
        OnekeyShare oks = new OnekeyShare();
        // This reads userInfo without a null check; the only caller returns early when the field
        // is null.
        String userName = userInfo.getName();
        // A null or empty name falls back to a default label in the share title.
        if (TextUtils.isEmpty(userName)){
            userName="惜墨用户";
        }
        oks.setTitle(userName + "正在学习古诗，让你家孩子也来试试吧");
        oks.setTitleUrl(url);
        oks.setText("惜墨学唐诗是一款非常棒的学古诗软件，快来加入我吧");
        // The relative picture path from the profile is appended to BASE_URL to form the share
        // image URL.
        oks.setImageUrl(AppConfig.BASE_URL + userInfo.getPic());
        oks.setUrl(url);
        //评论
        oks.setComment("非常不错");
        oks.setSite("惜墨学唐诗");
        oks.setSiteUrl(url);
        oks.setCallback(new ShareListener());
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * 更新未读消息总数
     */
    private void refreshUnreadCount() {
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo == null) {
            // When logged out, the badge is zeroed without any network call.
            setMessageCount(0);
        } else {
            String url = ApiUrls.getUrl("api/event/unread_count/");
            // UnreadCountCallback writes the parsed count to the badge.
            HttpClient.getInstance().request(url, null, new UnreadCountCallback());
        }
    }

    /**
     * 加载用户资料
     */
    private void loadUserProfile() {
        // Shared by loadData, the login and profile-change receivers, sign-in success and share
        // success. It does not show the dialog itself; callers that want it call show first.
        String url = ApiUrls.getUrl("api/user_profile/");
        HttpClient.getInstance().request(url, null, new UserProfileCallback());
    }

    /**
     * 签到
     */
    private void signToday() {
        // The response is handled by SignInCallback, which re-fetches the profile on success.
        String url = ApiUrls.getUrl("api/signtoday/");
        HttpClient.getInstance().request(url, null, new SignInCallback());
    }

    /**
     * 加载数据
     */
    @Override
    protected void loadData() {
        UserInfo userInfo = UserManager.getUserInfo();
        // When logged out nothing is fetched, and the views keep their layout defaults.
        if (userInfo != null) {
            loadingDialog.show();
            loadUserProfile();
        }
    }

    /**
     * 获取未读消息的回调
     */
    private class UnreadCountCallback implements HttpClient.HttpCallback{
        @Override
        public void onSuccess(String value) {
            // A null parse result sets the badge to 0. onFailure and onError leave the current
            // badge unchanged.
            MessageInfo messageInfo = JSON.parseObject(value, MessageInfo.class);
            if (messageInfo != null) {
                setMessageCount(messageInfo.getCount());
            } else {
                setMessageCount(0);
            }
        }
        /**
         * Failures are ignored here, so the previous count stays visible.
         */
        @Override
        public void onFailure(int errorNo, String strMsg) {
        }

        @Override
        public void onError(Throwable arg0, boolean arg1) {
        }
    }

    /******************************************用户资料部分******************************************/
    /**
     * 获取请求用户资料的回调
     */
    private class UserProfileCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String value) {
            //解析用户资料
            userInfo = JSON.parseObject(value, UserInfo.class);
            // The dialog is dismissed before the null check, so it also closes when parsing yields
            // null. In that case the field has already been overwritten with null.
            loadingDialog.dismiss();
            if (userInfo != null) {
                //加载用户头像
                String picUrl = AppConfig.BASE_URL + userInfo.getPic();
                HttpClient.getInstance().loadImage(picUrl, R.mipmap.header_icon, userPicView);

                userNameText.setText(userInfo.getName());
                // The age number gets a unit suffix; for example, 7 becomes "7岁".
                String userAge = userInfo.getAge() + "岁";
                userAgeText.setText(userAge);
                String userZodiac = "(" + userInfo.getShuxiang() + ")";
                userZodiacText.setText(userZodiac);
                // Concatenating a null zodiac would give "(null)", and an empty one "()"; this
                // check clears the label in both cases.
                if (TextUtils.isEmpty(userInfo.getShuxiang())){
                    userZodiacText.setText("");
                }

                totalRankText.setText(String.valueOf(userInfo.getTotal_rank()));
                totalReciteText.setText(String.valueOf(userInfo.getTangshis_total()));
                monthRankText.setText(String.valueOf(userInfo.getMonth_rank()));
                monthReciteText.setText(String.valueOf(userInfo.getTangshis_month_total()));
                if (userInfo.isToday_issign()) {
                    signText.setText("已签到");
                } else {
                    signText.setText("签到");
                }

                // Both the flower count and the learnable count come from getLearntime; for
                // example, 5 shows as "5朵" and "5首".
                String flowerCount = userInfo.getLearntime() + "朵";
                flowerCountText.setText(flowerCount);
                String canLearn = userInfo.getLearntime() + "首";
                canLearnText.setText(canLearn);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            loadingDialog.dismiss();
            // Only error code 2 goes to LoginHelper.handleLoginError; any other code just closes
            // the dialog.
            if (errorNo==2) {
                LoginHelper.handleLoginError(context);
            }
        }

        @Override
        public void onError(Throwable arg0, boolean arg1) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 签到的回调
     */
    private class SignInCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String value) {
            loadingDialog.dismiss();
            // Any non-empty body counts as success; its content is not parsed.
            if (!TextUtils.isEmpty(value)) {
                ToastUtil.show("签到成功");
                signText.setText("已签到");
                // The local copy is marked as signed so an immediate tap shows the signed state
                // without waiting for the reload.
                if (userInfo != null) {
                    userInfo.setToday_issign(true);
                }
                // The dialog is shown again for the profile reload and is dismissed by
                // UserProfileCallback.
                loadingDialog.show();
                loadUserProfile();
            } else {
                ToastUtil.show("签到失败，请重试");
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // Unlike onError, a failure shows no toast; code 2 goes to the login error handler.
            loadingDialog.dismiss();
            if (errorNo==2) {
                LoginHelper.handleLoginError(context);
            }
        }

        @Override
        public void onError(Throwable arg0, boolean arg1) {
            loadingDialog.dismiss();
            ToastUtil.show("签到失败，请重试");
        }
    }

}
