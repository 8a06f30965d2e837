/*
 * Runs a guided recitation lesson for one poem. It fetches the poem, splits it into sentences with
 * per-character pinyin, then alternates text-to-speech prompts with recording the child and
 * scoring the attempt. No loop drives the lesson: each end-of-speech message in
 * handlePlayerMessage reads flowState, learnStage and feedbackText to choose the next text to
 * speak, start a recording or advance. Recording uses the recognizer (engineType 0, scored by text
 * comparison) or the evaluator (engineType 1, scored by totalScore with per-character error
 * marks), and both paths end in applyScore, which speaks feedback and so re-enters the player
 * handler. The Timer thread and the sentence-splitting thread post their work back through
 * runOnUiThread, so the shared lesson fields are changed on the main thread.
 */
package cn.pelvibex.ximo.frame.unit.poemdetail.study;

import app.util.ActivityUtil;
import app.util.LoadingDialogUtil;
import app.util.RecyclerViewUtil;
import app.statusbar.StatusBarHelper;
import app.util.ToastUtil;
import app.util.BroadcastUtil;
import app.util.LoginUtil;
import app.storage.PrefsUtils;
import app.storage.UserSession;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.adapter.TangShiAdapter;
import speech.AsrEngine;
import speech.TtsEngine;
import speech.TtsParams;
import speech2.AsrMessageListener;
import speech2.HandlerSpeechListener;
import config.AppConfig;
import evaluation.ScoreResult;
import evaluationitem.PhonemeResult;
import evaluationitem.SentenceResult;
import evaluationitem.SyllableResult;
import evaluationitem.WordResult;
import evaluationparser.ResultParser;
import cn.pelvibex.ximo.widget.PopupHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.CollectAndLooksInfo;
import cn.pelvibex.ximo.entity.TangShiDetailInfo;
import cn.pelvibex.ximo.entity.TangShiHangInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.entity.WordInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.permission.PermissionManager;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.util.MakeScoreUtil;
import cn.pelvibex.ximo.util.PinYinUtil;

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

/**
 * The ContentView annotation binds the layout and the ViewInject fields are filled from it, so
 * view fields are read in the lifecycle hooks and listeners rather than in field initializers.
 */
@ContentView(R.layout.activity_tang_shi_study)
@SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
public class StudyPoemActivity extends BaseActivity {

    /* 头部控件 */
    //背景图
    @ViewInject(R.id.iv_study_background)
    private ImageView backgroundImage;
    //返回按钮
    @ViewInject(R.id.iv_study_back)
    private ImageView backView;
    //诗名
    @ViewInject(R.id.tv_poem_name)
    private TextView poemNameView;
    //作者
    @ViewInject(R.id.tv_poem_author)
    private TextView poemAuthorView;
    /* 句子列表 */
    @ViewInject(R.id.rv_poem_content)
    private RecyclerView contentList;
    /* 学习播放控制 */
    @ViewInject(R.id.iv_study_control)
    private ImageView controlButton;
    /* 合成语音播放器 */
    private TtsEngine ttsPlayer;
    /* 语音识别引擎 */
    private AsrEngine recognizer;
    // Options handed to recognizer.start; buildRecognizerParams replaces the map each time
    // initRecognizer runs.
    private Map<String, Object> recognizerParams;
    /* 讯飞评测引擎 */
    private SpeechEvaluator evaluator;
    /* 收藏与取消收藏图标 */
    @ViewInject(R.id.iv_detail_collect)
    private ImageView collectIcon;
    // Set in readIntentExtras before any engine is created; startRecognition, stopRecognition,
    // releaseRecognizer and checkRecognitionEnd all branch on it, so it must not change while an
    // engine is live.
    private int engineType = 0;//引擎类型：0：百度，1：讯飞
    /* 语音识别弹窗 */
    private PopupHelper recordingPopup;
    // Views inside the recording popup, found in initRecordingPopup; the volume callbacks and
    // updateProgress write to them, so the popup must exist before any recording starts.
    private ImageView volumeIcon;
    private TextView recordingTime;
    /* 识别文字拼接对象 */
    private StringBuilder recognizedText;
    // 本地权限对话框
    private AlertDialog permissionDialog;
    // After setListeners it holds RECORD_AUDIO, and the same list is reused for every request and
    // check.
    private List<String> permissions;
    /* 加载对话框 */
    private AlertDialog loadingDialog;
    private int poemId; //古诗标识
    private TangShiAdapter poemAdapter; //古诗数据适配器
    // Reset to false in beginRecording and set true when the recognizer or evaluator delivers a
    // final result; checkRecognitionEnd and the evaluator's onError read it to decide whether to
    // prompt a retry.
    private boolean resultReceived; //是否已收到识别或评测结果
    /* 训练数据 --start */
    private TangShiDetailInfo poemDetail; //古诗详情
    // Replaced wholesale by showSentences on the UI thread; each entry's id equals its index in
    // this list, which onSentenceClick relies on.
    private List<TangShiHangInfo> sentences = new ArrayList<>(); //句子列表
    // One Timer for the activity's whole life: each recording schedules a fresh CountdownTask on
    // it, and onDestroy cancels it.
    private final Timer timer = new Timer(); //循环计时器
    private CountdownTask countdownTask; //循环计时
    // playState is 1 in the full lesson started from the control button and -1 otherwise;
    // learnStage is -1 for single-sentence practice and 0 to 3 for the lesson stages; flowState is
    // 0 when idle, 1 while an intro or stage message is spoken, 2 in the read-record-feedback loop
    // and 3 when finishing; countdown holds the remaining recording ticks.
    private int countdown = 7, playState = -1, learnStage = 0, flowState = 0; //当前播放状态：0：未播放，1：正在播放合成，2：正在录音
    // sentenceStart is the first sentence of the group being read and sentenceIndex the last; they
    // are equal in stage 0 and in single-sentence practice.
    private int sentenceStart = 0, sentenceIndex = 0; //句子计数
    // currentText is the plain text the child must read, used for the countdown length, scoring
    // and evaluation, while currentToneText is the annotated version given to the synthesizer. A
    // non-empty feedbackText marks the speech in progress as feedback, so its end advances the
    // lesson instead of starting a recording.
    private String currentText = "", currentToneText = "", feedbackText = ""; //本次跟读的文字、合成播放的带音调文字和反馈语
    // Follows the player's messages; updatePlayState reads it to choose between pause and resume.
    private boolean isPlaying; //是否正在播放
    /* 训练数据 --end */

    //返回按钮监听器
    private void onBackClick(View view) {
        // onDestroy then stops the lesson, releases the engines and cancels the timer.
        this.finish();
    }

    //重试按钮监听器
    private void onRetryClick(View v) {
        // The same reload pair is used by onPlayClick and onCollectClick when the detail is still
        // missing.
        showPageState(1);
        loadPoemDetail();
    }

    //开始学习按钮监听器
    private void onPlayClick(View v) {
        // Without a loaded detail there are no sentences to teach, so the tap becomes a reload.
        if(poemDetail == null) {
            showPageState(1);
            loadPoemDetail();
            return;
        }
        // playState 1 selects full-lesson mode: handlePlayerMessage then restarts each stage at
        // sentence 0, and failed attempts step sentenceStart back so the group is repeated.
        playState = 1;
        poemAdapter.setDisplayMode(playState);
        poemAdapter.notifyDataSetChanged();
        // A tap while speaking or reading only pauses or resumes; the lesson starts only when idle.
        if (flowState == 0) {
            learnStage = 0;
            currentText = "小朋友，我们现在开始学习古诗：" + poemDetail.getTitle() + "，我读一句，你跟读一句。";
            currentToneText = currentText;
        }
        // In flowState 0 this speaks the intro and moves to flowState 1; in flowState 1 or 2 it
        // pauses or resumes the current audio according to isPlaying.
        updatePlayState();

    }

    //收藏按钮监听器
    private void onCollectClick(View view) {
        if(poemDetail == null) {
            showPageState(1);
            loadPoemDetail();
            return;
        }
        // 用户信息
        UserInfo userInfo = UserSession.getUserInfo();
        // Anonymous users are sent to login and nothing is posted.
        if(userInfo == null) {
            ActivityUtil.startActivity(self, LoginActivity.class);
        }else {
            // Each callback branch dismisses this dialog again.
            loadingDialog.show();
            // 取消收藏
            int myshoucangid = poemDetail.getMyshoucangid();
            // A positive myshoucangid is treated as already collected, the same test that picks
            // the icon in PoemDetailCallback, so the tap removes that entry by id; otherwise it
            // adds one by poemId.
            if(myshoucangid > 0) {
                // 取消收藏地址
                String url = NetworkUtils.buildSessionUrl(String.format("api/%s/", "mytangshi_del"));
                // 请求参数
                Map<String, Object> params = new HashMap<>();
                params.put("id", myshoucangid);
                // 请求数据
                HttpClient.getInstance().postJson(url, params, new CancelCollectCallback());
            }else {// 收藏
                // 收藏地址
                String url = NetworkUtils.buildSessionUrl(String.format("api/%s/", "mytangshi_add/"));
                // 请求参数
                Map<String, Object> params = new HashMap<>();
                params.put("tangshiid", poemId);//古诗标识
                params.put("type", "1");
                // 请求数据
                HttpClient.getInstance().postJson(url, params, new CollectCallback());
            }
        }
    }

    //单句播放按钮监听器
    private void onSentenceClick(TangShiHangInfo sentence) {
        // Clearing every flag first leaves a single sentence marked, and because the tapped
        // sentence's flag was just cleared, the toggle below always sets it to true.
        for (TangShiHangInfo info : sentences) {
            info.setIs_play_show(false);
        }
        // playState -1 together with learnStage -1 selects single-sentence mode: no restart at
        // sentence 0, no step back after a failure, and a return to idle once the feedback is
        // spoken.
        playState = -1;
        poemAdapter.setDisplayMode(playState);
        sentence.setIs_play_show(!sentence.isIs_play_show());
        poemAdapter.notifyDataSetChanged();
        // The control button stays hidden until handlePlayerMessage ends the single-sentence
        // practice and shows it again.
        controlButton.setVisibility(View.GONE);
        learnStage = -1;
        // Ids are the list positions assigned in splitSentences, so they index sentences directly.
        sentenceStart = sentence.getId();
        sentenceIndex = sentence.getId();
        currentText = "跟我读："; //本次播放的文字
        currentToneText = "跟我读："; //合成播放的带音调文字
        // From flowState 0 this speaks the prompt, and the end of that speech prepares the tapped
        // sentence; during a lesson in flowState 1 or 2 it only pauses or resumes the current
        // audio.
        updatePlayState();
    }

    private void loadPoemDetail() {
        // 古诗地址
        String url;
        // 用户信息
        UserInfo userInfo = UserSession.getUserInfo();
        // The session URL is used only when a user is logged in; otherwise the base URL is used.
        if(userInfo == null) {
            url = NetworkUtils.buildBaseUrl("api/poetry_detail_new/");
        }else {
            url = NetworkUtils.buildSessionUrl("api/poetry_detail_new/");
        }
        // 请求参数
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(poemId));//古诗标识
        // 请求数据
        HttpClient.getInstance().getWithParams(url, params, new PoemDetailCallback());
    }

    // Parses the detail and fills the header on the main thread, then hands content splitting to a
    // worker thread; an exception while splitting, a null parse, a request error or a failure all
    // show page state 3.
    private class PoemDetailCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String result) {
            // 古诗详情
            poemDetail = JSON.parseObject(result, TangShiDetailInfo.class);
            if (poemDetail != null) {
                // 背景图
                loadPicture(poemDetail.getPic());
                // 收藏状态
                if(poemDetail.getMyshoucangid() > 0) {
                    collectIcon.setImageResource(R.mipmap.details_collection_1);
                } else {
                    collectIcon.setImageResource(R.mipmap.details_collection_2);
                }
                // 展示详情
                poemNameView.setText(poemDetail.getTitle());//题目
                poemAuthorView.setText(poemDetail.getAuthor_text());//作者
                // trim removes surrounding whitespace before the content is split.
                String content = poemDetail.getContent().trim();// 内容
                // A null or empty tone string selects the plain branch of splitSentences.
                String contentTone = poemDetail.getContent_tone() == null ? null : poemDetail.getContent_tone().trim(); //内容音标
                //初始化句子
                new Thread(()-> {
                    try {
                        splitSentences(contentTone, content);
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> showPageState(3));
                    }
                }).start();
            }else {
                showPageState(3);
            }
        }

        /**
         * Splits the poem on full-width commas and then on full-width periods, making each piece
         * one sentence with an id counted from 0. For content "A，B。C，D。" the comma split gives
         * "A", "B。C" and "D。", and the period splits give A, B, C and D (String.split drops the
         * trailing empty piece), with ids 0 to 3. Newlines, carriage returns and spaces are
         * removed from each piece.
         */
        private void splitSentences(String contentTone, String content) {
            List<TangShiHangInfo> sentences = new ArrayList<>();
            // The tone branch indexes the content arrays with the tone arrays' indices, so both
            // strings must split into the same number of comma and period pieces; a mismatch
            // throws, and the worker thread reports it through showPageState(3).
            if(!TextUtils.isEmpty(contentTone)) {
                //按，分割
                String[] commaContentArr = content.split("，");
                String[] commaContentToneArr = contentTone.split("，");
                int k = 0;
                for (int i = 0; i < commaContentToneArr.length; i++) {
                    //按。分割
                    String[] periodContentArr = commaContentArr[i].split("。");
                    String[] periodContentToneArr = commaContentToneArr[i].split("。");
                    for (int j = 0; j < periodContentToneArr.length; j++) {
                        TangShiHangInfo sentenceInfo = new TangShiHangInfo();
                        //去除多余空格和回车
                        String periodContentItem = periodContentArr[j].replaceAll("\\n", "").replaceAll("\\r", "").replaceAll(" ", "");
                        String periodContentToneItem = periodContentToneArr[j].replaceAll("\\n", "").replaceAll("\\r", "").replaceAll(" ", "");
                        List<WordInfo> wordInfoList = new ArrayList<>();
                        StringBuilder wordBuilder = null;
                        // Points at the WordInfo that an upcoming parenthesised annotation belongs
                        // to.
                        int wordIndex = 0;
                        for (int q = 0; q < periodContentToneItem.length(); q++) {
                            String c = periodContentToneItem.substring(q, q + 1);//遍历每个字
                            // An opening parenthesis starts an annotation for the preceding
                            // character: the builder begins with that character's tone_word, so a
                            // character c followed by letters or digits in parentheses ends up as
                            // "c(...)" once the closing parenthesis arrives. A "(" at the start of
                            // a piece has no preceding WordInfo and throws.
                            if(c.equals("(")) {
                                wordBuilder = new StringBuilder();
                                wordBuilder.append(wordInfoList.get(wordIndex).getTone_word());
                                wordBuilder.append("(");
                            }else if(c.matches("[a-zA-Z0-9]")) {
                                if(wordBuilder != null) {
                                    wordBuilder.append(c);
                                }
                            }else if(c.equals(")")) {
                                if(wordBuilder != null) {
                                    wordBuilder.append(")");
                                    String wordPinYin = wordBuilder.toString();
                                    WordInfo wordInfo =  wordInfoList.get(wordIndex);
                                    // The spell becomes the first candidate pinyin, in
                                    // getPinYinArr order, that the annotation contains; with no
                                    // match the spell from getPinYin(c, 0) stays.
                                    String[] pinYinArr = PinYinUtil.getPinYinArr(wordInfo.getTone_word());
                                    for (int z = 0; z < pinYinArr.length; z++) {
                                        if(wordPinYin.contains(pinYinArr[z])) {
                                            wordInfo.setSpell(PinYinUtil.getPinYin(wordInfo.getTone_word(), z));
                                            break;
                                        }
                                    }
                                    wordInfo.setTone_word(wordPinYin);
                                }
                            }else {
                                // Any other character is a poem character. wordIndex is taken
                                // before adding, so it equals this character's position among the
                                // non-annotation characters and indexes the same character in the
                                // plain content piece; a tone piece with more such characters than
                                // its content piece throws here.
                                wordIndex = wordInfoList.size();
                                String spell = PinYinUtil.getPinYin(c, 0);
                                String word = periodContentItem.substring(wordIndex, wordIndex + 1);
                                WordInfo wordInfo = new WordInfo();
                                wordInfo.setSpell(spell);
                                wordInfo.setWord(word);
                                wordInfo.setTone_word(c);
                                wordInfoList.add(wordInfo);
                            }
                        }
                        // k counts across all comma and period pieces, so each id equals the
                        // sentence's index in the final list.
                        sentenceInfo.setId(k);
                        sentenceInfo.setSentence(periodContentItem);
                        // tone_sentence keeps the annotations and is what the synthesizer speaks,
                        // while sentence is the plain text used for scoring.
                        sentenceInfo.setTone_sentence(periodContentToneItem);
                        sentenceInfo.setWords(wordInfoList);
                        sentences.add(sentenceInfo);
                        k++;
                    }
                }
            }else {
                //按，分割
                String[] commaContentArr = content.split("，");
                int k = 0;
                for (int i = 0; i < commaContentArr.length; i++) {
                    //按。分割
                    String[] periodContentArr = commaContentArr[i].split("。");
                    for (int j = 0; j < periodContentArr.length; j++) {
                        TangShiHangInfo sentenceInfo = new TangShiHangInfo();
                        //去除多余空格和回车
                        String periodContentItem = periodContentArr[j].replaceAll("\\n", "").replaceAll("\\r", "").replaceAll(" ", "");
                        List<WordInfo> wordInfoList = new ArrayList<>();
                        for (int q = 0; q < periodContentItem.length(); q++) {
                            String c = periodContentItem.substring(q, q + 1);//遍历每个字
                            String spell = PinYinUtil.getPinYin(c, 0);
                            WordInfo wordInfo = new WordInfo();
                            wordInfo.setSpell(spell);
                            wordInfo.setWord(c);
                            wordInfo.setTone_word(c);
                            wordInfoList.add(wordInfo);
                        }
                        sentenceInfo.setId(k);
                        sentenceInfo.setSentence(periodContentItem);
                        sentenceInfo.setTone_sentence(periodContentItem);
                        sentenceInfo.setWords(wordInfoList);
                        sentences.add(sentenceInfo);
                        k++;
                    }
                }
            }
            // Splitting runs on a worker thread into its own list; the list is only published and
            // fed to the adapter on the UI thread.
            runOnUiThread(() -> showSentences(sentences));
        }

        private void showSentences(List<TangShiHangInfo> sentences) {
            // Assigning here rather than on the worker thread keeps every read of sentences on the
            // main thread.
            StudyPoemActivity.this.sentences = sentences;
            showPageState(2);
            poemAdapter.setNewData(sentences);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            showPageState(3);
        }

        @Override
        public void onFailure(int code, String msg) {
            showPageState(3);
        }

    }

    private class CollectCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            // 收藏详情
            CollectAndLooksInfo info = JSON.parseObject(result, CollectAndLooksInfo.class);
            // A null parse result counts as failure and leaves the icon and id unchanged.
            if (info != null) {
                // Storing the returned cid makes the next tap take the cancel path, and the
                // broadcast lets other screens refresh their collection state.
                ToastUtil.showToast("收藏成功");
                //收藏状态发生变化
                collectIcon.setImageResource(R.mipmap.details_collection_1);
                //设置收藏标识
                poemDetail.setMyshoucangid(info.getCid());
                //发送收藏广播
                BroadcastUtil.sendBroadcastAction(self, "pelvibex.intent.action.ACTION_COLLECT_CHANGE");
            }else {
                ToastUtil.showToast("收藏失败");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("收藏失败");
        }

        @Override
        public void onFailure(int code, String msg) {
            loadingDialog.dismiss();
            // Code 2 is passed to LoginUtil.logoutOnAuthExpired; other failure codes only dismiss
            // the dialog.
            if(code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }

    }

    private class CancelCollectCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            // 收藏详情
            CollectAndLooksInfo info = JSON.parseObject(result, CollectAndLooksInfo.class);
            if (info != null) {
                // Resetting the id to 0 makes the next tap add the poem again.
                ToastUtil.showToast("取消收藏成功");
                //收藏状态发生变化
                collectIcon.setImageResource(R.mipmap.details_collection_2);
                //设置收藏标识
                poemDetail.setMyshoucangid(0);
                //发送收藏广播
                BroadcastUtil.sendBroadcastAction(self, "pelvibex.intent.action.ACTION_COLLECT_CHANGE");
            }else {
                ToastUtil.showToast("取消收藏失败");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("取消收藏失败");
        }

        @Override
        public void onFailure(int code, String msg) {
            loadingDialog.dismiss();
            if(code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            }
        }

    }

    //播放器播放声音消息监听器
    protected Handler ttsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is bound to the main looper, so player messages are handled on the UI
            // thread, where the views and lesson fields are changed.
            handlePlayerMessage(msg);
        }
    };

    //语音识别或评测定时任务
    class CountdownTask extends TimerTask {

        /**
         * totalCount uses the same formula beginRecording used for the starting countdown, so
         * progress rises from 0 toward 100 as the countdown falls.
         */
        private void updateProgress() {
            int totalCount = currentText.length() * 4 / 5;
            // Progress is the share of the countdown's ticks used. With 7 characters the countdown
            // starts at 5, and countdown 4 gives (5-4)/5*100 = 20.
            float progress = (float) (totalCount - countdown) / totalCount * 100;
            TangShiAdapter.TangShiHolder holder = sentences.get(sentenceIndex).getHolder();
            if(holder != null) {
                holder.progressBar.setMax(100);
                holder.progressBar.setProgress((int)progress);
            }
            // The popup shows countdown + 1, so with a start of 5 the first tick (countdown 4)
            // shows 5 and the last full tick (countdown 0) shows 1.
            recordingTime.setText(String.valueOf(countdown + 1));
            // With a start of 5 the ticks give 4, 3, 2, 1, 0 and -1; at -1 the formula yields 120,
            // so the bar is set to 100, the task cancels itself and recognition is stopped, with
            // the outcome arriving through the engine callbacks.
            if (countdown < 0) {
                countdownTask.cancel();
                recordingPopup.dismiss();
                if(holder != null) {
                    holder.progressBar.setProgress(100);
                }
                stopRecognition();
            }
        }

        @Override
        public void run() {
            // Runs on the Timer thread: it only decrements the counter and posts the view work to
            // the main thread.
            countdown--;
            runOnUiThread(this::updateProgress);
        }

    }

    // Drives the lesson from player messages. Cases 6, 8 and 9 mark playback as active and cases 7
    // and 10 as inactive; case 12 shows an error and stops learning. In case 9, arg1 moves the
    // progress bar of the sentence at sentenceIndex, and only in flowState 2.
    protected void handlePlayerMessage(Message msg) {
        switch (msg.what) {
            case 6:
            case 8:
                isPlaying = true;
                break;
            case 9:
                isPlaying = true;
                if (TextUtils.isEmpty(currentText)) return;
                int pro = msg.arg1;
                // The bar's maximum is the text length without ASCII commas, and arg1 is the
                // position measured against it.
                int total = currentText.replaceAll(",", "").length();
                if(flowState == 2) {
                    if (sentenceIndex >= 0) {
                        TangShiAdapter.TangShiHolder holder = sentences.get(sentenceIndex).getHolder();
                        if(holder != null) {
                            holder.progressBar.setMax(total);
                            holder.progressBar.setProgress(pro);
                        }
                    }
                }
                break;
            case 7:
            case 10:
                isPlaying = false;
                break;
            //播放完成
            case 11:
                isPlaying = false;
                // Every next step of the lesson is chosen here. In flowState 1 (intro or stage
                // message) the reading text is prepared. In flowState 2 a non-empty feedbackText
                // means feedback just finished and the lesson moves on; otherwise the target text
                // just finished and recording begins.
                if(flowState == 1) {
                    /* 本次播放完了切换到输入状态 */
                    flowState = 2;
                    /* 如果是播放模式，重头开始学习 */
                    if(playState == 1) {
                        // Full-lesson mode starts each stage at sentence 0; single-sentence mode
                        // keeps the indices set by onSentenceClick.
                        sentenceStart = 0; // 第一句开始
                        sentenceIndex = 0; // 第一句开始
                    }
                    /* 准备读的文本 */
                    prepareReadingText();
                }else if(flowState == 2) {
                    if(!TextUtils.isEmpty(feedbackText)) {
                        // Single-sentence mode repeats the sentence after either retry message;
                        // any praise message instead returns the screen to idle and shows the
                        // control button again.
                        if(learnStage == -1) {
                            flowState = 0;
                            // 从现在读的句子开始
                            sentenceStart = sentenceIndex;
                            // These are the exact strings set by applyScore and
                            // promptRepeatSpeech, so changing either text there stops the retry
                            // here.
                            if(feedbackText.equals("读的不太标准，我们重新来一遍") || feedbackText.equals("我没有听清楚，我们重来一遍")) {
                                feedbackText = "";
                                flowState = 2;
                                /* 准备读的文本 */
                                prepareReadingText();
                            }else {
                                feedbackText = "";
                                for (TangShiHangInfo info : sentences) {
                                    info.setIs_play_show(false);
                                }
                                playState = -1;
                                poemAdapter.setDisplayMode(playState);
                                poemAdapter.notifyDataSetChanged();
                                controlButton.setImageResource(R.mipmap.ico_learn);
                                controlButton.setVisibility(View.VISIBLE);
                                learnStage = 0;
                                flowState = 0;
                                sentenceStart = 0;
                                sentenceIndex = 0;
                            }
                        }else {
                            // Clearing feedbackText first means the next end of speech, the target
                            // text itself, starts a recording.
                            feedbackText = "";
                            if(learnStage == 0) {
                                // Each stage works the same way. After the last sentence, a stage
                                // message is spoken through updatePlayState and learnStage rises;
                                // otherwise sentenceStart moves just past the group just read.
                                // With 8 sentences in stage 1, pairs 0-1, 2-3, 4-5 and 6-7 are
                                // read, and at sentenceIndex 7 the stage ends. After a failure
                                // applyScore has already stepped back: stage 0 failing at sentence
                                // 2 drops both indices to 1, and the increment returns to 2.
                                if(sentenceIndex >= sentences.size() - 1) {
                                    flowState = 0;
                                    learnStage = 1;
                                    currentText = "你学的可真快，已经学完了单句的跟读，接下来我们学习双句的跟读";
                                    currentToneText = currentText;
                                    updatePlayState();
                                }else {
                                    sentenceStart = ++sentenceIndex;
                                    /* 准备读的文本 */
                                    prepareReadingText();
                                }
                            }else if(learnStage == 1) {
                                if(sentenceIndex >= sentences.size() - 1) {
                                    flowState = 0;
                                    learnStage = 2;
                                    currentText = "你学的可真快，已经学完了双句的跟读，接下来我们学习四句的跟读";
                                    currentToneText = currentText;
                                    updatePlayState();
                                }else {
                                    sentenceStart = ++sentenceIndex;
                                    /* 准备读的文本 */
                                    prepareReadingText();
                                }
                            }else if(learnStage == 2) {
                                if(sentenceIndex >= sentences.size() - 1) {
                                    flowState = 0;
                                    learnStage = 3;
                                    currentText = "你学的可真快，已经学完了四句的跟读，接下来我们学习全文的跟读";
                                    currentToneText = currentText;
                                    updatePlayState();
                                }else {
                                    sentenceStart = ++sentenceIndex;
                                    /* 准备读的文本 */
                                    prepareReadingText();
                                }
                            }else if(learnStage == 3) {
                                if(sentenceIndex >= sentences.size() - 1) {
                                    // flowState 3 makes updatePlayState reset the lesson and speak
                                    // this message with flowState left at 0, so its own end of
                                    // speech triggers nothing further.
                                    currentText = "你学的可真快，已经学完了" + poemDetail.getTitle() + "的跟读";
                                    currentToneText = currentText;
                                    flowState = 3;
                                    updatePlayState();
                                }else {
                                    sentenceStart = ++sentenceIndex;
                                    /* 准备读的文本 */
                                    prepareReadingText();
                                }
                            }
                        }
                    }else {
                        // 开始录音
                        beginRecording();
                    }
                }
                break;
            case 12:
                // stopLearning releases the player and the engine; the next speaking path
                // recreates the player through initPlayer.
                isPlaying = false;
                ToastUtil.showToast("播放错误");
                stopLearning();
                break;
        }
    }

    /* 百度语音识别引擎消息监听器 */
    Handler recognizerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleRecognizerMessage(msg);
        }
    };

    // Handles recognizer messages on the main looper. Case 4 appends msg.obj to recognizedText,
    // case 6 scores the collected text, case 7 checks whether a retry prompt is needed, case 9
    // shows an error toast and case 10 drives the volume icon.
    protected void handleRecognizerMessage(Message msg) {
        switch (msg.what) {
            case 4:
                recognizedText.append(msg.obj);
                break;
            case 6:
                resultReceived = true;
                //计算得分
                scoreSpokenText(recognizedText.toString());
                break;
            case 7:
                //语音识别结束
                checkRecognitionEnd();
                break;
            case 9:
                ToastUtil.showToast("识别错误！");
                break;
            case 10:
                int volume = msg.arg1;
                // Once the countdown has run out, the icon is held at level 0 whatever volume is
                // reported.
                if(countdown > 0) {
                    volumeIcon.getDrawable().setLevel((int) (volume * 1.2 + 300.0));
                }else {
                    volumeIcon.getDrawable().setLevel(0);
                }
                break;
        }
    }

    /* 科大讯飞语音评测引擎消息监听器 */
    private final EvaluatorListener evaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Only the last result is parsed; earlier partial results are ignored.
            if (isLast) {
                resultReceived = true;
                /* 解析接口数据 */
                parseEvaluation(result.getResultString());
            }
        }

        @Override
        public void onError(SpeechError error) {
            ToastUtil.showToast(error.getErrorDescription());
            // Cancelling the task here also means updateProgress will not later call
            // stopRecognition.
            if (countdownTask != null) countdownTask.cancel();
            recordingPopup.dismiss();
            // A retry is prompted only in the recording phase and before a final result arrived,
            // so an error after a result does nothing more.
            if (flowState == 2 && !resultReceived) {
                promptRepeatSpeech();
            }
        }

        @Override
        public void onBeginOfSpeech() {//评测开始
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            if(countdown > 0) {
                // Follows the same cut-off rule as the recognizer's volume case, with this
                // listener's own scaling.
                volumeIcon.getDrawable().setLevel(volume * 300 + 300);
            }else {
                volumeIcon.getDrawable().setLevel(0);
            }
        }

        @Override
        public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
        }
    };

    @Override
    protected void setListeners() {
        // Starts the detail request, then asks for RECORD_AUDIO through an explanation dialog
        // whose confirm button triggers the system request.
        showPageState(1);
        loadPoemDetail();
        //权限列表
        permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        //请求权限
        requestRecordPermission();
    }

    @Override
    protected void initData() {
        //返回按钮
        backView.setOnClickListener(this::onBackClick);
        //请重试按钮
        reloadButton.setOnClickListener(this::onRetryClick);
        //开始播放按钮
        controlButton.setOnClickListener(this::onPlayClick);
        //收藏按钮
        collectIcon.setOnClickListener(this::onCollectClick);
    }

    @Override
    protected void readIntentExtras() {
        StatusBarHelper.setTransparentStatusBar(self, false);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //加载对话框
        loadingDialog = LoadingDialogUtil.createLoadingDialog(self);
        //获取古诗标识
        poemId = getIntent().getIntExtra("poem_id", -1);
        // Only users with getIs_vip() == 1 may use the evaluator: they get the stored engine_type
        // (default 1), where any value other than 0 becomes 1, and all other users get engine 0.
        UserInfo userInfo = UserSession.getUserInfo();
        //会员默认使用科大讯飞引擎
        if(userInfo != null && userInfo.getIs_vip() == 1){
            int engine = PrefsUtils.getInt(self, "engine_type", 1);
            if(engine == 0) {
                engineType = 0;
            }else {
                engineType = 1;
            }
        }else{
            engineType = 0;
        }
        //初始化语音播放器
        initPlayer();
        //初始化语音识别引擎或科大讯飞语音评测引擎
        startRecognizerSetup();
        //初始化语音识别弹窗
        initRecordingPopup();
    }

    @Override
    protected void initView() {
        findStateViews();
        initRecycler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //如果本地权限对话框已关闭，则重新请求权限
        if(permissionDialog != null && !permissionDialog.isShowing()) {
            // A reason dialog that exists but is no longer showing means the user has left it; the
            // request runs again once, and clearing the field keeps later resumes from repeating
            // it.
            permissionDialog = null;
            PermissionManager.getInstance().requestPermissions(self, permissions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopLearning releases the player and the recognition engine; cancelling the Timer
        // afterwards discards any remaining countdown task.
        stopLearning();
        timer.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not read here; PermissionManager rechecks the whole list and
        // reports through PermissionResultListener.
        PermissionManager.getInstance().checkPermissions(StudyPoemActivity.this, this.permissions, new PermissionResultListener());
    }

    /* 主要用于判断是否拒绝权限 */
    private class PermissionResultListener implements PermissionManager.PermissionCallback {

        @Override
        public void onAllGranted() {
        }

        @Override
        public void onSomeGranted() {
            // A partial grant gets a toast and a new request.
            ToastUtil.showToast("拒绝权限无法使用学习功能！");
            permissionDialog = null;
            PermissionManager.getInstance().requestPermissions(self, permissions);
        }

        @Override
        public void onNoneGranted() {
            // When nothing is granted, a reason dialog of type DIALOG_CANCEL_FINISH_ACTIVITY is
            // kept in permissionDialog so that onResume can request again after it closes.
            permissionDialog = PermissionManager.getInstance().showReasonDialog(self, permissions, PermissionManager.NeverAskDialogType.DIALOG_CANCEL_FINISH_ACTIVITY);
            if (permissionDialog != null && !permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        }

    }

    //初始化并显示图片
    public void loadPicture(String url) {
        // The picture path from the detail is joined to AppConfig.baseUrl before loading, with
        // default_poem as the fallback resource.
        url = AppConfig.baseUrl + url;
        HttpClient.getInstance().loadImageSimple(url,
                R.mipmap.default_poem, backgroundImage);
    }

    //合成语音播放器参数
    protected Map<String, String> buildSpeechParams() {
        Map<String, String> params = new HashMap<>();
        // The values are strings because the map is String to String; their meaning is set by
        // SpeechSynthesizer.
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "2");  // 发音人
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9");  // 音量
        params.put(SpeechSynthesizer.PARAM_SPEED, "4");  // 语速
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");  // 语调
        return params;
    }

    /* 初始化合成语音播放器 */
    protected void initPlayer() {
        // The player is null at first and again after stopLearning, so every speaking path calls
        // this method before speaking; each new player reports to the same ttsHandler.
        if(ttsPlayer == null) {
            //语音监听器
            HandlerSpeechListener playerListener = new HandlerSpeechListener(ttsHandler);
            //合成语音播放参数
            Map<String, String> params = buildSpeechParams();
            TtsParams ttsParams = new TtsParams("YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY", TtsMode.ONLINE, params, playerListener);
            //播放器
            ttsPlayer = new TtsEngine(this, ttsParams, ttsHandler);
        }
    }

    // Acts both as the play/pause toggle and as the starter for a new spoken text. The control
    // icon changes only in full-lesson mode.
    public void updatePlayState() {
        if (flowState == 0) {
            //播放合成语音文字
            if (playState == 1) {
                controlButton.setImageResource(R.mipmap.ico_stop_dtxq);
            }
            //初始化播放器
            initPlayer();
            //播放合成语音文字
            speakCurrentText();
            //置为播放状态：正在播放合成语音文字
            flowState = 1;
        } else if (flowState == 1) {
            if (isPlaying) {
                //暂停播放合成语音文字
                ttsPlayer.pause();
                if (playState == 1) {
                    controlButton.setImageResource(R.mipmap.ico_play_dtxq);
                }
            } else {
                //继续播放合成语音文字
                ttsPlayer.resume();
                if (playState == 1) {
                    controlButton.setImageResource(R.mipmap.ico_stop_dtxq);
                }
            }
        } else if (flowState == 2) {
            if (isPlaying) {
                //暂停播放合成语音文字
                ttsPlayer.pause();
                if (playState == 1) {
                    controlButton.setImageResource(R.mipmap.ico_play_dtxq);
                }
            } else {
                //继续播放合成语音文字
                ttsPlayer.resume();
                if (playState == 1) {
                    controlButton.setImageResource(R.mipmap.ico_stop_dtxq);
                }
            }
        } else if(flowState == 3) {
            // Finishing resets mode, stage and indices before speaking the completion message, so
            // the next control tap starts a new lesson from the intro.
            playState = -1;
            poemAdapter.setDisplayMode(playState);
            poemAdapter.notifyDataSetChanged();
            controlButton.setImageResource(R.mipmap.ico_learn);
            learnStage = 0;
            flowState = 0;
            sentenceStart = 0; // 第一句开始
            sentenceIndex = 0; // 第一句开始
            /* 初始化播放器 */
            initPlayer();
            /* 播放合成语音文字 */
            speakCurrentText();
        }
    }

    /* 播放合成语音文字 */
    private void speakCurrentText() {
        // The synthesizer receives the tone text, which may contain parenthesised annotations,
        // while scoring uses currentText.
        ttsPlayer.speak(currentToneText);
    }

    // Prompts a retry only in flowState 2 after the countdown has run out. The recognizer path
    // also requires that no result arrived. The evaluator path reaches here from parseEvaluation
    // after a result arrived but did not parse, so it prompts without that check.
    private void checkRecognitionEnd() {
        if(engineType == 0) {
            if(flowState == 2 && countdown < 0) {
                if(!resultReceived) {
                    promptRepeatSpeech();
                }
            }
        }else {
            if(flowState == 2 && countdown < 0) {
                promptRepeatSpeech();
            }
        }
    }

    /* 没有听清的时候，提醒重读 */
    private void promptRepeatSpeech() {
        // This exact string is matched in handlePlayerMessage to decide whether to repeat.
        feedbackText = "我没有听清楚，我们重来一遍";
        currentText = feedbackText;
        currentToneText = currentText;
        if(playState == 1) {
            // In full-lesson mode the step back lets the end-of-feedback handler's ++sentenceIndex
            // land on the same group again; in single-sentence mode the indices are kept.
            sentenceStart = --sentenceStart;
            sentenceIndex = sentenceStart;
        }
        initPlayer();
        speakCurrentText();
    }

    // The recognizer uses the options from buildRecognizerParams; the evaluator gets currentText
    // as the reference text it scores against.
    private void startRecognition() {
        if(engineType == 0) {
            recognizer.start(recognizerParams);
        }else {
            evaluator.startEvaluating(currentText, null, evaluatorListener);
        }
    }

    // Shows the popup centred over contentList. The countdown is four fifths of the text length
    // with integer division, so 7 characters give 5 and 28 give 22. The engine is set up again for
    // every attempt: a new recognizer with a cleared recognizedText, or the same evaluator with
    // its parameters reapplied.
    private void beginRecording() {
        // 显示录音弹窗
        recordingPopup.show(contentList, Gravity.CENTER, 0, 0);
        //重置为未结束状态
        resultReceived = false;
        // 计算读文本所需的时间
        countdown = currentText.length() * 4 / 5;
        //定时器
        if (timer != null) {
            // A TimerTask cannot be scheduled twice, so any earlier task is cancelled and a new
            // one is made for each recording.
            if (countdownTask != null) countdownTask.cancel();
            // Zero delay runs the first tick at once, so the countdown drops by one as recording
            // begins.
            countdownTask = new CountdownTask();
            //开始定时任务计算文字百分比
            timer.schedule(countdownTask, 0, 1000);
        }
        //初始化语音识别引擎或讯飞评测引擎
        startRecognizerSetup();
        // 开始识别文本
        startRecognition();
    }

    /* 准备跟读的文本并播放 */
    private void prepareReadingText() {
        // Without sentences no reading text can be built, so the detail is loaded again.
        if(sentences.size() <= 0) {
            ToastUtil.showToast("参数错误");
            showPageState(1);
            loadPoemDetail();
            return;
        }
        currentText = "";
        currentToneText = "";
        // 单句跟读
        if(learnStage == -1) {
            currentText = sentences.get(sentenceIndex).getSentence();
            currentToneText = sentences.get(sentenceIndex).getTone_sentence();
        }else if(learnStage == 0) {
            currentText = sentences.get(sentenceIndex).getSentence();
            currentToneText = sentences.get(sentenceIndex).getTone_sentence();
        }else if(learnStage == 1) { //双句跟读
            // Stage 1 takes sentenceStart and the next sentence, and stage 2 takes up to four,
            // both clipped at the last sentence. With 6 sentences and sentenceStart 4 in stage 2,
            // sentenceIndex becomes min(5, 7) = 5 and the text is sentences 4 and 5 joined by a
            // full-width comma.
            sentenceIndex = Math.min(sentences.size() - 1, sentenceStart + 1);
            for (int i = sentenceStart; i <= sentenceIndex; i++) {
                if(TextUtils.isEmpty(currentText)) {
                    currentText = sentences.get(i).getSentence();
                    currentToneText = sentences.get(i).getTone_sentence();
                }else {
                    currentText = currentText + "，" + sentences.get(i).getSentence();
                    currentToneText = currentToneText + "，" + sentences.get(i).getTone_sentence();
                }
            }
        }else if(learnStage == 2) { //四句跟读
            sentenceIndex = Math.min(sentences.size() - 1, sentenceStart + 3);
            for (int i = sentenceStart; i <= sentenceIndex; i++) {
                if(TextUtils.isEmpty(currentText)) {
                    currentText = sentences.get(i).getSentence();
                    currentToneText = sentences.get(i).getTone_sentence();
                }else {
                    currentText = currentText + "，" + sentences.get(i).getSentence();
                    currentToneText = currentToneText + "，" + sentences.get(i).getTone_sentence();
                }
            }
        }else if(learnStage == 3) { //全文跟读
            // The whole-poem stage reads all sentences at once, so sentenceIndex jumps to the last
            // one and the stage ends after one passing reading.
            sentenceIndex = sentences.size() - 1;
            for (TangShiHangInfo sentence : sentences) {
                if(TextUtils.isEmpty(currentText)) {
                    currentText = sentence.getSentence();
                    currentToneText = sentence.getTone_sentence();
                }else {
                    currentText = currentText + "，" + sentence.getSentence();
                    currentToneText = currentToneText + "，" + sentence.getTone_sentence();
                }
            }
        }
        //重置句子显示状态
        resetProgressViews();
        // 单句模式下正在播放时先停止播放，否则直接播放
        if(isPlaying && learnStage == -1) {
            // In single-sentence mode, while audio is still playing, the player is stopped instead
            // of being given the new text.
            ttsPlayer.stop();
        }else {
            initPlayer();
            speakCurrentText();
        }
    }

    // Only bound holders are reset: each score shows 0 again, and only the bar of sentenceIndex,
    // the group's last sentence, stays visible.
    private void resetProgressViews() {
        for (int i = 0; i < sentences.size(); ++i) {
            TangShiAdapter.TangShiHolder holder = sentences.get(i).getHolder();
            if(holder != null) {
                holder.progressBar.setProgress(0);
                //清除分数
                holder.scoreText.setText("0");
                if(i == sentenceIndex) {
                    //显示句子对应的进度条
                    holder.progressContainer.setVisibility(View.VISIBLE);
                }else {
                    //隐藏句子对应的进度条
                    holder.progressContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    // Stops the engine chosen by engineType; the result or end message then arrives through the
    // matching listener.
    private void stopRecognition() {
        if(engineType == 0) {
            recognizer.stop();
        }else {
            evaluator.stopEvaluating();
        }
    }

    /* 标注读错的字 */
    private void markSpellErrors(ScoreResult scoreResult) {
        // Result sentence i maps to poem sentence sentenceStart + i and result word j to WordInfo
        // j, so the evaluator's split must match splitSentences for the marks to land on the right
        // characters.
        ArrayList<SentenceResult> sentenceResults = scoreResult.sentences;
        for (int i = 0; i < sentenceResults.size(); i++) {
            SentenceResult sentenceResult = sentenceResults.get(i);
            ArrayList<WordResult> words = sentenceResult.words;
            List<WordInfo> wordInfoList = sentences.get(sentenceStart + i).getWords();
            for (int j = 0; j < words.size(); j++) {
                WordResult word = words.get(j);
                ArrayList<SyllableResult> syllables = word.syllables;
                WordInfo wordInfo = wordInfoList.get(j);
                //是否读对
                boolean wrongSpell = false;
                for (int q = 0; q < syllables.size(); q++) {
                    SyllableResult syllable = syllables.get(q);
                    // A word counts as read right only if a syllable with the same text and dpType
                    // 0 has every phoneme with dpType and extra 0. Spell error is stored as
                    // the negation, so a word without such a syllable is marked wrong.
                    if (TextUtils.equals(syllable.content, word.content) && syllable.dpType == 0) {
                        ArrayList<PhonemeResult> phonemes = syllable.phonemes;
                        wrongSpell = true;
                        for (int k = 0; k < phonemes.size(); k++) {
                            PhonemeResult phoneme = phonemes.get(k);
                            if (phoneme.dpType != 0 || phoneme.extra != 0) {
                                wrongSpell = false;
                            }
                        }
                    }
                }
                //标注是否读错
                wordInfo.setSpell_error(!wrongSpell);
            }
        }
    }

    //语音评测结果-解析
    private void parseEvaluation(String result) {
        // An empty result string is ignored, which leaves resultReceived true and gives no retry
        // prompt.
        if (!TextUtils.isEmpty(result)) {
            ResultParser parser = new ResultParser();
            // 解析评测后得到的数据
            ScoreResult scoreResult = parser.parse(result);
            // A result that does not parse goes through checkRecognitionEnd, which prompts a retry
            // once the countdown has run out.
            if(scoreResult != null) {
                applyEvaluation(scoreResult);
            }else {
                checkRecognitionEnd();
            }
        }
    }

    //根据识别出的文字计算得分
    private void scoreSpokenText(String text) {
        // The recognizer path has no per-character data, so only the score is applied and no spell
        // errors are marked.
        applyScore(MakeScoreUtil.makeScore(text, currentText));
    }

    private void applyEvaluation(ScoreResult scoreResult) {
        /* 标注读错的字 */
        markSpellErrors(scoreResult);
        /* 设置句子得分--将分数设置到单句 */
        float total = scoreResult.totalScore;
        // Rounds half up: 59.5 becomes 60 and passes, while 59.4 becomes 59 and is retried.
        int score = (int) (total + 0.5f);
        applyScore(score);
    }

    /* 根据得分设置状态 */
    private void applyScore(int score) {
        // Only the sentence at sentenceIndex keeps the score and all others are set to 0; in
        // multi-sentence stages that is the group's last sentence.
        for (int i = 0; i < sentences.size(); i++) {
            if(i == sentenceIndex) {
                sentences.get(i).setFenshu(score);
                TangShiAdapter.TangShiHolder holder = sentences.get(i).getHolder();
                if(holder != null) {
                    holder.scoreText.setText(String.valueOf(score));
                    // The sentence's inner list is refreshed so the marks set by markSpellErrors
                    // appear.
                    RecyclerView.Adapter<?> adapter = holder.sentenceList.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }else {
                sentences.get(i).setFenshu(0);
            }
        }
        // A score under 60 speaks the retry message and, in full-lesson mode, steps sentenceStart
        // back so the same group is read again after the feedback.
        if(score < 60) {//0 ～ 59
            feedbackText = "读的不太标准，我们重新来一遍";
            currentText = feedbackText;
            currentToneText = feedbackText;
            if(playState == 1) {
                sentenceStart = --sentenceStart;
                sentenceIndex = sentenceStart;
            }
            /* 初始化播放器 */
            initPlayer();
            speakCurrentText();
        }else {
            // Scores from 60 up get praise by band; in every case the feedback is spoken, and its
            // end advances the lesson in handlePlayerMessage.
            if(score < 70) {//60 ～ 69
                feedbackText = "读的不错，你可以更好。";
            }else if(score < 80) {//70 ～ 79
                feedbackText = "读的很标准。";
            }else if(score < 90) {//80 ～ 89
                feedbackText = "你读得可真好。";
            }else if(score <= 100) {//90 ～ 100
                feedbackText = "你读的太棒了，像大诗人李白一样。";
            }
            currentText = feedbackText;
            currentToneText = currentText;
            /* 初始化播放器 */
            initPlayer();
            speakCurrentText();
        }
    }

    /* 停止学习 */
    private void stopLearning() {
        // Cancelling the task stops the countdown from calling stopRecognition later.
        if(timer != null && countdownTask != null) {
            countdownTask.cancel();
        }
        // Lesson state is reset only when a player existed; the nulled player makes the next
        // speaking path create a new one.
        if(ttsPlayer != null) {
            ttsPlayer.release();
            ttsPlayer = null;
            //切换图片
            controlButton.setImageResource(R.mipmap.ico_learn);
            //重置播放状态
            isPlaying = false;
            flowState = 0;
            learnStage = 0;
            sentenceStart = 0;
            sentenceIndex = 0;
        }
        // Releases whichever engine engineType selects.
        releaseRecognizer();
    }

    private void releaseRecognizer() {
        // The field is nulled after release; beginRecording creates a new engine through
        // startRecognizerSetup.
        if(engineType == 0) {
            if(recognizer != null) {
                recognizer.release();
                recognizer = null;
            }
        }else {
            if(evaluator != null) {
                evaluator.destroy();
                evaluator = null;
            }
        }
    }

    /* 本地录制权限申请 */
    private void requestRecordPermission() {
        // 初始化对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog has only a confirm button, and the system request is made only once it is
        // tapped.
        builder.setTitle("申请录制音频权限");
        builder.setMessage("我们需要录制您在学习古诗时的学习语音用于分析您的学习质量并提出建议，请同意该权限的获取。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionManager.getInstance().requestPermissions(self, permissions);
            }
        });
        builder.show();
    }

    private void initRecordingPopup() {
        View contentView = View.inflate(this, R.layout.layout_micro_phone, null);
        recordingPopup = new PopupHelper(contentView, false);
        // These views are updated by the volume callbacks and by updateProgress.
        volumeIcon = contentView.findViewById(R.id.iv_recording_icon);
        recordingTime = contentView.findViewById(R.id.tv_recording_time);
    }

    private void initRecycler() {
        //配置古诗列表
        RecyclerViewUtil.setVerticalList(self, contentList);
        //诗句适配器
        poemAdapter = new TangShiAdapter(self, new ArrayList<>());
        // The adapter starts with an empty list and playState -1; showSentences supplies the data
        // later.
        poemAdapter.setDisplayMode(playState);
        contentList.setAdapter(poemAdapter);
        // Sentence taps arrive at onSentenceClick.
        poemAdapter.setOnStudyClickListener(this::onSentenceClick);
    }

    /* 百度语音识别参数 */
    private void buildRecognizerParams() {
        // A new map is built on each call and passed unchanged to recognizer.start.
        recognizerParams = new HashMap<>();
        recognizerParams.put("accept-audio-volume", true);
        recognizerParams.put("pid", 1537);
        recognizerParams.put("enable.long.speech", true);//长语音
        recognizerParams.put("vad", "dnn"); //设置VAD参数
        recognizerParams.put("asr.volume", true);
    }

    /* 初始化百度语音识别引擎 */
    private void initRecognizer() {
        /* 销毁 */
        if(recognizer != null) {
            // beginRecording calls this for every attempt, so the previous recognizer is released
            // before a new one is made.
            recognizer.release();
        }
        //语音识别消息监听
        AsrMessageListener recognizerListener = new AsrMessageListener(recognizerHandler);
        //实例化
        recognizer = new AsrEngine(this, recognizerListener);
        //语音识别参数
        buildRecognizerParams();
    }

    /* 初始化科大讯飞语音评测引擎 */
    private void initEvaluator() {
        // Created once and kept until releaseRecognizer, while the parameters are applied again on
        // every call.
        if(evaluator == null) {
            evaluator = SpeechEvaluator.createEvaluator(self, null);
        }
        /* 配置评测参数 */
        configureEvaluator();
    }

    private void configureEvaluator() {
        // The evaluator reads these settings when evaluating, so they must be set before
        // startEvaluating.
        evaluator.setParameter("ent", "cn_vip");
        evaluator.setParameter("subject", "ise");
        evaluator.setParameter("rst", "entirety");
        evaluator.setParameter("ise_unite", "1");
        evaluator.setParameter("extra_ability", "syll_phone_err_msg;pitch;multi_dimension");
        evaluator.setParameter("plev", "0");
        // 设置评测语言
        evaluator.setParameter("language", "zh_cn");
        // 设置评测题型
        evaluator.setParameter("category", "read_chapter");
        // 设置字符编码格式
        evaluator.setParameter("text_encoding", "utf-8");
        // 设置前端点、后端点静音超时时间，单位：ms
        evaluator.setParameter("vad_bos", "10000");
        evaluator.setParameter("vad_eos", "10000");
        evaluator.setParameter("speech_timeout", "-1");
        // 设置结果等级
        evaluator.setParameter("result_level", "complete");
    }

    private void startRecognizerSetup() {
        if(engineType == 0) {
            // A new builder for each attempt keeps earlier recognized text out of the next score.
            recognizedText = new StringBuilder();
            /* 初始化百度语音识别引擎 */
            initRecognizer();
        }else {
            initEvaluator();
        }
    }

}
