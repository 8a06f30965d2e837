/*
 * Shows one Tang poem with a cover image, a collect toggle, buttons to listen, learn, recite or
 * switch to another poem, and three tab pages (text, translation, who is learning) in a swipeable
 * pager. initParams reads the poem id and creates the shared loading dialog and speech player;
 * initView needs that id to build the pages; setListeners wires clicks and two broadcast
 * receivers; loadData fires the first requests. Most actions show the shared loading dialog, send
 * a request, and let one of the inner callback classes dismiss it. The callbacks update the shared
 * poemInfo, userInfo and poemId fields. Every button handler checks poemInfo first and refetches
 * it if it is missing.
 */
package cn.pelvibex.ximo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelvibex.ximo.AppConfig;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.CollectAndLooksInfo;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.entity.ShareDataInfo;
import cn.pelvibex.ximo.entity.StudyRecordInfo;
import cn.pelvibex.ximo.entity.TangShiDetailInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.tts.engine.OnlineTtsConfig;
import cn.pelvibex.ximo.tts.engine.TtsPlayer;
import cn.pelvibex.ximo.tts.listener.SynthCallback;
import cn.pelvibex.ximo.common.HttpClient;
import cn.pelvibex.ximo.common.util.ActivityNavigator;
import cn.pelvibex.ximo.common.util.ApiUrls;
import cn.pelvibex.ximo.common.util.LoadingDialogs;
import cn.pelvibex.ximo.common.util.LoginHelper;
import cn.pelvibex.ximo.common.util.ReceiverUtils;
import cn.pelvibex.ximo.common.util.StatusBarUtil;
import cn.pelvibex.ximo.common.util.ToastUtil;
import cn.pelvibex.ximo.common.util.UserManager;
import cn.pelvibex.ximo.page.BaseTabPage;
import cn.pelvibex.ximo.page.TextTabPage;
import cn.pelvibex.ximo.page.TranslationTabPage;
import cn.pelvibex.ximo.page.WhoLearnsTabPage;
import cn.pelvibex.ximo.play.system.SystemAudioPlayer;
import cn.pelvibex.ximo.play.user.UserAudioPlayer;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 唐诗详情
 */
@ContentView(R.layout.activity_tang_shi_detail)
public class TangShiDetailActivity extends BaseActivity {
    /**
     * The views below are bound from the layout named in the class annotation by the xUtils view
     * injector, so they stay null until that injection has run.
     */
    @ViewInject(R.id.iv_detail_background)
    private ImageView backgroundView;
    @ViewInject(R.id.iv_detail_back)
    private ImageView backButton;
    @ViewInject(R.id.iv_detail_collect)
    private ImageView collectButton;
    @ViewInject(R.id.iv_detail_listen)
    private ImageView listenButton;
    @ViewInject(R.id.iv_detail_learn)
    private ImageView learnButton;
    @ViewInject(R.id.iv_detail_recite)
    private ImageView reciteButton;
    @ViewInject(R.id.iv_detail_change)
    private ImageView changeButton;
    @ViewInject(R.id.tl_detail_tab)
    private SlidingTabLayout tabLayout;
    @ViewInject(R.id.vp_detail_content)
    private ViewPager viewPager;
    @ViewInject(R.id.ll_detail_anim)
    private LinearLayout flowerAnimLayout;
    @ViewInject(R.id.tv_detail_flower)
    private TextView flowerCountText;
    /**
     * Detail of the poem on screen; null until a detail or shuffle response parses. Each button
     * handler tests it and only refetches, without acting, while it is null.
     */
    private TangShiDetailInfo poemInfo;
    private TtsPlayer ttsPlayer;
    /**
     * Profile of the signed-in user; its learntime is shown as the flower count, and learn or
     * recite will not start a study until this has loaded.
     */
    private UserInfo userInfo;
    /**
     * Starts as the "id" intent extra, or -1 when the extra is absent. Each detail or shuffle
     * response overwrites it with the returned poem's id, so later collect, study and share
     * requests follow the poem now shown.
     */
    private int poemId;
    /**
     * Created while the activity is constructed and shared by the synthesis callback and the
     * speech player built in initTtsPlayer.
     */
    private Handler handler = new Handler();
    private List<BaseTabPage> tabPages;
    /**
     * One modal shared by nearly all requests: a handler shows it, and the matching callback
     * dismisses it on success, failure or error. It is created in initParams, so it must exist
     * before any click or load.
     */
    private AlertDialog loadingDialog;
    /**
     * Kept so showNoFlowerDialog can avoid stacking a second copy and so ShareCallback can close
     * it after a share succeeds.
     */
    private AlertDialog noFlowerDialog;


    private UserInfoChangeReceiver infoChangeReceiver;

    /**
     * Refetches the profile whenever a person-info-change broadcast arrives, which refreshes the
     * flower count and may show the no-flower dialog if the count has reached zero.
     */
    private class UserInfoChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadUserProfile();
        }
    }

    private LoginSuccessReceiver loginReceiver;

    /**
     * After a login broadcast, refetches the detail, now from the signed-in endpoint so the
     * collected state is included, and the profile. It then shows or hides the who-is-learning
     * page (index 2) depending on whether that tab is selected.
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPoemDetail();
            loadUserProfile();
            int currentTab = tabLayout.getCurrentTab();
            BaseTabPage who = tabPages.get(2);
            if (currentTab == 2) {
                who.show();
            } else {
                who.hide();
            }
        }
    }


    @Override
    protected void initView() {
        // The pages are built with poemId, so initParams must already have run. Their order in
        // this list fixes tab indices 0, 1 and 2, which the receivers and TabSwitchCallback use as
        // hard-coded positions.
        tabPages = new ArrayList<>();

        TextTabPage textTabPage = new TextTabPage(context, "正文", poemId);
        TranslationTabPage translationTabPage = new TranslationTabPage(context, "译文", poemId);
        WhoLearnsTabPage whoLearnsTabPage = new WhoLearnsTabPage(context, "谁在学", poemId);
        tabPages.add(textTabPage);
        tabPages.add(translationTabPage);
        tabPages.add(whoLearnsTabPage);


        // The adapter takes its count and titles from tabPages, so the list must be filled before
        // the adapter is set. setViewPager then builds the tab strip from those titles.
        TabPagerAdapter adapter = new TabPagerAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release the speech player and unregister both receivers. Nulling each field makes a
        // repeated pass skip work that is already done.
        if (ttsPlayer != null) {
            ttsPlayer.release();
            ttsPlayer = null;
        }

        if (loginReceiver != null) {
            ReceiverUtils.unregisterReceiver(context, loginReceiver);
            loginReceiver = null;
        }
        if (infoChangeReceiver != null) {
            ReceiverUtils.unregisterReceiver(context, infoChangeReceiver);
            infoChangeReceiver = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only pauses the speech, so it can resume when the screen returns. The player is released
        // only in onDestroy or when a study screen is opened.
        if (ttsPlayer != null) {
            ttsPlayer.pause();
        }
    }

    private Map<String, String> buildTtsParams() {
        // Fixed speaker, volume, speed and pitch settings, all given as strings because the
        // synthesizer's parameter map takes string values.
        Map<String, String> params = new HashMap<>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "2");
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9");
        params.put(SpeechSynthesizer.PARAM_SPEED, "4");
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");
        return params;
    }

    /**
     * Handles the shuffle response. Like DetailCallback it stores the poem, id, cover and collect
     * icon, and it also gives the new id to all three pages. It shows only the selected page; for
     * example, with tab 1 selected the translation page shows the new poem and the other two hide.
     * A null parse or a failed request shows a "switch failed" toast.
     */
    private class TabSwitchCallback implements HttpClient.HttpCallback {

        @Override
        public void onSuccess(String result) {
            poemInfo = JSON.parseObject(result, TangShiDetailInfo.class);
            loadingDialog.dismiss();
            if (poemInfo != null) {
                poemId = poemInfo.getId();
                loadCover(poemInfo.getPic());

                // A positive myshoucangid means the poem is collected, and that value is the id
                // sent to the delete endpoint later. Zero or less means it is not collected.
                if (poemInfo.getMyshoucangid() > 0) {
                    collectButton.setImageResource(R.mipmap.details_collection_1);
                } else {
                    collectButton.setImageResource(R.mipmap.details_collection_2);
                }

                BaseTabPage textTabPage = tabPages.get(0);
                BaseTabPage translationTabPage = tabPages.get(1);
                BaseTabPage whoLearnsTabPage = tabPages.get(2);
                textTabPage.setPoemId(poemId);
                translationTabPage.setPoemId(poemId);
                whoLearnsTabPage.setPoemId(poemId);

                int currentTab = tabLayout.getCurrentTab();
                if (currentTab == 0) {
                    textTabPage.show();
                    translationTabPage.hide();
                    whoLearnsTabPage.hide();
                } else if (currentTab == 1) {
                    textTabPage.hide();
                    translationTabPage.show();
                    whoLearnsTabPage.hide();
                } else {
                    textTabPage.hide();
                    translationTabPage.hide();
                    whoLearnsTabPage.show();
                }

            } else {
                ToastUtil.show("切换失败");
            }

        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtil.show("切换失败");
            loadingDialog.dismiss();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ToastUtil.show("切换失败");
            loadingDialog.dismiss();
        }
    }

    /**
     * Handles the detail response without touching the pages, which load by poemId themselves.
     * Failures only dismiss the dialog, with no toast, so the buttons keep refetching until a
     * response arrives.
     */
    private class DetailCallback implements HttpClient.HttpCallback {

        @Override
        public void onSuccess(String result) {
            poemInfo = JSON.parseObject(result, TangShiDetailInfo.class);
            loadingDialog.dismiss();
            if (poemInfo != null) {
                poemId = poemInfo.getId();
                loadCover(poemInfo.getPic());

                if (poemInfo.getMyshoucangid() > 0) {
                    collectButton.setImageResource(R.mipmap.details_collection_1);
                } else {
                    collectButton.setImageResource(R.mipmap.details_collection_2);
                }

            }
        }

        @Override
        public void onFailure(int code, String msg) {
            loadingDialog.dismiss();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Stores the profile and shows its learntime as the flower count. A count of zero or less
     * opens the no-flower dialog straight away. Failure code 2 is passed to the login-expired
     * handler.
     */
    private class UserProfileCallback implements HttpClient.HttpCallback {

        @Override
        public void onSuccess(String result) {
            userInfo = JSON.parseObject(result, UserInfo.class);
            loadingDialog.dismiss();
            if (userInfo != null) {
                int learntime = userInfo.getLearntime();
                flowerCountText.setText(String.valueOf(learntime));

                if (learntime <= 0) {
                    showNoFlowerDialog();
                }

            }
        }

        @Override
        public void onFailure(int code, String msg) {
            loadingDialog.dismiss();
            if (code == 2) {
                LoginHelper.handleLoginExpired(context);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
        }
    }

    private class EmptyCallback implements HttpClient.HttpCallback {

        @Override
        public void onFailure(int code, String msg) {
        }

        @Override
        public void onSuccess(String result) {
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }
    }

    /**
     * Requests a study record before leaving for the learn screen (studyType 0) or the recite
     * screen (any other value). The first study of a poem costs one flower, and with no flowers
     * left it stops at the dialog and does not navigate.
     */
    private class StudyRecordCallback implements HttpClient.HttpCallback {
        private int studyType;

        StudyRecordCallback(int studyType) {
            this.studyType = studyType;
        }

        @Override
        public void onSuccess(String result) {
            StudyRecordInfo recordInfo = JSON.parseObject(result, StudyRecordInfo.class);
            loadingDialog.dismiss();
            if (recordInfo != null) {
                boolean isFirst = recordInfo.isIs_frist();// 是否首次学习
                // For example, learntime 3 becomes 2 on screen and in userInfo only; the server's
                // value is not refetched. With learntime 0 the dialog opens and the method returns
                // before any audio is stopped or any screen opens.
                if (isFirst) {//首次学习，花朵减一
                    int learntime = userInfo.getLearntime();
                    if (learntime <= 0) {
                        showNoFlowerDialog();
                        return;
                    }

                    learntime = learntime - 1;
                    userInfo.setLearntime(learntime);
                    flowerCountText.setText(String.valueOf(learntime));

                    playFlowerAnimation();

                }

                // Stops all audio before leaving. The speech player is released and nulled, so
                // getTtsPlayer returns null until initTtsPlayer builds a new one.
                if (ttsPlayer != null) {
                    ttsPlayer.release();
                    ttsPlayer = null;
                }
                SystemAudioPlayer.getInstance().pausePlayer();
                UserAudioPlayer.getInstance().pausePlayer();

                // The learn screen gets only the poem id. The recite screen gets the record id
                // from this response plus the title, author and content from poemInfo.
                if (studyType == 0) {
                    Intent intent = new Intent(context, TangShiStudyActivity.class);
                    intent.putExtra("poem_id", poemInfo.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, ReciteActivity.class);
                    intent.putExtra("study_id", recordInfo.getId());
                    intent.putExtra("title_bar", poemInfo.getTitle());
                    intent.putExtra("author", poemInfo.getAuthor_text());
                    intent.putExtra("content", poemInfo.getContent());
                    startActivity(intent);
                }

            }
        }

        @Override
        public void onFailure(int code, String msg) {
            loadingDialog.dismiss();
            if (code == 2) {
                LoginHelper.handleLoginExpired(context);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs after the share request from the no-flower dialog. Type 0 opens MyStudyActivity. Type 1
     * builds an invite link from the current user id and opens the share sheet. Both close the
     * no-flower dialog on success.
     */
    private class ShareCallback implements HttpClient.HttpCallback {

        private int shareType;

        ShareCallback(int shareType) {
            this.shareType = shareType;
        }

        @Override
        public void onSuccess(String result) {
            ShareDataInfo shareDataInfo = JSON.parseObject(result, ShareDataInfo.class);
            loadingDialog.dismiss();
            if (shareDataInfo != null) {
                if (shareType == 0) {
                    ActivityNavigator.navigateTo(context, MyStudyActivity.class);
                } else {
                    // For example, a user id of 42 yields the path "api/share/appjianjie/42/",
                    // which is joined to the user API base by ApiUrls.userUrl.
                    String shareUrl = ApiUrls.userUrl(String.format("api/share/appjianjie/%s/", UserManager.getUserId()));
                    shareApp(shareUrl);
                }

                if (noFlowerDialog != null && noFlowerDialog.isShowing()) {
                    noFlowerDialog.dismiss();
                }
            } else {
                ToastUtil.show("获取数据失败，请重试");
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            loadingDialog.dismiss();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("获取数据失败，请重试");
        }
    }

    /**
     * On success it stores the returned cid as myshoucangid, so the next collect click sends that
     * id to the delete endpoint instead of adding the poem again.
     */
    private class CollectCallback implements HttpClient.HttpCallback {

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            CollectAndLooksInfo collectAndLooksInfo = JSON.parseObject(result, CollectAndLooksInfo.class);
            if (collectAndLooksInfo != null) {
                ToastUtil.show("收藏成功");
                collectButton.setImageResource(R.mipmap.details_collection_1);
                poemInfo.setMyshoucangid(collectAndLooksInfo.getCid());
            } else {
                ToastUtil.show("收藏失败");
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            loadingDialog.dismiss();
            if (code == 2) {
                LoginHelper.handleLoginExpired(context);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("收藏失败");
        }
    }

    /**
     * On success it resets myshoucangid to 0, so the next collect click adds the poem again.
     */
    private class CancelCollectCallback implements HttpClient.HttpCallback {

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            CollectAndLooksInfo collectInfo = JSON.parseObject(result, CollectAndLooksInfo.class);
            if (collectInfo != null) {
                ToastUtil.show("取消收藏成功");
                collectButton.setImageResource(R.mipmap.details_collection_2);
                poemInfo.setMyshoucangid(0);
            } else {
                ToastUtil.show("取消收藏失败");
            }

        }

        @Override
        public void onFailure(int code, String msg) {
            loadingDialog.dismiss();
            if (code == 2) {
                LoginHelper.handleLoginExpired(context);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.show("取消收藏失败");
        }
    }

    /**
     * May return null after onDestroy, or after a study start has released the player.
     */
    public TtsPlayer getTtsPlayer() {
        return ttsPlayer;
    }

    /**
     * Does nothing for a signed-out user, so no UserProfileCallback runs and userInfo keeps its
     * previous value.
     */
    private void loadUserProfile() {
        if (UserManager.getCurrentUser() != null) {
            String url = ApiUrls.userUrl("api/user_profile/");
            HttpClient.getInstance().get(url, null, new UserProfileCallback());
        }
    }

    /**
     * Asks the server for the study record of poemId. StudyRecordCallback then decides whether to
     * deduct a flower and which screen to open.
     */
    private void startStudy(final int studyType) {
        String url = ApiUrls.userUrl("api/studying_getrecordid/");

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(poemId));

        HttpClient.getInstance().get(url, params, new StudyRecordCallback(studyType));
    }

    /**
     * Reports a play of the current poem and ignores the result. It reads poemInfo, so it must
     * only run once the detail has loaded, as the listen handler ensures.
     */
    private void reportPlay() {
        String url = ApiUrls.publicUrl(String.format("api/poetry/playadd/%s/", poemInfo.getId()));

        HttpClient.getInstance().get(url, null, new HttpClient.HttpCallback() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    /**
     * Uses the same path on the public base when signed out and on the user base when signed in.
     * Only the signed-in response is expected to carry a meaningful myshoucangid for the collect
     * icon.
     */
    private void loadPoemDetail() {
        String url;
        if (UserManager.getCurrentUser() == null) {
            url = ApiUrls.publicUrl("api/poetry_detail_new/");
        } else {
            url = ApiUrls.userUrl("api/poetry_detail_new/");
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(poemId));

        HttpClient.getInstance().get(url, params, new DetailCallback());
    }

    /**
     * Sends the current poemId to the shuffle endpoint and hands the response to
     * TabSwitchCallback, which takes on whatever poem comes back, including its id.
     */
    private void loadShuffledPoem() {
        String url;
        if (UserManager.getCurrentUser() == null) {
            url = ApiUrls.publicUrl("api/poetry_shuffle_new/");
        } else {
            url = ApiUrls.userUrl("api/poetry_shuffle_new/");
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(poemId));

        HttpClient.getInstance().get(url, params, new TabSwitchCallback());
    }

    /**
     * Posts to the same endpoint as collecting, but with type "2". The response is ignored through
     * EmptyCallback. loadData calls this on every open, whether or not anyone is signed in.
     */
    private void addToLearning() {
        String url = ApiUrls.userUrl("api/mytangshi_add/");
        Map<String, Object> params = new HashMap<>();
        params.put("tangshiid", poemId);
        params.put("type", "2");

        HttpClient.getInstance().post(url, params, new EmptyCallback());
    }

    /**
     * Offers four ways out: sign-in rewards (opens MineActivity and finishes this screen), share
     * or invite (share requests that leave the dialog open until ShareCallback closes it), and
     * recharge. Every call site has a non-null userInfo, which shareApp relies on.
     */
    private void showNoFlowerDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.no_flower_dialog, null);

        LinearLayout goSignLayout = (LinearLayout) dialogView.findViewById(R.id.ll_go_sign);
        LinearLayout goShareLayout = (LinearLayout) dialogView.findViewById(R.id.ll_go_share);
        LinearLayout goInviteLayout = (LinearLayout) dialogView.findViewById(R.id.ll_go_invite);
        LinearLayout goBuyLayout = (LinearLayout) dialogView.findViewById(R.id.ll_go_buy);
        ImageView closeView = (ImageView) dialogView.findViewById(R.id.iv_no_flower_close);

        // A call while the dialog is showing does nothing; otherwise a new dialog is built and
        // stored in noFlowerDialog. ShareCallback dismisses the dialog through this field.
        if (noFlowerDialog != null && noFlowerDialog.isShowing()) {
            return;
        }
        noFlowerDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        noFlowerDialog.setCanceledOnTouchOutside(false);
        Window window = noFlowerDialog.getWindow();
        if (window != null) {
            // A transparent window background lets the inflated layout's own shape show. The style
            // gives the dialog its bottom enter and exit animation.
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
            window.setWindowAnimations(R.style.BottomWindowAnimStyle);
        }

        noFlowerDialog.show();

        closeView.setOnClickListener(v -> {
            if (noFlowerDialog.isShowing()) {
                noFlowerDialog.dismiss();
            }
        });

        // Besides opening the rewards screen, this also finishes the detail screen, so the user
        // does not return here with zero flowers.
        goSignLayout.setOnClickListener(v -> {
            ActivityNavigator.navigateTo(context, MineActivity.class);
            if (noFlowerDialog.isShowing()) {
                noFlowerDialog.dismiss();
            }
            finish();
        });

        goShareLayout.setOnClickListener(v -> {
            // The loading dialog shown here is dismissed by ShareCallback. Type 0 leads to
            // MyStudyActivity and type 1 to the invite share sheet.
            loadingDialog.show();
            shareToLearn(0);
        });

        goInviteLayout.setOnClickListener(v -> {
            loadingDialog.show();
            shareToLearn(1);
        });

        goBuyLayout.setOnClickListener(v -> {
            ActivityNavigator.navigateTo(context, RechargeActivity.class);
            if (noFlowerDialog.isShowing()) {
                noFlowerDialog.dismiss();
            }
        });
    }

    private void playFlowerAnimation() {
        // Plays the flower animation on the layout around the count to mark the flower just spent.
        Animation flowerAnim = AnimationUtils.loadAnimation(context, R.anim.anim_flower);
        flowerAnimLayout.startAnimation(flowerAnim);
    }

    private void shareToLearn(int shareType) {
        // The path segment is always 1, and the poem goes in the learningid parameter. shareType
        // only decides what ShareCallback does after a successful response.
        String url = ApiUrls.userUrl(String.format("api/share/%s/", 1));

        Map<String, String> params = new HashMap<>();
        params.put("learningid", String.valueOf(poemId));

        HttpClient.getInstance().get(url, params, new ShareCallback(shareType));
    }

    private void shareApp(String shareUrl) {
        OnekeyShare oks = new OnekeyShare();
        String name = userInfo.getName();
        // An empty or null user name falls back to a default display name in the share title. The
        // share image is the user's picture path appended to the image base URL.
        name = TextUtils.isEmpty(name) ? "惜墨用户" : name;
        oks.setTitle(name + "正在学习古诗，让你家孩子也来试试吧");
        oks.setTitleUrl(shareUrl);
        oks.setText("惜墨学唐诗是一款非常棒的学唐诗软件，快来加入我吧");
        oks.setImageUrl(AppConfig.imageBaseUrl + userInfo.getPic());
        oks.setUrl(shareUrl);
        oks.setComment("非常不错");
        oks.setSite("惜墨学唐诗");
        oks.setSiteUrl(shareUrl);

        oks.setCallback(new ShareListener());
        oks.show(context);
    }

    /**
     * The share listener may be called off the main thread, so every toast and UI change is posted
     * with runOnUiThread. After a completed share, the profile is refetched behind the loading
     * dialog so the flower count on screen is updated.
     */
    private class ShareListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            runOnUiThread(() -> ToastUtil.show("成功"));
            runOnUiThread(() -> {
                loadingDialog.show();
                loadUserProfile();
            });
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            String error = throwable.toString();
            runOnUiThread(() -> ToastUtil.show("失败" + error));

        }

        @Override
        public void onCancel(Platform platform, int i) {
            runOnUiThread(() -> ToastUtil.show("取消了"));

        }
    }

    /**
     * Page views are created on demand from tabPages. Each view is also the key object, which is
     * why isViewFromObject compares by identity. Before tabPages exists the count is 0, so the
     * pager shows nothing.
     */
    private class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabPages == null ? 0 : tabPages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabPages.get(position).getTitle();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BaseTabPage tabPage = tabPages.get(position);
            // createView is called each time the pager instantiates this position, and the view is
            // removed from the container again in destroyItem.
            View view = tabPage.createView();
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(v -> finish());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Refreshes a page every time it is selected, so switching tabs reloads that page
                // for the current poemId.
                BaseTabPage tabPage = tabPages.get(position);
                tabPage.refresh();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Without poemInfo, a tap only refetches the detail, and the user must tap again. A
        // signed-out user is sent to login. Otherwise a positive myshoucangid deletes the
        // collection by that id, and anything else adds the poem with type "1".
        collectButton.setOnClickListener(v -> {
            if (poemInfo == null) {
                loadingDialog.show();
                loadPoemDetail();
                return;
            }

            if (UserManager.getCurrentUser() == null) {
                ActivityNavigator.navigateTo(context, LoginActivity.class);
            } else {
                loadingDialog.show();

                int shoucangId = poemInfo.getMyshoucangid();
                if (shoucangId > 0) {
                    String url = ApiUrls.userUrl("api/mytangshi_del/");
                    Map<String, Object> params = new HashMap<>();
                    params.put("id", shoucangId);

                    HttpClient.getInstance().post(url, params, new CancelCollectCallback());
                } else {
                    String url = ApiUrls.userUrl("api/mytangshi_add/");

                    Map<String, Object> params = new HashMap<>();
                    params.put("tangshiid", poemId);
                    params.put("type", "1");

                    HttpClient.getInstance().post(url, params, new CollectCallback());
                }
            }
        });

        // Listening needs no login. It reports the play, replaces the shared player's list with
        // this single poem, starts playback and opens the player screen.
        listenButton.setOnClickListener(v -> {
            if (poemInfo == null) {
                loadingDialog.show();
                loadPoemDetail();
            } else {
                reportPlay();
                SystemAudioPlayer audioPlayer = SystemAudioPlayer.getInstance();
                audioPlayer.getPoemInfoList().clear();

                PoemInfo info = new PoemInfo();
                info.setPoemId(poemInfo.getId());
                info.setPoemTitle(poemInfo.getTitle());
                info.setPoemPic(poemInfo.getPic());
                info.setPoemAuthor(poemInfo.getAuthor_text());
                info.setPoemAuthorId(poemInfo.getAuthor());
                info.setAudioPath(poemInfo.getSound());
                info.setAudioLrc(poemInfo.getLyric());

                audioPlayer.addAndPlay(info);

                startActivity(new Intent(context, SystemPlayActivity.class));
            }
        });

        // A study needs the detail, a login and the profile. If the profile has not loaded, this
        // tap only fetches it, and the study starts on a later tap.
        learnButton.setOnClickListener(v -> {
            if (poemInfo == null) {
                loadingDialog.show();
                loadPoemDetail();
                return;
            }

            if (UserManager.getCurrentUser() == null) {
                ActivityNavigator.navigateTo(context, LoginActivity.class);
            } else {
                if (userInfo == null) {
                    loadingDialog.show();
                    loadUserProfile();
                } else {
                    loadingDialog.show();
                    startStudy(0);
                }
            }
        });

        // Same checks as learn, but studyType 1 sends StudyRecordCallback to the recite screen.
        reciteButton.setOnClickListener(v -> {
            if (poemInfo == null) {
                loadingDialog.show();
                loadPoemDetail();
                return;
            }

            if (UserManager.getCurrentUser() == null) {
                ActivityNavigator.navigateTo(context, LoginActivity.class);
            } else {
                if (userInfo == null) {
                    loadingDialog.show();
                    loadUserProfile();
                } else {
                    loadingDialog.show();
                    startStudy(1);
                }
            }


        });

        // Shuffling needs a loaded poem. A first tap without one only loads the detail.
        changeButton.setOnClickListener(v -> {
            if (poemInfo == null) {
                loadingDialog.show();
                loadPoemDetail();
                return;
            }

            loadingDialog.show();
            loadShuffledPoem();
        });

        // Each receiver is registered once, guarded by its null field, and unregistered in
        // onDestroy.
        if (loginReceiver == null) {
            loginReceiver = new LoginSuccessReceiver();
            ReceiverUtils.registerReceiver(context, loginReceiver, "ximo.intent.action.USER_LOGIN_SUCCESS");
        }

        if (infoChangeReceiver == null) {
            infoChangeReceiver = new UserInfoChangeReceiver();
            ReceiverUtils.registerReceiver(context, infoChangeReceiver, "ximo.intent.action.PERSON_INFO_CHANGE");
        }
    }

    @Override
    protected void loadData() {
        // Registers the poem with type "2" and refreshes the first page. It then shows the loading
        // dialog for the detail and profile requests, and whichever callback returns first
        // dismisses it.
        addToLearning();

        BaseTabPage textPage = tabPages.get(0);
        textPage.refresh();

        loadingDialog.show();

        loadPoemDetail();
        loadUserProfile();
    }

    /**
     * Builds the online speech player only when none exists. After a release has nulled it, a
     * later call builds a fresh one with the same parameters and handler.
     */
    public void initTtsPlayer() {
        if (ttsPlayer == null) {
            SynthCallback synthCallback = new SynthCallback(handler);
            Map<String, String> ttsParams = buildTtsParams();
            OnlineTtsConfig ttsConfig = new OnlineTtsConfig("YOUR_BAIDU_APP_ID", "YOUR_BAIDU_API_KEY",
                    "YOUR_BAIDU_SECRET_KEY", TtsMode.ONLINE, ttsParams, synthCallback);
            ttsPlayer = new TtsPlayer(this, ttsConfig, handler);
        }
    }

    @Override
    protected void initParams() {
        // Order matters: the loading dialog and poemId must be set here before initView builds the
        // pages and before any request callback runs.
        StatusBarUtil.initStatusBar(this);

        loadingDialog = LoadingDialogs.create(context);

        poemId = getIntent().getIntExtra("id", -1);

        initTtsPlayer();
    }

    /**
     * The cover path from the response is appended to the configured image base URL and loaded
     * into the background view.
     */
    public void loadCover(String url) {
        HttpClient.getInstance().loadImage(AppConfig.imageBaseUrl + url, R.mipmap.test_icon, backgroundView);
    }


}
