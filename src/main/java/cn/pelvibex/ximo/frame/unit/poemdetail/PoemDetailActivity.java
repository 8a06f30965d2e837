/*
 * Drives a poem detail screen: it loads the poem, the user profile and a task list from server
 * endpoints, and lets the user collect, listen, learn, recite, share and do tasks. Each request
 * has an int state field. Click handlers check those fields first: they wait while a request is in
 * flight, re-request after a failure, and only then act. Inner callback classes set the state,
 * dismiss the one shared loading dialog, update views and send change broadcasts.
 * PoemChangeReceiver reacts to those broadcasts from other screens, skipping ones whose
 * "self_action" extra names this class. initData reads pages and loadingDialog, so initView and
 * readIntentExtras must have run before it.
 */
package cn.pelvibex.ximo.frame.unit.poemdetail;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.CollectAndLooksInfo;
import cn.pelvibex.ximo.entity.PoemDetailTaskInfo;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.entity.ShareSentenceInfo;
import cn.pelvibex.ximo.entity.StudyRecordInfo;
import cn.pelvibex.ximo.entity.TangShiDetailInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.torvovio.TorvoVioPlayer;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.frame.unit.main.mine.UserInfoActivity;
import cn.pelvibex.ximo.frame.unit.mystudy.MyStudyActivity;
import cn.pelvibex.ximo.frame.unit.poemdetail.listen.SystemPoemPlayActivity;
import cn.pelvibex.ximo.frame.unit.poemdetail.recite.RecitePoemActivity;
import cn.pelvibex.ximo.frame.unit.poemdetail.study.StudyPoemActivity;
import cn.pelvibex.ximo.frame.unit.recharge.RechargeActivity;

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

import config.AppConfig;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.ui.poempager.PoemContentPager;
import app.ui.poempager.PoemExplainPager;
import app.ui.poempager.PoemLearnerPager;
import app.ui.poempager.PoemPager;
import app.share.ShareSentenceHelper;
import speech.TtsEngine;
import speech.TtsParams;
import speech2.HandlerSpeechListener;
import app.storage.UserSession;
import app.util.ActivityUtil;
import app.util.BroadcastUtil;
import app.util.LoadingDialogUtil;
import app.util.LoginUtil;
import app.statusbar.StatusBarHelper;
import app.util.ToastUtil;

/**
 * xUtils inflates this layout from the ContentView annotation and fills every ViewInject field, so
 * the views are non-null only after that injection has run.
 */
@ContentView(R.layout.activity_tang_shi_detail)
@SuppressLint({"NonConstantResourceId"})
public class PoemDetailActivity extends BaseActivity {

    //---------------控件--------------//

    @ViewInject(R.id.iv_detail_learn)
    private ImageView ivLearn;

    @ViewInject(R.id.iv_detail_recite)
    private ImageView ivRecite;

    @ViewInject(R.id.ll_flower)
    private LinearLayout llFlower;

    @ViewInject(R.id.ll_detail_anim)
    private LinearLayout llDetailAnim;

    // Shows the user's learntime count. Its background must be an AnimationDrawable, because
    // initView casts it and starts it looping.
    @ViewInject(R.id.tv_detail_flower)
    private TextView tvDetailFlower;

    // Filled by loadBackground with the poem picture once the detail request succeeds.
    @ViewInject(R.id.iv_detail_background)
    private ImageView ivBackground;

    @ViewInject(R.id.iv_detail_back)
    private ImageView ivBack;

    @ViewInject(R.id.iv_detail_collect)
    private ImageView ivCollect;

    // Bound to vpContent in initView after the adapter is set, so the tab titles come from
    // PoemPagerAdapter.getPageTitle.
    @ViewInject(R.id.tl_detail_tab)
    private SlidingTabLayout tlTab;

    @ViewInject(R.id.vp_detail_content)
    private ViewPager vpContent;

    @ViewInject(R.id.iv_detail_listen)
    private ImageView ivListen;

    //---------------全局参数---------------//

    private androidx.appcompat.app.AlertDialog loadingDialog;
    // Starts as the intent extra "id", or -1 when the extra is absent. PoemDetailCallback replaces
    // it with the id the server returns, and later requests use that value.
    private int poemId;
    // Holds the content, explain and learner pagers in tab order. The receiver reaches the learner
    // page by index 2, so the order must stay as initView builds it.
    private List<PoemPager> pages;
    // Built once by initTts. onStop stops it. StudyRecordCallback and onDestroy release it and set
    // it to null, so getPoemPlayer can return null afterwards.
    private TtsEngine poemPlayer;
    // Stays null until PoemDetailCallback succeeds. initData moves detailState to 1 at once, so
    // any handler that gets past the 1/3 checks sees state 2 and a parsed detail.
    private TangShiDetailInfo poemDetail;
    // Set by UserProfileCallback. StudyRecordCallback reads its vip flag and learntime, and
    // decrements learntime locally when a first study consumes one.
    private UserInfo userInfo;
    // Created lazily by showTaskDialog. TaskCallback fills it with the fetched list, and
    // onTaskClick reads the task type by position.
    private TaskDialog taskDialog;
    // Fetched once by requestShareSentences and then reused. While shareState is 2, onShareTask
    // shares at once without another request.
    private List<ShareSentenceInfo> shareSentences;
    private PoemChangeReceiver changeReceiver;
    // Created when the activity is constructed. The TTS listener and the engine receive it, so
    // their posts run on that thread's looper.
    private final Handler handler = new Handler();

    //---------------请求状态---------------//
    // 0=未请求; 1=请求中; 2=成功; 3=失败

    private int detailState = 0;

    // Stays 0 when nobody is logged in at start. The gate checks in showTaskDialog and startStudy
    // only stop on 1 and 3, so they let 0 through like 2.
    private int userState = 0;

    // Only 1 blocks a new toggle. After success (2) or failure (3), the next click starts another
    // add or cancel.
    private int collectState = 0;

    private int studyState = 0;

    // Only values 0 and 3 trigger a fetch in showTaskDialog. With 2 the dialog keeps the list it
    // already has, and with 4 the user gets a toast.
    private int taskState = 0; // 另有 4=无任务

    private int signState = 0;

    private int shareState = 0;

    // onConvertVipTask only stops on 1, so a failed or finished conversion can be started again.
    private int vipState = 0;

    //-----------------数据获取-----------------//

    private void addCollect() {
        // Collect and look share this endpoint and differ only in the "type" value: "1" here, "2"
        // in addLook.
        String url = NetworkUtils.buildSessionUrl(String.format("api/%s/", "mytangshi_add"));
        Map<String, Object> params = new HashMap<>();
        params.put("tangshiid", poemId);
        params.put("type", "1");
        // AddCollectCallback handles the reply, stores the new collect id and flips the icon.
        HttpClient.getInstance().postJson(url, params, new AddCollectCallback());
    }

    private void addLook() {
        String url = NetworkUtils.buildSessionUrl(String.format("api/%s/", "mytangshi_add"));
        Map<String, Object> params = new HashMap<>();
        params.put("tangshiid", poemId);
        params.put("type", "2");
        // The callback is null, so the result of recording a look is not handled.
        HttpClient.getInstance().postJson(url, params, null);
    }

    // Toggles the collect state. It acts only after the detail has loaded, and sends a logged-out
    // user to login. A positive myshoucangid means the poem is already collected. For example, 57
    // leads to cancelCollect(57), while 0 or less leads to addCollect.
    private void onCollectClick() {
        int state = detailState;
        if (state == 1) {
            loadingDialog.show();
            return;
        }
        if (state == 3) {
            loadingDialog.show();
            // Marks the retry as in flight before the request, so repeated taps meanwhile only
            // show the dialog.
            detailState = 1;
            requestPoemDetail();
            return;
        }
        if (UserSession.getUserInfo() == null) {
            ActivityUtil.startActivity(self, LoginActivity.class);
        } else {
            if (collectState == 1) {
                loadingDialog.show();
                return;
            }
            // Every path in both collect callbacks dismisses this dialog.
            loadingDialog.show();
            collectState = 1;
            // The callbacks change this value: the returned cid after adding, and 0 after
            // cancelling. The next click therefore does the opposite action.
            int myshoucangid = poemDetail.getMyshoucangid();
            if (myshoucangid <= 0) {
                addCollect();
            } else {
                cancelCollect(myshoucangid);
            }
        }
    }

    private void cancelCollect(int collectId) {
        String url = NetworkUtils.buildSessionUrl(String.format("api/%s/", "mytangshi_del"));
        Map<String, Object> params = new HashMap<>();
        params.put("id", collectId);
        HttpClient.getInstance().postJson(url, params, new CancelCollectCallback());
    }

    // Needs poemDetail and shareSentences. It passes the title and content as extras, and builds
    // the picture address as AppConfig.BASE_URL followed by the poem's relative pic path.
    private void sharePoem() {
        int userId = UserSession.getUserId();
        Map map = new HashMap<>();
        map.put("poetryName", poemDetail.getTitle());
        map.put("poetryContent", poemDetail.getContent());
        ShareSentenceHelper.getInstance().share(self, 1, 2, userId, AppConfig.BASE_URL + poemDetail.getPic(), shareSentences, map, null);
    }

    // Gives the speech engine its speaker, volume, speed and pitch. SpeechSynthesizer takes its
    // parameters as strings, so the values are strings too.
    private Map<String, String> getTtsParams() {
        Map<String, String> params = new HashMap<>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "2");
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9");
        params.put(SpeechSynthesizer.PARAM_SPEED, "4");
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");
        return params;
    }

    // Sharing needs the detail first. The sentence list is fetched on the first share and cached,
    // and ShareSentenceCallback shares as soon as it arrives.
    private void onShareTask() {
        int detail = detailState;
        if (detail == 1) {
            loadingDialog.show();
            return;
        }
        if (detail == 3) {
            loadingDialog.show();
            detailState = 1;
            requestPoemDetail();
            return;
        }
        int state = shareState;
        if (state == 1) {
            loadingDialog.show();
            return;
        }
        if (state == 2) {
            sharePoem();
        } else {
            loadingDialog.show();
            shareState = 1;
            requestShareSentences();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    // Overload used as the click listener. It only forwards to the no-arg version so the detail
    // and login gates live in one place.
    private void onCollectClick(View view) {
        onCollectClick();
    }

    private void onListenClick(View view) {
        listenPoem();
    }

    private void onLearnClick(View view) {
        startStudy(0);
    }

    private void onReciteClick(View view) {
        startStudy(1);
    }

    private void onFlowerClick(View view) {
        showTaskDialog();
    }

    // Counts a play on the server, then replaces SystemPoemPlayer's list with this poem alone.
    // Clearing the list first means addAndPlay starts this poem and nothing queued before it.
    private void listenPoem() {
        int state = detailState;
        if (state == 1) {
            loadingDialog.show();
            return;
        }
        if (state == 3) {
            loadingDialog.show();
            detailState = 1;
            requestPoemDetail();
            return;
        }
        addPlayCount();
        SystemPoemPlayer.getInstance().getPoemInfoList().clear();
        PoemInfo info = new PoemInfo();
        info.setPoemId(poemDetail.getId());
        info.setPoemTitle(poemDetail.getTitle());
        info.setPoemPic(poemDetail.getPic());
        info.setPoemAuthor(poemDetail.getAuthor_text());
        info.setAudioPath(poemDetail.getSound());
        info.setAudioLrc(poemDetail.getLyric());
        SystemPoemPlayer.getInstance().addAndPlay(info);
        // The player screen opens right after playback is started, so it finds this poem already
        // playing.
        startActivity(new Intent(self, SystemPoemPlayActivity.class));
    }

    // This and the following request methods are GET calls on session URLs. Each one has its own
    // callback class that owns the matching state field.
    private void requestConvertVip() {
        String url = NetworkUtils.buildSessionUrl("api/finance/convert_vip/");
        HttpClient.getInstance().getWithParams(url, null, new ConvertVipCallback());
    }

    private void requestUserProfile() {
        String url = NetworkUtils.buildSessionUrl("api/user_profile/");
        HttpClient.getInstance().getWithParams(url, null, new UserProfileCallback());
    }

    private void requestPoemDetail() {
        String url = NetworkUtils.buildSessionUrl("api/poetry_detail_new/");
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(poemId));
        HttpClient.getInstance().getWithParams(url, params, new PoemDetailCallback());
    }

    private void requestShareSentences() {
        String url = NetworkUtils.buildSessionUrl("api/share_sentence/");
        HttpClient.getInstance().getWithParams(url, null, new ShareSentenceCallback());
    }

    private void requestSignToday() {
        String url = NetworkUtils.buildSessionUrl("api/signtoday/");
        HttpClient.getInstance().getWithParams(url, null, new SignCallback());
    }

    // Passes studyType into the callback, because the reply decides between the study screen (0)
    // and the recite screen (1).
    private void requestStudyRecord(int studyType) {
        String url = NetworkUtils.buildSessionUrl("api/studying_getrecordid/");
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(poemId));
        HttpClient.getInstance().getWithParams(url, params, new StudyRecordCallback(studyType));
    }

    private void requestTasks() {
        String url = NetworkUtils.buildSessionUrl("api/task/");
        HttpClient.getInstance().getWithParams(url, null, new TaskCallback());
    }

    // Unlike the other task handlers, this one has no detail or login gate, because it is only
    // reached from the task dialog, which already needs both.
    private void onConvertVipTask() {
        if (vipState == 1) {
            loadingDialog.show();
            return;
        }
        vipState = 1;
        loadingDialog.show();
        requestConvertVip();
    }

    private void onSignTask() {
        if (signState == 1) {
            loadingDialog.show();
            return;
        }
        signState = 1;
        loadingDialog.show();
        requestSignToday();
    }

    // Chooses an action by task type: 1 opens recharge, 3 signs in, 4 opens my study, 5 shares, 6
    // converts to VIP and 7 opens user info. Any other type, such as 2, does nothing.
    private void onTaskClick(int position) {
        int type = taskDialog.getTask(position).getType();
        if (type != 1) {
            if (type != 3) {
                if (type != 4) {
                    if (type != 5) {
                        if (type != 6) {
                            if (type == 7) {
                                ActivityUtil.startActivity(self, UserInfoActivity.class);
                            }
                        } else {
                            onConvertVipTask();
                        }
                    } else {
                        onShareTask();
                    }
                } else {
                    ActivityUtil.startActivity(self, MyStudyActivity.class);
                }
            } else {
                onSignTask();
            }
        } else {
            ActivityUtil.startActivity(self, RechargeActivity.class);
        }
    }

    private void addPlayCount() {
        // Uses the base URL with the id in the path. For example, id 12 gives
        // "api/poetry/playadd/12/". The null callback means the count result is not handled.
        String url = NetworkUtils.buildBaseUrl(String.format("api/poetry/playadd/%s/", poemDetail.getId()));
        HttpClient.getInstance().getWithParams(url, null, null);
    }

    // Goes through the gates in order: detail loaded, then logged in, then profile loaded. The
    // dialog is shown before the task list is checked, so TaskCallback can fill it in while it is
    // visible.
    private void showTaskDialog() {
        int state = detailState;
        if (state == 1) {
            loadingDialog.show();
            return;
        }
        if (state == 3) {
            loadingDialog.show();
            detailState = 1;
            requestPoemDetail();
            return;
        }
        if (UserSession.getUserInfo() == null) {
            ActivityUtil.startActivity(self, LoginActivity.class);
        } else {
            int user = userState;
            if (user == 1) {
                loadingDialog.show();
                return;
            }
            if (user == 3) {
                loadingDialog.show();
                userState = 1;
                requestUserProfile();
                return;
            }
            // Built once and then reused, so the list stays in the dialog between openings.
            if (taskDialog == null) {
                taskDialog = new TaskDialog(self);
                taskDialog.setOnTaskSelectListener(position -> onTaskClick(position));
            }
            taskDialog.show();
            int task = taskState;
            if (task == 1) {
                loadingDialog.show();
                return;
            }
            if (task == 4) {
                ToastUtil.showToast("\u6682\u65e0\u4efb\u52a1");
                return;
            }
            // A task list that was never fetched (0) or that failed (3) is requested again. A
            // loaded list (2) is shown as it is.
            if (task == 0 || task == 3) {
                loadingDialog.show();
                taskState = 1;
                requestTasks();
            }
        }
    }

    // Plays the flower animation on the animation container when a flower is spent.
    private void startFlowerAnim() {
        Animation animation = AnimationUtils.loadAnimation(self, R.anim.anim_flower);
        llDetailAnim.startAnimation(animation);
    }

    // studyType: 0=学习; 1=背诵
    private void startStudy(int studyType) {
        int state = detailState;
        if (state == 1) {
            loadingDialog.show();
            return;
        }
        if (state == 3) {
            loadingDialog.show();
            detailState = 1;
            requestPoemDetail();
            return;
        }
        if (UserSession.getUserInfo() == null) {
            ActivityUtil.startActivity(self, LoginActivity.class);
        } else {
            int user = userState;
            if (user == 1) {
                loadingDialog.show();
                return;
            }
            if (user == 3) {
                loadingDialog.show();
                userState = 1;
                requestUserProfile();
                return;
            }
            if (studyState == 1) {
                loadingDialog.show();
                return;
            }
            loadingDialog.show();
            studyState = 1;
            requestStudyRecord(studyType);
        }
    }

    // Returns null once the engine has been released, either when study starts or when the
    // activity is destroyed.
    public TtsEngine getPoemPlayer() {
        return poemPlayer;
    }

    // Builds the image address from AppConfig.BASE_URL and the poem's relative pic path, and
    // passes default_poem as the default resource.
    public void loadBackground(String pic) {
        HttpClient.getInstance().loadImage(AppConfig.BASE_URL + pic, R.mipmap.default_poem, ivBackground);
    }

    // Builds the engine only when none exists, using online synthesis mode and the parameters from
    // getTtsParams. A second call is a no-op while poemPlayer is non-null.
    public void initTts() {
        if (poemPlayer == null) {
            HandlerSpeechListener listener = new HandlerSpeechListener(handler);
            Map<String, String> params = getTtsParams();
            TtsParams ttsParams = new TtsParams("YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY",
                    TtsMode.ONLINE, params, listener);
            poemPlayer = new TtsEngine(this, ttsParams, handler);
        }
    }

    //-----------------生命周期-----------------//

    @Override
    protected void initData() {
        // A look is recorded each time initData runs; the reply is ignored.
        addLook();
        // The page-change listener fires only when the selection changes. The first page is shown
        // without a selection event, so it is told here.
        pages.get(0).onShow();
        // One dialog serves every request, and each callback dismisses it when its own reply
        // arrives.
        loadingDialog.show();
        detailState = 1;
        requestPoemDetail();
        // The profile is only requested for a logged-in user. Otherwise userState stays 0 until a
        // login broadcast arrives.
        if (UserSession.getUserInfo() != null) {
            loadingDialog.show();
            userState = 1;
            requestUserProfile();
        }
    }

    @Override
    protected void setListeners() {
        ivBack.setOnClickListener(view -> onBackClick(view));
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Tells the page each time it becomes selected, including when the user goes back
                // to an earlier tab.
                pages.get(position).onShow();
            }
        });
        ivCollect.setOnClickListener(view -> onCollectClick(view));
        ivListen.setOnClickListener(view -> onListenClick(view));
        ivLearn.setOnClickListener(view -> onLearnClick(view));
        ivRecite.setOnClickListener(view -> onReciteClick(view));
        llFlower.setOnClickListener(view -> onFlowerClick(view));
        // The null check keeps the receiver registered only once. onDestroy unregisters it and
        // clears the field.
        if (changeReceiver == null) {
            changeReceiver = new PoemChangeReceiver();
            IntentFilter filter = new IntentFilter();
            // Listens for login, logout, profile, collect, flower and VIP changes, which are the
            // actions this screen and others broadcast.
            filter.addAction("pelvibex.intent.action.ACTION_LOGIN_CHANGE_SUCCESS");
            filter.addAction("pelvibex.intent.action.ACTION_LOGIN_CHANGE_EXIT");
            filter.addAction("pelvibex.intent.action.ACTION_INFO_CHANGE");
            filter.addAction("pelvibex.intent.action.ACTION_COLLECT_CHANGE");
            filter.addAction("pelvibex.intent.action.ACTION_FLOWER_CHANGE");
            filter.addAction("pelvibex.intent.action.ACTION_VIP_CHANGE");
            BroadcastUtil.registerReceiver(self, changeReceiver, filter);
        }
    }

    @Override
    protected void readIntentExtras() {
        // Runs before initView and initData use the dialog and poemId, so both are ready by then.
        StatusBarHelper.setTransparentStatusBar(self, false);
        loadingDialog = LoadingDialogUtil.createLoadingDialog(self);
        // -1 is used when the launching intent has no "id" extra. The detail request then asks for
        // id -1.
        poemId = getIntent().getIntExtra("id", -1);
        initTts();
    }

    @Override
    protected void initView() {
        // setOneShot(false) makes the frame animation loop for as long as the screen is shown.
        AnimationDrawable background = (AnimationDrawable) tvDetailFlower.getBackground();
        background.setOneShot(false);
        background.start();
        pages = new ArrayList<>();
        // The pagers receive the poemId from the intent, which is set before the server reply can
        // replace it.
        PoemContentPager contentPager = new PoemContentPager(self, "\u6b63\u6587", poemId);
        PoemExplainPager explainPager = new PoemExplainPager(self, "\u8be6\u60c5", poemId);
        PoemLearnerPager learnerPager = new PoemLearnerPager(self, "\u8c01\u5728\u5b66", poemId);
        pages.add(contentPager);
        pages.add(explainPager);
        pages.add(learnerPager);
        PoemPagerAdapter adapter = new PoemPagerAdapter();
        vpContent.setAdapter(adapter);
        // Must come after setAdapter, because the tab layout reads the page count and titles from
        // the adapter.
        tlTab.setViewPager(vpContent);
    }

    // Releases the speech engine and unregisters the receiver. Clearing each field to null keeps a
    // second pass from repeating either step.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TtsEngine player = poemPlayer;
        if (player != null) {
            player.release();
            poemPlayer = null;
        }
        PoemChangeReceiver receiver = changeReceiver;
        if (receiver != null) {
            BroadcastUtil.unregisterReceiver(self, receiver);
            changeReceiver = null;
        }
    }

    // Only stops speech when the screen is hidden. The engine is kept, so it can be used again
    // after returning.
    @Override
    protected void onStop() {
        super.onStop();
        TtsEngine player = poemPlayer;
        if (player != null) {
            player.stop();
        }
    }

    // Serves each pager's root view directly as the page object. instantiateItem returns the view
    // itself, so isViewFromObject can compare by identity.
    private class PoemPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reports no pages until initView has built the list.
            return pages == null ? 0 : pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).getName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same root view instance comes back each time. destroyItem removes it from the
            // container, which allows it to be added again later.
            View view = pages.get(position).getRootView();
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    //---------------跳转后刷新---------------//

    private class PoemChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // After a login, it reloads the detail, because the collect id is user specific,
                // and the profile. The learner tab reloads now if it is visible; otherwise it is
                // reset so it loads again when shown.
                if (TextUtils.equals(action, "pelvibex.intent.action.ACTION_LOGIN_CHANGE_SUCCESS")) {
                    if (detailState != 1) {
                        loadingDialog.show();
                        detailState = 1;
                        requestPoemDetail();
                    }
                    if (userState != 1) {
                        loadingDialog.show();
                        userState = 1;
                        requestUserProfile();
                    }
                    int currentTab = tlTab.getCurrentTab();
                    PoemPager learnerPage = pages.get(2);
                    if (currentTab == 2) {
                        learnerPage.reload();
                    } else {
                        learnerPage.reset();
                    }
                } else if (TextUtils.equals(action, "pelvibex.intent.action.ACTION_LOGIN_CHANGE_EXIT")) {
                    ivCollect.setImageResource(R.mipmap.details_collection_2);
                    tvDetailFlower.setText("0");
                } else if (!TextUtils.equals(action, "pelvibex.intent.action.ACTION_INFO_CHANGE")
                        && !TextUtils.equals(action, "pelvibex.intent.action.ACTION_FLOWER_CHANGE")
                        && !TextUtils.equals(action, "pelvibex.intent.action.ACTION_VIP_CHANGE")) {
                    // 忽略本页面自己发出的收藏变更
                    if (TextUtils.equals(action, "pelvibex.intent.action.ACTION_COLLECT_CHANGE")
                            && !TextUtils.equals(intent.getStringExtra("self_action"),
                            self.getClass().getSimpleName()) && detailState != 1) {
                        loadingDialog.show();
                        detailState = 1;
                        requestPoemDetail();
                    }
                } else if (!TextUtils.equals(intent.getStringExtra("self_action"),
                        self.getClass().getSimpleName())) {
                    if (userState != 1) {
                        loadingDialog.show();
                        userState = 1;
                        requestUserProfile();
                    }
                    if (taskState != 1 && taskState != 0) {
                        loadingDialog.show();
                        taskState = 1;
                        requestTasks();
                    }
                }
            }
        }
    }

    //-------------------添加收藏--------------------//

    private class AddCollectCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
            collectState = 3;
            ToastUtil.showToast("\u6536\u85cf\u5931\u8d25");
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            collectState = 3;
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            CollectAndLooksInfo info = JSON.parseObject(result, CollectAndLooksInfo.class);
            if (info != null) {
                collectState = 2;
                ToastUtil.showToast("\u6536\u85cf\u6210\u529f");
                ivCollect.setImageResource(R.mipmap.details_collection_1);
                // Storing the new cid makes the next collect click cancel this entry.
                poemDetail.setMyshoucangid(info.getCid());
                List<PoemInfo> poemInfoList = ListenPoemPlayer.getInstance().getPoemInfoList();
                int playType = ListenPoemPlayer.getInstance().getPlayType();
                // When the listen player is in play type 0, the poem is put at the head of its
                // list if absent. playPosition is raised by one so the same track stays current.
                // For example, position 3 becomes 4 after the insert at 0.
                if (poemInfoList != null && playType == 0) {
                    PoemInfo poemInfo = new PoemInfo();
                    poemInfo.setPoemId(poemDetail.getId());
                    poemInfo.setPoemTitle(poemDetail.getTitle());
                    poemInfo.setPoemPic(poemDetail.getPic());
                    poemInfo.setPoemDynasty(poemDetail.getAuthor_times());
                    poemInfo.setPoemAuthor(poemDetail.getAuthor_text());
                    poemInfo.setAudioPath(poemDetail.getSound());
                    poemInfo.setAudioLrc(poemDetail.getLyric());
                    // Whether the poem is present is decided by PoemInfo equality on a freshly
                    // built object.
                    if (poemInfoList.indexOf(poemInfo) < 0) {
                        poemInfoList.add(0, poemInfo);
                        int playPosition = ListenPoemPlayer.getInstance().getPlayPosition();
                        ListenPoemPlayer.getInstance().setPlayPosition(playPosition + 1);
                    }
                }
                // self_action carries this class name, so this screen's own receiver ignores the
                // broadcast while other screens refresh.
                Intent intent = new Intent();
                intent.setAction("pelvibex.intent.action.ACTION_COLLECT_CHANGE");
                intent.putExtra("self_action", self.getClass().getSimpleName());
                BroadcastUtil.sendBroadcast(self, intent);
            } else {
                collectState = 3;
                ToastUtil.showToast("\u6536\u85cf\u5931\u8d25");
            }
        }
    }

    //-------------------取消收藏--------------------//

    private class CancelCollectCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
            collectState = 3;
            ToastUtil.showToast("\u53d6\u6d88\u6536\u85cf\u5931\u8d25");
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            collectState = 3;
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            if (JSON.parseObject(result, CollectAndLooksInfo.class) != null) {
                collectState = 2;
                ToastUtil.showToast("\u53d6\u6d88\u6536\u85cf\u6210\u529f");
                ivCollect.setImageResource(R.mipmap.details_collection_2);
                // With 0 stored, the next collect click adds the poem again.
                poemDetail.setMyshoucangid(0);
                List<PoemInfo> poemInfoList = ListenPoemPlayer.getInstance().getPoemInfoList();
                int playType = ListenPoemPlayer.getInstance().getPlayType();
                if (poemInfoList != null && poemInfoList.size() > 0 && playType == 0) {
                    PoemInfo poemInfo = new PoemInfo();
                    poemInfo.setPoemId(poemDetail.getId());
                    poemInfo.setPoemTitle(poemDetail.getTitle());
                    poemInfo.setPoemPic(poemDetail.getPic());
                    poemInfo.setPoemDynasty(poemDetail.getAuthor_times());
                    poemInfo.setPoemAuthor(poemDetail.getAuthor_text());
                    poemInfo.setAudioPath(poemDetail.getSound());
                    poemInfo.setAudioLrc(poemDetail.getLyric());
                    int indexOf = poemInfoList.indexOf(poemInfo);
                    // The entry is only removed when it is found, via ListenPoemPlayer.delete at
                    // its index.
                    if (indexOf >= 0) {
                        ListenPoemPlayer.getInstance().delete(indexOf);
                    }
                }
                Intent intent = new Intent();
                intent.setAction("pelvibex.intent.action.ACTION_COLLECT_CHANGE");
                intent.putExtra("self_action", self.getClass().getSimpleName());
                BroadcastUtil.sendBroadcast(self, intent);
            } else {
                collectState = 3;
                ToastUtil.showToast("\u53d6\u6d88\u6536\u85cf\u5931\u8d25");
            }
        }
    }

    //-------------------学习/背诵--------------------//

    private class StudyRecordCallback implements HttpClient.JsonCallback {
        private final int studyType;

        public StudyRecordCallback(int studyType) {
            this.studyType = studyType;
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
            studyState = 3;
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            studyState = 3;
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            StudyRecordInfo info = JSON.parseObject(result, StudyRecordInfo.class);
            if (info != null) {
                studyState = 2;
                // 非会员首次学习一首诗要消耗一朵花
                if (info.isIs_frist() && userInfo.getIs_vip() == 0) {
                    int learntime = userInfo.getLearntime();
                    // With no flowers left, it shows the task dialog and returns without opening a
                    // study screen. studyState is already 2 at that point.
                    if (learntime <= 0) {
                        showTaskDialog();
                        return;
                    }
                    // For example, a learntime of 3 is decremented to 2, shown on the counter and
                    // announced to other screens through a flower-change broadcast.
                    learntime--;
                    userInfo.setLearntime(learntime);
                    tvDetailFlower.setText(String.valueOf(learntime));
                    startFlowerAnim();
                    Intent intent = new Intent();
                    intent.setAction("pelvibex.intent.action.ACTION_FLOWER_CHANGE");
                    intent.putExtra("self_action", self.getClass().getSimpleName());
                    BroadcastUtil.sendBroadcast(self, intent);
                }
                // The engine is released before leaving, so poemPlayer stays null until initTts
                // runs again.
                if (poemPlayer != null) {
                    poemPlayer.release();
                    poemPlayer = null;
                }
                // All three players are paused so none of them keeps sounding over the study or
                // recite screen.
                SystemPoemPlayer.getInstance().pausePlay();
                TorvoVioPlayer.getInstance().pausePlay();
                ListenPoemPlayer.getInstance().pausePlay();
                Intent intent;
                // The study screen only gets the poem id. The recite screen also gets the study
                // record id and every poem field it shows.
                if (studyType == 0) {
                    intent = new Intent(self, StudyPoemActivity.class);
                    intent.putExtra("poem_id", poemDetail.getId());
                } else {
                    intent = new Intent(self, RecitePoemActivity.class);
                    intent.putExtra("study_id", info.getId());
                    intent.putExtra("poem_id", poemDetail.getId());
                    intent.putExtra("poem_name", poemDetail.getTitle());
                    intent.putExtra("poem_dynasty", poemDetail.getAuthor_times());
                    intent.putExtra("poem_author", poemDetail.getAuthor_text());
                    intent.putExtra("poem_content", poemDetail.getContent());
                    intent.putExtra("poem_image", poemDetail.getPic());
                    intent.putExtra("poem_sound", poemDetail.getSound());
                    intent.putExtra("poem_lyric", poemDetail.getLyric());
                }
                startActivity(intent);
                List<PoemInfo> poemInfoList = ListenPoemPlayer.getInstance().getPoemInfoList();
                int playType = ListenPoemPlayer.getInstance().getPlayType();
                // On a first study, the poem goes at the head of the type-1 listen list, with the
                // same position shift as when collecting.
                if (info.isIs_frist()) {
                    if (poemInfoList != null && playType == 1) {
                        PoemInfo poemInfo = new PoemInfo();
                        poemInfo.setPoemId(poemDetail.getId());
                        poemInfo.setPoemTitle(poemDetail.getTitle());
                        poemInfo.setPoemPic(poemDetail.getPic());
                        poemInfo.setPoemDynasty(poemDetail.getAuthor_times());
                        poemInfo.setPoemAuthor(poemDetail.getAuthor_text());
                        poemInfo.setAudioPath(poemDetail.getSound());
                        poemInfo.setAudioLrc(poemDetail.getLyric());
                        if (poemInfoList.indexOf(poemInfo) < 0) {
                            poemInfoList.add(0, poemInfo);
                            int playPosition = ListenPoemPlayer.getInstance().getPlayPosition();
                            ListenPoemPlayer.getInstance().setPlayPosition(playPosition + 1);
                        }
                    }
                    // This broadcast has no self_action extra, so this screen's own receiver also
                    // requests the detail again.
                    BroadcastUtil.sendBroadcastAction(self, "pelvibex.intent.action.ACTION_COLLECT_CHANGE");
                }
            } else {
                studyState = 3;
            }
        }
    }

    //-------------------任务列表--------------------//

    private class TaskCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
            taskState = 3;
            ToastUtil.showToast("\u83b7\u53d6\u4efb\u52a1\u5931\u8d25");
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            taskState = 3;
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            // A null parse counts as failure, so state 3 lets the next opening of the dialog fetch
            // again.
            List<PoemDetailTaskInfo> list = JSON.parseArray(result, PoemDetailTaskInfo.class);
            if (list != null) {
                taskDialog.setTasks(list);
                if (list.size() > 0) {
                    taskState = 2;
                } else {
                    taskState = 4;
                    ToastUtil.showToast("\u6682\u65e0\u4efb\u52a1");
                }
            } else {
                taskState = 3;
                ToastUtil.showToast("\u83b7\u53d6\u4efb\u52a1\u5931\u8d25");
            }
        }
    }

    //-------------------签到--------------------//

    private class SignCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
            signState = 3;
            ToastUtil.showToast("\u7b7e\u5230\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            signState = 3;
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            if (!TextUtils.isEmpty(result)) {
                signState = 2;
                ToastUtil.showToast("\u7b7e\u5230\u6210\u529f");
                // A request already in flight is not started again. Otherwise a new one is started
                // to pick up the changed flower count.
                if (userState != 1) {
                    loadingDialog.show();
                    userState = 1;
                    requestUserProfile();
                }
                if (taskState != 1) {
                    loadingDialog.show();
                    taskState = 1;
                    requestTasks();
                }
                Intent intent = new Intent();
                intent.setAction("pelvibex.intent.action.ACTION_FLOWER_CHANGE");
                intent.putExtra("self_action", self.getClass().getSimpleName());
                BroadcastUtil.sendBroadcast(self, intent);
            } else {
                signState = 3;
                ToastUtil.showToast("\u7b7e\u5230\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            }
        }
    }

    //-------------------分享--------------------//

    private class ShareSentenceCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
            shareState = 3;
            ToastUtil.showToast("\u5206\u4eab\u5931\u8d25");
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            shareState = 3;
            ToastUtil.showToast("\u5206\u4eab\u5931\u8d25");
        }

        @Override
        public void onSuccess(String result) {
            // The list is kept in the field, so later shares reuse it while shareState is 2.
            shareSentences = JSON.parseArray(result, ShareSentenceInfo.class);
            loadingDialog.dismiss();
            if (shareSentences != null) {
                shareState = 2;
                sharePoem();
            } else {
                shareState = 3;
                ToastUtil.showToast("\u5206\u4eab\u5931\u8d25");
            }
        }
    }

    //-------------------兑换会员--------------------//

    private class ConvertVipCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
            vipState = 3;
            ToastUtil.showToast("\u5151\u6362VIP\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            vipState = 3;
            ToastUtil.showToast("\u5151\u6362VIP\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            if (!TextUtils.isEmpty(result)) {
                vipState = 2;
                ToastUtil.showToast("\u5151\u6362VIP\u6210\u529f!");
                if (userState != 1) {
                    loadingDialog.show();
                    userState = 1;
                    requestUserProfile();
                }
                if (taskState != 1) {
                    loadingDialog.show();
                    taskState = 1;
                    requestTasks();
                }
                // Besides refetching the profile, it sets the vip flag on the stored user and
                // saves it, so screens reading the session see VIP at once.
                UserInfo currentUser = UserSession.getUserInfo();
                if (currentUser != null) {
                    currentUser.setIs_vip(1);
                    UserSession.saveUserInfo(currentUser);
                }
                Intent intent = new Intent();
                intent.setAction("pelvibex.intent.action.ACTION_VIP_CHANGE");
                intent.putExtra("self_action", self.getClass().getSimpleName());
                BroadcastUtil.sendBroadcast(self, intent);
            } else {
                vipState = 3;
                ToastUtil.showToast("\u5151\u6362VIP\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            }
        }
    }

    //-------------------诗词详情--------------------//

    private class PoemDetailCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
            detailState = 3;
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            detailState = 3;
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            poemDetail = JSON.parseObject(result, TangShiDetailInfo.class);
            if (poemDetail != null) {
                detailState = 2;
                // From here on, requests use the id the server returned instead of the intent
                // extra.
                poemId = poemDetail.getId();
                loadBackground(poemDetail.getPic());
                // A positive collect id shows the collected icon; 0 or less shows the
                // not-collected one.
                if (poemDetail.getMyshoucangid() > 0) {
                    ivCollect.setImageResource(R.mipmap.details_collection_1);
                } else {
                    ivCollect.setImageResource(R.mipmap.details_collection_2);
                }
            } else {
                detailState = 3;
            }
        }
    }

    //-------------------用户信息--------------------//

    private class UserProfileCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            loadingDialog.dismiss();
            userState = 3;
        }

        @Override
        public void onFailure(int code, String message) {
            loadingDialog.dismiss();
            userState = 3;
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            userInfo = JSON.parseObject(result, UserInfo.class);
            if (userInfo != null) {
                userState = 2;
                int learntime = userInfo.getLearntime();
                tvDetailFlower.setText(String.valueOf(learntime));
                // A non-VIP user with no flowers left gets the task dialog at once. userState is
                // already 2, so that dialog's gate lets it through.
                if (learntime <= 0 && userInfo.getIs_vip() == 0) {
                    showTaskDialog();
                }
                // Passes the fresh profile to UserSession.updateUserInfo, so the session holds the
                // latest vip flag and learntime.
                UserSession.updateUserInfo(userInfo);
            } else {
                userState = 3;
            }
        }
    }
}
