/*
 * Drives a guided recitation lesson for one poem: it fetches the poem detail, splits the text into
 * lines of per-character readings on a worker thread, then alternates speech playback with speech
 * recognition and scoring. Control passes through two Handlers. The end-of-playback message moves
 * studyStage from the spoken introduction (1) to line practice (2), where each spoken passage is
 * followed by recording, scoring and a spoken verdict. studyStage, lessonLevel, lineStart,
 * lineIndex, currentText and feedbackText are the state every callback reads and changes. Passing
 * a level widens the passage from one line to two, then four, then the whole poem, and a Timer
 * task bounds each recording.
 */
package cn.pelvibex.ximo.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelvibex.ximo.AppConfig;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.adapter.PoemLineAdapter;
import cn.pelvibex.ximo.common.HttpClient;
import cn.pelvibex.ximo.common.helper.ApiUrls;
import cn.pelvibex.ximo.common.helper.RecyclerViewUtil;
import cn.pelvibex.ximo.common.helper.StatusBarUtil;
import cn.pelvibex.ximo.common.helper.ToastUtil;
import cn.pelvibex.ximo.common.helper.UserManager;
import cn.pelvibex.ximo.entity.TangShiDetailInfo;
import cn.pelvibex.ximo.entity.TangShiHangInfo;
import cn.pelvibex.ximo.entity.WordInfo;
import cn.pelvibex.ximo.speech.control.OnlineTtsConfig;
import cn.pelvibex.ximo.speech.control.Recognizer;
import cn.pelvibex.ximo.speech.control.TtsPlayer;
import cn.pelvibex.ximo.speech.listener.AsrResultListener;
import cn.pelvibex.ximo.speech.listener.SynthCallback;
import cn.pelvibex.ximo.util.MakeScoreUtil;
import cn.pelvibex.ximo.util.PinYinUtil;
import cn.pelvibex.ximo.widget.MicroPhonePopup;

import com.alibaba.fastjson.JSON;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

// 唐诗学习
@ContentView(R.layout.activity_tang_shi_study)
public class TangShiStudyActivity extends BaseActivity {


    /**
     * Starts the lesson or pauses and resumes playback, and its icon mirrors that state;
     * releasePlayback resets it to the start icon.
     */
    @ViewInject(R.id.iv_study_control)
    private ImageView controlButton;

    /**
     * Id from the launching intent, -1 when absent; it is sent as the id parameter of the detail
     * request.
     */
    private int poemId;
    /**
     * Stays null until a detail request succeeds; while it is null the control button reloads
     * instead of starting.
     */
    private TangShiDetailInfo poemDetail;
    /**
     * Replaced as a whole on the UI thread after parsing; each entry also carries the view holder
     * used to draw its progress bar and score.
     */
    private List<TangShiHangInfo> lineList = new ArrayList<>();
    private PoemLineAdapter lineAdapter;

    /**
     * Created lazily by ensureTtsPlayer and nulled by releasePlayback, which is why every speak
     * call is preceded by ensureTtsPlayer.
     */
    private TtsPlayer ttsPlayer;
    /**
     * Set from the player's handler messages; decides whether the control button pauses or
     * resumes.
     */
    private boolean playing;
    private Recognizer recognizer;
    private Map<String, Object> recognizerParams;

   public MicroPhonePopup recordingPopup;
    public ImageView recordingIcon;
    public TextView recordingTime;

    /**
     * Shared by all countdown tasks; onDestroy cancels and nulls it, and startRecognition checks
     * for null before scheduling.
     */
    private Timer timer = new Timer();
    /**
     * Seconds left in the recording window, recomputed from the passage length in
     * startRecognition; it falls below zero when the window closes.
     */
    private int countdown = 7;
    private CountdownTask countdownTask;
    /**
     * 0 is ready to speak an introduction or announcement, 1 is speaking it, 2 is line practice, 3
     * is the whole poem finished.
     */
    public int studyStage = 0;
    /**
     * Passage size: 0 is one line, 1 is two lines, 2 is four lines, 3 is the whole poem;
     * prepareSentences also handles -1 as a single line.
     */
    public int lessonLevel = 0;
    /**
     * lineStart is the first line of the current passage and lineIndex its last; a failed attempt
     * sets both one below lineStart, so the usual +1 advance repeats the same passage.
     */
    public int lineStart = 0;
    public int lineIndex = 0;
    /**
     * currentText is scored against and sizes the timing, while currentToneText is what gets
     * spoken, with reading annotations when present; announcements and feedback overwrite both.
     */
    public String currentText = "";
    public String currentToneText = "";
    /**
     * Non-empty only while a verdict or retry prompt is being spoken; when playback ends it tells
     * the handler to advance instead of starting recognition.
     */
    public String feedbackText = "";
    /**
     * Set when a recognition result arrives, so the end-of-recognition message can tell silence
     * from speech.
     */
    public boolean heardSpeech;

    /**
     * Receives messages from SynthCallback and TtsPlayer; it is built with the activity, so
     * messages run on that thread.
     */
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleTtsMessage(msg);
        }
    };

    /**
     * Receives recognizer events through AsrResultListener.
     */
    Handler asrHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleAsrMessage(msg);
        }
    };


    @ViewInject(R.id.iv_study_background)
    private ImageView backgroundImage;

    @ViewInject(R.id.iv_study_back)
    private ImageView backButton;

    @ViewInject(R.id.tv_poem_name)
    private TextView titleView3;

    @ViewInject(R.id.tv_poem_author)
    private TextView authorView;

    @ViewInject(R.id.rv_poem_content)
    private RecyclerView contentList;

    @Override
    protected void initParams() {
        StatusBarUtil.init(this);
        poemId = getIntent().getIntExtra("poem_id", -1);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Player, recognizer and recording popup are built before any loading; the recognizer is
        // rebuilt again before each recording.
        ensureTtsPlayer();
        initRecognizer();
        initRecordingPopup();
    }

    private void initRecordingPopup() {
        // The popup's volume icon and countdown text are kept as fields so handleAsrMessage and
        // CountdownTask can update them.
        View troveView = View.inflate(this, R.layout.layout_micro_phone, null);
        recordingPopup = new MicroPhonePopup(this, troveView, false);
        recordingIcon = troveView.findViewById(R.id.iv_recording_icon);
        recordingTime = troveView.findViewById(R.id.tv_recording_time);
    }


    private void initLineList() {
        RecyclerViewUtil.setup(contentList);
        // Starts empty; PoemDetailCallback pushes the parsed lines with setNewData.
        lineAdapter = new PoemLineAdapter(context, new ArrayList<>());
        contentList.setAdapter(lineAdapter);
    }

    private void initRecognizer() {
        // Any previous recognizer is released first, so each call leaves one live instance.
        if (recognizer != null) {
            recognizer.release();
        }
        AsrResultListener listener = new AsrResultListener(asrHandler);
        recognizer = new Recognizer(this, listener);
        recognizerParams = new HashMap<String, Object>();
        // Options handed to recognizer.start; the volume reports feed the microphone icon in
        // handleAsrMessage.
        recognizerParams.put("accept-audio-volume", true);
        recognizerParams.put("pid", 1537);
        recognizerParams.put("vad", "touch");
        recognizerParams.put("vad.endpoint-timeout", 0);
        recognizerParams.put("asr.volume", true);
    }

    private void requestPoemDetail() {
        // Guests and logged-in users use different base URLs for the same detail endpoint.
        String url = UserManager.getUserInfo() == null ? ApiUrls.getGuestUrl("api/poetry_detail_new/") : ApiUrls.getUserUrl("api/poetry_detail_new/");
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(poemId));
        HttpClient.getInstance().request(url, params, new PoemDetailCallback());
    }

    private void releasePlayback() {
        // Cancels any pending countdown so it cannot touch views or the recognizer after release.
        if (timer != null && countdownTask != null) {
            countdownTask.cancel();
        }
        // Resetting the stage and indices together with the player means the next click starts
        // again from the introduction.
        if (ttsPlayer != null) {
            ttsPlayer.release();
            ttsPlayer = null;
            controlButton.setImageResource(R.mipmap.ico_learn);
            playing = false;
            studyStage = 0;
            lessonLevel = 0;
            lineStart = 0;
            lineIndex = 0;
        }
        if (recognizer != null) {
            recognizer.release();
            recognizer = null;
        }
    }

    /**
     * Builds currentText and currentToneText for the passage that starts at lineStart according to
     * lessonLevel, sets lineIndex to the passage's last line, resets the line widgets and speaks
     * the passage. An empty lineList means no lines are parsed yet, so it shows a toast and
     * reloads the detail.
     */
    private void prepareSentences() {
        if (lineList.size() <= 0) {
            ToastUtil.show("参数错误");
            showLoadState(1);
            requestPoemDetail();
            return;
        } else {
            currentToneText = currentText = "";
            if (lessonLevel == -1) {
                currentText = lineList.get(lineIndex).getSentence();
                currentToneText = lineList.get(lineIndex).getTone_sentence();
            } else if (lessonLevel == 0) {
                currentText = lineList.get(lineIndex).getSentence();
                currentToneText = lineList.get(lineIndex).getTone_sentence();
            } else if (lessonLevel == 1) {
                // Two-line window clamped to the last line: with 5 lines and lineStart 4, size-1
                // is 4, which is below 5, so lineIndex becomes 4 and the passage is a single line.
                if (lineList.size() - 1 < lineStart + 1) {
                    lineIndex = lineList.size() - 1;
                } else {
                    lineIndex = lineStart + 1;
                }
                // Lines are joined with a full-width comma, and the first piece starts both
                // strings.
                for (int i = lineStart; i <= lineIndex; i++) {
                    if (TextUtils.isEmpty(currentText)) {
                        currentText = lineList.get(i).getSentence();
                        currentToneText = lineList.get(i).getTone_sentence();
                    } else {
                        // 中文逗号
                        currentText += "，" + lineList.get(i).getSentence();
                        currentToneText += "，" + lineList.get(i).getTone_sentence();
                    }
                }

            } else if (lessonLevel == 2) {
                if (lineList.size() - 1 < lineStart + 3) {
                    lineIndex = lineList.size() - 1;
                } else {
                    lineIndex = lineStart + 3;
                }
                for (int i = lineStart; i <= lineIndex; i++) {
                    if (TextUtils.isEmpty(currentText)) {
                        currentText = lineList.get(i).getSentence();
                        currentToneText = lineList.get(i).getTone_sentence();
                    } else {
                        // 中文逗号
                        currentText += "，" + lineList.get(i).getSentence();
                        currentToneText += "，" + lineList.get(i).getTone_sentence();
                    }
                }
            } else if (lessonLevel == 3) {
                // Whole poem: lineStart is ignored and lineIndex is the last line, so the
                // completion check in handleTtsMessage passes on the first success.
                lineIndex = lineList.size() - 1;
                for (int i = 0; i < lineList.size(); i++) {
                    if (TextUtils.isEmpty(currentText)) {
                        currentText = lineList.get(i).getSentence();
                        currentToneText = lineList.get(i).getTone_sentence();
                    } else {
                        // 中文逗号
                        currentText += "，" + lineList.get(i).getSentence();
                        currentToneText += "，" + lineList.get(i).getTone_sentence();
                    }
                }
            }
            resetLineProgress();
            // At level -1 a running playback is stopped instead of a new passage being spoken.
            if (playing && lessonLevel == -1) {
                ttsPlayer.stop();
            } else {
                ensureTtsPlayer();
                speakCurrent();
            }
        }
    }

    /**
     * Clears every bound line's bar and score and shows the indicator only on lineIndex, the
     * passage's last line; lines whose holder is null have no view and are skipped.
     */
    private void resetLineProgress() {

        for (int i = 0; i < lineList.size(); i++) {
            PoemLineAdapter.LineHolder holder = lineList.get(i).getHolder();
            if (holder != null) {
                holder.progressBar.setProgress(0);
                holder.scoreText.setText("0");
                if (i == lineIndex) {
                    holder.indicatorView.setVisibility(View.VISIBLE);
                } else {
                    holder.indicatorView.setVisibility(View.GONE);

                }
            }
        }
    }


    @Override
    protected void initView() {
        findLoadViews();
        initLineList();
    }

    /**
     * Called by the button and by the handler when a level ends. Stage 0 speaks whatever
     * currentToneText the caller prepared and moves to stage 1. Stages 1 and 2 pause or resume
     * according to playing. Stage 3 resets the lesson and speaks the completion text, leaving
     * studyStage at 0, so the end of that playback starts nothing.
     */
    public void onControlClick() {
        if (studyStage == 0) {
            controlButton.setImageResource(R.mipmap.ico_stop_dtxq);
            ensureTtsPlayer();
            speakCurrent();
            studyStage = 1;
        } else if (studyStage == 1) {
            if (playing) {
                ttsPlayer.pause();
                controlButton.setImageResource(R.mipmap.ico_play_dtxq);
            } else {
                ttsPlayer.resume();
                controlButton.setImageResource(R.mipmap.ico_stop_dtxq);
            }
        } else if (studyStage == 2) {
            if (playing) {
                ttsPlayer.pause();
                controlButton.setImageResource(R.mipmap.ico_play_dtxq);
            } else {
                ttsPlayer.resume();
                controlButton.setImageResource(R.mipmap.ico_stop_dtxq);
            }
        } else if (studyStage == 3) {
            controlButton.setImageResource(R.mipmap.ico_learn);
            studyStage = 0;
            lessonLevel = 0;
            lineStart = 0;
            lineIndex = 0;
            ensureTtsPlayer();
            speakCurrent();
        }
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(view -> finish());
        // Retrying after a failed load requests the detail again.
        reloadButton.setOnClickListener(view -> {
            showLoadState(1);
            requestPoemDetail();
        });

        controlButton.setOnClickListener(v -> {
            if (poemDetail == null) {
                showLoadState(1);
                requestPoemDetail();
                return;
            }
            // The introduction text is assigned only on a click in stage 0, where it is spoken.
            if (studyStage == 0) {
                currentToneText = currentText = "小朋友，我们现在开始学习古诗：" + poemDetail.getTitle() + "，我读一句，你跟读一句。";
            }
            onControlClick();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releasePlayback runs before the timer is cancelled and nulled; startRecognition checks
        // for the null timer.
        releasePlayback();
        timer.cancel();
        timer = null;
    }

    @Override
    protected void loadData() {
        showLoadState(1);
        requestPoemDetail();
    }


    /**
     * Builds a player only when none exists, so calling it before every speak is cheap and a
     * player released after an error gets rebuilt.
     */
    protected void ensureTtsPlayer() {
        if (ttsPlayer == null) {
            SynthCallback synthCallback = new SynthCallback(uiHandler);
            Map<String, String> ttsParams = buildTtsParams();
            OnlineTtsConfig ttsConfig = new OnlineTtsConfig("YOUR_TTS_APP_ID", "YOUR_TTS_API_KEY",
                    "YOUR_TTS_SECRET_KEY", TtsMode.ONLINE, ttsParams, synthCallback);
            ttsPlayer = new TtsPlayer(this, ttsConfig, uiHandler);
        }
    }

    private void speakCurrent() {
        // Speaks the annotated text; scoring and timing use currentText instead.
        ttsPlayer.speak(currentToneText);
    }

    protected Map<String, String> buildTtsParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "2");
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9"); // 音量
        params.put(SpeechSynthesizer.PARAM_SPEED, "4"); // 语速
        params.put(SpeechSynthesizer.PARAM_PITCH, "5"); // 音调
        return params;
    }

    /**
     * Codes 6, 8 and 9 mark playback as running, and 7, 10, 11 and 12 mark it as stopped; only 11,
     * 9 and 12 drive the lesson.
     */
    protected void handleTtsMessage(Message msg) {
        switch (msg.what) {
            case 6:
                playing = true;
                break;

            case 11:// 播放结束
                playing = false;

                if (studyStage == 1) {
                    studyStage = 2;
                    lineStart = 0;
                    lineIndex = 0;
                    prepareSentences();
                } else if (studyStage == 2) {
                    // A non-empty feedbackText means a verdict or retry prompt just finished, so
                    // the lesson advances; otherwise the passage itself finished and the learner's
                    // turn begins.
                    if (!TextUtils.isEmpty(feedbackText)) {
                        feedbackText = "";
                        if (lessonLevel == 0) {
                            if (lineIndex >= lineList.size() - 1) {
                                studyStage = 0;
                                lessonLevel = 1;
                                currentToneText = currentText = "你学的可真快，已经学完了单句的跟读，接下来我们学习双句的跟读";
                                onControlClick();
                            } else {
                                lineIndex += 1;
                                lineStart = lineIndex;
                                prepareSentences();
                            }
                        } else if (lessonLevel == 1) {
                            if (lineIndex >= lineList.size() - 1) {
                                studyStage = 0;
                                lessonLevel = 2;
                                currentToneText = currentText = "你学的可真快，已经学完了双句的跟读，接下来我们学习四句的跟读";
                                onControlClick();
                            } else {
                                lineIndex += 1;
                                lineStart = lineIndex;
                                prepareSentences();
                            }
                        } else if (lessonLevel == 2) {
                            if (lineIndex >= lineList.size() - 1) {
                                studyStage = 0;
                                lessonLevel = 3;
                                currentToneText = currentText = "你学的可真快，已经学完了四句的跟读，接下来我们学习全文的跟读";
                                onControlClick();
                            } else {
                                lineIndex += 1;
                                lineStart = lineIndex;
                                prepareSentences();
                            }
                        } else if (lessonLevel == 3) {
                            // Finishing the whole poem sets stage 3, so onControlClick resets all
                            // indices and speaks the closing sentence.
                            if (lineIndex >= lineList.size() - 1) {
                                currentToneText = currentText = "你学的可真快，已经学完了" + poemDetail.getTitle() + "的跟读";
                                studyStage = 3;
                                onControlClick();
                            } else {
                                lineIndex += 1;
                                lineStart = lineIndex;
                                prepareSentences();
                            }
                        }
                    } else {
                        // 开始识别
                        startRecognition();
                    }
                }
                break;
            case 9:// 播放进度
                playing = true;
                if (TextUtils.isEmpty(currentText)) {
                    return;
                }
                if (studyStage == 2) {
                    int current = msg.arg1;
                    // msg.arg1 is drawn as the position reached, against the passage length with
                    // ASCII commas removed.
                    int total = currentText.replaceAll(",", "").length();
                    // lineIndex is -1 while a retry prompt plays after a failure on the first
                    // line, and this guard keeps the lookup in range.
                    if (lineIndex >= 0) {
                        PoemLineAdapter.LineHolder holder = lineList.get(lineIndex).getHolder();
                        if (holder != null) {
                            holder.progressBar.setMax(total);
                            holder.progressBar.setProgress(current);
                        }

                    }
                }
                break;
            case 7:
                playing = false;
                break;
            case 8:
                playing = true;
                break;
            case 10:
                playing = false;
                break;
            case 12:// 播放错误
                playing = false;
                // An error tears down the player and recognizer and resets the lesson, so the next
                // click starts from the introduction.
                ToastUtil.show("播放错误");
                releasePlayback();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the recording popup, starts a countdown of four fifths of the passage length in whole
     * seconds and starts a freshly built recognizer. For a 10-character passage countdown is 8;
     * the first tick runs at once and shows 8, and the window closes on the ninth tick, about 8
     * seconds later.
     */
    private void startRecognition() {
        recordingPopup.showAtLocation(contentList, Gravity.CENTER, 0, 0);
        heardSpeech = false;
        countdown = (currentText.length() * 4) / 5;
        if (timer != null) {
            // Any earlier task is cancelled so only one task decrements countdown.
            if (countdownTask != null) {
                countdownTask.cancel();
            }
            countdownTask = new CountdownTask();
            timer.schedule(countdownTask, 0, 1000);
        }
        initRecognizer();
        recognizer.start(recognizerParams);
    }

    /**
     * Scores against currentText, which still holds the passage because showScore replaces it with
     * the verdict only afterwards.
     */
    private void scoreSpeech(String text) {
        int fenshu = MakeScoreUtil.makeScore(text, currentText);
        showScore(fenshu);
    }

    /**
     * Stores the score on the passage's last line and zeroes the other lines, then speaks a
     * verdict. A score below 60 queues the passage for repetition; otherwise the sentence is
     * picked by score band, so 75 gives "读的很标准。", and the end of that playback advances the
     * lesson.
     */
    private void showScore(int fenshu) {

        for (int i = 0; i < lineList.size(); i++) {
            if (i == lineIndex) {
                lineList.get(i).setFenshu(fenshu);
                PoemLineAdapter.LineHolder holder = lineList.get(i).getHolder();
                if (holder != null) {
                    holder.scoreText.setText(String.valueOf(fenshu));
                }
            } else {
                lineList.get(i).setFenshu(0);
            }
        }
        if (fenshu < 60) {
            feedbackText = "读的不太标准，我们重新来一遍";
            currentToneText = currentText = feedbackText;
            // Moving both indices one below lineStart makes the +1 advance after this prompt retry
            // the same passage; the advance happens because feedbackText is non-empty when the
            // prompt ends.
            lineStart -= 1;
            lineIndex = lineStart;
            ensureTtsPlayer();
            speakCurrent();
        } else {
            if (fenshu < 70) {
                feedbackText = "读的不错，你可以更好。";
            } else if (fenshu < 80) {
                feedbackText = "读的很标准。";
            } else if (fenshu < 90) {
                feedbackText = "你读得可真好。";
            } else if (fenshu <= 100) {
                feedbackText = "你读的太棒了，像大诗人李白一样。";
            }
            currentToneText = currentText = feedbackText;
            ensureTtsPlayer();
            speakCurrent();
        }
    }


    /**
     * A result is scored at once, volume drives the microphone icon, and the end of recognition
     * asks for a retry only when the window expired with no result.
     */
    protected void handleAsrMessage(Message msg) {
        switch (msg.what) {
            case 4:// 识别结果
                heardSpeech = true;
                scoreSpeech(String.valueOf(msg.obj));
                break;

            case 10:// 录音音量
                int level = msg.arg1;
                if (countdown > 0) {
                    // The level is 300 plus twice the reported volume in integer arithmetic, so
                    // volume 30 gives 360; once the countdown has ended the icon drops to level 0.
                    recordingIcon.getDrawable().setLevel(300 + 60 * level / 30);
                } else {
                    recordingIcon.getDrawable().setLevel(0);
                }
                break;
            case 7:// 识别结束
                // When recognition ends before the countdown expires, or after a result was heard,
                // nothing happens here and scoreSpeech drives the flow.
                if (studyStage == 2 && countdown < 0 && !heardSpeech) {
                    feedbackText = "我没有听清楚，我们重来一遍";
                    currentToneText = currentText = feedbackText;
                    lineStart -= 1;
                    lineIndex = lineStart;
                    ensureTtsPlayer();
                    speakCurrent();
                }
                break;

            default:
                break;
        }
    }


    /**
     * On success it fills the header views and parses lines on a worker thread; a failure, an
     * error or a null parse shows load state 3.
     */
    private class PoemDetailCallback implements HttpClient.ResponseCallback {
        @Override
        public void onSuccess(String response) {
            poemDetail = JSON.parseObject(response, TangShiDetailInfo.class);
            if (poemDetail != null) {
                loadPoemImage(poemDetail.getPic());
                titleView3.setText(poemDetail.getTitle());
                authorView.setText(poemDetail.getAuthor_text());
                // When content_tone is empty, lines fall back to the plain content with one
                // reading per character.
                final String content = poemDetail.getContent().trim();
                final String content_tone = poemDetail.getContent_tone().trim();
                // Parsing fills a local list off the UI thread, and only the swap into the field
                // and adapter runs on the UI thread, so handlers never see a half-built list.
                new Thread(() -> {
                    List<TangShiHangInfo> lineList = new ArrayList<>();
                    if (!TextUtils.isEmpty(content_tone)) {
                        // Each piece, split first by full-width comma and then by full stop,
                        // becomes one line. The plain arrays are indexed within the tone arrays'
                        // bounds, so both texts must split into the same pieces.
                        String[] tang_shis = content.split("，");
                        String[] tang_shis_tone = content_tone.split("，");
                        for (int i = 0; i < tang_shis_tone.length; i++) {

                            String[] juzis = tang_shis[i].split("。");
                            String[] juzi_tone = tang_shis_tone[i].split("。");
                            for (int j = 0; j < juzi_tone.length; j++) {
                                TangShiHangInfo lineInfo = new TangShiHangInfo();
                                String sentence = juzis[j];
                                String sentence_tone = juzi_tone[j];
                                String plainSentence = sentence.replaceAll("\\n", "").replaceAll("\\r", "").replaceAll(" ", "");
                                String toneSentence = sentence_tone.replaceAll("\\n", "").replaceAll("\\r", "").replaceAll(" ", "");
                                List<WordInfo> list = new ArrayList<>();
                                int startIndex = 0;
                                StringBuilder splitBuilder = null;
                                // Walks the annotated line one character at a time: a bracket
                                // group after a character, such as 行(hang), is folded into that
                                // character's WordInfo, and any other character starts a new
                                // WordInfo. startIndex points at the last word added.
                                for (int k = 0; k < toneSentence.length(); k++) {
                                    String word = toneSentence.substring(k, k + 1);
                                    // A bracket must follow a word, because the annotation text
                                    // starts from the tone_word at list.get(startIndex).
                                    if (word.equals("(")) { // 括号开始
                                        splitBuilder = new StringBuilder();
                                        splitBuilder.append(list.get(startIndex).getTone_word()).append("(");
                                    } else {
                                        // Letters and digits extend the open annotation; before
                                        // any bracket has opened they are dropped.
                                        if (word.matches("[a-zA-Z0-9]")) { // 括号内的拼音字母
                                            if (splitBuilder != null) {
                                                splitBuilder.append(word);
                                            }
                                        } else {
                                            if (word.equals(")")) { // 括弧关闭
                                                if (splitBuilder != null) {
                                                    splitBuilder.append(")");
                                                    String n_word = splitBuilder.toString();
                                                    WordInfo wordInfo = list.get(startIndex);
                                                    // Stores the PinYinUtil reading whose text appears
                                                    // inside the bracket; if none matches, spell keeps
                                                    // reading 0 from creation. tone_word then becomes
                                                    // the character plus its bracket.
                                                    String[] spellArray = PinYinUtil.getPinYinArr(wordInfo.getTone_word());
                                                    for (int spellIndex = 0; spellIndex < spellArray.length; spellIndex++) {
                                                        if (n_word.contains(spellArray[spellIndex])) {
                                                            wordInfo.setSpell(PinYinUtil.getPinYin(wordInfo.getTone_word(), spellIndex));
                                                            break;
                                                        }
                                                    }
                                                    wordInfo.setTone_word(n_word);
                                                }
                                            } else { // 其他字符作为新字
                                                // startIndex equals the number of words so far,
                                                // which is also this character's position in the
                                                // plain line because bracket contents add no words;
                                                // the plain character at that position becomes word.
                                                startIndex = list.size();
                                                String spell = PinYinUtil.getPinYin(word, 0);
                                                String originalWord = plainSentence.substring(startIndex, startIndex + 1);
                                                WordInfo wordInfo = new WordInfo();
                                                wordInfo.setSpell(spell);
                                                wordInfo.setWord(originalWord);
                                                wordInfo.setTone_word(word);
                                                list.add(wordInfo);
                                            }
                                        }
                                    }
                                }
                                lineInfo.setSentence(plainSentence);
                                lineInfo.setTone_sentence(toneSentence);
                                lineInfo.setWords(list);
                                lineList.add(lineInfo);
                            }
                        }
                    } else {
                        // Without tone text each character gets its first reading, and tone_word
                        // equals the character.
                        String[] tang_shis = content.split("，");
                        for (int i = 0; i < tang_shis.length; i++) {

                            String[] juzis = tang_shis[i].split("。");
                            for (int j = 0; j < juzis.length; j++) {
                                TangShiHangInfo lineInfo = new TangShiHangInfo();

                                String sentence = juzis[j];
                                String plainSentence = sentence.replaceAll("\\n", "").replaceAll("\\r", "").replaceAll(" ", "");
                                List<WordInfo> list = new ArrayList<>();
                                for (int k = 0; k < plainSentence.length(); k++) {
                                    WordInfo wordInfo = new WordInfo();
                                    String spell = PinYinUtil.getPinYin(plainSentence.substring(k, k + 1), 0);
                                    String originalWord = plainSentence.substring(k, k + 1);
                                    wordInfo.setSpell(spell);
                                    wordInfo.setWord(originalWord);
                                    wordInfo.setTone_word(plainSentence.substring(k, k + 1));
                                    list.add(wordInfo);
                                }
                                lineInfo.setSentence(plainSentence);
                                lineInfo.setTone_sentence(plainSentence);
                                lineInfo.setWords(list);
                                lineList.add(lineInfo);
                            }
                        }
                    }
                    runOnUiThread(() -> {
                        // Swaps in the new list; inside the thread the local lineList name hides
                        // the field.
                        TangShiStudyActivity.this.lineList = lineList;
                        showLoadState(2);
                        lineAdapter.setNewData(lineList);
                    });
                }).start();
            } else {
                showLoadState(3);
            }
        }

        @Override
        public void onError(Throwable e, boolean isOnCallback) {
            showLoadState(3);
        }

        @Override
        public void onFailure(int code, String errorMsg) {
            showLoadState(3);
        }
    }

    /**
     * The background image loads from AppConfig.BASE_URL plus the relative path in the response,
     * with a placeholder image.
     */
    public void loadPoemImage(String picturePath) {
        HttpClient.getInstance().loadImage(AppConfig.BASE_URL + picturePath, R.mipmap.test_icon, backgroundImage);
    }

    /**
     * Ticks once a second on the Timer thread, which decrements countdown there and runs all view
     * work on the UI thread. Progress is the share of the passage length elapsed: for a
     * 10-character passage the first tick leaves countdown at 7, which gives 30 percent.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            countdown--;
            runOnUiThread(() -> {
                float progress = (float) (currentText.length() - countdown) / currentText.length() * 100;
                PoemLineAdapter.LineHolder holder = lineList.get(lineIndex).getHolder();
                if (holder != null) {
                    holder.progressBar.setProgress((int) progress);
                    holder.progressBar.setMax(100);
                }
                // Shows countdown + 1, so the first tick displays the full budget of seconds.
                recordingTime.setText(String.valueOf(countdown + 1));
                // Once the count drops below zero the task cancels itself, closes the popup, fills
                // the bar and stops the recognizer; the end-of-recognition message that follows
                // then finds countdown below zero.
                if (countdown < 0) {
                    countdownTask.cancel();
                    recordingPopup.dismiss();
                    if (holder != null) {
                        holder.progressBar.setProgress(100);
                    }

                    recognizer.stop();
                }
            });
        }
    }
}
