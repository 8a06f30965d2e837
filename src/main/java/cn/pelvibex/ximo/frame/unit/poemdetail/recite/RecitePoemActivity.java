/*
 * Runs one poem-recitation session. It speaks a prompt by TTS, records the child reciting while a
 * countdown runs and scores the attempt. Below 60 it retries; otherwise it speaks feedback and
 * then opens EvaluationResultsActivity with the poem data, score and recording path. The engine is
 * chosen once from the cached user's VIP flag and the engine_type preference: AsrEngine
 * recognition scored by MakeScoreUtil, or an iFlytek SpeechEvaluator whose parsed ScoreResult also
 * yields per-word error positions. recordState drives the flow (0 idle, 1 while the prompt plays,
 * 2 from recording until the feedback ends), advanced by TTS and ASR Messages on main-looper
 * handlers and by one shared Timer running CountdownTask.
 */
package cn.pelvibex.ximo.frame.unit.poemdetail.recite;

import app.adapter.MusicAdapter;
import evaluation.ScoreResult;
import evaluationitem.PhonemeResult;
import evaluationitem.SentenceResult;
import evaluationitem.SyllableResult;
import evaluationitem.WordResult;
import evaluationparser.ResultParser;
import app.http.HttpClient;
import app.http.NetworkUtils;
import speech.AsrEngine;
import speech.NonBlockTtsEngine;
import speech.TtsEngine;
import speech.TtsParams;
import speech2.AsrMessageListener;
import speech2.HandlerSpeechListener;
import app.storage.AppDirs;
import app.storage.PrefsUtils;
import app.storage.UserSession;
import app.util.LoadingDialogUtil;
import app.util.RecyclerViewUtil;
import app.util.ToastUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.MusicInfo;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.entity.SpanHangInfo;
import cn.pelvibex.ximo.entity.SpanPositionInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.permission.PermissionManager;
import cn.pelvibex.ximo.frame.play.palyer.background.BackgroundPlayer;
import cn.pelvibex.ximo.util.MakeScoreUtil;
import cn.pelvibex.ximo.util.PcmToWavUtil;
import cn.pelvibex.ximo.widget.PopupHelper;

import com.alibaba.fastjson.JSON;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recite_poem)
@SuppressLint("NonConstantResourceId")
public class RecitePoemActivity extends BaseActivity {

    /**
     * 0 selects the AsrEngine path and 1 the iFlytek SpeechEvaluator path; it is fixed in
     * readIntentExtras, and every start, stop and release call branches on it.
     */
    private int engineType = 0;
    /**
     * Recitation state: 0 idle, 1 while the spoken prompt plays, 2 from the start of recording
     * until the feedback speech ends; message handlers and clicks compare against these values, so
     * they must stay in step.
     */
    private int recordState = 0;
    /**
     * Set false when a recording starts and true once a final result arrives; retryIfSilent
     * consults it only on the ASR path.
     */
    private boolean hasResult = false;
    /**
     * Updated from ttsHandler messages; togglePlayback uses it to choose between pause and resume.
     */
    private boolean ttsSpeaking;

    /**
     * One Timer for the whole activity: each recording schedules a new CountdownTask on it, and
     * stopAll cancels it for good, after which it accepts no tasks.
     */
    private final Timer timer = new Timer();

    private int studyId;
    private int poemId;
    private String poemName;
    private String poemDynasty;
    private String poemAuthor;
    private String poemContent;
    private String poemImage;
    private String poemSound;
    private String poemLyric;
    /**
     * Seconds left in the current recording, recomputed in startRecite; decremented on the Timer
     * thread and read on the UI thread by the volume and retry logic, and it goes negative once
     * time is up.
     */
    private int countdown = 7;
    /**
     * Text the TTS engine speaks next: the start prompt, the retry prompt or the score feedback.
     */
    private String hintText = "";
    private String feedbackText = "";
    /**
     * Rounded score of the last attempt, sent to the results screen as fen_shu.
     */
    private int score;

    /**
     * Raw recognized text from the ASR path; it stays null on the evaluator path.
     */
    private String reciteResult;

    /**
     * Directory of outfile.pcm and outfile.wav; the wav path is also passed to the results screen
     * as sound_path.
     */
    protected String audioCacheDir;

    /**
     * Per-sentence lists of imperfect word positions, built only on the evaluator path and sent as
     * vip_recite_result; it stays null on the ASR path.
     */
    private ArrayList<SpanHangInfo> spanHangInfos;

    @ViewInject(R.id.tv_poem_name)
    private TextView poemNameView;
    @ViewInject(R.id.tv_poem_author)
    private TextView poemAuthorView;
    @ViewInject(R.id.tv_recite_score)
    private TextView scoreView;
    @ViewInject(R.id.rb_start_recite)
    private RadioButton startButton;
    @ViewInject(R.id.rv_recite_music)
    private RecyclerView musicRecyclerView;
    @ViewInject(R.id.iv_recite_stop)
    private ImageView stopButton;

    /**
     * Created lazily by initTts and nulled only in stopAll; callers run initTts before speaking so
     * a null player is rebuilt.
     */
    private TtsEngine ttsPlayer;
    private List<String> requestedPermissions;
    private AlertDialog permissionDialog;

    /**
     * Bound to the main looper so TTS callbacks can change views and recordState directly.
     */
    protected Handler ttsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onTtsMessage(msg);
        }
    };


    /**
     * Shared by the music-list and profile requests; each callback path of both dismisses it.
     */
    private AlertDialog loadingDialog;
    /**
     * Set only by UserProfileCallback; onStartClick refuses to start until it is non-null, which
     * gotoEvalResultsActivity relies on when reading the user name.
     */
    private UserInfo userInfo;
    private MusicAdapter musicAdapter;

    @Override
    protected void readIntentExtras() {
        // setListeners and onStartClick show this dialog, so it has to exist before either runs.
        loadingDialog = LoadingDialogUtil.createLoadingDialog(self);
        Intent intent = getIntent();
        // A missing study_id yields -1 and a missing poem_id 0; both are forwarded unchanged to
        // the results screen.
        studyId = intent.getIntExtra("study_id", -1);
        poemId = intent.getIntExtra("poem_id", 0);
        poemName = intent.getStringExtra("poem_name");
        poemDynasty = intent.getStringExtra("poem_dynasty");
        poemAuthor = intent.getStringExtra("poem_author");
        poemContent = intent.getStringExtra("poem_content");
        poemImage = intent.getStringExtra("poem_image");
        poemSound = intent.getStringExtra("poem_sound");
        poemLyric = intent.getStringExtra("poem_lyric");

        //保持屏幕唤醒状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //判断开哪个引擎
        UserInfo user = UserSession.getUserInfo();
        // The engine comes from the session user cached at launch, not from the profile fetched
        // later: a VIP with engine_type stored as 0 gets ASR, any other stored value (default 1)
        // gets the evaluator, and non-VIPs or no user get ASR.
        if (user != null && user.getIs_vip() == 1) {
            int value = PrefsUtils.getInt(self, "engine_type", 1);
            if (value == 0) {
                engineType = 0;
            } else {
                engineType = 1;
            }
        } else {
            engineType = 0;
        }
        // prepareRecording builds whichever engine was just chosen.
        initTts();
        prepareRecording();
    }

    @Override
    protected void initData() {
        // musicAdapter is created in initMusicList from initView, so this needs initView to have
        // run first.
        startButton.setOnClickListener(this::onStartClick);
        musicAdapter.setOnItemClickListener(new MusicAdapter.OnMusicItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The last row is the empty MusicInfo appended in MusicListCallback, which means
                // no music, so it stops playback instead.
                if (position == musicAdapter.getItemCount() - 1) {
                    //选择不播放
                    BackgroundPlayer.getInstance().stopPlay();
                } else {
                    MusicInfo music = musicAdapter.getItem(position);
                    // The player's list is cleared so only the chosen track plays, wrapped in a
                    // PoemInfo that carries just its audio path.
                    BackgroundPlayer.getInstance().getPoemInfoList().clear();
                    PoemInfo poemInfo = new PoemInfo();
                    poemInfo.setAudioPath(music.getSound());
                    BackgroundPlayer.getInstance().addAndPlay(poemInfo);
                }
            }

            @Override
            public void onItemLongClick(int position) {
            }
        });
        stopButton.setOnClickListener(this::onStopClick);
    }

    private void onStartClick(View v) {
        // Without a fetched profile the session cannot start: the profile is requested again and
        // the user must tap once more after it arrives.
        if (userInfo == null) {
            loadingDialog.show();
            loadUserProfile();
            return;
        }

        // In state 1 this click only pauses or resumes the prompt, so the new hint text is spoken
        // only when starting from idle.
        hintText = "小朋友，请开始背诵古诗:" + poemName;
        togglePlayback();
    }

    private void onStopClick(View v) {
        // Outside recording there is nothing to stop; here recording ends early, while recordState
        // stays 2 so a later result is still scored.
        if (recordState == 2) {
            countdownTask.cancel();
            recordingIndicator.dismiss();
            stopRecognition();
        } else {
            ToastUtil.showToast("请开始背诵");
        }
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("背诵");

        poemNameView.setText(poemName);
        poemAuthorView.setText(poemAuthor);
        initRecordingView();
        initMusicList();
    }

    private void loadBackgroundMusic() {
        String url = NetworkUtils.buildSessionUrl("api/bgmusic/list/");
        HttpClient.getInstance().getWithParams(url, null, new MusicListCallback());
    }

    /**
     * Every outcome dismisses the loading dialog; only a non-empty list fills the adapter.
     */
    private class MusicListCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String response) {
            loadingDialog.dismiss();
            List<MusicInfo> musics = JSON.parseArray(response, MusicInfo.class);
            // A null or empty list leaves the adapter empty, without the no-music row.
            if (musics != null && musics.size() > 0) {
                //添加一个选项：不播音乐
                musics.add(new MusicInfo());
                musicAdapter.setNewData(musics);
                // The appended no-music row starts selected, and the last-position check in
                // initData identifies it.
                musicAdapter.selectItem(musics.size() - 1);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            loadingDialog.dismiss();
        }
    }

    private void loadUserProfile() {
        String url = NetworkUtils.buildSessionUrl("api/user_profile/");
        HttpClient.getInstance().getWithParams(url, null, new UserProfileCallback());
    }

    private class UserProfileCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String response) {
            loadingDialog.dismiss();
            // The parsed profile unlocks onStartClick and refreshes the shared session copy; the
            // engine choice is not redone.
            userInfo = JSON.parseObject(response, UserInfo.class);
            UserSession.updateUserInfo(userInfo);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 录音呼吸效果
     */
    private ImageView volumeIcon;
    private TextView recordingTimeText;

    private PopupHelper recordingIndicator;
    private CountdownTask countdownTask;

    private void initRecordingView() {
        // The microphone popup is inflated once and reused for every recording; volumeIcon's
        // drawable level and recordingTimeText change while it shows.
        View recordingIndicatorView = View.inflate(this, R.layout.layout_micro_phone, null);
        recordingIndicatorView.setEnabled(false);
        recordingIndicator = new PopupHelper(recordingIndicatorView, false);
        volumeIcon = recordingIndicatorView.findViewById(R.id.iv_recording_icon);
        recordingTimeText = recordingIndicatorView.findViewById(R.id.tv_recording_time);
    }

    private void initMusicList() {
        // Five columns of music choices.
        RecyclerViewUtil.setGridLayout(self, musicRecyclerView, 5);
        musicAdapter = new MusicAdapter(self, null);
        musicRecyclerView.setAdapter(musicAdapter);
    }

    /**
     * Scheduled every 1000 ms from startRecite; run executes on the Timer thread, so it only
     * decrements and posts the view update to the UI thread.
     */
    private class CountdownTask extends TimerTask {
        @Override
        public void run() {
            countdown--;
            //这里注意要放在UI线程中刷新
            runOnUiThread(() -> updateCountdownText());
        }

        private void updateCountdownText() {
            // The label shows the value before this tick's decrement: from 22 the first tick shows
            // 22, and the tick that drops countdown to -1 shows 0 and ends recording, about 22
            // seconds after the start.
            recordingTimeText.setText(countdown + 1 + "");
            // Time-up stops recognition just as the stop button does; recordState stays 2 so
            // retryIfSilent and scoring still apply.
            if (countdown < 0) {
                countdownTask.cancel();
                recordingIndicator.dismiss();
                stopRecognition();
            }
        }
    }

    /**
     * 处理tts播放消息
     *
     * @param msg 消息
     */
    protected void onTtsMessage(Message msg) {
        switch (msg.what) {
            case 6:
                ttsSpeaking = true;
                break;
            case 7:
                ttsSpeaking = false;
                break;
            case 8:
                ttsSpeaking = true;
                break;
            case 9:
                ttsSpeaking = true;
                break;
            case 10:
                ttsSpeaking = false;
                break;
            case 11:
                ttsSpeaking = false;
                // Code 11 in state 1 starts recording after the prompt. In state 2 the only speech
                // is the score feedback, so the session winds down and the results screen opens.
                if (recordState == 1) {
                    recordState = 2;
                    startRecite();
                } else if (recordState == 2) {
                    // stopRecite resets recordState to 0 while a player exists, so a later code 11
                    // does not open the results again.
                    feedbackText = "";
                    stopRecite();
                    gotoEvalResultsActivity();
                }
                break;
            case 12:
                ttsSpeaking = false;
                showToast("播放错误");
                break;
            default:
                break;
        }
    }

    /**
     * Accumulates ASR text for the current attempt; finishEvaluation scores its contents.
     */
    private StringBuilder recognizedText;

    protected void onAsrMessage(Message msg) {
        switch (msg.what) {
            case 10:
                int volume = msg.arg1;
                if (countdown > 0) {
                    // The icon level is 300 plus 1.2 times the volume, e.g. volume 50 gives 360;
                    // once time is up it is reset to 0.
                    double scaledVolume = volume * 1.2;

                    volumeIcon.getDrawable().setLevel((int) (300 + scaledVolume));
                } else {
                    volumeIcon.getDrawable().setLevel(0);
                }
                break;
            case 4:
                // recognizedText is recreated in prepareRecording at each recording start, so
                // earlier attempts' text is not carried over.
                recognizedText.append(msg.obj);
                break;
            case 7:
                retryIfSilent();
                break;
            case 6:
                // hasResult is set before scoring so a following timeout check does not retry this
                // attempt.
                hasResult = true;
                finishEvaluation(recognizedText.toString());
                break;
            default:
                break;
        }
    }

    @Override
    protected void setListeners() {
        // Both requests share the one loading dialog, and whichever finishes first dismisses it.
        loadingDialog.show();
        loadBackgroundMusic();
        loadUserProfile();
        // Only RECORD_AUDIO is requested, and only after the explanation dialog is confirmed.
        requestedPermissions = new ArrayList<>();
        requestedPermissions.add(Manifest.permission.RECORD_AUDIO);
        requestRecordPermission();
    }

    private class PermissionResultCallback implements PermissionManager.PermissionCallback {

        @Override
        public void onAllGranted() {

        }

        @Override
        public void onSomeGranted() {
            // Without the permission recitation cannot work, so it is requested again at once;
            // permissionDialog is cleared so onResume does not request a second time.
            ToastUtil.showToast("拒绝权限无法使用背诵功能！");
            permissionDialog = null;
            PermissionManager.getInstance().requestPermissions(self, requestedPermissions);
        }

        @Override
        public void onNoneGranted() {
            // A reason dialog is built when nothing is granted; onResume re-requests if this
            // dialog exists but is no longer showing.
            permissionDialog = PermissionManager.getInstance().showReasonDialog(
                    self, requestedPermissions, PermissionManager.NeverAskDialogType.DIALOG_CANCEL_FINISH_ACTIVITY);
            if (permissionDialog != null && !permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        }
    }

    /**
     * 显示提示语
     *
     * @param msg 提示语
     */
    public void showToast(String msg) {
        ToastUtil.showToast(msg);
    }

    /**
     * 播放提示音
     */
    public void togglePlayback() {
        //点击“开始背诵”
        if (recordState == 0) {
            //先删除已经存在的录音文件
            deleteRecordedFiles();
            // From idle, old recordings are deleted, the start button is checked, the state moves
            // to 1 and the prompt is spoken; code 11 from onTtsMessage then calls startRecite.
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            startButton.setChecked(true);
            recordState = 1;
            initTts();
            ttsPlayer.speak(hintText);
        } else if (recordState == 1) {
            //暂停或者继续播放的操作
            if (ttsSpeaking)  // 单击暂停
            {
                // In state 1 a click pauses or resumes the prompt according to ttsSpeaking; in
                // state 2 clicks do nothing here.
                ttsPlayer.pause();
                startButton.setChecked(false);
            } else  // 单击恢复
            {
                ttsPlayer.resume();
                startButton.setChecked(true);
            }
        }
    }

    /**
     * 删除已经存在的评测结果音频文件
     */
    private void deleteRecordedFiles() {
        // These are the paths the ASR outfile and the evaluator's ise_audio_path write, so each
        // attempt starts without a stale recording.
        PcmToWavUtil.deleteAudio(audioCacheDir + "outfile.pcm");
        PcmToWavUtil.deleteAudio(audioCacheDir + "outfile.wav");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is re-checked through PermissionManager, which reports back to
        // PermissionResultCallback.
        PermissionManager.getInstance().checkPermissions(this, requestedPermissions, new PermissionResultCallback());
    }

    private void gotoEvalResultsActivity() {
        // Both result forms are always sent: recite_result holds ASR text and vip_recite_result
        // the evaluator's error positions, and the one this engine does not produce is null.
        Intent intent = new Intent(self, EvaluationResultsActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("study_id", studyId);
        intent.putExtra("poem_id", poemId);
        intent.putExtra("poem_name", poemName);
        intent.putExtra("poem_dynasty", poemDynasty);
        intent.putExtra("poem_author", poemAuthor);
        intent.putExtra("poem_content", poemContent);
        intent.putExtra("poem_image", poemImage);
        intent.putExtra("poem_sound", poemSound);
        intent.putExtra("poem_lyric", poemLyric);
        intent.putExtra("engine_type", this.engineType);
        intent.putExtra("recite_result", this.reciteResult);
        intent.putExtra("vip_recite_result", spanHangInfos);
        intent.putExtra("fen_shu", score);
        intent.putExtra("sound_path", audioCacheDir + "outfile.wav");
        // userInfo is non-null here because a session can only begin from onStartClick after the
        // profile has loaded.
        intent.putExtra("user_name", userInfo.getName());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A permission dialog that exists but is not showing was closed, so the permission is
        // requested again on return.
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog = null;
            PermissionManager.getInstance().requestPermissions(self, requestedPermissions);
        }
    }

    /**
     * 停止所有任务
     */
    private void stopAll() {
        // Cancels the countdown and then the Timer itself, stops music, releases TTS and the
        // recognition engine; after this the Timer cannot schedule again.
        if (timer != null && countdownTask != null) {
            countdownTask.cancel();
        }
        timer.cancel();
        BackgroundPlayer.getInstance().stopPlay();
        //tts
        if (ttsPlayer != null) {
            ttsPlayer.release();
            ttsPlayer = null;
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            startButton.setChecked(false);
            recordState = 0;
        }

        releaseEngine();
    }

    private void releaseEngine() {
        // Only the engine matching engineType is released; engineType never changes after
        // readIntentExtras, so the other engine was never created.
        if (engineType == 0) {
            //asr
            if (asrEngine != null) {
                asrEngine.release();
                asrEngine = null;
            }
        } else {
            //讯飞语音评测sdk
            if (speechEvaluator != null) {
                speechEvaluator.destroy();
                speechEvaluator = null;
            }
        }
    }

    /**
     * 申请录音权限
     */
    private void requestRecordPermission() {
        // The dialog has only a confirm button, and the system request follows its click.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置标题
        builder.setTitle("申请录制音频权限");
        //设置内容
        builder.setMessage("我们需要录制您在背诵古诗时的学习语音用于分析您的学习质量并提出建议，请同意该权限的获取。");
        //设置确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionManager.getInstance().requestPermissions(self, requestedPermissions);
            }
        });

        builder.show();
    }

    /**
     * 录音超时且没有结果时重试
     */
    private void retryIfSilent() {
        // Both branches need state 2 and an expired countdown. The ASR branch also needs no final
        // result yet; the evaluator branch retries anyway, as it is reached only from an
        // unparsable evaluator result.
        if (engineType == 0) {
            //语音识别
            if (recordState == 2 && countdown < 0) {
                //点击开始背诵按钮后启动计时器，计时器超时后hasResult还是false则重试
                if (!hasResult) {
                    retryRecite();
                }
            }
        } else {
            //讯飞语音评测
            if (recordState == 2 && countdown < 0) {
                retryRecite();
            }
        }
    }

    /**
     * 重试背诵
     */
    private void retryRecite() {
        // Resetting to 0 lets togglePlayback take its start path and speak the retry prompt, after
        // which recording starts again.
        recordState = 0;
        hintText = "我没有听清楚，我们重来一遍";
        togglePlayback();
    }

    /**
     * 启动语音识别
     */
    private void startRecognition() {
        // The evaluator gets poemContent as the reference text to score against; the ASR engine
        // gets only the prepared parameters.
        if (engineType == 0) {
            //语音识别
            asrEngine.start(asrParams);
        } else {
            //讯飞语音评测sdk
            speechEvaluator.startEvaluating(poemContent, null, evaluatorListener);
        }
    }

    /**
     * 启动背诵
     */
    private void startRecite() {
        //显隐按钮
        startButton.setVisibility(View.GONE);
        // recordState is already 2 when this runs from onTtsMessage; clearing the score hides the
        // previous attempt.
        stopButton.setVisibility(View.VISIBLE);
        scoreView.setText("");

        recordingIndicator.show(startButton, Gravity.CENTER, 0, 0);
        // A fresh attempt has no result yet. The countdown is four fifths of the poem's character
        // count with integer division: 28 characters give 22 seconds, 5 give 4.
        hasResult = false;
        //录音时长（秒）为诗歌长度的五分之四
        countdown = poemContent.length() * 4 / 5;
        // A TimerTask cannot be scheduled twice, so any earlier task is cancelled and a new one
        // created; its first tick runs immediately.
        if (timer != null && countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = new CountdownTask();
        timer.schedule(countdownTask, 0, 1000);
        // prepareRecording rebuilds the engine and, for ASR, empties recognizedText before
        // recognition starts.
        prepareRecording();
        startRecognition();
    }

    /**
     * 停止背诵
     */
    private void stopRecite() {
        // Runs when the feedback speech ends: it stops the countdown and music, selects the
        // no-music row, and resets buttons and state only while a TTS player exists.
        if (timer != null && countdownTask != null) {
            countdownTask.cancel();
        }
        BackgroundPlayer.getInstance().stopPlay();
        musicAdapter.selectItem(musicAdapter.getItemCount() - 1);
        if (ttsPlayer != null) {
            ttsPlayer.stop();
            //显隐按钮
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            startButton.setChecked(false);
            recordState = 0;
        }

        stopRecognition();
    }

    /**
     * 停止识别
     */
    private void stopRecognition() {
        // On the evaluator path speechEvaluator must already exist, which prepareRecording ensures
        // for engine 1.
        if (engineType == 0) {
            if (asrEngine != null) {
                asrEngine.stop();
            }
        } else {
            speechEvaluator.stopEvaluating();
        }
    }

    /**
     * Rebuilt by buildAsrParams for each new AsrEngine and passed to start.
     */
    private Map<String, Object> asrParams;      //asr参数

    /**
     * 初始化语音识别
     */
    private void initAsr() {
        // prepareRecording calls this for every recording, so the previous engine is released
        // before a new one is built.
        if (asrEngine != null) {
            asrEngine.release();
        }

        AsrMessageListener asrMessageListener = new AsrMessageListener(asrHandler);
        asrEngine = new AsrEngine(this, asrMessageListener);
        // Parameters are rebuilt after the engine so they use the current audioCacheDir.
        this.buildAsrParams();
    }

    Handler asrHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onAsrMessage(msg);
        }
    };

    /**
     * pcm转wav文件时用到的对象
     */
    private PcmToWavUtil pcmConverter;

    /**
     * 语音识别引擎
     */
    private AsrEngine asrEngine;

    /**
     * 构建ASR参数
     */
    private void buildAsrParams() {
        // outfile points at the same outfile.pcm that convertPcmToWav reads and
        // deleteRecordedFiles removes.
        asrParams = new HashMap<String, Object>();
        asrParams.put("accept-audio-volume", true);
        asrParams.put("accept-audio-data", true);
        asrParams.put("outfile", audioCacheDir + "outfile.pcm");
        asrParams.put("pid", 1537);
        asrParams.put("enable.long.speech", true);//长语音支持开关
        asrParams.put("vad", "dnn");
        asrParams.put("asr.volume", true);
    }

    /**
     * 获取语音播放参数
     */
    protected Map<String, String> buildTtsParams() {
        // Values are passed as strings under the SpeechSynthesizer parameter keys.
        Map<String, String> params = new HashMap<String, String>();

        params.put(SpeechSynthesizer.PARAM_SPEAKER, "2");
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9");
        params.put(SpeechSynthesizer.PARAM_SPEED, "4");
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");

        return params;
    }

    /**
     * 初始化语音合成
     */
    protected void initTts() {
        // Builds the player only when none exists, so calling it before each speak costs nothing;
        // speech events go to ttsHandler.
        if (ttsPlayer == null) {
            HandlerSpeechListener speechListener = new HandlerSpeechListener(ttsHandler);
            Map<String, String> params = buildTtsParams();
            TtsParams ttsParams = new TtsParams("YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY",
                    TtsMode.ONLINE, params, speechListener);
            ttsPlayer = new NonBlockTtsEngine(this, ttsParams, ttsHandler);
        }
    }

    /**
     * 讯飞语音评测sdk
     */
    private SpeechEvaluator speechEvaluator;

    /**
     * 初始化录音评测引擎
     */
    private void prepareRecording() {
        // audioCacheDir is assigned before either engine is configured, because both parameter
        // sets embed paths built from it.
        this.audioCacheDir = AppDirs.getAudioDir();
        if (engineType == 0) {
            recognizedText = new StringBuilder();
            pcmConverter = new PcmToWavUtil();
            initAsr();
        } else {
            initSpeechEvaluator();
        }
    }

    /**
     * 讯飞语音评测初始化
     */
    private void initSpeechEvaluator() {
        // The evaluator is created once and reused; its parameters are reapplied on every
        // prepareRecording.
        if (speechEvaluator == null) {
            speechEvaluator = SpeechEvaluator.createEvaluator(self, null);
        }
        this.configureEvaluator();
    }

    /**
     * 配置语音测试
     */
    private void configureEvaluator() {
        speechEvaluator.setParameter("ent", "cn_vip");
        //设置sub为评测
        speechEvaluator.setParameter("subject", "ise");
        speechEvaluator.setParameter("rst", "entirety");

        speechEvaluator.setParameter("ise_unite", "1");

        speechEvaluator.setParameter("text_encoding", "utf-8");

        speechEvaluator.setParameter("vad_bos", "10000");
        speechEvaluator.setParameter("vad_eos", "10000");
        speechEvaluator.setParameter("speech_timeout", "-1");

        speechEvaluator.setParameter("result_level", "complete");

        speechEvaluator.setParameter("aue", "opus");
        speechEvaluator.setParameter("audio_format", "wav");
        // The saved audio goes to outfile.wav, the path later handed to the results screen as
        // sound_path.
        speechEvaluator.setParameter("ise_audio_path", this.audioCacheDir + "outfile.wav");

        speechEvaluator.setParameter("extra_ability", "syll_phone_err_msg;pitch;multi_dimension");

        speechEvaluator.setParameter("language", "zh_cn");
        speechEvaluator.setParameter("category", "read_chapter");
        speechEvaluator.setParameter("plev", "0");
    }

    /**
     * Callbacks drive the volume icon, pass the last result to handleEvaluationResult and reset
     * the UI on errors.
     */
    private final EvaluatorListener evaluatorListener = new EvaluatorListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            if (countdown > 0) {
                // Evaluator volume is scaled far more steeply than ASR volume: level is 300 plus
                // 300 per unit, e.g. volume 5 gives 1800.
                volumeIcon.getDrawable().setLevel(300 + volume * 300);
            } else {
                volumeIcon.getDrawable().setLevel(0);
            }
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the final chunk is parsed; hasResult is set first, so it stays true even when
            // parsing fails.
            if (isLast) {
                hasResult = true;
                String resultString = result.getResultString();
                handleEvaluationResult(resultString);
            }
        }

        @Override
        public void onError(SpeechError error) {
            ToastUtil.showToast(error.getErrorDescription());
            // During recording an error resets the buttons and state to idle without scoring;
            // otherwise only the toast appears.
            if (recordState == 2) {
                if (countdownTask != null) {
                    countdownTask.cancel();
                }
                recordingIndicator.dismiss();
                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                startButton.setChecked(false);
                recordState = 0;
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    private void handleEvaluationResult(String resultString) {
        // An empty result is ignored; one the parser cannot read goes to retryIfSilent, which
        // restarts only after the countdown has run out.
        if (!TextUtils.isEmpty(resultString)) {
            ScoreResult scoreResult = new ResultParser().parse(resultString);
            if (scoreResult != null) {
                applyScore(scoreResult);
            } else {
                retryIfSilent();
            }
        }
    }

    private void finishEvaluation(String resultString) {
        reciteResult = resultString;
        // MakeScoreUtil compares recognized text with poemContent; the pcm is converted before
        // feedback so outfile.wav exists for the results screen.
        score = MakeScoreUtil.makeScore(resultString, poemContent);
        scoreView.setText(score + "分");
        convertPcmToWav();
        showScoreFeedback(score);
    }

    private void applyScore(ScoreResult scoreResult) {
        extractSpanPositions(scoreResult);
        // Adding 0.5 before truncation rounds the total: 84.5 gives 85 and 84.4 gives 84.
        score = (int) (scoreResult.totalScore + 0.5f);
        scoreView.setText(score + "分");
        showScoreFeedback(score);
    }

    private void showScoreFeedback(float score) {
        // Below 60 the attempt is redone: state 0 makes togglePlayback speak the retry line and
        // recording restarts when it ends. Otherwise recordState stays 2, so the end of the
        // feedback leads to the results screen.
        if (score < 60) {
            feedbackText = "背诵的不太标准，我们再来一遍。";
            hintText = feedbackText;
            recordState = 0;
            togglePlayback();
            return;
        }

        // Bands run from 60 up to 70, 70 up to 80, 80 up to 90 and 90 to 100; a score above 100
        // matches none and feedbackText keeps its earlier value.
        if (score < 70) {
            feedbackText = "背诵的不错，你可以更好。";
        } else if (score < 80) {
            feedbackText = "背诵的很标准。";
        } else if (score < 90) {
            feedbackText = "你背诵的可真好。";
        } else if (score <= 100) {
            feedbackText = "你背诵的太棒了，像大诗人李白一样。";
        }
        hintText = feedbackText;
        initTts();
        ttsPlayer.speak(hintText);
    }

    private void extractSpanPositions(ScoreResult scoreResult) {
        // One SpanHangInfo per sentence, whose position list holds the indices within that
        // sentence of words judged imperfect.
        ArrayList<SentenceResult> sentenceList = scoreResult.sentences;
        spanHangInfos = new ArrayList<>();
        for (int i = 0; i < sentenceList.size(); i++) {
            SentenceResult sentenceResult = sentenceList.get(i);
            SpanHangInfo hangInfo = new SpanHangInfo();
            spanHangInfos.add(hangInfo);
            hangInfo.setSentence(sentenceResult.content);

            List<SpanPositionInfo> positionContainer = new ArrayList<>();
            hangInfo.setWordPositionList(positionContainer);

            ArrayList<WordResult> wordList = sentenceResult.words;
            for (int k = 0; k < wordList.size(); k++) {
                WordResult wordResult = wordList.get(k);
                // A word is perfect only if a syllable with the word's own content and dpType 0
                // has every phoneme at dpType 0 and extra 0; if several qualify the last decides,
                // and if none qualifies the word is flagged.
                boolean isPerfect = false;
                ArrayList<SyllableResult> syllableList = wordResult.syllables;
                for (int m = 0; m < syllableList.size(); m++) {
                    SyllableResult syllableResult = syllableList.get(m);
                    if (!TextUtils.equals(syllableResult.content, wordResult.content)) {
                        continue;
                    }
                    if (syllableResult.dpType != 0) {
                        continue;
                    }
                    ArrayList<PhonemeResult> phonemeList = syllableResult.phonemes;
                    isPerfect = true;
                    for (int n = 0; n < phonemeList.size(); n++) {
                        PhonemeResult phonemeResult = phonemeList.get(n);
                        if (phonemeResult.dpType != 0 || phonemeResult.extra != 0) {
                            isPerfect = false;
                        }
                    }
                }
                // For example, if a sentence's third word has a phoneme with extra 1, position 2
                // is added to that sentence's list.
                if (!isPerfect) {
                    SpanPositionInfo positionInfo = new SpanPositionInfo();
                    positionInfo.setPosition(k);
                    positionContainer.add(positionInfo);
                }
            }
        }
    }

    /**
     * pcm转wav文件
     */
    private void convertPcmToWav() {
        // Reads outfile.pcm from the ASR recording and writes outfile.wav, the file passed as
        // sound_path.
        if (pcmConverter == null) {
            pcmConverter = new PcmToWavUtil();
        }
        pcmConverter.pcmToWav(audioCacheDir + "outfile.pcm", audioCacheDir + "outfile.wav");
    }

}
