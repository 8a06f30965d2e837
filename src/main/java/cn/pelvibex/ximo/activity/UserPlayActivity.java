/*
 * Plays and shows the poem held by the shared UserAudioPlayer: cover, text, a seek bar and play
 * controls, plus the reciting user's profile with follow, praise, share and a bottom comment
 * dialog that accepts either text or a recorded voice clip. initView binds the current poem and
 * builds three tab pages in a fixed order that later code reads by index 0, 1 and 2. A player
 * listener registered in setListeners rebinds the views when the poem changes and keeps the seek
 * bar in step with playback. Network replies arrive through inner HttpCallback classes, which
 * dismiss the shared loading dialog and update userInfo and reciteInfo. The follow and praise
 * buttons read those two fields to choose between add and remove requests, and onDestroy removes
 * the listener and the login receiver.
 */
package cn.pelvibex.ximo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pelvibex.ximo.AppConfig;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.adapter.CommentListAdapter;
import cn.pelvibex.ximo.common.HttpClient;
import cn.pelvibex.ximo.common.utils.ActivityNavigator;
import cn.pelvibex.ximo.common.utils.ApiUrls;
import cn.pelvibex.ximo.common.utils.AudioFileUtil;
import cn.pelvibex.ximo.common.utils.LoadingDialogs;
import cn.pelvibex.ximo.common.utils.LoginHelper;
import cn.pelvibex.ximo.common.utils.ReceiverUtils;
import cn.pelvibex.ximo.common.utils.StatusBarUtil;
import cn.pelvibex.ximo.common.utils.ToastUtil;
import cn.pelvibex.ximo.common.utils.UserManager;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.entity.ReciteInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.page.CommentTabPage;
import cn.pelvibex.ximo.page.OtherWorksTabPage;
import cn.pelvibex.ximo.page.PoemTabPage;
import cn.pelvibex.ximo.page.ZanTabPage;
import cn.pelvibex.ximo.play.OnPlayerEventListener;
import cn.pelvibex.ximo.play.system.SystemAudioPlayer;
import cn.pelvibex.ximo.play.user.UserAudioPlayer;
import cn.pelvibex.ximo.util.DateUtil;
import cn.pelvibex.ximo.util.EncryptionUtil;
import cn.pelvibex.ximo.util.Tools;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.jackandphantom.circularprogressbar.CircleProgressbar;
import com.lqr.audio.a_2;
import com.lqr.audio.b;
import com.lqr.audio.e;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Views come from the ViewInject fields against the layout named here. loadData, setListeners and
 * the callbacks all read tabPages, which only initView creates, so they depend on initView having
 * run first.
 */
@ContentView(R.layout.activity_user_play)
public class UserPlayActivity extends BaseActivity {

    /**
     * True only while a finger is on the seek bar. onPublish skips its updates during that time so
     * playback progress does not pull the thumb away from the user's drag.
     */
    private boolean userSeeking;
    /**
     * Last position in milliseconds shown in the current-time label. It is written by
     * showProgress, onPublish and onProgressChanged, and onProgressChanged compares against it to
     * ignore moves smaller than 1000 ms.
     */
    private int playPosition;
    /**
     * Created once and registered on the singleton player. The null check in setListeners stops a
     * second registration, and onDestroy removes it and sets it back to null.
     */
    private OnPlayerEventListener playerListener;
    /**
     * One dialog shared by every request in this screen. Each callback dismisses it on success,
     * error and failure alike, so any path that calls show() relies on a callback to close it.
     */
    private AlertDialog loadingDialog;
    /**
     * Fixed order: 0 other works, 1 praises, 2 comments. refreshTabCounts, refreshTabPages,
     * refreshTabStates and StudyInfoCallback read entries by these positions, and onPlayerStart
     * casts position 2 to CommentTabPage.
     */
    private List<PoemTabPage> tabPages;
    /**
     * Non-null only while registered. setListeners registers it, and onDestroy unregisters it and
     * clears it.
     */
    private UserLoginReceiver loginReceiver;
    /**
     * Profile of the reciting user, set by UserInfoCallback and null until the first successful
     * parse. A collection id of 0 means not followed; any other value is the record id that the
     * unfollow request deletes.
     */
    private UserInfo userInfo;
    /**
     * Study reply for the current recitation. Its has_zan flag makes the praise button send a
     * remove request instead of an add, and while it is null a click reloads it instead.
     */
    private ReciteInfo reciteInfo;

    @ViewInject(R.id.iv_user_play_back)
    private ImageView backButton;      //点击返回
    @ViewInject(R.id.iv_user_poem_detail)
    private ImageView poemDetailButton;//点击诗的详情图片
    @ViewInject(R.id.iv_play_background)
    private ImageView coverImage;
    @ViewInject(R.id.tv_poem_title)
    private TextView titleView4;
    @ViewInject(R.id.tv_poem_author)
    private TextView authorView;
    @ViewInject(R.id.tv_poem_content)
    private TextView contentView;
    /**
     * showProgress sets the max to the audio duration in milliseconds, so every progress value on
     * this bar is a position in milliseconds.
     */
    @ViewInject(R.id.sb_progress)
    private SeekBar progressBar;
    @ViewInject(R.id.tv_current_time)
    private TextView currentTimeView;
    @ViewInject(R.id.tv_total_time)
    private TextView totalTimeView;
    @ViewInject(R.id.iv_mode)
    private ImageView modeButton;    //播放模式按钮
    @ViewInject(R.id.iv_prev)
    private ImageView prevButton;    //上一首按钮
    @ViewInject(R.id.iv_play)
    private ImageView playButton;    //播放暂停切换按钮
    @ViewInject(R.id.iv_next)
    private ImageView nextButton;    //下一首按钮
    @ViewInject(R.id.iv_play_list)
    private ImageView playListButton;//当前播放列表按钮
    @ViewInject(R.id.iv_user_header)
    private ImageView userHeaderView;
    @ViewInject(R.id.tv_user_name)
    private TextView userNameView;  //使用者名字控件
    @ViewInject(R.id.tv_user_attention)
    private TextView attentionView; //关注按钮控件
    @ViewInject(R.id.tl_user_play)
    private SlidingTabLayout tabLayout;
    @ViewInject(R.id.vp_user_play)
    private ViewPager viewPager;
    @ViewInject(R.id.tv_go_comment)
    private TextView commentButton; //评论按钮
    @ViewInject(R.id.iv_go_praise)
    private ImageView praiseButton; //点赞按钮
    @ViewInject(R.id.iv_go_share)
    private ImageView shareButton;  //分享按钮


    /** 评论对话框 */
    private AlertDialog recordDialog;
    private int recordMode = 0;  //0表示文字评论，1表示语音评论
    private RatingBar ratingBar;
    private EditText commentEdit;
    private FrameLayout recordAudioLayout;
    private LinearLayout startRecordLayout;    //点击开始录音布局
    private ImageView startRecordButton;
    private LinearLayout stopRecordLayout;    //点击停止录音布局
    private TextView recordingTimeView;
    private ImageView stopRecordButton;
    private LinearLayout playRecordLayout;    //播放录音布局
    /**
     * recordTimeView shows the clip length after recording, and the elapsed time while
     * PlaybackTimer runs.
     */
    TextView recordTimeView;
    ImageView playRecordButton;
    FrameLayout stopPlayLayout;
    private CircleProgressbar playProgressView;
    private RelativeLayout deleteRecordLayout;    //点击删除并重新录制布局
    private ImageView deleteRecordButton;
    /**
     * Created afresh on each showRecordDialog for 120000 ms with 1000 ms ticks. Its onTick is the
     * only place recordRemaining follows the live countdown.
     */
    private RecordCountdownTimer recordCountdown;
    /**
     * Milliseconds left of the two-minute limit. Elapsed recording time is 120000 minus this
     * value; for example, 95000 remaining means 25000 ms recorded.
     */
    private long recordRemaining = 1000*60*2;
    /**
     * An empty string means there is no usable clip. The confirm handler and
     * playRecordVoiceListener both refuse to go on in that state.
     */
    String recordPath;  //录音文件路径
    /**
     * Replaced for every playback of the clip. It is cancelled on stop, delete, dialog dismiss and
     * onDestroy so no tick writes to the dialog's views afterwards.
     */
    PlaybackTimer playbackTimer;


    private LinearLayout commentModeLayout;
    private ImageView commentModeButton;
    private TextView commentModeText;
    private TextView confirmCommentView; //确认评论

    /**
     * adjustCoverHeight resizes this bar to three fifths of the screen height.
     */
    @ViewInject(R.id.abl_play)
    private AppBarLayout appBarLayout;

    @Override
    protected void initParams() {
        // The loading dialog is created here because every request path in the screen shows or
        // dismisses it.
        StatusBarUtil.init(this);
        loadingDialog = LoadingDialogs.create(context);
    }

    @Override
    protected void initView() {
        // Each step below reads the poem the player holds at this moment. setupTabs creates
        // tabPages, which the StudyInfoCallback started by loadStudyInfo later indexes.
        adjustCoverHeight();
        PoemInfo poem = UserAudioPlayer.getInstance().getPlayPoem();
        bindPoem(poem);
        bindUserInfo(poem);
        setupTabs(poem);
        loadStudyInfo(poem);
    }

    @Override
    protected void setListeners() {
        // 返回
        backButton.setOnClickListener(view -> finish());
        // 跳转到诗的详情
        poemDetailButton.setOnClickListener(view -> {
            // Reads the player's poem at click time rather than the one bound at start, opens the
            // detail screen by poem id and then finishes this screen.
            PoemInfo poem1 = UserAudioPlayer.getInstance().getPlayPoem();
            Intent intent = new Intent(context, TangShiDetailActivity.class);
            intent.putExtra("id", poem1.getPoemId());
            startActivity(intent);
            finish();
        });
        // 切换播放模式
        modeButton.setOnClickListener(view -> {
            // After switching, updatePlayMode reads the mode back from the player, so the icon
            // always shows the mode the player actually holds.
            UserAudioPlayer.getInstance().switchPlayMode();
            updatePlayMode();
        });

        // 播放暂停切换
        playButton.setOnClickListener(view -> UserAudioPlayer.getInstance().playPause());
        // 上一个
        prevButton.setOnClickListener(view -> UserAudioPlayer.getInstance().prev());
        // 下一个
        nextButton.setOnClickListener(view -> UserAudioPlayer.getInstance().next());


        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds, because the max is the audio duration. Only changes
                // of a second or more are handled. The new position is stored, then the label
                // shows it.
                if (seekBar == progressBar && Math.abs(progress - playPosition) >= 1000) {
                    playPosition = progress;
                    currentTimeView.setText(DateUtil.formatTime("mm:ss", playPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBar == progressBar) {
                    // Setting this flag when the touch starts is what stops onPublish from moving
                    // the thumb during the drag.
                    userSeeking = true;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar == progressBar) {
                    // The flag is cleared first so publishes resume. A seek is sent only when the
                    // player is playing or paused; otherwise the thumb goes back to 0. For
                    // example, dropping at 45000 on a 90000 bar calls seekTo(45000).
                    userSeeking = false;
                    if (UserAudioPlayer.getInstance().isPlaying()
                            || UserAudioPlayer.getInstance().isPausing()) {
                        int progress = seekBar.getProgress();
                        UserAudioPlayer.getInstance().seekTo(progress);
                    } else {
                        seekBar.setProgress(0);
                    }
                }
            }
        });

        // The null check keeps setListeners from adding a second listener to the singleton player
        // if it runs again.
        if (playerListener == null) {
            playerListener = new OnPlayerEventListener() {

                @Override
                public void onChange(PoemInfo poem) {
                    // A new poem rebinds everything that depends on it: cover and text, button
                    // state, progress with its new max, tab titles and recite ids, study info, and
                    // the tab pages.
                    loadCover(poem);
                    showPoemText(poem);
                    updatePlayState();
                    showProgress(poem);
                    refreshTabCounts(poem);
                    loadStudyInfo(poem);
                    refreshTabPages();
                }
                /** 更新播放状态 */
                @Override
                public void onPlayerStart() {
                    // 关闭评论框
                    if (recordDialog != null && recordDialog.isShowing()) {
                        // The dismiss listener set in showRecordDialog cancels the timers and
                        // clears recordPath. Setting the field to null afterwards lets later
                        // isShowing checks see that no dialog is open.
                        recordDialog.dismiss();
                        recordDialog = null;
                    }
                    // Calls stopPlay on the comment tab's adapter when one exists, then reads the
                    // player's current poem to reset the progress bar.
                    CommentListAdapter adapter = ((CommentTabPage)tabPages.get(2)).getAdapter();
                    if(adapter!=null){
                        adapter.stopPlay();
                    }

                    updatePlayState();
                    PoemInfo poem = UserAudioPlayer.getInstance().getPlayPoem();
                    showProgress(poem);
                }

                @Override
                public void onPlayerPause() {
                    updatePlayState();
                }


                @Override
                public void onBufferingUpdate(int percent) {
                    // A zero percent is skipped, so the secondary bar keeps its current value.
                    if (percent != 0) {
                        // The product is computed in long before dividing. For example, with a max
                        // of 180000 and 40 percent, the secondary progress is 72000.
                        progressBar.setSecondaryProgress((int) ((long) progressBar.getMax() * percent / 100));
                    }
                }

                @Override
                public void onPublish(int progress) {
                    // Updates the bar, the label and playPosition together, but only when no drag
                    // is in progress.
                    if (!userSeeking) {
                        progressBar.setProgress(progress);
                        currentTimeView.setText(DateUtil.formatTime("mm:ss", progress));
                        playPosition = progress;
                    }
                }
            };
            // Registering on the singleton means events keep arriving until onDestroy removes the
            // listener.
            UserAudioPlayer.getInstance().addOnPlayEventListener(playerListener);
        }

        // 切换Tab重新加载数据
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each selection reloads that page, so the praise and comment pages fetch their
                // data only when opened; loadData covers the first page.
                tabPages.get(position).loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A guest pauses playback and is sent to log in, and the login receiver reloads
        // afterwards. With no profile yet, the click reloads it under the loading dialog that
        // UserInfoCallback dismisses. Otherwise the collection id picks a follow request keyed by
        // user id, or an unfollow request keyed by the collection record id.
        attentionView.setOnClickListener(view -> {
            if (UserManager.getLoginUser() == null) {
                // 暂停播放，跳转登录
                UserAudioPlayer.getInstance().pausePlayer();
                ActivityNavigator.open(context, LoginActivity.class);
                return;
            }
            PoemInfo poem = UserAudioPlayer.getInstance().getPlayPoem();
            if (userInfo == null) {
                loadingDialog.show();
                loadUserInfo(poem.getUserId());
            } else {
                loadingDialog.show();
                if (userInfo.getUser_collection_id() == 0) {
                    String followUrl = ApiUrls.buildAuthUrl("api/member/collection/add/");
                    Map<String, String> params = new HashMap<>();
                    params.put("object", String.valueOf(poem.getUserId()));
                    HttpClient.getInstance().request(followUrl, params, new FollowCallback());
                } else {
                    String unfollowUrl = ApiUrls.buildAuthUrl("api/member/collection/del/");
                    Map<String, String> params = new HashMap<>();
                    params.put("id", String.valueOf(userInfo.getUser_collection_id()));
                    HttpClient.getInstance().request(unfollowUrl, params, new UnfollowCallback());
                }
            }
        });

        // Playback is paused before the login check, so both branches stop the user player. A
        // logged-in user also has the system player paused before the comment dialog opens.
        commentButton.setOnClickListener(view -> {
            UserAudioPlayer.getInstance().pausePlayer();
            if (UserManager.getLoginUser() == null) {
                ActivityNavigator.open(context, LoginActivity.class);
            } else {
                //关闭系统播放器的播放
                SystemAudioPlayer.getInstance().pausePlayer();
                showRecordDialog();
            }
        });

        // Follows the same login pattern as the follow button. With no study info, it reloads that
        // info and StudyInfoCallback closes the loading dialog. Otherwise has_zan picks remove or
        // add, and both send the poem's recite id with type "0".
        praiseButton.setOnClickListener(view -> {
            if (UserManager.getLoginUser() == null) {
                // 暂停播放，跳转登录
                UserAudioPlayer.getInstance().pausePlayer();
                ActivityNavigator.open(context, LoginActivity.class);
            } else {
                PoemInfo poem = UserAudioPlayer.getInstance().getPlayPoem();
                if (reciteInfo == null) {
                    if (poem != null) {
                        loadingDialog.show();
                        loadStudyInfo(poem);
                    }
                } else {
                    loadingDialog.show();
                    if (reciteInfo.isHas_zan()) {
                        // 已点赞，调用取消点赞接口
                        String cancelUrl = ApiUrls.buildAuthUrl("api/zan/remove/");
                        Map<String, String> params = new HashMap<>();
                        params.put("id", String.valueOf(poem.getReciteId()));
                        params.put("type", "0");
                        HttpClient.getInstance().request(cancelUrl, params, new CancelZanCallback(poem));
                    } else {
                        String zanUrl = ApiUrls.buildAuthUrl("api/zan/add/");
                        Map<String, String> params = new HashMap<>();
                        params.put("id", String.valueOf(poem.getReciteId()));
                        params.put("type", "0");
                        HttpClient.getInstance().request(zanUrl, params, new ZanCallback(poem));
                    }
                }
            }
        });

        shareButton.setOnClickListener(view -> {
            UserAudioPlayer.getInstance().pausePlayer();
            // Playback is paused and the same a_2.b().a() call used by the dialog teardown paths
            // is made before the share sheet opens.
            a_2.b().a();
            PoemInfo poem = UserAudioPlayer.getInstance().getPlayPoem();
            showShareDialog(poem);
        });

        if (loginReceiver == null) {
            loginReceiver = new UserLoginReceiver();
            // Listens for the login-success action. UserLoginReceiver then reloads the profile,
            // study info and tab states.
            ReceiverUtils.register(context, loginReceiver, "ximo.intent.action.USER_LOGIN_SUCCESS");
        }
    }

    @Override
    protected void loadData() {
        // Only the first tab loads here. The other pages load when selected, through the page
        // change listener.
        tabPages.get(0).loadData();
    }

    @Override
    public void onDestroy() {
        // Both timers are cancelled so no tick touches views after destroy, and the same teardown
        // calls as the dialog's dismiss path are made. The player listener and login receiver are
        // then removed so events stop reaching this screen.
        super.onDestroy();
        if(recordCountdown!=null){
            recordCountdown.cancel();
        }
        if(playbackTimer!=null){
            playbackTimer.cancel();
        }
        a_2.b().a();
        b.a(context).a();
        recordPath = "";
        if (playerListener != null) {
            UserAudioPlayer.getInstance().removeOnPlayEventListener(playerListener);
            playerListener = null;
        }
        if (loginReceiver != null) {
            ReceiverUtils.unregister(context, loginReceiver);
            loginReceiver = null;
        }
    }

    /**
     * Binds the poem's views, then resets the seek bar to the poem's duration and the player's
     * current position.
     */
    private void bindPoem(PoemInfo poem) {
        bindPoemViews(poem);
        showProgress(poem);
    }

    private void loadCover(PoemInfo poem) {
        // The poem's picture path is appended to BASE_URL, and test_icon is the placeholder image.
        String coverUrl = AppConfig.BASE_URL + poem.getPoemPic();
        HttpClient.getInstance().loadImage(coverUrl, R.mipmap.test_icon, coverImage);
    }

    private void showPoemText(PoemInfo poem) {
        titleView4.setText(poem.getPoemTitle());
        authorView.setText(poem.getPoemAuthor());
        contentView.setText(poem.getPoemContent());
    }

    private void showProgress(PoemInfo poem) {
        // Duration and position are narrowed to int. The bar's max becomes the duration so
        // progress stays in milliseconds, and the secondary progress is reset so buffering from
        // the previous poem does not carry over.
        int duration = (int) poem.getAudioDuration();
        playPosition = (int) UserAudioPlayer.getInstance().getAudioPosition();
        progressBar.setMax(duration);
        progressBar.setProgress(playPosition);
        progressBar.setSecondaryProgress(0);
        totalTimeView.setText(DateUtil.formatTime("mm:ss", duration));
        currentTimeView.setText(DateUtil.formatTime("mm:ss", playPosition));
    }

    private void adjustCoverHeight() {
        // Index 1 of the display size is used as the height. The multiply happens before the
        // integer divide, so 1920 gives 1152.
        int height = Tools.getScreenDisplaySize(context)[1];
        ViewGroup.LayoutParams lp = appBarLayout.getLayoutParams();
        lp.height = height * 3 / 5;
        appBarLayout.setLayoutParams(lp);
    }
    /** 更新播放状态 */
    private void updatePlayState() {
        // Preparing counts as playing, so the button shows the playing state while audio is still
        // loading.
        if (UserAudioPlayer.getInstance().isPlaying()
                || UserAudioPlayer.getInstance().isPreparing()) {
            playButton.setSelected(true);
        } else {
            playButton.setSelected(false);
        }
    }

    private void updatePlayMode() {
        int mode = UserAudioPlayer.getInstance().getPlayMode();
        // The numeric play mode is used directly as the image level, so the drawable must have one
        // level for each mode value.
        modeButton.setImageLevel(mode);
    }

    /**
     * Called when the poem changes. The first page is left untouched; whichever of the praise or
     * comment page is selected is refreshed and the other is reset, and both are reset when the
     * first page is selected.
     */
    private void refreshTabPages() {
        PoemTabPage zanTab = tabPages.get(1);
        PoemTabPage commentTab = tabPages.get(2);
        int index = tabLayout.getCurrentTab();
        if (index == 0) {
            zanTab.reset();
            commentTab.reset();
        } else if (index == 1) {
            zanTab.refresh();
            commentTab.reset();
        } else {
            zanTab.reset();
            commentTab.refresh();
        }
    }

    /**
     * Builds a new dialog each time and rebinds every dialog view field to the new layout, so the
     * old views from an earlier dialog are no longer referenced. Setup calls on b.a(this) with the
     * record directory path and 180 come first.
     */
    private void showRecordDialog(){
        String dirPath = AudioFileUtil.getRecordDir();
        File filePath = new File(dirPath);
        b.a(this).a(filePath.getAbsolutePath());
        b.a(this).b(180);
        View view = getLayoutInflater().inflate(R.layout.recite_comment_alert, null);
        ratingBar =  view.findViewById(R.id.rb_comment_score);
        commentEdit = view.findViewById(R.id.et_comment_content);
        recordAudioLayout = view.findViewById(R.id.fl_comment_audio);
        startRecordLayout = view.findViewById(R.id.ll_start_record);
        startRecordButton = view.findViewById(R.id.iv_start_record);
        stopRecordLayout = view.findViewById(R.id.ll_stop_record);
        recordingTimeView = view.findViewById(R.id.tv_recording_time);
        stopRecordButton = view.findViewById(R.id.iv_stop_record);
        playRecordLayout = view.findViewById(R.id.ll_play_stop_record);
        recordTimeView = view.findViewById(R.id.tv_record_time);
        playRecordButton = view.findViewById(R.id.iv_play_record);
        stopPlayLayout = view.findViewById(R.id.fl_stop_play_record);
        playProgressView = view.findViewById(R.id.cpb_play_progress);
        deleteRecordLayout = view.findViewById(R.id.ll_del_record);
        deleteRecordButton = view.findViewById(R.id.iv_del_record);
        commentModeLayout = view.findViewById(R.id.ll_comment_mode);
        commentModeButton = view.findViewById(R.id.iv_comment_mode);
        commentModeText = view.findViewById(R.id.tv_comment_mode);
        confirmCommentView = view.findViewById(R.id.tv_affirm_comment);
        // Full screen width with zero decor padding, a transparent background and bottom gravity,
        // so the dialog sits as a sheet along the bottom edge.
        recordDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        Window window = recordDialog.getWindow();
        if(window!=null){
            window.getDecorView().setPadding(0,0,0,0);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            window.setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.transparent)));
            window.setGravity(Gravity.BOTTOM);
        }
        recordDialog.show();
        // Each opening starts in text mode with a fresh 120000 ms countdown, a full remaining time
        // and no clip.
        recordMode = 0;
        recordCountdown = new RecordCountdownTimer(60 * 1000 * 2, 1000);
        recordRemaining = 1000*60*2;
        recordPath = "";
        // Switching to voice resets the clip state and shows only the start-record layout.
        // Switching back to text cancels the countdown, makes the teardown calls and clears the
        // path, so a voice clip never carries over into a text comment.
        commentModeLayout.setOnClickListener(v1-> {
            if(recordMode == 0){
                recordMode = 1;
                recordRemaining = 1000*60*2;
                recordPath = "";
                commentModeButton.setImageResource(R.mipmap.ico_ziti_yypl);
                commentModeText.setText("切换文字");
                commentEdit.setVisibility(View.GONE);
                recordAudioLayout.setVisibility(View.VISIBLE);
                startRecordLayout.setVisibility(View.VISIBLE);
                stopRecordLayout.setVisibility(View.GONE);
                playRecordLayout.setVisibility(View.GONE);
                playRecordButton.setVisibility(View.VISIBLE);
                stopPlayLayout.setVisibility(View.GONE);
                deleteRecordLayout.setVisibility(View.GONE);
            }else{
                recordMode = 0;
                commentModeButton.setImageResource(R.mipmap.qizhi0ico_voice_write_dtxq1);
                commentModeText.setText("切换语音");
                commentEdit.setVisibility(View.VISIBLE);
                recordAudioLayout.setVisibility(View.GONE);
                if(recordCountdown!=null){
                    recordCountdown.cancel();
                }
                a_2.b().a();
                b.a(context).a();
                recordPath = "";
            }
        });

        // Shows the stop layout with a full two-minute label, clears any earlier path, resets the
        // remaining time and starts the countdown before calling b.a(context).b().
        startRecordButton.setOnClickListener(v2 -> {
            startRecordLayout.setVisibility(View.GONE);
            playRecordLayout.setVisibility(View.GONE);
            deleteRecordLayout.setVisibility(View.GONE);
            stopRecordLayout.setVisibility(View.VISIBLE);
            recordingTimeView.setText("02:00");
            recordPath = "";
            recordRemaining = 1000*60*2;
            if(recordCountdown!=null){
                recordCountdown.start();
            }
            b.a(context).b();
        });

        // Of the listener's callbacks, only a(Uri, int) does any work.
        b.a(context).a(new e() {
            @Override
            public void a() {
            }

            @Override
            public void a(int i) {
            }

            @Override
            public void b() {
            }

            @Override
            public void b(int i) {
            }

            @Override
            public void c() {
            }

            @Override
            public void a(Uri uri, int duration) {
                // The clip path is taken from the uri. The progress max and the label use the
                // duration measured from the file, not the duration argument.
                recordPath = uri.getPath();
                playProgressView.setProgress(0);
                File file = new File(recordPath);
                long dTime = AudioFileUtil.getDuration( context, file);
                playProgressView.setMaxProgress(dTime);
                recordTimeView.setText(DateUtil.formatTime("mm:ss", dTime));
            }

            @Override
            public void d() {
            }
            @Override
            public void e() {
            }
            @Override
            public void f() {
            }
        });

        // Elapsed time is 120000 minus recordRemaining, which only changes in onTick, so it moves
        // in steps of about a second. Under 1000 ms returns to the start state with a toast and no
        // clip; for example, 95000 remaining gives 25000 ms, which shows the playback layout.
        stopRecordButton.setOnClickListener(v3->{
            if(recordCountdown!=null){
                recordCountdown.cancel();
            }
            if(120000L-recordRemaining < 1000){
                startRecordLayout.setVisibility(View.VISIBLE);
                stopRecordLayout.setVisibility(View.GONE);
                playRecordLayout.setVisibility(View.GONE);
                deleteRecordLayout.setVisibility(View.GONE);
                ToastUtil.show("录制时间过短！");
                b.a(context).a();
                recordPath = "";
            }else{
                startRecordLayout.setVisibility(View.GONE);
                stopRecordLayout.setVisibility(View.GONE);
                playRecordLayout.setVisibility(View.VISIBLE);
                deleteRecordLayout.setVisibility(View.VISIBLE);
                recordTimeView.setText(DateUtil.formatTime("mm:ss", (120000L-recordRemaining)));
                playRecordButton.setVisibility(View.VISIBLE);
                stopPlayLayout.setVisibility(View.GONE);
                b.a(context).c();
            }
        });

        playRecordButton.setOnClickListener(playRecordVoiceListener);

        // Cancels the playback timer, puts the label back to the clip's full measured length and
        // makes the a_2.b().a() call.
        stopPlayLayout.setOnClickListener(v->{
            playRecordButton.setVisibility(View.VISIBLE);
            stopPlayLayout.setVisibility(View.GONE);
            if(playbackTimer!=null){
                playbackTimer.cancel();
            }

            File file = new File(recordPath);
            long dTime = AudioFileUtil.getDuration(context, file);
            recordTimeView.setText(DateUtil.formatTime("mm:ss", (dTime)));
            a_2.b().a();
        });

        // Returns to the start state, cancels both timers, makes the teardown calls and clears the
        // path, so confirm will ask for a new recording.
        deleteRecordButton.setOnClickListener(v -> {
            startRecordLayout.setVisibility(View.VISIBLE);
            stopRecordLayout.setVisibility(View.GONE);
            playRecordLayout.setVisibility(View.GONE);
            deleteRecordLayout.setVisibility(View.GONE);
            if (recordCountdown != null) {
                recordCountdown.cancel();
            }
            if(playbackTimer!=null){
                playbackTimer.cancel();
            }
            a_2.b().a();
            b.a(context).a();
            recordPath = "";
        });

        // Runs on every dismissal, including those from onPlayerStart and CommentCallback, so
        // timers and the clip path never outlive the dialog.
        recordDialog.setOnDismissListener(dialog->{
            if(recordCountdown!=null){
                recordCountdown.cancel();
            }
            if(playbackTimer!=null){
                playbackTimer.cancel();
            }
            a_2.b().a();
            b.a(context).a();
            recordPath = "";
        });


        confirmCommentView.setOnClickListener(v->{
            // A rating of at least one star is required. Text mode needs non-blank trimmed text.
            // Voice mode reads the layouts: a visible start layout means nothing was recorded, a
            // visible stop layout means recording is still running, and an empty path means there
            // is no file.
            float grade = ratingBar.getRating();
            if(grade<1.0f){
                ToastUtil.show("至少一颗星");
                return;
            }
            if(recordMode == 0 ){
                String content = commentEdit.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    ToastUtil.show("请输入评价内容");
                    return;
                }
                loadingDialog.show();
                submitComment(grade, content, null);
            }else{
                if(startRecordLayout.getVisibility() == View.VISIBLE){
                    ToastUtil.show("请先录制评价语音");
                    return;
                }
                if(stopRecordLayout.getVisibility() == View.VISIBLE){
                    ToastUtil.show("请先结束语音录制");
                    return;
                }
                if(TextUtils.isEmpty(recordPath)){
                    ToastUtil.show("录音出问题了，请重新录制");
                    return;
                }
                loadingDialog.show();
                File file = new File(recordPath);
                // The whole clip file is read into one base64 string, which goes into the request
                // as the voice field.
                String audioBase64 = EncryptionUtil.base64EncodeFile(file);
                submitComment(grade, null, audioBase64);
            }
        });
    }

    private void loadUserInfo(int userId) {
        // The user id goes into the URL path. Logged-in users get the authenticated URL and the
        // follow button is hidden for their own id; guests get the plain URL.
        String userUri = String.format("api/learnling_user_info/%s/", userId);
        UserInfo user = UserManager.getLoginUser();
        String userUrl;
        if (user == null) {
            userUrl = ApiUrls.buildUrl(userUri);
        } else {
            if (user.getUser() == userId) {
                // 隐藏关注按钮
                attentionView.setVisibility(View.GONE);
            }
            userUrl = ApiUrls.buildAuthUrl(userUri);
        }
        HttpClient.getInstance().request(userUrl, null, new UserInfoCallback());
    }

    /**
     * Tab titles embed the counts carried by the poem. The add order sets the 0, 1, 2 positions
     * that the rest of the class relies on.
     */
    private void setupTabs(PoemInfo poem) {
        tabPages = new ArrayList<>();
        OtherWorksTabPage otherWorksPage = new OtherWorksTabPage(
                context,"其他作品", poem.getLearnId());
        ZanTabPage zanTabPage = new ZanTabPage(
                context,"点赞（" + poem.getZanCount() + "）", poem.getReciteId());
        CommentTabPage commentTabPage = new CommentTabPage(context,
                "评论（" + poem.getCommentCount() + "）", poem.getReciteId());
        tabPages.add(otherWorksPage);
        tabPages.add(zanTabPage);
        tabPages.add(commentTabPage);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    /** 显示分享弹窗 */
    private void showShareDialog(PoemInfo poem) {
        // The link is built from the learn id. An empty user name falls back to a fixed name, and
        // the listener gets the learn id for reporting the share.
        String shareUrl = ApiUrls.buildUrl(String.format("api/stinfo/%s/", poem.getLearnId()));
        OnekeyShare oks = new OnekeyShare();
        String username = poem.getUserName();
        if (TextUtils.isEmpty(username)) {
            username = "惜墨用户";
        }
        oks.setTitle(username + "正在学习古诗，让你家孩子也来试试吧");
        oks.setTitleUrl(shareUrl);
        oks.setText(username + "在惜墨学古诗背了一首古诗，快来听一下吧");
        oks.setImageUrl(AppConfig.BASE_URL + poem.getUserPic());
        oks.setUrl(shareUrl);
        oks.setComment("非常不错");
        oks.setSite("惜墨学古诗");
        oks.setSiteUrl(shareUrl);
        oks.setCallback(new ShareListener(poem.getLearnId()));
        oks.show(context);
    }

    /** 显示用户信息 */
    private void bindUserInfo(PoemInfo poem) {
        // Shows the name and picture carried by the poem right away. loadUserInfo then replaces
        // them with the fetched profile.
        HttpClient.getInstance().loadHeaderImage(AppConfig.BASE_URL + poem.getUserPic(), R.mipmap.header_icon, userHeaderView);
        userNameView.setText(poem.getUserName());
        loadUserInfo(poem.getUserId());
    }

    /** 显示诗内容 */
    private void bindPoemViews(PoemInfo poem) {
        loadCover(poem);
        showPoemText(poem);
        updatePlayMode();
        updatePlayState();
        // The play list button is hidden on every bind.
        playListButton.setVisibility(View.GONE);
    }

    /**
     * Points the praise and comment pages at the new recite id and updates their titles with the
     * poem's counts, then calls tabLayout.a().
     */
    private void refreshTabCounts(PoemInfo poem) {
        PoemTabPage zanTabPage = tabPages.get(1);
        zanTabPage.setTitle("点赞（" + poem.getZanCount() + "）");
        zanTabPage.setReciteId(poem.getReciteId());
        PoemTabPage commentTabPage = tabPages.get(2);
        commentTabPage.setTitle("评论（" + poem.getCommentCount() + "）");
        commentTabPage.setReciteId(poem.getReciteId());
        tabLayout.a();
    }
    /** 加载背诵数据 */
    public void loadStudyInfo(PoemInfo poem) {
        String url;
        if (UserManager.getLoginUser() == null) {
            url = ApiUrls.buildUrl("api/mystudyfinish_info/");
        } else {
            url = ApiUrls.buildAuthUrl("api/mystudyfinish_info/");
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(poem.getLearnId()));
        HttpClient.getInstance().request(url, params, new StudyInfoCallback(poem));
    }

    /**
     * Like refreshTabPages but includes the first page: the selected page is refreshed and the
     * other two are reset. Used after login, praise changes and a posted comment.
     */
    private void refreshTabStates() {
        PoemTabPage workTabPage = tabPages.get(0);
        PoemTabPage zanTabPage = tabPages.get(1);
        PoemTabPage commentTabPage = tabPages.get(2);
        int index = tabLayout.getCurrentTab();
        if (index == 0) {
            workTabPage.refresh();
            zanTabPage.reset();
            commentTabPage.reset();
        } else if (index == 1) {
            workTabPage.reset();
            zanTabPage.refresh();
            commentTabPage.reset();
        } else {
            workTabPage.reset();
            zanTabPage.reset();
            commentTabPage.refresh();
        }
    }

    /** 播放录音 */
    View.OnClickListener playRecordVoiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty path returns to the start-record state with a toast instead of trying to
            // play.
            if (TextUtils.isEmpty(recordPath)) {
                playRecordLayout.setVisibility(View.GONE);
                deleteRecordLayout.setVisibility(View.GONE);
                stopRecordLayout.setVisibility(View.GONE);
                startRecordLayout.setVisibility(View.VISIBLE);
                ToastUtil.show("录音出问题了，请重新录制");
                return;
            }
            // Swaps the play button for the stop control and sets the progress max and label from
            // the file's measured length. A PlaybackTimer for that length is created, and then
            // a_2.b().a is called with the clip uri and a RecordPlayListener.
            playRecordButton.setVisibility(View.GONE);
            stopPlayLayout.setVisibility(View.VISIBLE);
            playProgressView.setProgress(0);
            File aduioFile = new File(recordPath);
            long dTime = AudioFileUtil.getDuration( context, aduioFile);
            playProgressView.setMaxProgress(dTime);
            recordTimeView.setText(DateUtil.formatTime("mm:ss", dTime));
            playbackTimer = new PlaybackTimer(dTime, 1000);

            Uri audioUri = Uri.parse(recordPath);
            a_2.b().a(context, audioUri, new RecordPlayListener(UserPlayActivity.this));
        }
    };

    /** 分享成功，上报服务器 */
    private void reportShareSuccess(int learnId) {
        // The learn id goes into the URL path. Every outcome only dismisses the loading dialog
        // that ShareListener.onComplete showed.
        String reportUrl = ApiUrls.buildAuthUrl(String.format("api/share/success/add/%s/", learnId));
        HttpClient.getInstance().request(reportUrl, null, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable t, boolean isOnProgress) {
                loadingDialog.dismiss();
            }
        });
    }
    /** 提交评论 */
    private void submitComment(float grade, String content, String audioBase64) {
        // The recite id comes from the player's poem at submit time. Text mode sends empty
        // duration and voice fields; voice mode sends the clip length in whole seconds, so 25400
        // ms becomes 25.
        String commentUrl = ApiUrls.buildAuthUrl(String.format("api/comment/add/%s/",
                UserAudioPlayer.getInstance().getPlayPoem().getReciteId()));
        Map<String, Object> params = new HashMap<>();
        params.put("grade", grade);
        if(recordMode == 0){
            params.put("content", content);
            params.put("duration", "");
            params.put("voice", "");
        }else{
            params.put("content", "");
            File file = new File(recordPath);
            long dTime = AudioFileUtil.getDuration(context, file);
            params.put("duration", dTime/1000);
            params.put("voice", audioBase64);
        }
        HttpClient.getInstance().requestWithObjects(commentUrl, params, new CommentCallback());
    }

    /**
     * onTick stores the remaining time for the stop handler's elapsed check. onFinish at the limit
     * makes the same b.a(context).c() call as a manual stop and shows the playback layout with a
     * two-minute label.
     */
    class RecordCountdownTimer extends CountDownTimer {
        RecordCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            b.a(context).c();
            recordRemaining = 120000L;
            startRecordLayout.setVisibility(View.GONE);
            stopRecordLayout.setVisibility(View.GONE);
            playRecordLayout.setVisibility(View.VISIBLE);
            deleteRecordLayout.setVisibility(View.VISIBLE);
            recordTimeView.setText("02:00");
            playRecordButton.setVisibility(View.VISIBLE);
            stopPlayLayout.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            recordRemaining = millisUntilFinished;
            recordingTimeView.setText(DateUtil.formatTime("mm:ss", millisUntilFinished));
        }
    }

    /**
     * Counts down over the clip length. Each tick shows time played as total minus remaining; for
     * example, a total of 25000 with 15000 left shows 10000 and sets the progress to 10000.
     */
    class PlaybackTimer extends CountDownTimer {
        private long totalTime;
        PlaybackTimer(long totalTime ,long countDownInterval) {
            super(totalTime, countDownInterval);
            this.totalTime = totalTime;
        }

        @Override
        public void onFinish() {
            // On finish, the label and progress are set to the full length, since the last tick
            // may stop short of it.
            recordTimeView.setText(DateUtil.formatTime("mm:ss", (totalTime)));
            playProgressView.setProgress(totalTime);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long usedTime = totalTime - millisUntilFinished;
            recordTimeView.setText(DateUtil.formatTime("mm:ss", usedTime));
            playProgressView.setProgress(usedTime);
        }
    }

    /**
     * After login, the profile is reloaded so the follow state and own-user hiding apply, and
     * study info and all tab states are refreshed. Nothing happens when the player holds no poem.
     */
    private class UserLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PoemInfo poem = UserAudioPlayer.getInstance().getPlayPoem();
            if (poem != null) {
                loadUserInfo(poem.getUserId());
                loadStudyInfo(poem);
                refreshTabStates();
            }
        }
    }

    /**
     * Each page's own view is both added to the container and returned as the key object, which is
     * why isViewFromObject compares by identity. Before tabPages exists the count is 0.
     */
    private class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tabPages == null ? 0 : tabPages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            PoemTabPage tabPage = tabPages.get(position);
            View view = tabPage.getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            PoemTabPage tabPage = tabPages.get(position);
            return tabPage.getTitle();
        }
    }

    /**
     * Each outcome posts its work through runOnUiThread. A completed share shows the loading
     * dialog, which reportShareSuccess's callback later dismisses.
     */
    private class ShareListener implements PlatformActionListener {
        private int learnId;

        ShareListener(int learnId) {
            this.learnId = learnId;
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            runOnUiThread(() -> {
                ToastUtil.show("成功");
                loadingDialog.show();
                reportShareSuccess(learnId);
            });
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            String msg = throwable.toString();
            runOnUiThread(() -> ToastUtil.show("失败" + msg));
        }

        @Override
        public void onCancel(Platform platform, int i) {
            runOnUiThread(() -> ToastUtil.show("取消了"));
        }
    }

    /**
     * A reply that parses into a UserInfo counts as success. Only its collection id is copied into
     * userInfo, so the next click sends an unfollow with that id. Error number 2 goes to the
     * login-expired handler.
     */
    private class FollowCallback implements HttpClient.HttpCallback {

        @Override
        public void onSuccess(String response) {
            UserInfo user = null;
            try {
                user = JSON.parseObject(response, UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog.dismiss();
            if (user != null) {
                ToastUtil.show("关注成功");
                attentionView.setText("已关注");
                userInfo.setUser_collection_id(user.getUser_collection_id());
            } else {
                ToastUtil.show("关注失败，请重试");
            }
        }

        @Override
        public void onError(int errorNo, String strMsg) {
            loadingDialog.dismiss();
            if (errorNo == 2) {
                LoginHelper.handleLoginExpired(context);
            }
        }

        @Override
        public void onFailure(Throwable t, boolean isOnProgress) {
            loadingDialog.dismiss();
            ToastUtil.show("关注失败，请重试");
        }
    }

    /**
     * Any non-empty reply counts as success. Setting the collection id to 0 makes the next click
     * send a follow request.
     */
    private class UnfollowCallback implements HttpClient.HttpCallback {

        @Override
        public void onSuccess(String response) {
            loadingDialog.dismiss();
            if (!TextUtils.isEmpty(response)) {
                ToastUtil.show("取消关注成功");
                attentionView.setText("+关注");
                userInfo.setUser_collection_id(0);
            } else {
                ToastUtil.show("取消关注失败，请重试");
            }
        }

        @Override
        public void onError(int errorNo, String strMsg) {
            loadingDialog.dismiss();
            if (errorNo == 2) {
                LoginHelper.handleLoginExpired(context);
            }
        }

        @Override
        public void onFailure(Throwable t, boolean isOnProgress) {
            loadingDialog.dismiss();
            ToastUtil.show("取消关注失败，请重试");
        }
    }

    /**
     * The reply is assigned straight to userInfo, so a parse exception leaves the earlier value in
     * place. The follow text is set to the unfollowed form first and then switched when a
     * collection id is present.
     */
    private class UserInfoCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String response) {
            try {
                userInfo = JSON.parseObject(response, UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog.dismiss();
            if (userInfo != null) {
                HttpClient.getInstance().loadHeaderImage(AppConfig.BASE_URL + userInfo.getPic(), R.mipmap.header_icon, userHeaderView);
                userNameView.setText(userInfo.getName());
                attentionView.setText("+关注");
                if (userInfo.getUser_collection_id() != 0) {
                    attentionView.setText("已关注");
                }
            }
        }

        @Override
        public void onError(int errorNo, String strMsg) {
            loadingDialog.dismiss();
            if (errorNo == 2) {
                LoginHelper.handleLoginExpired(context);
            }
        }

        @Override
        public void onFailure(Throwable t, boolean isOnProgress) {
            loadingDialog.dismiss();
        }
    }

    /**
     * reciteInfo is assigned before the staleness check, so it holds the latest reply whichever
     * poem it came for. Counts are copied into the captured poem, but titles and the praise icon
     * change only if the player still holds an equal poem, so a late reply for an earlier track
     * does not overwrite the current one.
     */
    private class StudyInfoCallback implements HttpClient.HttpCallback {
        private PoemInfo poem;

        StudyInfoCallback(PoemInfo poem) {
            this.poem = poem;
        }

        @Override
        public void onSuccess(String response) {
            try {
                reciteInfo = JSON.parseObject(response, ReciteInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog.dismiss();
            if (reciteInfo != null) {
                poem.setZanCount(reciteInfo.getZan_nums());
                poem.setCommentCount(reciteInfo.getComment_nums());
                // 当前音频没改变
                PoemInfo newPoem = UserAudioPlayer.getInstance().getPlayPoem();
                if (poem.equals(newPoem)) {
                    // 刷新子界面
                    PoemTabPage zanTabPage = tabPages.get(1);
                    zanTabPage.setTitle("点赞（" + poem.getZanCount() + "）");
                    PoemTabPage commentTabPage = tabPages.get(2);
                    commentTabPage.setTitle("评论（" + poem.getCommentCount() + "）");
                    tabLayout.a();
                    if (reciteInfo.isHas_zan()) {
                        // 改变按钮图片
                        praiseButton.setImageResource(R.mipmap.ico_yzan_write_dtxq);
                    } else {
                        praiseButton.setImageResource(R.mipmap.ico_wzan_write_dtxq);
                    }
                }
            }
        }

        @Override
        public void onError(int errorNo, String strMsg) {
            loadingDialog.dismiss();
            if (errorNo == 2) {
                LoginHelper.handleLoginExpired(context);
            }
        }

        @Override
        public void onFailure(Throwable t, boolean isOnProgress) {
            loadingDialog.dismiss();
        }
    }



    /**
     * Any non-empty reply counts as success. If the poem is unchanged, has_zan and the icon are
     * updated at once, then study info is reloaded for fresh counts and all tab states are
     * refreshed.
     */
    private class ZanCallback implements HttpClient.HttpCallback {
        private PoemInfo poem;

        ZanCallback(PoemInfo poem) {
            this.poem = poem;
        }

        @Override
        public void onSuccess(String response) {
            loadingDialog.dismiss();
            if (!TextUtils.isEmpty(response)) {
                ToastUtil.show("点赞成功");
                // 当前音频没改变
                PoemInfo newPoem = UserAudioPlayer.getInstance().getPlayPoem();
                if (poem.equals(newPoem)) {
                    reciteInfo.setHas_zan(true);
                    // 改变按钮图片
                    praiseButton.setImageResource(R.mipmap.ico_yzan_write_dtxq);
                    PoemInfo poem2 = UserAudioPlayer.getInstance().getPlayPoem();
                    loadStudyInfo(poem2);
                    refreshTabStates();
                }
            } else {
                ToastUtil.show("点赞失败，请重试");
            }
        }

        @Override
        public void onError(int errorNo, String strMsg) {
            loadingDialog.dismiss();
            if (errorNo == 2) {
                LoginHelper.handleLoginExpired(context);
            }
        }

        @Override
        public void onFailure(Throwable t, boolean isOnProgress) {
            loadingDialog.dismiss();
            ToastUtil.show("点赞失败，请重试");
        }
    }

    /**
     * Mirrors ZanCallback. On success for the unchanged poem, has_zan is cleared, the icon is
     * reset, and counts and tabs are reloaded.
     */
    private class CancelZanCallback implements HttpClient.HttpCallback {
        private PoemInfo poem;

        CancelZanCallback(PoemInfo poem) {
            this.poem = poem;
        }

        @Override
        public void onSuccess(String response) {
            loadingDialog.dismiss();
            if (!TextUtils.isEmpty(response)) {
                ToastUtil.show("取消点赞成功");
                // 当前音频没改变
                PoemInfo newPoem = UserAudioPlayer.getInstance().getPlayPoem();
                if (poem.equals(newPoem)) {
                    reciteInfo.setHas_zan(false);
                    // 改变按钮图片
                    praiseButton.setImageResource(R.mipmap.ico_wzan_write_dtxq);
                    PoemInfo poem1 = UserAudioPlayer.getInstance().getPlayPoem();
                    loadStudyInfo(poem1);
                    refreshTabStates();
                }
            } else {
                ToastUtil.show("取消点赞失败，请重试");
            }
        }

        @Override
        public void onError(int errorNo, String strMsg) {
            loadingDialog.dismiss();
            if (errorNo == 2) {
                LoginHelper.handleLoginExpired(context);
            }
        }

        @Override
        public void onFailure(Throwable t, boolean isOnProgress) {
            loadingDialog.dismiss();
            ToastUtil.show("取消点赞失败，请重试");
        }
    }

    /**
     * On success the comment dialog is closed, which runs its teardown, and study info and tab
     * states are reloaded so the new comment and count appear. Error number 2 also closes the
     * dialog after the login-expired handler.
     */
    private class CommentCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String response) {
            loadingDialog.dismiss();
            if (!TextUtils.isEmpty(response)) {
                ToastUtil.show("评价成功");
                if(recordDialog!=null && recordDialog.isShowing()){
                    recordDialog.dismiss();
                }
                PoemInfo poem = UserAudioPlayer.getInstance().getPlayPoem();
                loadStudyInfo(poem);
                refreshTabStates();
            } else {
                ToastUtil.show("评价失败");
            }
        }

        @Override
        public void onError(int errorNo, String strMsg) {
            loadingDialog.dismiss();
            if (errorNo == 2) {
                LoginHelper.handleLoginExpired(context);
                if(recordDialog!=null && recordDialog.isShowing()){
                    recordDialog.dismiss();
                }
            }
        }

        @Override
        public void onFailure(Throwable t, boolean isOnProgress) {
            loadingDialog.dismiss();
            ToastUtil.show("评价失败");
        }
    }

}
