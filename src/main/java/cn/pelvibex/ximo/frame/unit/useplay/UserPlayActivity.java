/*
 * Shows one student recitation playing in the shared TorvoVioPlayer: the poem text and image, a
 * seek bar and transport buttons, the reciter's profile with a follow toggle, and three tab pages
 * (other works, likes, comments). It also offers liking, sharing and a bottom comment dialog that
 * takes text or a recorded voice clip. initView either fetches the recitation detail from the
 * server, which then replaces the player queue, or, when restartPlay is set, reads the poem the
 * player already holds. loadState becomes 1 once the tabs exist, and only after that do track
 * changes reported by the player repaint the page. Network callbacks fill reciteInfo, userInfo and
 * shareSentences, which later clicks read. The comment dialog's widgets, timers and recordFilePath
 * are shared with RecordPlayCallback, and onDestroy releases the timers, the audio, the player
 * listener and the login receiver.
 */
package cn.pelvibex.ximo.frame.unit.useplay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapter.CommentAdapter;

import audio.AudioPlayer;
import audio.AudioRecorder;
import audio.OnRecordListener;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.entity.ReciteInfo;
import cn.pelvibex.ximo.entity.ShareSentenceInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.media.MediaUtils;
import cn.pelvibex.ximo.frame.play.OnPlayerEventListener;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.torvovio.TorvoVioPlayer;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;
import cn.pelvibex.ximo.util.EncryptionUtil;
import cn.pelvibex.ximo.util.TimeUtil;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import androidx.core.content.ContextCompat;

import config.AppConfig;

import app.http.HttpClient;
import app.http.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import app.share.ShareSentenceHelper;

import app.storage.AppDirs;
import app.storage.FileUtils;
import app.storage.UserSession;

import torvovio.BasePager;
import torvovio.CommentListPager;
import torvovio.TangshiListPager;
import torvovio.ZanListPager;

import app.util.ActivityUtil;
import app.util.BroadcastUtil;
import app.util.DeviceInfoUtil;
import app.util.LoadingDialogUtil;
import app.util.LoginUtil;
import app.statusbar.StatusBarHelper;
import app.util.ToastUtil;

/**
 * 学生朗读
 */
@ContentView(R.layout.activity_user_play)
@SuppressLint("NonConstantResourceId")
public class UserPlayActivity extends BaseActivity {

    @ViewInject(R.id.tb_user_play)                                      private Toolbar toolbar;            //自定义toolbar
    @ViewInject(R.id.iv_user_play_back)                                 private ImageView backImage;        //返回图标
    @ViewInject(R.id.iv_play_background)                                private ImageView backgroundImage;  //背景图片

    @ViewInject(R.id.iv_user_play_poem)                                 private ImageView poemImage;        //诗词图片
    @ViewInject(R.id.tv_poem_title)                                     private TextView poemTitleText;     //诗词标题
    @ViewInject(R.id.tv_poem_author)                                    private TextView poemAuthorText;    //诗词作者
    @ViewInject(R.id.tv_poem_content)                                   private TextView poemContentText;   //诗词内容
    @ViewInject(R.id.tv_current_time)                                   private TextView currentTimeText;   //当前时间
    @ViewInject(R.id.sb_progress)                                       private SeekBar progressSeekBar;    //时间条
    @ViewInject(R.id.tv_total_time)                                     private TextView totalTimeText;     //总时间

    @ViewInject(R.id.iv_mode)                                           private ImageView modeImage;        //播放模式
    @ViewInject(R.id.iv_prev)                                           private ImageView prevImage;        //上一曲
    @ViewInject(R.id.iv_play)                                           private ImageView playImage;        //播放
    @ViewInject(R.id.iv_next)                                           private ImageView nextImage;        //下一曲
    @ViewInject(R.id.iv_play_list)                                      private ImageView playListImage;    //播放列表

    @ViewInject(R.id.ll_play_header)                                    private LinearLayout playHeaderLayout;    //诗词顶部布局
    @ViewInject(R.id.sv_play_header)                                    private ScrollView playHeaderScroll;      //诗词顶部滚动布局
    @ViewInject(R.id.iv_user_header)                                    private ImageView userHeaderImage;      //用户头像
    @ViewInject(R.id.tv_user_name)                                      private TextView userNameText;          //用户姓名
    @ViewInject(R.id.tv_user_age)                                       private TextView userAgeText;           //用户年龄
    @ViewInject(R.id.tv_user_attention)                                 private TextView attentionText;         //用户关注

    @ViewInject(R.id.tl_user_play)                                      private SlidingTabLayout tabLayout;     //滑动选项卡
    @ViewInject(R.id.vp_user_play)                                      private ViewPager viewPager;            //用户页标签

    @ViewInject(R.id.tv_go_comment)                                     private TextView goCommentText;         //评论图标
    @ViewInject(R.id.iv_go_praise)                                      private ImageView praiseImage;          //点赞图标
    @ViewInject(R.id.iv_go_share)                                       private ImageView shareImage;           //分享图标

    private AlertDialog loadingDialog;                                    //加载框

    private List<BasePager> tabFragments;               //标签集合
    private List<ShareSentenceInfo> shareSentences;     //分享句子

    private OnPlayerEventListener playerListener;       //播放器监听器
    private LoginChangeReceiver loginReceiver;          //登录状态改变广播接收器

    /**
     * Last position in milliseconds written to currentTimeText. The seek listener compares new
     * progress against it so the label only changes in steps of at least one second.
     */
    private int currentPosition;                        //播放时间
    /**
     * True while the user drags the seek bar. onPublish checks it so the player's progress reports
     * do not move the thumb under the finger.
     */
    private boolean isSeeking;                          //正在跳转
    private UserInfo userInfo;                          //用户信息
    private ReciteInfo reciteInfo;                      //朗读信息

    private RecordTimer recordTimer;            //录音计时器
    /**
     * Package-visible because RecordPlayCallback reads it. An empty string means there is no
     * usable recording, and only the recorder's onResult sets it to a real path.
     */
    String recordFilePath;                      //录音文件路径
    /**
     * Replaced on every playRecord call with a timer sized to the recording. RecordPlayCallback
     * starts and cancels it.
     */
    PlaybackTimer playbackTimer;                //回放计时器

    private AlertDialog commentDialog;                    //评论对话框
    private RatingBar ratingBar;                        //评分组件
    private EditText commentEdit;                       //评论输入框
    private ImageView commentModeIcon;                  //切换输入模式图标
    private TextView commentModeText;                   //切换输入模式文本

    private FrameLayout audioLayout;                    //录音布局
    private LinearLayout startRecordLayout;             //开始录音布局
    private ImageView startRecordImage;                 //开始录音图标
    private LinearLayout stopRecordLayout;              //停止录音布局
    private TextView recordingTimeText;                 //录音时间
    private ImageView stopRecordImage;                  //停止录音图标
    private LinearLayout playStopRecordLayout;          //播放停止录音布局
    /**
     * This field and the next two are package-visible so RecordPlayCallback can update them. They
     * are reassigned each time the comment dialog opens.
     */
    TextView recordTimeText;                            //录音时间
    ImageView playRecordImage;                          //播放按钮
    FrameLayout stopPlayRecordLayout;                   //停止播放录音布局
    private CircleProgressbar recordProgressBar;        //进度条
    private RelativeLayout delRecordLayout;             //删除录音布局
    private ImageView delRecordImage;                   //删除录音图标

    private LinearLayout commentModeLayout;             //切换输入模式布局
    private TextView affirmCommentText;                 //确认评论文本

    /**
     * RecordTimer counts down from this value, and the recorded length is taken as this value
     * minus remainingMillis. The "02:00" labels set elsewhere match it.
     */
    private static final long MAX_RECORD_DURATION = 120 * 1000L;    // 最大录制时长，单位：毫秒（2分钟）

    /**
     * 0 means the share sentences were never requested, 1 a request is pending, 2 they are loaded
     * and cached, and 3 the last request failed. handleShare treats 0 and 3 the same way, so a
     * failure is retried on the next click.
     */
    private int shareState = 0;                          //分享状态
    /**
     * Becomes 1 once the header and tabs are built. onPlayChange ignores events while it is 0, and
     * ReciteDetailCallback uses it to choose between the full first setup and a counts-only
     * refresh.
     */
    private int loadState = 0;                           //加载状态
    private int commentMode = 0;                         //输入状态（0：文字输入，1：语音输入）
    /**
     * Updated on every RecordTimer tick. For example, if the last tick reported 85000 ms left,
     * stopRecording computes 120000 - 85000 = 35000 ms recorded.
     */
    private long remainingMillis = MAX_RECORD_DURATION;  //剩余时间

    /**
     * 加载朗读详情
     */
    public void loadReciteDetail(int reciteId) {
        // Each call sends a new request, and ReciteDetailCallback handles the reply according to
        // loadState. Besides the first load, it is called after track changes, like toggles,
        // comments and login changes to refresh the counts and like state. When the intent has no
        // extra, the id is 0.
        String poemDetailUrl = NetworkUtils.buildSessionUrl("api/student/circel/detail/");
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(reciteId));
        HttpClient.getInstance().getWithParams(poemDetailUrl, params, new ReciteDetailCallback());
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this::onBackClick);
        poemImage.setOnClickListener(this::onPoemClick);
        modeImage.setOnClickListener(this::onPlayModeClick);
        playImage.setOnClickListener(UserPlayActivity::onPlayClick);
        prevImage.setOnClickListener(UserPlayActivity::onPrevClick);
        nextImage.setOnClickListener(UserPlayActivity::onNextClick);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar != progressSeekBar) {
                    return;
                }
                // The label changes only when the progress differs from the last shown position by
                // at least 1000 ms. For example, with currentPosition 5000, progress 5600 is
                // skipped and 6200 updates the text and sets currentPosition to 6200.
                long progressDiff = Math.abs(progress - currentPosition);
                if (progressDiff >= 1000) {
                    currentTimeText.setText(TimeUtil.formatTime("mm:ss", progress));
                    currentPosition = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBar != progressSeekBar) {
                    return;
                }
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar != progressSeekBar) {
                    return;
                }
                isSeeking = false;
                // A seek goes to the player only while it has a track playing or paused. Otherwise
                // the thumb snaps back to 0, because there is nothing to seek in.
                boolean isPlaying = TorvoVioPlayer.getInstance().isPlaying();
                boolean isPausing = TorvoVioPlayer.getInstance().isPausing();
                if (isPlaying || isPausing) {
                    int progress = seekBar.getProgress();
                    TorvoVioPlayer.getInstance().seekTo(progress);
                } else {
                    seekBar.setProgress(0);
                }
            }
        });
        if (playerListener == null) {
            playerListener = new OnPlayerEventListener() {
                @Override
                public void onPublish(int progress) {
                    // While the user drags, player updates are dropped. When dragging stops, the
                    // thumb stays where the user left it and the next report moves it again.
                    if (isSeeking) {
                        return;
                    }
                    progressSeekBar.setProgress(progress);
                    currentTimeText.setText(TimeUtil.formatTime("mm:ss", progress));
                    currentPosition = progress;
                }

                @Override
                public void onBufferingUpdate(int percent) {
                    // A report of 0 leaves the previous buffered mark in place.
                    if (percent != 0) {
                        progressSeekBar.setSecondaryProgress(progressSeekBar.getMax() * percent / 100);
                    }
                }

                @Override
                public void onPlayChange(PoemInfo poemInfo) {
                    // Track changes before the first setup are ignored. updateTabCounts and
                    // refreshCommentTabs read tabFragments, which initTabs only assigns during
                    // that setup.
                    if (loadState != 1) {
                        return;
                    }
                    // On a track change the page repaints the poem, the play state and the
                    // progress. It retargets the like and comment tabs to the new recitation,
                    // fetches that recitation's detail for its like state and counts, and reloads
                    // whichever of those two tabs is showing.
                    loadPoemImage(poemInfo);
                    showPoemText(poemInfo);
                    updatePlayState();
                    updateProgress(poemInfo);
                    updateTabCounts(poemInfo);
                    loadReciteDetail(poemInfo.getReciteId());
                    refreshCommentTabs();
                }

                @Override
                public void onPlayStart() {
                    // Starting main playback closes any open comment dialog, which runs
                    // onCommentDialogDismiss and stops its recording and playback. It also stops a
                    // voice comment playing in the comment tab, which is index 2 as ordered by
                    // initTabs.
                    if (commentDialog != null && commentDialog.isShowing()) {
                        commentDialog.dismiss();
                        commentDialog = null;
                    }
                    CommentListPager commentTab = (CommentListPager) tabFragments.get(2);
                    CommentAdapter commentRV = commentTab.getRecyclerAdapter();
                    if (commentRV != null)
                        commentRV.stopPlaying();
                    updatePlayState();
                    // The progress is recomputed for the player's current poem, because the start
                    // may follow a track switch.
                    PoemInfo poemInfo = TorvoVioPlayer.getInstance().getPlayPoem();
                    updateProgress(poemInfo);
                }

                @Override
                public void onPlayPause() {
                    updatePlayState();
                }
            };
            // The player is a singleton that outlives this activity, so the listener must be
            // removed in onDestroy.
            TorvoVioPlayer.getInstance().addOnPlayEventListener(playerListener);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page tells its pager it is visible so it can load. The first page is
                // made visible by hand in initView and in ReciteDetailCallback.
                BasePager pager = tabFragments.get(position);
                pager.onVisible();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        userHeaderImage.setOnClickListener(this::onUserHeaderClick);
        attentionText.setOnClickListener(this::onFollowClick);
        goCommentText.setOnClickListener(this::onCommentClick);
        praiseImage.setOnClickListener(this::onPraiseClick);
        shareImage.setOnClickListener(this::onShareClick);
        if (loginReceiver == null) {
            loginReceiver = new LoginChangeReceiver();
            // Listens for the login-change action so the follow and like state can be refetched.
            // The receiver is unregistered in onDestroy.
            BroadcastUtil.registerReceiverForAction(self, loginReceiver, "pelvibex.intent.action.ACTION_LOGIN_CHANGE_SUCCESS");
        }
    }

    @Override
    protected void readIntentExtras() {
        // Creates loadingDialog here, since every network callback below dismisses it.
        StatusBarHelper.setTransparentStatusBar(self, false);
        loadingDialog = LoadingDialogUtil.createLoadingDialog(self);
        initLayout();
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        // The status bar is transparent, so the toolbar is padded by its height. The poem header
        // is set to half the real screen height plus 25 dp. For example, a 2400 px tall screen
        // where 5 dp is 15 px gives 1200 + 75 = 1275 px. The scroll view gets 10 dp side and
        // bottom margins and a top margin of the status bar height plus 25 dp.
        int statusBarHeight = StatusBarHelper.getStatusBarHeight(self);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        // The 5 dp base spacing is converted to pixels. The layout values below are multiples of
        // it.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        int[] screenSize = DeviceInfoUtil.getRealScreenSize(self);
        ViewGroup.LayoutParams layout = playHeaderLayout.getLayoutParams();
        layout.height = (screenSize[1] / 2) + space * 5;
        playHeaderLayout.setLayoutParams(layout);
        LinearLayout.LayoutParams scrollLayout = (LinearLayout.LayoutParams) playHeaderScroll.getLayoutParams();
        scrollLayout.leftMargin = space * 2;
        scrollLayout.rightMargin = space * 2;
        scrollLayout.topMargin = statusBarHeight + space * 5;
        scrollLayout.bottomMargin = space * 2;
        playHeaderScroll.setLayoutParams(scrollLayout);
    }

    @Override
    protected void initView() {
        // When restartPlay is 0 or absent, the recitation is fetched by reciteId and the page is
        // built when the reply arrives. Any other value reuses the player's current poem without a
        // request and sets loadState at once.
        if (getIntent().getIntExtra("restartPlay", 0) == 0) {
            loadReciteDetail(getIntent().getIntExtra("reciteId", 0));
        } else {
            PoemInfo poemInfo = TorvoVioPlayer.getInstance().getPlayPoem();
            updatePlayInfo(poemInfo);
            showUserHeader(poemInfo);
            initTabs(poemInfo);
            // The first tab gets onVisible by hand, since the pager does not report the initial
            // page as selected.
            BasePager firstFragment = tabFragments.get(0);
            firstFragment.onVisible();
            loadState = 1;
        }
    }

    /**
     * 加载朗读详情回调处理
     */
    private class ReciteDetailCallback implements HttpClient.JsonCallback {

        /**
         * Parses the reply into the reciteInfo field, which onPraiseClick later reads. If parsing
         * gives null, nothing else changes except that the loading dialog closes.
         */
        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            reciteInfo = JSON.parseObject(result, ReciteInfo.class);
            if (reciteInfo != null) {
                // On the first load, a PoemInfo is built from the reply. It replaces the player's
                // queue and starts playing, and the header and the three tabs are built from it
                // before loadState becomes 1.
                if (loadState == 0) {
                    PoemInfo poemInfo = new PoemInfo();
                    poemInfo.setPoemId(reciteInfo.getTangshiid());
                    poemInfo.setPoemTitle(reciteInfo.getTitle());
                    poemInfo.setPoemPic(reciteInfo.getPic());
                    poemInfo.setPoemAuthor(reciteInfo.getAuthor_text());
                    poemInfo.setPoemContent(reciteInfo.getPoetry_content());
                    poemInfo.setAudioPath(reciteInfo.getFilepath());
                    poemInfo.setLearnId(reciteInfo.getLearningid());
                    poemInfo.setReciteId(reciteInfo.getId());
                    poemInfo.setUserId(reciteInfo.getUserid());
                    poemInfo.setUserName(reciteInfo.getUsername());
                    poemInfo.setUserPic(reciteInfo.getUser_pic());
                    poemInfo.setZanCount(reciteInfo.getZan_nums());
                    poemInfo.setCommentCount(reciteInfo.getComment_nums());
                    // Clearing the queue before addAndPlay leaves this recitation as the only
                    // item.
                    TorvoVioPlayer.getInstance().getPoemInfoList().clear();
                    TorvoVioPlayer.getInstance().addAndPlay(poemInfo);
                    updatePlayInfo(poemInfo);
                    showUserHeader(poemInfo);
                    initTabs(poemInfo);
                    BasePager firstFragment = tabFragments.get(0);
                    firstFragment.onVisible();
                    loadState = 1;
                } else {
                    // On later loads, only the like and comment counts are copied onto the
                    // player's current PoemInfo. The tab labels are rebuilt, and
                    // notifyDataSetChanged makes the tab strip read them again through
                    // getPageTitle.
                    PoemInfo poemInfo = TorvoVioPlayer.getInstance().getPlayPoem();
                    poemInfo.setZanCount(reciteInfo.getZan_nums());
                    poemInfo.setCommentCount(reciteInfo.getComment_nums());
                    BasePager zanTabPager = tabFragments.get(1);
                    String zanText = "点赞（" + poemInfo.getZanCount() + "）";
                    zanTabPager.setLabel(zanText);
                    BasePager commentTabPager = tabFragments.get(2);
                    String commentText = "评论（" + poemInfo.getCommentCount() + "）";
                    commentTabPager.setLabel(commentText);
                    tabLayout.notifyDataSetChanged();
                }
                // The like icon always follows the server's has_zan flag, whichever branch ran
                // above.
                if (reciteInfo.isHas_zan()) {
                    praiseImage.setImageResource(R.mipmap.ico_yzan_write_dtxq);
                } else {
                    praiseImage.setImageResource(R.mipmap.ico_wzan_write_dtxq);
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
        }

        @Override
        public void onFailure(int code, String desc) {
            loadingDialog.dismiss();
            // A failure code of 2 calls LoginUtil.logoutOnAuthExpired. Other codes only close the
            // loading dialog.
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo(int userId) {
        // The follow button is hidden when the recitation belongs to the logged-in user. The
        // profile request is sent in every case, and its reply fills the userInfo field that
        // onFollowClick depends on.
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo != null) {
            if (userInfo.getUser() == userId) {
                attentionText.setVisibility(View.GONE);
            }
        }
        String url = NetworkUtils.buildSessionUrl(String.format("api/learnling_user_info/%s/", userId));
        HttpClient.getInstance().getWithParams(url, null, new UserInfoCallback());
    }

    /**
     * 用户信息回调处理
     */
    private class UserInfoCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            userInfo = JSON.parseObject(result, UserInfo.class);
            if (userInfo != null) {
                HttpClient.getInstance().loadImage(AppConfig.baseUrl + userInfo.getPic(),
                        R.mipmap.default_header, userHeaderImage);
                userNameText.setText(userInfo.getName());
                String birthDate = userInfo.getBirth_date();
                String age;
                if (!TextUtils.isEmpty(birthDate)) {
                    age = TimeUtil.formatAge(birthDate) + "岁";
                } else {
                    String ageText = userInfo.getAge();
                    age = !TextUtils.isEmpty(ageText) ? ageText + "岁" : "0岁";
                }
                userAgeText.setText(age);
                attentionText.setText(userInfo.getUser_collection_id() != 0 ? "已关注" : "+关注");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
        }

        @Override
        public void onFailure(int code, String desc) {
            loadingDialog.dismiss();
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }
    }

    /**
     * 初始化选项卡
     */
    private void initTabs(PoemInfo poemInfo) {
        // The tab order is fixed: 0 is other works by learn id, 1 is likes and 2 is comments, both
        // by recite id. Other methods fetch the tabs by these indices. Each call builds new pagers
        // and a new adapter.
        tabFragments = new ArrayList<>();
        String poetryLabel = "其他作品";
        TangshiListPager poemPager = new TangshiListPager(self, poetryLabel, poemInfo.getLearnId());

        String zanLabel = "点赞（" + poemInfo.getZanCount() + "）";
        ZanListPager zanTabFragment = new ZanListPager(self, zanLabel, poemInfo.getReciteId());

        String commentLabel = "评论（" + poemInfo.getCommentCount() + "）";
        CommentListPager commentTabFragment = new CommentListPager(self, commentLabel, poemInfo.getReciteId());

        tabFragments.add(poemPager);
        tabFragments.add(zanTabFragment);
        tabFragments.add(commentTabFragment);

        PoemPagerAdapter pagerAdapter = new PoemPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * 更新选项卡的点赞数、评论数
     */
    private void updateTabCounts(PoemInfo poemInfo) {
        // Only the like and comment tabs are retargeted to the new recitation id. The other-works
        // tab keeps the learn id it was built with.
        BasePager zanTabPager = tabFragments.get(1);
        zanTabPager.setLabel("点赞（" + poemInfo.getZanCount() + "）");
        zanTabPager.setTargetId(poemInfo.getReciteId());
        BasePager commentTabPager = tabFragments.get(2);
        commentTabPager.setLabel("评论（" + poemInfo.getCommentCount() + "）");
        commentTabPager.setTargetId(poemInfo.getReciteId());
        tabLayout.notifyDataSetChanged();
    }

    /**
     * 选项卡适配器
     */
    private class PoemPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Returns 0 before initTabs has run, so an adapter set early shows no pages.
            return tabFragments == null ? 0 : tabFragments.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The pager's root view itself serves as the page key, and isViewFromObject matches it by
         * identity. destroyItem only detaches that view, and the pager object stays in
         * tabFragments, so the same view can be added again.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BasePager pager = tabFragments.get(position);
            View fragmentView = pager.getRootView();
            container.addView(fragmentView);
            return fragmentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View fragmentView = (View) object;
            container.removeView(fragmentView);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            BasePager tabFragment = tabFragments.get(position);
            return tabFragment.getLabel();
        }
    }

    /**
     * 刷新当前选项卡
     */
    private void refreshCurrentTab() {
        // Calls onReload on the selected tab and onRelease on the other two. Any position other
        // than 0 or 1 is treated as the comment tab.
        BasePager poemTabPager = tabFragments.get(0);
        BasePager zanTabPager = tabFragments.get(1);
        BasePager commentTabPager = tabFragments.get(2);
        int pagePosition = tabLayout.getCurrentTab();
        if (pagePosition == 0) {
            poemTabPager.onReload();
            zanTabPager.onRelease();
            commentTabPager.onRelease();
        } else if (pagePosition == 1) {
            poemTabPager.onRelease();
            zanTabPager.onReload();
            commentTabPager.onRelease();
        } else {
            poemTabPager.onRelease();
            zanTabPager.onRelease();
            commentTabPager.onReload();
        }
    }

    /**
     * 更新播放信息
     */
    private void updatePlayInfo(PoemInfo poemInfo) {
        updatePoemViews(poemInfo);
        updateProgress(poemInfo);
    }

    /**
     * 更新进度
     */
    private void updateProgress(PoemInfo poemInfo) {
        // The bar's maximum is the poem's audio duration in milliseconds, and its position is
        // taken from the player, both narrowed to int. The secondary progress is reset so a buffer
        // mark from the previous track does not carry over.
        int duration = (int) poemInfo.getAudioDuration();
        currentPosition = (int) TorvoVioPlayer.getInstance().getAudioPosition();
        progressSeekBar.setMax(duration);
        progressSeekBar.setProgress(currentPosition);
        progressSeekBar.setSecondaryProgress(0);
        String totalTime = TimeUtil.formatTime("mm:ss", duration);
        totalTimeText.setText(totalTime);
        String currentTime = TimeUtil.formatTime("mm:ss", currentPosition);
        currentTimeText.setText(currentTime);
    }

    /**
     * 更新诗词视图
     */
    private void updatePoemViews(PoemInfo poemInfo) {
        loadPoemImage(poemInfo);
        showPoemText(poemInfo);
        updatePlayMode();
        updatePlayState();
        // The play-list button is always hidden on this page.
        playListImage.setVisibility(View.GONE);
    }

    /**
     * 加载诗词图片
     */
    private void loadPoemImage(PoemInfo poemInfo) {
        HttpClient.getInstance().loadImageSimple(AppConfig.baseUrl + poemInfo.getPoemPic(), R.mipmap.default_poem, backgroundImage);
    }

    /**
     * 显示诗词文本
     */
    private void showPoemText(PoemInfo poemInfo) {
        poemTitleText.setText(poemInfo.getPoemTitle());
        poemAuthorText.setText(poemInfo.getPoemAuthor());
        poemContentText.setText(poemInfo.getPoemContent());
    }

    /**
     * 更新播放模式
     */
    private void updatePlayMode() {
        int playMode = TorvoVioPlayer.getInstance().getPlayMode();
        // The mode number is used directly as the image level, so the mode icon's drawable must
        // define one level per mode.
        modeImage.setImageLevel(playMode);
    }

    /**
     * 更新播放状态
     */
    private void updatePlayState() {
        // Preparing counts as playing, so the button is already selected while a track loads.
        boolean playing = TorvoVioPlayer.getInstance().isPlaying() || TorvoVioPlayer.getInstance().isPreparing();
        playImage.setSelected(playing);
    }

    /**
     * 显示用户头像
     */
    private void showUserHeader(PoemInfo poemInfo) {
        // The name and picture carried by PoemInfo appear at once. loadUserInfo then replaces them
        // with the server profile and adds the age and follow state.
        HttpClient.getInstance().loadImage(AppConfig.baseUrl + poemInfo.getUserPic(),
                R.mipmap.default_header, userHeaderImage);
        userNameText.setText(poemInfo.getUserName());
        loadUserInfo(poemInfo.getUserId());
    }

    /**
     * 刷新评论选项卡
     */
    private void refreshCommentTabs() {
        // Unlike refreshCurrentTab, this never touches tab 0. When tab 0 is showing, both other
        // tabs are released.
        BasePager zanTabFragment = tabFragments.get(1);
        BasePager commentTabFragment = tabFragments.get(2);

        int currentItem = tabLayout.getCurrentTab();
        if (currentItem == 0) {
            zanTabFragment.onRelease();
            commentTabFragment.onRelease();
        } else if (currentItem == 1) {
            zanTabFragment.onReload();
            commentTabFragment.onRelease();
        } else {
            zanTabFragment.onRelease();
            commentTabFragment.onReload();
        }
    }

    // 返回按钮点击事件处理
    private void onBackClick(View v) {
        finish();
    }

    // 诗词图标点击事件处理
    private void onPoemClick(View v) {
        // Opens the poem detail for the current track's poem id and closes this page.
        PoemInfo poemInfo = TorvoVioPlayer.getInstance().getPlayPoem();
        Intent intent = new Intent(self, PoemDetailActivity.class);
        intent.putExtra("id", poemInfo.getPoemId());
        startActivity(intent);
        finish();
    }

    // 点赞按钮点击事件处理
    private void onPraiseClick(View v) {
        // A user who is not logged in has playback paused and is sent to login. If reciteInfo has
        // not arrived yet, the detail is fetched again and the click does nothing more; the
        // loading dialog it shows is closed by ReciteDetailCallback. Otherwise has_zan chooses
        // between the remove and add endpoints. Both send type "0".
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            TorvoVioPlayer.getInstance().pausePlay();
            ActivityUtil.startActivity(self, LoginActivity.class);
        } else {
            PoemInfo poemInfo = TorvoVioPlayer.getInstance().getPlayPoem();
            if (reciteInfo == null) {
                if (poemInfo != null) {
                    loadingDialog.show();
                    loadReciteDetail(poemInfo.getReciteId());
                }
                return;
            }
            loadingDialog.show();
            if (reciteInfo.isHas_zan()) {
                String url = NetworkUtils.buildSessionUrl("api/zan/remove/");
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(poemInfo.getReciteId()));
                params.put("type", "0");
                // The callback captures the poem at click time, so it can tell afterwards whether
                // the track changed while the request was pending.
                HttpClient.getInstance().getWithParams(url, params, new CancelZanCallback(poemInfo));
            } else {
                String url = NetworkUtils.buildSessionUrl("api/zan/add/");
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(poemInfo.getReciteId()));
                params.put("type", "0");
                HttpClient.getInstance().getWithParams(url, params, new ZanCallback(poemInfo));
            }
        }
    }

    /**
     * 取消点赞回调处理
     */
    private class CancelZanCallback implements HttpClient.JsonCallback {

        private final PoemInfo poem;

        CancelZanCallback(PoemInfo poemInfo) {
            poem = poemInfo;
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            if (!TextUtils.isEmpty(result)) {
                ToastUtil.showToast("取消点赞成功");
                PoemInfo poemInfo = TorvoVioPlayer.getInstance().getPlayPoem();
                if (poem.equals(poemInfo)) {
                    reciteInfo.setHas_zan(false);
                    praiseImage.setImageResource(R.mipmap.ico_wzan_write_dtxq);
                    PoemInfo poem = TorvoVioPlayer.getInstance().getPlayPoem();
                    loadReciteDetail(poem.getReciteId());
                    refreshCurrentTab();
                }
            } else {
                ToastUtil.showToast("取消点赞失败，请重试");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("取消点赞失败，请重试");
        }

        @Override
        public void onFailure(int code, String desc) {
            loadingDialog.dismiss();
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }
    }

    /**
     * 点赞回调处理
     */
    private class ZanCallback implements HttpClient.JsonCallback {

        private final PoemInfo poem;

        ZanCallback(PoemInfo poemInfo) {
            poem = poemInfo;
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            if (!TextUtils.isEmpty(result)) {
                ToastUtil.showToast("点赞成功");
                PoemInfo poemInfo = TorvoVioPlayer.getInstance().getPlayPoem();
                if (poem.equals(poemInfo)) {
                    reciteInfo.setHas_zan(true);
                    praiseImage.setImageResource(R.mipmap.ico_yzan_write_dtxq);
                    PoemInfo poem = TorvoVioPlayer.getInstance().getPlayPoem();
                    loadReciteDetail(poem.getReciteId());
                    refreshCurrentTab();
                }
            } else {
                ToastUtil.showToast("点赞失败，请重试");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("点赞失败，请重试");
        }

        @Override
        public void onFailure(int code, String desc) {
            loadingDialog.dismiss();
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }
    }

    // 分享按钮点击事件处理
    private void onShareClick(View v) {
        // Both the recitation player and any comment audio are stopped before the share sheet
        // opens.
        TorvoVioPlayer.getInstance().pausePlay();
        AudioPlayer.getInstance().stopPlay();
        handleShare();
    }

    /**
     * 处理分享
     */
    private void handleShare() {
        // With a request pending (state 1), this only shows the loading dialog again, and
        // ShareCallback will close it and share. With sentences cached (state 2), it shares at
        // once. In states 0 and 3 it marks the request pending and sends it.
        if (shareState == 1) {
            loadingDialog.show();
        } else if (shareState == 2) {
            shareRecite();
        } else {
            loadingDialog.show();
            shareState = 1;
            loadShareSentence();
        }
    }

    /**
     * 加载分享句子
     */
    private void loadShareSentence() {
        String shareUrl = NetworkUtils.buildSessionUrl("api/share_sentence/");
        HttpClient.getInstance().getWithParams(shareUrl, null, new ShareCallback());
    }

    /**
     * 分享回调处理
     */
    private class ShareCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String result) {
            // The dialog is closed before sharing. A null parse result sets state 3, so the next
            // click sends the request again.
            shareSentences = JSON.parseArray(result, ShareSentenceInfo.class);
            loadingDialog.dismiss();
            if (shareSentences != null) {
                shareState = 2;
                shareRecite();
            } else {
                shareState = 3;
                ToastUtil.showToast("分享失败");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            shareState = 3;
            ToastUtil.showToast("分享失败");
        }

        @Override
        public void onFailure(int code, String desc) {
            loadingDialog.dismiss();
            shareState = 3;
            ToastUtil.showToast("分享失败");
        }
    }

    /**
     * 分享朗读内容
     */
    private void shareRecite() {
        // The share uses the current track's reciter name, title, content, learn id and picture
        // together with the cached sentences.
        PoemInfo playingPoem = TorvoVioPlayer.getInstance().getPlayPoem();
        Map<String, String> map = new HashMap<>();
        map.put("reciteName", playingPoem.getUserName());
        map.put("poetryName", playingPoem.getPoemTitle());
        map.put("poetryContent", playingPoem.getPoemContent());
        ShareSentenceHelper.getInstance().share(self, 3, 1, playingPoem.getLearnId(),
                AppConfig.baseUrl + playingPoem.getPoemPic(), shareSentences, map, null);
    }

    // 评论按钮点击事件处理
    private void onCommentClick(View v) {
        // Main playback is paused before the login check, so it stays paused whichever way the
        // check goes.
        TorvoVioPlayer.getInstance().pausePlay();
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            ActivityUtil.startActivity(self, LoginActivity.class);
        } else {
            SystemPoemPlayer.getInstance().pausePlay();
            showCommentDialog();
        }
    }

    /**
     * 显示评论对话框
     */
    private void showCommentDialog() {
        // Each call inflates a fresh dialog view and reassigns every dialog widget field.
        // RecordPlayCallback, the timers and the click handlers below all act through these
        // fields. The recorder's output directory and maximum duration are set before any
        // recording can start.
        File file = new File(AppDirs.getAudioDir());
        AudioRecorder.getInstance(this).setOutputDir(file.getAbsolutePath());
        AudioRecorder.getInstance(this).setMaxDuration(180);
        View alertView = getLayoutInflater().inflate(R.layout.recite_comment_alert, null);
        ratingBar = alertView.findViewById(R.id.rb_comment_score);
        commentEdit = alertView.findViewById(R.id.et_comment_content);
        audioLayout = alertView.findViewById(R.id.fl_comment_audio);
        startRecordLayout = alertView.findViewById(R.id.ll_start_record);
        startRecordImage = alertView.findViewById(R.id.iv_start_record);
        stopRecordLayout = alertView.findViewById(R.id.ll_stop_record);
        recordingTimeText = alertView.findViewById(R.id.tv_recording_time);
        stopRecordImage = alertView.findViewById(R.id.iv_stop_record);
        playStopRecordLayout = alertView.findViewById(R.id.ll_play_stop_record);
        recordTimeText = alertView.findViewById(R.id.tv_record_time);
        playRecordImage = alertView.findViewById(R.id.iv_play_record);
        stopPlayRecordLayout = alertView.findViewById(R.id.fl_stop_play_record);
        recordProgressBar = alertView.findViewById(R.id.cpb_play_progress);
        delRecordLayout = alertView.findViewById(R.id.ll_del_record);
        delRecordImage = alertView.findViewById(R.id.iv_del_record);
        commentModeLayout = alertView.findViewById(R.id.ll_comment_mode);
        commentModeIcon = alertView.findViewById(R.id.iv_comment_mode);
        commentModeText = alertView.findViewById(R.id.tv_comment_mode);
        affirmCommentText = alertView.findViewById(R.id.tv_affirm_comment);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(alertView);
        commentDialog = builder.create();
        // The window is stretched to the screen width, pinned to the bottom and given a
        // transparent background so only the inflated layout shows.
        Window window = commentDialog.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            window.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
            window.setGravity(Gravity.BOTTOM);
        }
        commentDialog.show();
        // Every opening starts in text mode with a new 120000 ms RecordTimer ticking each second,
        // the full time remaining and no recording.
        commentMode = 0;
        recordTimer = new RecordTimer(MAX_RECORD_DURATION, 1000);
        remainingMillis = MAX_RECORD_DURATION;
        recordFilePath = "";
        commentModeLayout.setOnClickListener(v -> toggleInputMode(v));
        startRecordImage.setOnClickListener(v -> startRecording(v));
        AudioRecorder.getInstance(self).setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onResult(Uri voicePath, int duration) {
                // 录音结果回调
                recordFilePath = voicePath.getPath();
                // This is the only place recordFilePath becomes non-empty, which is why playRecord
                // and submitComment treat an empty path as a failed recording.
                recordProgressBar.setProgress(0);
                File file = new File(recordFilePath);
                long audioDuration = FileUtils.getMediaDuration(self, file);
                recordProgressBar.setMaxProgress(audioDuration);
                String durationText = TimeUtil.formatTime("mm:ss", audioDuration);
                recordTimeText.setText(durationText);
            }

            @Override
            public void onVolume(int amplitude) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onReset() {

            }

            @Override
            public void onError(int code) {

            }
        });
        stopRecordImage.setOnClickListener(v -> stopRecording(v));
        playRecordImage.setOnClickListener(v -> playRecord(v));
        stopPlayRecordLayout.setOnClickListener(v -> stopPlayRecord(v));
        delRecordImage.setOnClickListener(v -> deleteRecord(v));
        commentDialog.setOnDismissListener(dialog -> onCommentDialogDismiss(dialog));
        affirmCommentText.setOnClickListener(v -> submitComment(v));
    }

    /**
     * This runs on every dismissal, whether by submit, by cancelling the dialog or by main
     * playback starting. It stops both timers, playback and any recording in progress, and clears
     * the path. The widget fields keep pointing at the closed dialog until the next one opens.
     */
    private void onCommentDialogDismiss(DialogInterface dialog) {
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        if (playbackTimer != null) {
            playbackTimer.cancel();
        }
        AudioPlayer.getInstance().stopPlay();
        AudioRecorder.getInstance(self).cancelRecord();
        recordFilePath = "";
    }

    /**
     * 切换输入模式
     */
    private void toggleInputMode(View v) {
        // Switching to voice resets the remaining time and path and shows only the start-record
        // control. Switching back to text cancels the countdown, stops playback and recording, and
        // drops the path, so any recording is discarded.
        if (commentMode == 0) {
            //  切换语音输入
            commentMode = 1;
            remainingMillis = MAX_RECORD_DURATION;
            recordFilePath = "";
            commentModeIcon.setImageResource(R.mipmap.ico_ziti_yypl);
            commentModeText.setText("切换文字");
            commentEdit.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);
            startRecordLayout.setVisibility(View.VISIBLE);
            stopRecordLayout.setVisibility(View.GONE);
            playStopRecordLayout.setVisibility(View.GONE);
            playRecordImage.setVisibility(View.VISIBLE);
            stopPlayRecordLayout.setVisibility(View.GONE);
            delRecordLayout.setVisibility(View.GONE);
        } else {
            //  切换文字输入
            commentMode = 0;
            commentModeIcon.setImageResource(R.mipmap.qizhi0ico_voice_write_dtxq1);
            commentModeText.setText("切换语音");
            commentEdit.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.GONE);
            if (recordTimer != null) {
                recordTimer.cancel();
            }
            AudioPlayer.getInstance().stopPlay();
            AudioRecorder.getInstance(self).cancelRecord();
            recordFilePath = "";
        }
    }

    /**
     * 开始录音
     */
    private void startRecording(View v) {
        // The label starts at the full limit and RecordTimer then counts it down. The path is
        // cleared first so a result from an earlier take cannot be submitted.
        startRecordLayout.setVisibility(View.GONE);
        playStopRecordLayout.setVisibility(View.GONE);
        delRecordLayout.setVisibility(View.GONE);
        stopRecordLayout.setVisibility(View.VISIBLE);
        recordingTimeText.setText("02:00");
        recordFilePath = "";
        remainingMillis = MAX_RECORD_DURATION;
        if (recordTimer != null) {
            recordTimer.start();
        }
        AudioRecorder.getInstance(self).startRecord();
    }

    /**
     * 结束录音
     */
    private void stopRecording(View v) {
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        // The elapsed time is measured only to the last timer tick. For example, if the last tick
        // left 119400 ms, time is 600 and the take is cancelled as too short. A tick that left
        // 95000 ms gives 25000 ms and keeps it.
        long time = MAX_RECORD_DURATION - remainingMillis;
        if (time < 1000) {
            startRecordLayout.setVisibility(View.VISIBLE);
            stopRecordLayout.setVisibility(View.GONE);
            playStopRecordLayout.setVisibility(View.GONE);
            delRecordLayout.setVisibility(View.GONE);
            ToastUtil.showToast("录制时间过短！");
            AudioRecorder.getInstance(self).cancelRecord();
            recordFilePath = "";
        } else {
            startRecordLayout.setVisibility(View.GONE);
            stopRecordLayout.setVisibility(View.GONE);
            playStopRecordLayout.setVisibility(View.VISIBLE);
            delRecordLayout.setVisibility(View.VISIBLE);
            // The label shows the tick-based length. onResult later replaces it with the file's
            // measured length.
            String duration = TimeUtil.formatTime("mm:ss", MAX_RECORD_DURATION - remainingMillis);
            recordTimeText.setText(duration);
            playRecordImage.setVisibility(View.VISIBLE);
            stopPlayRecordLayout.setVisibility(View.GONE);
            // The path stays empty here. It is filled only when the recorder reports its result
            // through onResult.
            AudioRecorder.getInstance(self).stopRecord();
        }
    }

    /**
     * 播放录音
     */
    private void playRecord(View v) {
        // An empty path means no recorder result arrived, so the dialog returns to the
        // start-record state instead of playing.
        if (TextUtils.isEmpty(recordFilePath)) {
            playStopRecordLayout.setVisibility(View.GONE);
            delRecordLayout.setVisibility(View.GONE);
            stopRecordLayout.setVisibility(View.GONE);
            startRecordLayout.setVisibility(View.VISIBLE);
            ToastUtil.showToast("录音出问题了，请重新录制");
            return;
        }
        playRecordImage.setVisibility(View.GONE);
        stopPlayRecordLayout.setVisibility(View.VISIBLE);
        recordProgressBar.setProgress(0);
        File file = new File(recordFilePath);
        long audioDuration = FileUtils.getMediaDuration(self, file);
        recordProgressBar.setMaxProgress(audioDuration);
        String duration = TimeUtil.formatTime("mm:ss", audioDuration);
        recordTimeText.setText(duration);
        // A new timer is sized to the file's length. RecordPlayCallback starts it when playback
        // actually begins and cancels it on stop or completion.
        playbackTimer = new PlaybackTimer(audioDuration, 1000);
        Uri audioUri = Uri.parse(recordFilePath);
        AudioPlayer.getInstance().play(self, audioUri, new RecordPlayCallback(this));
    }

    /**
     * 停止播放
     */
    private void stopPlayRecord(View v) {
        // The label is set back from elapsed time to the file's full length.
        playRecordImage.setVisibility(View.VISIBLE);
        stopPlayRecordLayout.setVisibility(View.GONE);
        if (playbackTimer != null) {
            playbackTimer.cancel();
        }
        File file = new File(recordFilePath);
        long audioDuration = FileUtils.getMediaDuration(self, file);
        String duration = TimeUtil.formatTime("mm:ss", audioDuration);
        recordTimeText.setText(duration);
        AudioPlayer.getInstance().stopPlay();
    }

    /**
     * 删除录音
     */
    private void deleteRecord(View v) {
        // This returns to the start-record state and cancels the countdown, playback and
        // recording. Clearing the path makes submitComment refuse until a new take finishes.
        startRecordLayout.setVisibility(View.VISIBLE);
        stopRecordLayout.setVisibility(View.GONE);
        playStopRecordLayout.setVisibility(View.GONE);
        delRecordLayout.setVisibility(View.GONE);
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        if (playbackTimer != null) {
            playbackTimer.cancel();
        }
        AudioPlayer.getInstance().stopPlay();
        AudioRecorder.getInstance(self).cancelRecord();
        recordFilePath = "";
    }

    /**
     * Shows elapsed playback time by counting down over the recording's length. The activity keeps
     * one instance per playRecord call.
     */
    class PlaybackTimer extends CountDownTimer {

        private final long totalDuration;

        PlaybackTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.totalDuration = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The elapsed time is the total minus the remaining time. For example, with a total of
            // 8000 and a tick reporting 5000 left, both the label and the ring show 3000 ms.
            long duration = totalDuration - millisUntilFinished;
            String progress = TimeUtil.formatTime("mm:ss", duration);
            recordTimeText.setText(progress);
            recordProgressBar.setProgress(duration);
        }

        @Override
        public void onFinish() {
            // The last onTick can fall short of the total, so the finish sets both the label and
            // the ring to the exact full length.
            String duration = TimeUtil.formatTime("mm:ss", totalDuration);
            recordTimeText.setText(duration);
            recordProgressBar.setProgress(totalDuration);
        }

    }

    /**
     * 提交评论
     */
    private void submitComment(View v) {
        // At least one star is required in either mode. Text mode needs non-blank trimmed text.
        // Voice mode checks the widgets: a visible start control means nothing was recorded, and a
        // visible stop control means recording is still running. Only after those checks does it
        // test for an empty path.
        float rating = ratingBar.getRating();
        if (rating < 1) {
            ToastUtil.showToast("至少一颗星");
            return;
        }
        if (commentMode == 0) {
            String content = commentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast("请输入评价内容");
                return;
            }
            loadingDialog.show();
            postComment(rating, content, null);
        } else {
            if (startRecordLayout.getVisibility() == View.VISIBLE) {
                ToastUtil.showToast("请先录制评价语音");
            } else if (stopRecordLayout.getVisibility() == View.VISIBLE) {
                ToastUtil.showToast("请先结束语音录制");
            } else if (TextUtils.isEmpty(recordFilePath)) {
                ToastUtil.showToast("录音出问题了，请重新录制");
            } else {
                loadingDialog.show();
                File audioFile = new File(recordFilePath);
                // The recording file is sent inline as a base64 string rather than uploaded
                // separately.
                String audioData = EncryptionUtil.base64EncodeFile(audioFile);
                postComment(rating, null, audioData);
            }
        }
    }

    /**
     * 发送评论请求
     */
    private void postComment(float rating, String content, String voiceData) {
        // The comment is posted to the current track's recitation, which can differ from the one
        // showing when the dialog opened. In text mode, duration and voice are sent as empty
        // strings. In voice mode, the duration is in whole seconds; for example, an 8500 ms file
        // sends 8.
        PoemInfo playPoem = TorvoVioPlayer.getInstance().getPlayPoem();
        String poemCommentUrl = NetworkUtils.buildSessionUrl(String.format("api/comment/add/%s/", playPoem.getReciteId()));
        Map<String, Object> params = new HashMap<>();
        params.put("grade", rating);
        if (commentMode == 0) {
            params.put("content", content);
            params.put("duration", "");
            params.put("voice", "");
        } else {
            params.put("content", "");
            File file = new File(recordFilePath);
            long audioDuration = FileUtils.getMediaDuration(self, file);
            params.put("duration", audioDuration / 1000);
            params.put("voice", voiceData);
        }
        HttpClient.getInstance().postJson(poemCommentUrl, params, new CommentCallback());
    }

    /**
     * 评论回调处理
     */
    private class CommentCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String result) {
            // A non-empty body counts as success. Dismissing the dialog triggers
            // onCommentDialogDismiss cleanup, and the detail refetch updates the comment count on
            // the tab label.
            loadingDialog.dismiss();
            if (!TextUtils.isEmpty(result)) {
                ToastUtil.showToast("评价成功");
                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }
                PoemInfo poemInfo = TorvoVioPlayer.getInstance().getPlayPoem();
                loadReciteDetail(poemInfo.getReciteId());
                refreshCurrentTab();
            } else {
                ToastUtil.showToast("评价失败");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("评价失败");
        }

        @Override
        public void onFailure(int code, String desc) {
            loadingDialog.dismiss();
            // On code 2 the user is logged out and the dialog is closed as well. Other failure
            // codes leave it open for another try.
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
                if (commentDialog != null && commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }
            }
        }
    }

    /**
     * 关注按钮点击事件处理
     */
    private void onFollowClick(View v) {
        // This needs the reciter's profile in this.userInfo. If it has not loaded yet, the profile
        // is fetched again and the click stops there. A collection id of 0 means not followed, so
        // the user id is sent to the add endpoint; otherwise the collection id is sent to the
        // delete endpoint.
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            TorvoVioPlayer.getInstance().pausePlay();
            ActivityUtil.startActivity(self, LoginActivity.class);
        } else {
            PoemInfo poemInfo = TorvoVioPlayer.getInstance().getPlayPoem();
            if (this.userInfo == null) {
                loadingDialog.show();
                loadUserInfo(poemInfo.getUserId());
                return;
            }
            loadingDialog.show();
            if (this.userInfo.getUser_collection_id() == 0) {
                String followUrl = NetworkUtils.buildSessionUrl("api/member/collection/add/");
                Map<String, String> params = new HashMap<String, String>();
                params.put("object", String.valueOf(poemInfo.getUserId()));
                HttpClient.getInstance().getWithParams(followUrl, params, new FollowCallback());
            } else {
                String cancelUrl = NetworkUtils.buildSessionUrl("api/member/collection/del/");
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(this.userInfo.getUser_collection_id()));
                HttpClient.getInstance().getWithParams(cancelUrl, params, new UnfollowCallback());
            }
        }
    }

    /**
     * 关注用户回调处理
     */
    private class FollowCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String result) {
            // A parse exception is printed and treated like an empty result. The new collection id
            // from the reply is stored so the next click can unfollow, and a broadcast tells other
            // screens the follow state changed.
            UserInfo userInfo = null;
            try {
                userInfo = JSON.parseObject(result, UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog.dismiss();
            if (userInfo != null) {
                ToastUtil.showToast("关注成功");
                attentionText.setText("已关注");
                UserPlayActivity.this.userInfo.setUser_collection_id(userInfo.getUser_collection_id());
                BroadcastUtil.sendBroadcastAction(self, "pelvibex.intent.action.ACTION_ATTENTION_CHANGE");
            } else {
                ToastUtil.showToast("关注失败，请重试");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("关注失败，请重试");
        }

        @Override
        public void onFailure(int code, String desc) {
            loadingDialog.dismiss();
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }
    }

    /**
     * 取消关注用户
     */
    private class UnfollowCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            if (!TextUtils.isEmpty(result)) {
                ToastUtil.showToast("取消关注成功");
                attentionText.setText("+关注");
                // Resetting the id to 0 makes the next click follow again.
                userInfo.setUser_collection_id(0);
                BroadcastUtil.sendBroadcastAction(self, "pelvibex.intent.action.ACTION_ATTENTION_CHANGE");
            } else {
                ToastUtil.showToast("取消关注失败，请重试");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("取消关注失败，请重试");
        }

        @Override
        public void onFailure(int code, String desc) {
            loadingDialog.dismiss();
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }
    }

    // 播放模式点击事件处理
    private void onPlayModeClick(View v) {
        TorvoVioPlayer.getInstance().switchPlayMode();
        // The icon is refreshed from the player after the switch, not from a locally tracked
        // value.
        updatePlayMode();
    }

    // 播放按钮点击事件处理
    private static void onPlayClick(View v) {
        // This handler and the two below are static and only forward to the player singleton. The
        // resulting state shows up through playerListener.
        TorvoVioPlayer.getInstance().playOrPause();
    }

    // 上一曲按钮点击事件处理
    private static void onPrevClick(View v) {
        TorvoVioPlayer.getInstance().prevPlay();
    }

    // 下一曲按钮点击事件处理
    private static void onNextClick(View v) {
        TorvoVioPlayer.getInstance().nextPlay();
    }

    // 用户头像点击事件处理
    private void onUserHeaderClick(View v) {
        // Previews the current track's user picture, not the profile picture loaded by
        // UserInfoCallback.
        PoemInfo poem = TorvoVioPlayer.getInstance().getPlayPoem();
        String url = AppConfig.baseUrl + poem.getUserPic();
        MediaUtils.openPreview(self, url, userHeaderImage);
    }

    /**
     * Counts down the recording limit and keeps remainingMillis current for stopRecording.
     */
    class RecordTimer extends CountDownTimer {

        RecordTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining time is shown as a countdown, from the full limit down toward 00:00.
            remainingMillis = millisUntilFinished;
            String duration = TimeUtil.formatTime("mm:ss", millisUntilFinished);
            recordingTimeText.setText(duration);
        }

        @Override
        public void onFinish() {
            // At the limit the recorder is stopped and the review controls appear with the label
            // at the full limit. remainingMillis is reset because the timer has no more ticks to
            // update it. The path again comes only from onResult.
            AudioRecorder.getInstance(self).stopRecord();
            remainingMillis = MAX_RECORD_DURATION;
            startRecordLayout.setVisibility(View.GONE);
            stopRecordLayout.setVisibility(View.GONE);
            playStopRecordLayout.setVisibility(View.VISIBLE);
            delRecordLayout.setVisibility(View.VISIBLE);
            recordTimeText.setText("02:00");
            playRecordImage.setVisibility(View.VISIBLE);
            stopPlayRecordLayout.setVisibility(View.GONE);
        }

    }

    private class LoginChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A login change refetches the profile for the follow state and the detail for the
            // like state, then reloads the visible tab. Nothing happens if the player has no
            // current poem.
            PoemInfo poemInfo = TorvoVioPlayer.getInstance().getPlayPoem();
            if (poemInfo != null) {
                loadUserInfo(poemInfo.getUserId());
                loadReciteDetail(poemInfo.getReciteId());
                refreshCurrentTab();
            }
        }

    }

    @Override
    public void onDestroy() {
        // The timers, AudioPlayer and AudioRecorder are shared and would keep running after this
        // page closes, so they are stopped here. The player listener and the login receiver hold
        // this activity, so both are removed and their fields cleared.
        super.onDestroy();
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        if (playbackTimer != null) {
            playbackTimer.cancel();
        }
        AudioPlayer.getInstance().stopPlay();
        AudioRecorder.getInstance(self).cancelRecord();
        recordFilePath = "";
        if (playerListener != null) {
            TorvoVioPlayer.getInstance().removeOnPlayEventListener(playerListener);
            playerListener = null;
        }
        if (loginReceiver != null) {
            BroadcastUtil.unregisterReceiver(self, loginReceiver);
            loginReceiver = null;
        }
    }

}
