/*
 * Shows one user's public page: a header with avatar, name, age, zodiac and recitation counts, a
 * follow button, and a paged list of that user's recordings. initParams reads the "user_name" and
 * "user_id" extras. initView creates the adapter before inflating the header into it, and loadData
 * starts the profile request and the first list page under one loading dialog. The page field
 * counts list pages and is rolled back when a later page comes back empty or fails. The follow
 * button adds or deletes a collection entry, and user_collection_id being 0 means not followed. A
 * login broadcast reloads both the profile and the list. Tapping a row turns it into a PoemInfo,
 * plays it through UserAudioPlayer and opens UserPlayActivity.
 */
package cn.pelvibex.ximo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelvibex.ximo.AppConfig;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.adapter.UserPagerAdapter;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.entity.TangShiInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.g.HttpClient;
import cn.pelvibex.ximo.g.b.ActivityNavigator;
import cn.pelvibex.ximo.g.b.ApiUrls;
import cn.pelvibex.ximo.g.b.LoadingDialogs;
import cn.pelvibex.ximo.g.b.LoginHelper;
import cn.pelvibex.ximo.g.b.ReceiverUtils;
import cn.pelvibex.ximo.g.b.RecyclerViewUtil;
import cn.pelvibex.ximo.g.b.ToastUtil;
import cn.pelvibex.ximo.g.b.UserManager;
import cn.pelvibex.ximo.play.user.UserAudioPlayer;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Only the refresh layout and the RecyclerView are injected; the header views are looked up in
 * initHeader.
 */
@ContentView(R.layout.activity_user_pager)
public class UserPagerActivity extends BaseActivity {

    @ViewInject(R.id.rfl_user_pager)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.rv_user_pager)
    private RecyclerView recyclerView;

    /**
     * These header fields stay null until initHeader runs, so the callbacks that fill them need it
     * to have run first.
     */
    private ImageView avatarView;

    private TextView nameView;

    private TextView ageView;

    private TextView zodiacView;

    private TextView totalReciteView;

    private TextView monthReciteView;

    private TextView attentionButton;

    private AlertDialog loadingDialog;

    private UserPagerAdapter adapter;

    private String userName;

    private int userId;

    /**
     * 1-based page number, raised before a load-more and lowered again when that page comes back
     * empty or fails, so the next load-more asks for the same page.
     */
    private int page = 1;

    /**
     * Holds only the most recently parsed page, overwritten by each response.
     */
    private List<TangShiInfo> poems;

    /**
     * Registered at most once in setListeners, then unregistered and cleared in onDestroy.
     */
    private LoginReceiver loginReceiver;

    /**
     * The profile being viewed, which stays null until UserInfoCallback parses it. The local
     * variables named userInfo in loadPoems and loadUserInfo hold the logged-in user instead.
     */
    private UserInfo userInfo;

    @Override
    protected void initView() {
        setState(STATE_BACK);
        // With a null userName the concatenation gives "null" followed by the suffix, but
        // TextUtils.isEmpty(null) is true, so the fallback title replaces it.
        setTitleText(userName + "的主页");

        if (TextUtils.isEmpty(userName)) {
            setTitleText("个人主页");
        }

        // The recycler must come first because initHeader adds its view to the adapter that
        // initRecycler creates.
        initRecycler();
        initHeader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loginReceiver != null) {
            ReceiverUtils.unregister(context, loginReceiver);
            loginReceiver = null;
        }
    }

    private void initHeader() {
        View header = LayoutInflater.from(this).inflate(R.layout.activity_user_pager_header, null);

        avatarView = (ImageView) header.findViewById(R.id.iv_user_pic);
        nameView = (TextView) header.findViewById(R.id.tv_user_name);
        ageView = (TextView) header.findViewById(R.id.tv_user_age);
        zodiacView = (TextView) header.findViewById(R.id.tv_user_zodiac);
        totalReciteView = (TextView) header.findViewById(R.id.tv_total_recite);
        monthReciteView = (TextView) header.findViewById(R.id.tv_month_recite);

        attentionButton = (TextView) header.findViewById(R.id.tv_user_attention);

        adapter.addHeaderView(header);
    }

    private void initRecycler() {
        RecyclerViewUtil.setup(recyclerView);

        adapter = new UserPagerAdapter(R.layout.item_user_pager, null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        // This listener starts over from page 1.
        refreshLayout.a((com.scwang.smartrefresh.layout.b.d) layout -> {
            page = 1;
            loadPoems();
        });

        refreshLayout.a((com.scwang.smartrefresh.layout.b.b) layout -> {
            // With nothing loaded there is nothing to follow, so the page resets and no request is
            // sent. Otherwise the page goes up, for example 1 to 2, and the next page is
            // requested.
            if (adapter.getData().size() == 0) {
                page = 1;
                refreshLayout.a();
            } else {
                page += 1;
                loadPoems();
            }
        });

        attentionButton.setOnClickListener(v -> {
            // A guest is sent to LoginActivity. If the profile has not loaded yet, the tap only
            // retries loadUserInfo and changes nothing.
            if (UserManager.getCurrentUser() == null) {
                ActivityNavigator.start(context, LoginActivity.class);
            } else {
                if (userInfo == null) {
                    loadUserInfo();
                } else {
                    loadingDialog.show();

                    // With a collection id of 0 the tap follows by posting the viewed userId as
                    // "object"; with any other id it unfollows by posting that id.
                    if (userInfo.getUser_collection_id() == 0) {
                        String url = ApiUrls.buildAuthUrl("api/member/collection/add/");

                        Map<String, String> params = new HashMap<>();
                        params.put("object", String.valueOf(userId));

                        HttpClient.getInstance().request(url, params, new FollowCallback());
                    } else {
                        String url = ApiUrls.buildAuthUrl("api/member/collection/del/");

                        Map<String, String> params = new HashMap<>();
                        params.put("id", String.valueOf(userInfo.getUser_collection_id()));

                        HttpClient.getInstance().request(url, params, new UnfollowCallback());
                    }
                }
            }
        });

        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Clearing first leaves the player holding only the tapped item, although a null item
            // then plays nothing and the list is still cleared.
            UserAudioPlayer.getInstance().getPoemInfoList().clear();

            TangShiInfo poemInfo = (TangShiInfo) adapter.getItem(position);

            PoemInfo info = new PoemInfo();
            if (poemInfo != null) {
                info.setPoemId(poemInfo.getTangshiid());
                info.setPoemTitle(poemInfo.getTitle());
                info.setPoemPic(poemInfo.getPic());
                info.setPoemAuthor(poemInfo.getAuthor_text());
                info.setPoemContent(poemInfo.getPoetry_content());
                info.setAudioPath(poemInfo.getFilepath());

                info.setLearnId(poemInfo.getId());
                info.setReciteId(poemInfo.getStudysound_id());
                info.setUserId(poemInfo.getUserid());
                info.setUserName(poemInfo.getUsername());
                info.setUserPic(poemInfo.getUser_pic());
                info.setZanCount(poemInfo.getZan_nums());
                info.setCommentCount(poemInfo.getComment_nums());

                UserAudioPlayer.getInstance().addAndPlay(info);

                Intent intent = new Intent(context, UserPlayActivity.class);
                startActivity(intent);
            }
        });

        if (loginReceiver == null) {
            loginReceiver = new LoginReceiver();
            // The receiver listens for this action string, and the null check prevents a second
            // registration.
            ReceiverUtils.register(context, loginReceiver, "ximo.intent.action.USER_LOGIN_SUCCESS");
        }
    }

    @Override
    protected void initParams() {
        userName = getIntent().getStringExtra("user_name");
        // A missing extra gives 0, and the requests then go to paths ending in /0/.
        userId = getIntent().getIntExtra("user_id", 0);

        loadingDialog = LoadingDialogs.create(context);
    }

    @Override
    protected void loadData() {
        // Two requests share one dialog, so whichever callback arrives first dismisses it.
        loadingDialog.show();
        loadUserInfo();
        loadPoems();
    }

    public void loadPoems() {
        String url;
        // For userId 42 this gives "api/learnling_user_list/42/"; a guest gets the guest URL and a
        // logged-in user gets the authenticated one.
        String api = String.format("api/learnling_user_list/%s/", userId);

        UserInfo userInfo = UserManager.getCurrentUser();
        if (userInfo == null) {
            url = ApiUrls.buildGuestUrl(api);
        } else {
            url = ApiUrls.buildAuthUrl(api);
        }

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));

        HttpClient.getInstance().request(url, params, new PoemListCallback());
    }

    public void loadUserInfo() {
        String url;
        String api = String.format("api/learnling_user_info/%s/", userId);

        UserInfo userInfo = UserManager.getCurrentUser();
        if (userInfo == null) {
            url = ApiUrls.buildGuestUrl(api);
        } else {
            // On your own page the follow button is hidden, found by comparing the logged-in
            // user's id with the viewed userId.
            if (userInfo.getUser() == userId) {
                attentionButton.setVisibility(View.GONE);
            }

            url = ApiUrls.buildAuthUrl(api);
        }

        HttpClient.getInstance().request(url, null, new UserInfoCallback());
    }

    private class PoemListCallback implements HttpClient.HttpCallback {

        @Override
        public void onSuccess(String content) {
            // Unlike the profile callback, this parse is not wrapped in a try block.
            poems = JSON.parseArray(content, TangShiInfo.class);

            loadingDialog.dismiss();

            if (poems != null) {
                // A non-empty page is appended when page is over 1 and replaces the list on page
                // 1. An empty later page rolls the page back, for example 3 to 2. An empty first
                // page clears the list. A null parse also rolls the page back, or on page 1 leaves
                // the list as it is.
                if (poems.size() > 0) {
                    if (page > 1) {
                        adapter.addData(poems);
                        refreshLayout.e(true);
                    } else {
                        adapter.setNewData(poems);
                        refreshLayout.f(true);
                    }
                } else {
                    if (page > 1) {
                        refreshLayout.a(0, true, true);
                        page--;
                    } else {
                        adapter.setNewData(poems);

                        refreshLayout.f(true);
                        refreshLayout.c();
                    }
                }
            } else {
                if (page > 1) {
                    refreshLayout.e(false);
                    page--;
                } else {
                    refreshLayout.f(false);
                }
            }
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();

            if (page > 1) {
                refreshLayout.e(false);
                page--;
            } else {
                refreshLayout.f(false);
            }

            // Code 2 is passed to LoginHelper as an authentication error; other codes only reset
            // the dialog and the page.
            if (code == 2) {
                LoginHelper.handleAuthError(context);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();

            if (page > 1) {
                refreshLayout.e(false);
                page--;
            } else {
                refreshLayout.f(false);
            }
        }

    }

    private class UserInfoCallback implements HttpClient.HttpCallback {

        @Override
        public void onSuccess(String content) {
            try {
                // If parsing throws, userInfo keeps its previous value, which may be a profile
                // loaded earlier.
                userInfo = JSON.parseObject(content, UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            loadingDialog.dismiss();

            if (userInfo != null) {
                HttpClient.getInstance().loadImage(AppConfig.BASE_URL + userInfo.getPic(), R.mipmap.header_icon, avatarView);

                nameView.setText(userInfo.getName());
                // The age gets a suffix and the zodiac goes in parentheses.
                ageView.setText(userInfo.getAge() + "岁");
                zodiacView.setText("(" + userInfo.getShuxiang() + ")");

                totalReciteView.setText(String.valueOf(userInfo.getTotal_all()));
                monthReciteView.setText(String.valueOf(userInfo.getTotal_month()));

                // The text is reset to the unfollowed label first, so a reload after unfollowing
                // elsewhere shows the right state.
                attentionButton.setText("+关注");

                if (userInfo.getUser_collection_id() != 0) {
                    attentionButton.setText("已关注");
                }
            }
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();

            if (code == 2) {
                LoginHelper.handleAuthError(context);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
        }

    }

    private class FollowCallback implements HttpClient.HttpCallback {

        @Override
        public void onSuccess(String content) {
            UserInfo collection = null;
            try {
                // The response is parsed as a UserInfo only to read the new user_collection_id,
                // which is kept so that the next tap deletes by that id.
                collection = JSON.parseObject(content, UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            loadingDialog.dismiss();

            if (collection != null) {
                ToastUtil.show("关注成功");

                attentionButton.setText("已关注");
                userInfo.setUser_collection_id(collection.getUser_collection_id());
            } else {
                ToastUtil.show("关注失败，请重试");
            }
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();

            // Apart from code 2, a failure only dismisses the dialog and leaves the button as it
            // was.
            if (code == 2) {
                LoginHelper.handleAuthError(context);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("关注失败，请重试");
        }

    }

    private class UnfollowCallback implements HttpClient.HttpCallback {

        @Override
        public void onSuccess(String content) {
            loadingDialog.dismiss();

            // Any non-empty body counts as success, and the id goes back to 0 so the next tap
            // follows again.
            if (!TextUtils.isEmpty(content)) {
                ToastUtil.show("取消关注成功");

                attentionButton.setText("+关注");
                userInfo.setUser_collection_id(0);
            } else {
                ToastUtil.show("取消关注失败，请重试");
            }
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();

            if (code == 2) {
                LoginHelper.handleAuthError(context);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("取消关注失败，请重试");
        }

    }

    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After a login the profile is reloaded so the follow state and own-page check match
            // the new user, and the list restarts at page 1.
            loadUserInfo();

            page = 1;
            loadPoems();
        }

    }

}
