package ui.mine;

import app.base.LoadStatusFragment;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.share.ShareSentenceHelper;
import app.storage.UserSession;
import app.util.ActivityUtil;
import app.util.LoginUtil;
import app.util.ToastUtil;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.activity.ChangeEngineActivity;
import cn.pelvibex.ximo.activity.FlowerChangeListActivity;
import cn.pelvibex.ximo.activity.MessageActivity;
import cn.pelvibex.ximo.activity.MonthStatisticsActivity;
import cn.pelvibex.ximo.activity.MyAttentionActivity;
import cn.pelvibex.ximo.activity.MyCollectOrLookActivity;
import cn.pelvibex.ximo.activity.ProtocolActivity;
import cn.pelvibex.ximo.activity.SetActivity;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.frame.unit.main.mine.UserInfoActivity;
import cn.pelvibex.ximo.frame.unit.mystudy.MyStudyActivity;
import cn.pelvibex.ximo.frame.unit.recharge.RechargeActivity;
import cn.pelvibex.ximo.frame.unit.userpager.UserPagerActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import config.AppConfig;

import java.util.HashMap;

/**
 * 我的页面: 用户资料摘要与各功能入口, 未登录时入口先进入登录
 */
public class MineFragment extends LoadStatusFragment {

    private ImageView userPicView;
    private TextView userNameText;
    private TextView userAgeText;
    private TextView userZodiacText;
    private TextView monthReciteText;
    private TextView totalReciteText;
    private TextView flowerCountText;
    private TextView signText;
    private TextView monthRankText;
    private TextView totalRankText;
    private TextView canLearnText;

    /** 已加载的资料, 签到与推荐好友需要它; 未加载或已退出登录时为null */
    private UserInfo profile;

    /** 0未加载, 1加载中, 2加载成功, 3加载失败 */
    private int profileState = 0;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        userPicView = view.findViewById(R.id.iv_mine_user_pic);
        userNameText = view.findViewById(R.id.tv_mine_user_name);
        userAgeText = view.findViewById(R.id.tv_mine_user_age);
        userZodiacText = view.findViewById(R.id.tv_mine_user_zodiac);
        monthReciteText = view.findViewById(R.id.tv_mine_month_recite);
        totalReciteText = view.findViewById(R.id.tv_mine_total_recite);
        flowerCountText = view.findViewById(R.id.tv_mine_flower_count);
        signText = view.findViewById(R.id.tv_mine_go_sign);
        monthRankText = view.findViewById(R.id.tv_mine_month_rank);
        totalRankText = view.findViewById(R.id.tv_mine_total_rank);
        canLearnText = view.findViewById(R.id.tv_mine_can_learn);
        return view;
    }

    @Override
    protected void onViewInitialized() {
        setTitleText("我的");
        rootView.findViewById(R.id.iv_back).setVisibility(View.GONE);
        setRightIconVisible(true);
        getRightIcon().setImageResource(R.mipmap.ico_news_my);
    }

    @Override
    protected void onViewReady() {
        getRightIcon().setOnClickListener(v -> openForUser(new Intent(activity, MessageActivity.class)));
        rootView.findViewById(R.id.ll_mine_user_info).setOnClickListener(v -> openForUser(new Intent(activity, UserInfoActivity.class)));
        signText.setOnClickListener(v -> onSignClick());
        // 本月排名: 打开自己的主页
        rootView.findViewById(R.id.ll_mine_month_rank).setOnClickListener(v -> {
            UserInfo user = UserSession.getUserInfo();
            openForUser(user == null ? null : new Intent(activity, UserPagerActivity.class).putExtra("user_name", user.getName()).putExtra("user_id", user.getUser()));
        });
        rootView.findViewById(R.id.ll_mine_month_statistics).setOnClickListener(v -> openForUser(new Intent(activity, MonthStatisticsActivity.class)));
        rootView.findViewById(R.id.ll_mine_flower_detail).setOnClickListener(v -> openForUser(new Intent(activity, FlowerChangeListActivity.class)));
        rootView.findViewById(R.id.ll_mine_buy_flower).setOnClickListener(v -> openForUser(new Intent(activity, RechargeActivity.class)));
        // 推荐好友: 分享应用简介页
        rootView.findViewById(R.id.ll_mine_recommend_friend).setOnClickListener(v -> {
            if (profileLoaded()) {
                ShareSentenceHelper.getInstance().share(activity, 6, 2, profile.getId(), AppConfig.BASE_URL + profile.getPic(), null, new HashMap<>(), null);
            }
        });
        // MyCollectOrLookActivity: type 1 收藏, type 2 浏览
        rootView.findViewById(R.id.ll_mine_my_collect).setOnClickListener(v -> openForUser(new Intent(activity, MyCollectOrLookActivity.class).putExtra("type", 1)));
        rootView.findViewById(R.id.ll_mine_recent_browse).setOnClickListener(v -> openForUser(new Intent(activity, MyCollectOrLookActivity.class).putExtra("type", 2)));
        rootView.findViewById(R.id.ll_mine_my_study).setOnClickListener(v -> openForUser(new Intent(activity, MyStudyActivity.class)));
        rootView.findViewById(R.id.ll_mine_my_attention).setOnClickListener(v -> openForUser(new Intent(activity, MyAttentionActivity.class)));
        rootView.findViewById(R.id.ll_mine_change_engine).setOnClickListener(v -> openForUser(new Intent(activity, ChangeEngineActivity.class)));
        // 设置与个人隐私不需要登录
        rootView.findViewById(R.id.ll_mine_setting).setOnClickListener(v -> ActivityUtil.startActivity(activity, SetActivity.class));
        rootView.findViewById(R.id.ll_mine_my_yinsi).setOnClickListener(v -> startActivity(new Intent(activity, ProtocolActivity.class).putExtra("caption", "隐私政策").putExtra("title", "隐私政策")));
    }

    /**
     * 签到: 今天已签到则不再请求
     */
    private void onSignClick() {
        if (!profileLoaded()) {
            return;
        }
        if (profile.isToday_issign()) {
            signText.setText("已签到");
        } else {
            loadingDialog.show();
            String url = NetworkUtils.buildSessionUrl("api/signtoday/");
            HttpClient.getInstance().getWithParams(url, null, new SignCallback());
        }
    }

    /**
     * 未登录则进入登录界面; 资料未加载则先加载, 本次点击不做其他操作
     */
    private boolean profileLoaded() {
        if (UserSession.getUserInfo() == null) {
            ActivityUtil.startActivity(activity, LoginActivity.class);
            return false;
        }
        if (profile == null && profileState != 1) {
            loadUserProfile();
        }
        return profile != null;
    }

    /**
     * 登录状态每次点击时读取; 未登录则进入登录界面
     */
    private void openForUser(Intent intent) {
        if (UserSession.getUserInfo() == null) {
            ActivityUtil.startActivity(activity, LoginActivity.class);
        } else {
            startActivity(intent);
        }
    }

    /**
     * 页面显示时, 资料未加载或加载失败才请求
     */
    @Override
    protected void onVisible() {
        if (UserSession.getUserInfo() == null) {
            showLoggedOut();
        } else if (profileState == 0 || profileState == 3) {
            loadingDialog.show();
            loadUserProfile();
        }
    }

    /**
     * 登录、资料或小红花变化后: 不在显示中则留待下次显示时重新加载
     */
    @Override
    protected void onLazyLoad() {
        profileState = 0;
        profile = null;
    }

    /**
     * 每次显示(包括从其他界面返回)时刷新未读消息数; 未登录时由showLoggedOut清除
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.getUserInfo() != null) {
            String url = NetworkUtils.buildSessionUrl("api/event/unread_count/");
            HttpClient.getInstance().getWithParams(url, null, new UnreadCountCallback());
        }
    }

    /**
     * 登录、资料或小红花变化后: 正在显示则立即重新加载
     */
    @Override
    protected void onInvisible() {
        if (UserSession.getUserInfo() == null) {
            showLoggedOut();
        } else if (profileState != 1) {
            loadUserProfile();
        }
    }

    private void loadUserProfile() {
        profileState = 1;
        String url = NetworkUtils.buildSessionUrl("api/user_profile/");
        HttpClient.getInstance().getWithParams(url, null, new UserProfileCallback());
    }

    private void showLoggedOut() {
        profileState = 0;
        profile = null;
        setRightMessageCount(0);
        signText.setText("签到");
        monthRankText.setText("");
        totalRankText.setText("");
        canLearnText.setText("");
        userPicView.setImageResource(R.mipmap.header_icon);
        userNameText.setText("登录/注册");
        userAgeText.setText("");
        userZodiacText.setText("");
        monthReciteText.setText("");
        totalReciteText.setText("");
        flowerCountText.setText("");
    }

    private void showProfile(UserInfo userInfo) {
        HttpClient.getInstance().loadImage(AppConfig.IMAGE_BASE_URL + userInfo.getPic(), R.mipmap.header_icon, userPicView);
        userNameText.setText(userInfo.getName());
        // 年龄 7 显示为 "7岁"; 为空则不显示
        userAgeText.setText(TextUtils.isEmpty(userInfo.getAge()) ? "" : userInfo.getAge() + "岁");
        userZodiacText.setText(TextUtils.isEmpty(userInfo.getShuxiang()) ? "" : "(" + userInfo.getShuxiang() + ")");
        monthReciteText.setText(userInfo.getTotal_month() + "首");
        totalReciteText.setText(userInfo.getTotal_all() + "首");
        flowerCountText.setText(userInfo.getLearntime() + "朵");
        profile = userInfo;
        signText.setText(userInfo.isToday_issign() ? "已签到" : "签到");
        monthRankText.setText(String.valueOf(userInfo.getMonth_rank()));
        totalRankText.setText(String.valueOf(userInfo.getTotal_rank()));
        canLearnText.setText(userInfo.getLearntime() + "首");
    }

    private class UserProfileCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String body) {
            loadingDialog.dismiss();
            UserInfo userInfo = JSON.parseObject(body, UserInfo.class);
            if (userInfo != null) {
                profileState = 2;
                showProfile(userInfo);
            } else {
                profileState = 3;
            }
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            profileState = 3;
            // 2: 登录已失效
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(activity);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            profileState = 3;
        }
    }

    private class SignCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String body) {
            loadingDialog.dismiss();
            // 返回内容不为空即签到成功; 先标记已签到, 再重新加载资料显示新的小红花数
            if (!TextUtils.isEmpty(body)) {
                ToastUtil.showToast("签到成功");
                signText.setText("已签到");
                if (profile != null) {
                    profile.setToday_issign(true);
                }
                loadingDialog.show();
                loadUserProfile();
            } else {
                ToastUtil.showToast("签到失败，请重试");
            }
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(activity);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("签到失败，请重试");
        }
    }

    /**
     * 未读消息数显示在右图标旁; 请求失败则保持原样
     */
    private class UnreadCountCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String body) {
            JSONObject result = JSON.parseObject(body);
            setRightMessageCount(result == null ? 0 : result.getIntValue("count"));
        }

        @Override
        public void onFailure(int code, String message) {
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }
    }
}
