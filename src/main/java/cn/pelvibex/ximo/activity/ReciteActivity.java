/*
 * Runs one poem recitation round: a synthesized prompt is spoken, the child's speech is recorded
 * and recognized under a countdown, the recognized text is scored against the poem, feedback is
 * spoken, and the result screen opens. reciteState drives the round: 0 is idle, 1 is prompt
 * playing, and 2 is recording and then feedback. It advances only inside the two handlers. A
 * synthesis completion in state 1 starts recording, and one in state 2 opens the results. The
 * countdown runs on a Timer thread and shares countdownSeconds with the UI thread.
 */
package cn.pelvibex.ximo.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.adapter.MusicAdapter;
import cn.pelvibex.ximo.core.HttpClient;
import cn.pelvibex.ximo.core.utils.ApiUrls;
import cn.pelvibex.ximo.core.utils.AudioFileUtil;
import cn.pelvibex.ximo.core.utils.LoadingDialogs;
import cn.pelvibex.ximo.core.utils.RecyclerViewUtil;
import cn.pelvibex.ximo.core.utils.ToastUtil;
import cn.pelvibex.ximo.entity.MusicInfo;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.play.recite.ReciteAudioPlayer;
import cn.pelvibex.ximo.speech.control.OnlineTtsConfig;
import cn.pelvibex.ximo.speech.control.Recognizer;
import cn.pelvibex.ximo.speech.control.TtsPlayer;
import cn.pelvibex.ximo.speech.control.TtsSpeechPlayer;
import cn.pelvibex.ximo.speech.listener.AsrResultListener;
import cn.pelvibex.ximo.speech.listener.SynthCallback;
import cn.pelvibex.ximo.util.MakeScoreUtil;
import cn.pelvibex.ximo.util.PcmToWavUtil;
import cn.pelvibex.ximo.widget.MicroPhonePopup;

import com.alibaba.fastjson.JSON;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 背诵页面
 */
@ContentView(R.layout.activity_recite)
public class ReciteActivity extends BaseActivity {
    /**
     * 提示信息合成器
     */
    private TtsPlayer speechPlayer;
    /**
     * 语音识别
     */
    private Recognizer recognizer;
    /**
     * 语音识别的参数
     */
    private Map<String, Object> recognizeParams;
    /**
     * 标题
     */
    @ViewInject(R.id.tv_poem_name)
    private TextView titleView2;
    @ViewInject(R.id.tv_poem_author)
    private TextView authorView;
    /**
     * 0 未开始；1 开始说提示语，但是还没到录音；2 开始准备录音
     */
    public int reciteState = 0;
    /**
     * 背诵分数
     */
    @ViewInject(R.id.tv_recite_score)
    private TextView scoreView;

    /**
     * 开始背诵按钮
     */
    @ViewInject(R.id.rb_start_recite)
    private RadioButton startButton;
    /**
     * 停止按钮
     */
    @ViewInject(R.id.iv_recite_stop)
    private ImageView stopIcon;

    /**
     * 配乐列表
     */
    @ViewInject(R.id.rv_recite_music)
    private RecyclerView musicList;

    /**
     * 是否正在播放合成的语音
     */
    private boolean speaking;
    /**
     * 学习id
     */
    private int studyId;
    /**
     * 标题
     */
    private String poemTitle;
    /**
     * 作者
     */
    private String poemAuthor;
    /**
     * 正文
     */
    private String poemContent;
    /**
     * 是否获取到背诵结果
     */
    public boolean hasResult = false;
    /**
     * 背诵识别结果
     */
    public String reciteResult;
    /**
     * 声波提示弹窗
     */
    public MicroPhonePopup micPopup;
    /**
     * 麦克风图标
     */
    public ImageView recordingIcon;
    /**
     * 剩余时间
     */
    public TextView recordingTime;
    /**
     * 剩余时间
     */
    private volatile int countdownSeconds = 7;
    /**
     * 录音倒计时
     */
    private Timer countdownTimer = new Timer();
    /**
     * Current countdown task; it is replaced each round because a cancelled TimerTask cannot be
     * scheduled again.
     */
    private CountdownTask countdownTask;

    /**
     * 提示文字,如：“小朋友，请开始背诵古诗:枫桥夜泊”
     */
    public String promptText = "";
    /**
     * 反馈文字，如：“背诵的不错，你可以更好。”
     */
    public String feedbackText = "";
    /**
     * 背诵得分
     */
    private int score;

    /**
     * 语音合成状态消息
     * <p>
     * what = 11 合成或播放完成
     * <p>
     * what = 12 播放错误
     */
    protected Handler synthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A Handler built without a Looper binds to the creating thread's looper, here the
            // main thread, so onSynthMessage may update views directly.
            ReciteActivity.this.onSynthMessage(msg);
        }
    };
    /**
     * 语音识别消息
     * <p>
     * what = 4 返回语音识别最终结果
     * <p>
     * what = 10 录音音量大小
     */
    Handler recognizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Same main-thread dispatch, so recognition events reach onRecognizeMessage without
            // any extra thread hop.
            ReciteActivity.this.onRecognizeMessage(msg);
        }
    };
    /**
     * 音频保存目录
     */
    protected String audioDir;
    /**
     * pcm和wav的转换工具
     */
    private PcmToWavUtil pcmConverter;
    /**
     * 配乐列表适配器
     */
    private MusicAdapter musicAdapter;

    /**
     * 用户信息
     */
    private UserInfo userInfo;

    /**
     * 等待球对话框
     */
    private AlertDialog loadingDialog;

    /**
     * 删除生成的文件
     */
    private void deleteOutputFiles() {
        // Removes the previous round's recording so an old file is not taken for the new one;
        // audioDir must already have been set by ensureAudioDirs through initRecognizer.
        String pcmFilePath = audioDir + "outfile.pcm";
        PcmToWavUtil.deleteAudio(pcmFilePath);
        String wavFilePath = audioDir + "outfile.wav";
        PcmToWavUtil.deleteAudio(wavFilePath);
    }

    /**
     * 录音声波弹窗
     */
    private void initMicPopup() {
        View microPhone = View.inflate(this, R.layout.layout_micro_phone, null);
        microPhone.setEnabled(false);
        micPopup = new MicroPhonePopup(this, microPhone, false);
        // Kept in fields because onRecognizeMessage and CountdownTask update the icon level and
        // the remaining time while the popup is shown.
        recordingIcon = microPhone.findViewById(R.id.iv_recording_icon);
        recordingTime = microPhone.findViewById(R.id.tv_recording_time);
    }

    /**
     * 初始化音乐列表
     */
    private void initMusicList() {
        // Five columns per row; the adapter starts empty and is filled by MusicListCallback.
        RecyclerViewUtil.setupGrid(musicList, 5);
        musicAdapter = new MusicAdapter(context, null);
        musicList.setAdapter(musicAdapter);
    }

    /**
     * 初始化语音识别
     */
    private void initRecognizer() {
        // beginRecite calls this at the start of every recording round, so any earlier recognizer
        // is released before a fresh one is built.
        if (recognizer != null) {
            recognizer.release();
        }
        AsrResultListener recognizerListener = new AsrResultListener(recognizeHandler);
        recognizer = new Recognizer(this, recognizerListener);
        // Sets audioDir, which the outfile path below, deleteOutputFiles and convertToWav all
        // depend on.
        ensureAudioDirs();
        recognizeParams = new HashMap<>();
        recognizeParams.put("accept-audio-volume", true);
        recognizeParams.put("accept-audio-data", true);
        // The recognizer writes raw audio here; convertToWav later turns this same file into
        // outfile.wav for the result screen.
        recognizeParams.put("outfile", audioDir + "outfile.pcm");
        recognizeParams.put("pid", 1537);
        recognizeParams.put("vad", "touch");
        recognizeParams.put("vad.endpoint-timeout", 0);
        recognizeParams.put("asr.volume", true);
    }

    /**
     * 加载配乐列表
     */
    private void loadMusicList() {
        String url = ApiUrls.buildUrl("api/bgmusic/list/");
        // The response arrives in MusicListCallback, which also dismisses the loading dialog.
        HttpClient.getInstance().request(url, null, new MusicListCallback());
    }

    /**
     * 加载用户资料
     */
    private void loadUserProfile() {
        String url = ApiUrls.buildUrl("api/user_profile/");
        // userInfo stays null until UserProfileCallback parses a successful response; the start
        // button repeats this call while it is null.
        HttpClient.getInstance().request(url, null, new UserProfileCallback());
    }

    /**
     * 把pcm格式转成wav
     */
    private void convertToWav() {
        if (pcmConverter == null) {
            pcmConverter = new PcmToWavUtil();
        }
        String pcmFilePath = audioDir + "outfile.pcm";
        String wavFilePath = audioDir + "outfile.wav";
        // Reads the PCM that the recognizer wrote through the outfile parameter and writes the WAV
        // whose path the result screen receives as sound_path.
        pcmConverter.pcmToWav(pcmFilePath, wavFilePath);
    }

    /**
     * 停止背诵
     */
    private void stopRecite() {
        // 关闭定时器相关
        if (countdownTimer != null && countdownTask != null) {
            // Only the task is cancelled, so countdownTimer stays usable for later rounds;
            // onDestroy cancels the timer itself.
            countdownTask.cancel();
        }
        // TTS相关
        ReciteAudioPlayer.getInstance().stopPlayer();
        // Nulling the player makes initSpeechPlayer build a new one next time; the button reset
        // happens only when a player existed.
        if (speechPlayer != null) {
            speechPlayer.release();
            speechPlayer = null;
            startButton.setVisibility(View.VISIBLE);
            stopIcon.setVisibility(View.GONE);
            startButton.setChecked(false);
            reciteState = 0;
        }
        // ASR相关
        if (recognizer != null) {
            recognizer.release();
            // Nulled so that initRecognizer in beginRecite creates a fresh instance instead of
            // reusing a released one.
            recognizer = null;
        }
    }

    /**
     * 开始背诵
     */
    private void beginRecite() {
        startButton.setVisibility(View.GONE);
        stopIcon.setVisibility(View.VISIBLE);
        scoreView.setText("");
        micPopup.showPopup(startButton, Gravity.CENTER, 0, 0);
        hasResult = false;
        // Recording time is about 0.8 s per character, in integer arithmetic: a 20-character poem
        // gives 4*20/5 = 16 seconds, and a 7-character one gives 28/5 = 5.
        countdownSeconds = 4 * poemContent.length() / 5;
        if (countdownTimer != null) {
            if (countdownTask != null) {
                countdownTask.cancel();
            }
            countdownTask = new CountdownTask();
            // The task runs at once and then every second, so the first tick shows the full count.
            countdownTimer.schedule(countdownTask, 0, 1000);
        }
        // Each round gets a new recognizer, started with the parameters built in initRecognizer.
        initRecognizer();
        recognizer.start(recognizeParams);
    }

    /**
     * 结束背诵
     */
    private void endRecite() {
        if (countdownTimer != null && countdownTask != null) {
            countdownTask.cancel();
        }
        ReciteAudioPlayer.getInstance().stopPlayer();
        // Selects the trailing stop entry that MusicListCallback appends, matching the background
        // music stopped just above.
        musicAdapter.setSelectedPosition(musicAdapter.getItemCount() - 1);
        if (speechPlayer != null) {
            // Unlike stopRecite, this only stops the player and does not release it, so the next
            // round reuses the same instance.
            speechPlayer.stop();
            startButton.setVisibility(View.VISIBLE);
            stopIcon.setVisibility(View.GONE);
            startButton.setChecked(false);
            reciteState = 0;
        }
        if (recognizer != null) {
            recognizer.stop();
        }
    }

    /**
     * 合成设置的参数
     *
     * @return map
     */
    protected Map<String, String> buildSpeechParams() {
        // Speaker, volume, speed and pitch settings, handed to OnlineTtsConfig by
        // initSpeechPlayer.
        Map<String, String> params = new HashMap<>();
        // 发音人
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "2");
        // 音量
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9");
        // 音速
        params.put(SpeechSynthesizer.PARAM_SPEED, "4");
        // 音调
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");
        return params;
    }

    /**
     * 创建音频目录
     */
    protected void ensureAudioDirs() {
        // mkdir creates a single level and its result is not checked, so the home directory is
        // attempted before the audio directory; audioDir is kept for every later file path.
        File xiHome = new File(AudioFileUtil.getHomeDir());
        if (!(xiHome.exists() && xiHome.isDirectory())) {
            xiHome.mkdir();
        }
        audioDir = AudioFileUtil.getAudioDir();
        File audio = new File(audioDir);
        if (!(audio.exists() && audio.isDirectory())) {
            audio.mkdir();
        }
    }

    @Override
    protected void initView() {
        setState(STATE_BACK);
        setTitleText("背诵");
        // Shows the title and author that initParams read from the intent.
        titleView2.setText(poemTitle);
        authorView.setText(poemAuthor);
        initMicPopup();
        initMusicList();
    }

    /**
     * 初始化语音合成器
     */
    protected void initSpeechPlayer() {
        // The player is built only when absent, so repeated calls from toggleRecite and
        // giveFeedback reuse it until stopRecite nulls it.
        if (speechPlayer == null) {
            SynthCallback synthCallback = new SynthCallback(synthHandler);
            Map<String, String> params = buildSpeechParams();
            OnlineTtsConfig config = new OnlineTtsConfig("YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY", TtsMode.ONLINE, params, synthCallback);
            // Both the callback and the player report to synthHandler, where the completion
            // message that advances reciteState is handled.
            speechPlayer = new TtsSpeechPlayer(this, config, synthHandler);
        }
    }

    /**
     * 背诵
     */
    public void toggleRecite() {
        // State 0 starts a round: old files are removed, the button shows as active, and the
        // prompt is spoken; its completion later moves the state to 2.
        if (reciteState == 0) {
            deleteOutputFiles();
            startButton.setVisibility(View.VISIBLE);
            stopIcon.setVisibility(View.GONE);
            startButton.setChecked(true);
            reciteState = 1;
            initSpeechPlayer();
            speechPlayer.speak(promptText);
        } else if (reciteState == 1) {
            // While the prompt plays, each press toggles between pause and resume using the
            // speaking flag kept by onSynthMessage; in state 2 a press does nothing.
            if (speaking) {
                speechPlayer.pause();
                startButton.setChecked(false);
            } else {
                speechPlayer.resume();
                startButton.setChecked(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the player, recognizer and timer so that none outlives the activity.
        stopRecite();
        // Cancelling the Timer ends its background thread, and no task can be scheduled on it
        // afterwards.
        countdownTimer.cancel();
    }

    @Override
    protected void setListeners() {
        startButton.setOnClickListener(v -> {
            // Without userInfo the press only reloads the profile, and the user must press again
            // once it has arrived.
            if (userInfo == null) {
                loadingDialog.show();
                loadUserProfile();
            } else {
                promptText = "小朋友，请开始背诵古诗:" + poemTitle;
                toggleRecite();
            }
        });
        musicAdapter.setItemListener(new MusicAdapter.MusicItemListener() {
            @Override
            public void onItemClick(int position) {
                // 停止配音
                if (position == musicAdapter.getItemCount() - 1) {
                    // The last item is the empty entry appended by MusicListCallback, which serves
                    // as "no music".
                    ReciteAudioPlayer.getInstance().stopPlayer();
                } else {// 选择配音
                    MusicInfo musicInfo = musicAdapter.getMusic(position);
                    // Clearing the play list first means that only the chosen track is queued and
                    // played.
                    ReciteAudioPlayer.getInstance().getPoemInfoList().clear();
                    PoemInfo poemInfo = new PoemInfo();
                    poemInfo.setAudioPath(musicInfo.getSound());
                    ReciteAudioPlayer.getInstance().addAndPlay(poemInfo);
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        stopIcon.setOnClickListener(v -> {
            // A round can be cut short only while recording; these are the same steps
            // CountdownTask takes once the count passes zero.
            if (reciteState == 2) {
                countdownTask.cancel();
                micPopup.dismissPopup();
                recognizer.stop();
            } else {
                ToastUtil.show("请开始背诵");
            }
        });
    }

    @Override
    protected void initParams() {
        // The dialog must exist before loadData and the start button show it.
        loadingDialog = LoadingDialogs.create(context);
        // The value is -1 when the intent has no study id, and it is passed unchanged to the
        // result screen.
        studyId = getIntent().getIntExtra("study_id", -1);
        poemTitle = getIntent().getStringExtra("title_bar");
        poemAuthor = getIntent().getStringExtra("author");
        poemContent = getIntent().getStringExtra("content");
        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The player and recognizer are ready before the first press; initRecognizer also sets the
        // audioDir that deleteOutputFiles needs.
        initSpeechPlayer();
        initRecognizer();
        pcmConverter = new PcmToWavUtil();
    }

    @Override
    protected void loadData() {
        // 加载配乐
        loadingDialog.show();
        loadMusicList();
        // Both requests dismiss the same dialog in every callback, so the dialog closes when the
        // first of them finishes.
        loadUserProfile();
    }

    /**
     * 显示分数
     *
     * @param results String 背诵结果
     */
    private void showScore(String results) {
        // Kept so that the result screen, opened after the feedback speech ends, can receive the
        // recognized text.
        this.reciteResult = results;
        score = MakeScoreUtil.makeScore(results, poemContent);
        scoreView.setText(score + "分");
        // The WAV is written before any feedback is spoken, so it exists by the time the result
        // screen opens.
        convertToWav();
        giveFeedback(score);
    }

    /**
     * 显示提示
     *
     * @param text String
     */
    public void showToast(String text) {
        ToastUtil.show(text);
    }

    protected void onRecognizeMessage(Message msg) {
        switch (msg.what) {
            // 识别到最终结果，计算分数
            case 4:
                // hasResult stops the timeout branch below from restarting a round that already
                // produced a result.
                hasResult = true;
                showScore(String.valueOf(msg.obj));
                break;
            // 倒计时结束仍没有结果时重来一遍
            case 7:
                if (reciteState == 2) {
                    // The round restarts with a "didn't hear you" prompt only when recording, with
                    // the count already below zero and no result; resetting to 0 lets toggleRecite
                    // begin afresh.
                    if (countdownSeconds < 0) {
                        if (!hasResult) {
                            reciteState = 0;
                            promptText = "我没有听清楚，我们重来一遍";
                            toggleRecite();
                        }
                    }
                }
                break;
            case 10:
                int volume = msg.arg1;
                if (countdownSeconds > 0) {
                    // In integer arithmetic the level is 2*volume + 300, so volume 10 gives
                    // 60*10/30 + 300 = 320; once the count ends the icon drops to level 0.
                    recordingIcon.getDrawable().setLevel(60 * volume / 30 + 300);
                } else {
                    recordingIcon.getDrawable().setLevel(0);
                }
                break;
            default:
                break;
        }
    }

    protected void onSynthMessage(Message msg) {
        switch (msg.what) {
            // Codes 6, 8 and 9 mark speech as playing, and 7, 10, 11 and 12 mark it as stopped;
            // toggleRecite reads this flag to choose pause or resume.
            case 6:
                speaking = true;
                break;
            case 7:
                speaking = false;
                break;
            case 8:
                speaking = true;
                break;
            case 9:
                speaking = true;
                break;
            case 10:
                speaking = false;
                break;
            case 11:
                speaking = false;
                // The prompt has finished, so recording starts.
                if (reciteState == 1) {
                    reciteState = 2;
                    beginRecite();
                } else if (reciteState == 2) {
                    feedbackText = "";
                    endRecite();
                    Intent intent = new Intent(this, EvaluationResultsActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("study_id", studyId);
                    intent.putExtra("title", poemTitle);
                    intent.putExtra("author", poemAuthor);
                    intent.putExtra("content", poemContent);
                    intent.putExtra("recite_result", reciteResult);
                    intent.putExtra("fen_shu", score);
                    intent.putExtra("sound_path", AudioFileUtil.getAudioDir() + "outfile.wav");
                    // userInfo comes from the profile that the start button waits for before any
                    // round can begin.
                    intent.putExtra("user_name", userInfo.getName());
                    intent.putExtra("user_pic", userInfo.getPic());
                    startActivity(intent);
                }
                break;
            case 12:
                speaking = false;
                showToast("播放错误");
                break;
            default:
                break;
        }
    }

    /**
     * 根据分数给出反馈
     *
     * @param results 背诵分数
     */
    private void giveFeedback(float results) {
        // Below 60 the round restarts: state 0 plus toggleRecite speaks the retry prompt, which
        // leads back into recording. For example, a score of 75 falls into the <80 branch. A score
        // above 100 matches no branch, so whatever feedbackText already holds is spoken.
        if (results < 60) {
            feedbackText = "背诵的不太标准，我们再来一遍。";
            promptText = feedbackText;
            reciteState = 0;
            toggleRecite();
            return;
        } else if (results < 70) {
            feedbackText = "背诵的不错，你可以更好。";
        } else if (results < 80) {
            feedbackText = "背诵的很标准。";
        } else if (results < 90) {
            feedbackText = "你背诵的可真好。";
        } else if (results <= 100) {
            feedbackText = "你背诵的太棒了，像大诗人李白一样。";
        }
        promptText = feedbackText;
        // stopRecite may have released the player, so it is rebuilt if needed; because the state
        // is still 2, this speech's completion opens the result screen.
        initSpeechPlayer();
        speechPlayer.speak(promptText);
    }

    private class UserProfileCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String json) {
            // Every outcome closes the loading dialog, and only success sets userInfo.
            loadingDialog.dismiss();
            userInfo = JSON.parseObject(json, UserInfo.class);
        }

        @Override
        public void onFailure(int errNo, String strMsg) {
            loadingDialog.dismiss();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 加载背景音乐回调
     */
    private class MusicListCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String json) {
            loadingDialog.dismiss();
            List<MusicInfo> musicInfos = JSON.parseArray(json, MusicInfo.class);
            // 增加一条停止配乐
            if (musicInfos != null && musicInfos.size() > 0) {
                // An empty MusicInfo is appended as the "stop music" item and selected, so no
                // track starts by default; an empty or null list leaves the adapter untouched.
                musicInfos.add(new MusicInfo());
                musicAdapter.setNewData(musicInfos);
                musicAdapter.setSelectedPosition(musicInfos.size() - 1);
            }
        }

        @Override
        public void onFailure(int errNo, String strMsg) {
            loadingDialog.dismiss();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
        }
    }

    private class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // The count is decremented on the timer thread, and the volatile field lets the
            // UI-thread handler see the new value. The display shows remaining + 1, so a start of
            // 16 shows 16 first and 0 on the tick where remaining becomes -1.
            final int remaining = --countdownSeconds;
            runOnUiThread(() -> {
                recordingTime.setText(remaining + 1 + "");
                // Going below zero ends the recording, with the same steps as the stop icon.
                if (remaining < 0) {
                    countdownTask.cancel();
                    micPopup.dismissPopup();
                    recognizer.stop();
                }
            });
        }
    }

}
