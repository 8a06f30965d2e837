/*
 * Shows the result of a recitation test for one poem, then drives upload and sharing from a single
 * button. Intent extras fill the fields. initView renders the poem, the score, and either the
 * plain-text or the span-list result. The play icon replays the recording through AudioPlayer, and
 * PlayStateListener keeps playState in step. The button's meaning is held in status: 0 uploads,
 * after which the server reply sets status and opens a share dialog; any other value fetches share
 * sentences and hands them to ShareSentenceHelper. uploadState and shareState stop repeat requests
 * while one is in flight.
 */
package cn.pelvibex.ximo.frame.unit.poemdetail.recite;

import app.adapter.ReciteResultAdapter;
import app.adapter.SpanResultAdapter;
import audio.AudioPlayer;
import config.AppConfig;
import app.http.HttpClient;
import app.http.NetworkUtils;
import androidx.core.content.ContextCompat;
import app.share.ShareSentenceHelper;
import app.storage.UserSession;
import app.util.BroadcastUtil;
import app.util.LoadingDialogUtil;
import app.util.RecyclerViewUtil;
import app.statusbar.StatusBarHelper;
import app.util.ToastUtil;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.entity.ReciteUpInfo;
import cn.pelvibex.ximo.entity.ShareSentenceInfo;
import cn.pelvibex.ximo.entity.SpanHangInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.util.EncryptionUtil;
import cn.pelvibex.ximo.util.MakeScoreUtil;
import cn.pelvibex.ximo.util.ReciteResultSplitUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 背诵评测结果页面
 */
@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_evaluation_results)
public class EvaluationResultsActivity extends BaseActivity {
    /**
     * Set by the caller. 0 starts the page in upload mode; any other value skips upload and goes
     * straight to the share path (see initView).
     */
    private int type;

    @ViewInject(R.id.tv_poem_name)
    private TextView tvPoemName;
    @ViewInject(R.id.tv_poem_author)
    private TextView tvPoemAuthor;
    @ViewInject(R.id.iv_poem_image)
    private ImageView ivPoemImage;
    @ViewInject(R.id.rv_recite_content)
    private RecyclerView rvReciteContent;
    @ViewInject(R.id.tv_recite_score)
    private TextView tvReciteScore;
    @ViewInject(R.id.btn_up_voice)
    private Button uploadButton;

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
     * 0 means the result arrives as plain text in reciteResult; any other value means a span list
     * in vipReciteResult. showResult and uploadRecite both branch on it.
     */
    private int engineType;
    private String reciteResult;
    private List<SpanHangInfo> vipReciteResult;
    /**
     * Passed in by the caller as fen_shu. It is shown as-is and sent with the upload.
     */
    private int score;

    private String soundPath;
    private String userName;

    private AlertDialog loadingDialog;
    private int uploadState = 0;//0未开始 1上传中 2上传成功 3上传失败
    /**
     * Decides what the main button does: 0 uploads, anything else shares. It is set from type at
     * start, then from the upload reply, and set to 2 after a reported share. A value of 1 selects
     * the friend-share wording, the +1 label and the later success report.
     */
    private int status;

    private AlertDialog shareDialog;

    private int shareState = 0;//0未开始 1等待获取分享语句 2等待分享操作 3分享错误
    /**
     * Filled by ShareSentenceCallback. It stays null until the first successful fetch, and is
     * reused for later shares while shareState stays 2.
     */
    private List<ShareSentenceInfo> shareSentences;

    @Override
    protected void readIntentExtras() {
        StatusBarHelper.setTransparentStatusBar(self, false);
        loadingDialog = LoadingDialogUtil.createLoadingDialog(self);

        type = getIntent().getIntExtra("type", 0);
        studyId = getIntent().getIntExtra("study_id", -1);
        poemId = getIntent().getIntExtra("poem_id", 0);
        poemName = getIntent().getStringExtra("poem_name");
        poemDynasty = getIntent().getStringExtra("poem_dynasty");
        poemAuthor = getIntent().getStringExtra("poem_author");
        poemContent = getIntent().getStringExtra("poem_content");
        poemImage = getIntent().getStringExtra("poem_image");
        poemSound = getIntent().getStringExtra("poem_sound");
        poemLyric = getIntent().getStringExtra("poem_lyric");

        engineType = getIntent().getIntExtra("engine_type", 0);
        // Only one of reciteResult and vipReciteResult is read and the other stays null, so later
        // code must branch on engineType the same way.
        if (engineType == 0) {
            reciteResult = getIntent().getStringExtra("recite_result");
        } else {
            Serializable serializable = getIntent().getSerializableExtra("vip_recite_result");
            if (serializable != null)
                vipReciteResult = (List<SpanHangInfo>) serializable;
        }
        score = getIntent().getIntExtra("fen_shu", 0);
        soundPath = getIntent().getStringExtra("sound_path");
        userName = getIntent().getStringExtra("user_name");
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("背诵结果");
        setTitleBarColor(ContextCompat.getColor(self, R.color.transparent));
        RecyclerViewUtil.setVerticalList(self, rvReciteContent);

        tvPoemName.setText(poemName);
        tvPoemAuthor.setText(poemAuthor);
        showResult();
        // The image path from the intent is joined to the configured base URL, and default_poem is
        // passed as the placeholder resource.
        HttpClient.getInstance().loadImageSimple(AppConfig.baseUrl + poemImage, R.mipmap.default_poem, ivPoemImage);
        tvReciteScore.setText(score + "分");
        // type 0 starts in upload mode. Otherwise status 2 sends the button to sharing with the
        // register-a-friend wording.
        if (type == 0) {
            status = 0;
            uploadButton.setText("上传");
        } else {
            status = 2;
            uploadButton.setText("推荐好友注册");
        }
    }

    @Override
    protected void initData() {
        ivRecitePlayStop.setOnClickListener(this::onPlayClick);
        uploadButton.setOnClickListener(this::onUploadClick);
    }

    private void showResult() {
        if (engineType == 0) {
            showSplitResult();
        } else {
            showVipResult();
        }
    }

    private void showSplitResult() {
        String result = reciteResult;
        // Drops a spoken title-plus-author heading. With a 4-character title and a 3-character
        // author, the first 7 characters are scored against title+author, and a score above 60
        // cuts them off. This needs reciteResult, poemName and poemAuthor to be non-null; a
        // result shorter than len is kept whole.
        int len = poemName.length() + poemAuthor.length();
        float score = result.length() < len ? 0 : MakeScoreUtil.getWordCountScore(result.substring(0, len), poemName + poemAuthor);
        if (score > 60) {//去除开头部分
            result = result.substring(len);
        }
        // The kept text is split into display lines by ReciteResultSplitUtil, and each line
        // becomes one row of the list.
        List<String> list = ReciteResultSplitUtil.splitReciteResult(result);
        ReciteResultAdapter adapter = new ReciteResultAdapter(self, list);
        rvReciteContent.setAdapter(adapter);
    }

    private void showVipResult() {
        SpanResultAdapter adapter = new SpanResultAdapter(self, vipReciteResult);
        rvReciteContent.setAdapter(adapter);
    }

    /**
     * Package-private, like playState, so that PlayStateListener can change the icon and the state
     * from its callbacks.
     */
    @ViewInject(R.id.iv_recite_play_stop)
    ImageView ivRecitePlayStop;

    int playState;//0停止状态 1播放状态

    /**
     * Runs on a worker thread started by onPlayClick. soundPath must parse as a Uri, and playState
     * is only set once the listener reports the start.
     */
    private void startPlayback() {
        Uri uri = Uri.parse(soundPath);
        AudioPlayer.getInstance().play(self, uri, new PlayStateListener(this));
    }

    /**
     * When stopped, playback begins off the UI thread and the icon waits for onPlayStart. When
     * playing, playback stops at once and the state and icon are reset here rather than in a
     * callback.
     */
    private void onPlayClick(View v) {
        if (playState == 0) {
            new Thread(this::startPlayback).start();
        } else {
            AudioPlayer.getInstance().stopPlay();
            playState = 0;
            ivRecitePlayStop.setSelected(false);
        }
    }

    private void onUploadClick(View v) {
        // Any playback is stopped first, so the recording is not playing while it is uploaded or
        // shared.
        AudioPlayer.getInstance().stopPlay();
        playState = 0;
        ivRecitePlayStop.setSelected(false);

        if (status == 0) {//点击上传
            if (uploadState == 1) {//正在上传中   点击无效
                loadingDialog.show();
            } else {//开始上传
                // uploadState 1 makes further taps only re-show the dialog until the callback sets
                // 2 or 3. After a failure (3), status is still 0, so the next tap uploads again.
                loadingDialog.show();
                uploadState = 1;
                uploadRecite();
            }
        } else {//点击分享
            handleShareClick();
        }
    }

    /**
     * A three-way state machine. While sentences are being fetched (1), a tap only shows the
     * loading dialog. Once they are held (2), the share goes out directly with the cached list. In
     * state 0 or after an error (3), a new fetch starts and submitShare runs from its callback.
     */
    private void handleShareClick() {
        if (shareState == 1) {//等待操作中   正在获取分享语句
            loadingDialog.show();
        } else if (shareState == 2) {//等待操作中   获取到了分享语句
            submitShare();
        } else {//直接点击分享
            loadingDialog.show();
            shareState = 1;
            fetchShareSentences();
        }
    }

    private void submitShare() {
        // A friend share (status 1) is keyed by this recitation's studyId; other shares use the
        // signed-in user's id.
        int studyId = status == 1 ? this.studyId : UserSession.getUserId();
        // Extra text passed to the share helper: the reciter's name, the poem title and the poem's
        // full text.
        Map<String, String> map = new HashMap<>();
        map.put("selfName", userName);
        map.put("poetryName", poemName);
        map.put("poetryContent", poemContent);
        ShareSentenceHelper.getInstance().share(self, 4, status, studyId, AppConfig.baseUrl + poemImage, shareSentences, map, new ShareListener());
    }

    /**
     * Platform callbacks become toasts posted with runOnUiThread, so they show on the UI thread
     * whichever thread calls back. Only a completed friend share (status 1) is reported to the
     * server.
     */
    private class ShareListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            EvaluationResultsActivity.this.runOnUiThread(ShareListener::showSuccessToast);
            if (status == 1)
                reportShareSuccess();
        }

        private static void showSuccessToast() {
            ToastUtil.showToast("分享成功");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // The throwable's toString, such as its class name and message, is appended to the
            // toast text.
            String errorInfo = throwable.toString();
            EvaluationResultsActivity.this.runOnUiThread(() -> showErrorToast(errorInfo));
        }

        private static void showErrorToast(String errorInfo) {
            ToastUtil.showToast("分享失败" + errorInfo);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            EvaluationResultsActivity.this.runOnUiThread(ShareListener::showCancelToast);
        }

        private static void showCancelToast() {
            ToastUtil.showToast("分享取消了");
        }
    }

    /**
     * Built after a successful upload from the server's two percentages. The higher rate is shown,
     * ties go to the count, and a count rate of 90 or more always wins. With numRate 85 and
     * scoreRate 92, the score line shows 92%. Values are rounded half up by adding 0.5 before the
     * int cast, so 87.6 shows 88%.
     */
    private void showShareDialog(float numRate, float scoreRate) {
        //通过xml布局创建dialog
        View view = getLayoutInflater().inflate(R.layout.go_share_dialog, null);

        TextView tvShareDes = view.findViewById(R.id.tv_share_des);
        TextView tvShareLevel = view.findViewById(R.id.tv_share_level);

        LinearLayout llShareType = view.findViewById(R.id.ll_share_type);
        TextView tvShareType = view.findViewById(R.id.tv_share_type);
        TextView tvFlowerCount = view.findViewById(R.id.tv_flower_count);

        ImageView ivShareCancel = view.findViewById(R.id.iv_share_close);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        // Touches outside do not close the dialog; the close icon and the share row dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        // getWindow can return null, in which case the styling is skipped.
        if (dialogWindow != null) {
            Drawable drawable = new ColorDrawable(ContextCompat.getColor(this, R.color.transparent));//透明
            dialogWindow.setBackgroundDrawable(drawable);
            dialogWindow.setWindowAnimations(R.style.BottomWindowAnimStyle);//添加动画
        }
        dialog.show();

        if (numRate >= 90f || numRate >= scoreRate) {
            tvShareDes.setText("太赞了，你的学习数量超过了");
            tvShareLevel.setText((int) (numRate + 0.5f) + "%");
        } else {
            tvShareDes.setText("太赞了，你的成绩超过了");
            tvShareLevel.setText((int) (scoreRate + 0.5f) + "%");
        }

        // Labels follow status from the upload reply: 1 offers a friend share with a +1 label,
        // anything else a registration referral with +5.
        if (status == 1) {
            tvShareType.setText("分享给好友");
            tvFlowerCount.setText("+1");
        } else {
            tvShareType.setText("推荐好友注册");
            tvFlowerCount.setText("+5");
        }

        ivShareCancel.setOnClickListener(this::onDialogCloseClick);
        llShareType.setOnClickListener(this::onShareTypeClick);

        // Kept so that the close and share-row handlers can dismiss this dialog.
        shareDialog = dialog;
    }

    /**
     * The whole recording is read and base64-encoded into the JSON body, so request size grows
     * with recording length.
     */
    private void uploadRecite() {
        String files = EncryptionUtil.base64EncodeFile(new File(soundPath));
        String url = NetworkUtils.buildSessionUrl("api/studying_finish/");
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("studyid", studyId);
        // The same key carries either the raw text or the span list as JSON, matching engineType.
        if (engineType == 0)
            requestMap.put("xunfeitxt", reciteResult);
        else
            requestMap.put("xunfeitxt", JSON.toJSONString(vipReciteResult));
        requestMap.put("files", files);
        requestMap.put("fenshu", score);
        HttpClient.getInstance().postJson(url, requestMap, new UploadCallback());
    }

    /**
     * Carries the upload result back into the page. Every path dismisses the loading dialog, and
     * any failure sets uploadState 3 so the next tap retries.
     */
    private class UploadCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String json) {
            loadingDialog.dismiss();
            // A null parse result counts as a failed upload, the same as a network error.
            ReciteUpInfo info = JSON.parseObject(json, ReciteUpInfo.class);
            if (info != null) {
                uploadState = 2;
                ToastUtil.showToast("上传成功");
                // The server reply now decides the mode: 1 gives the friend-share wording, any
                // other value the referral wording.
                status = info.getStatus();
                if (status == 1) {
                    uploadButton.setText("分享给好友");
                } else {
                    uploadButton.setText("推荐好友注册");
                }
                showShareDialog(info.getNum_rate(), info.getScore_rate());

                // When status is 1, the shared listen-poem playlist is updated for this poem. In
                // play type 1 a matching entry is removed; in play type 2 a missing one is added
                // at the front. Matching uses indexOf, so it depends on PoemInfo equality.
                List<PoemInfo> infoList = ListenPoemPlayer.getInstance().getPoemInfoList();
                int playType = ListenPoemPlayer.getInstance().getPlayType();
                if (status == 1) {
                    if (infoList != null) {
                        if (infoList.size() > 0 && playType == 1) {
                            PoemInfo oInfo = new PoemInfo();
                            oInfo.setPoemId(poemId);
                            oInfo.setPoemTitle(poemName);
                            oInfo.setPoemPic(poemImage);
                            oInfo.setPoemDynasty(poemDynasty);
                            oInfo.setPoemAuthor(poemAuthor);
                            oInfo.setAudioPath(poemSound);
                            oInfo.setAudioLrc(poemLyric);
                            int index = infoList.indexOf(oInfo);
                            if (index >= 0)
                                ListenPoemPlayer.getInstance().delete(index);
                        }
                        if (playType == 2) {
                            PoemInfo oInfo = new PoemInfo();
                            oInfo.setPoemId(poemId);
                            oInfo.setPoemTitle(poemName);
                            oInfo.setPoemPic(poemImage);
                            oInfo.setPoemDynasty(poemDynasty);
                            oInfo.setPoemAuthor(poemAuthor);
                            oInfo.setAudioPath(poemSound);
                            oInfo.setAudioLrc(poemLyric);
                            int index = infoList.indexOf(oInfo);
                            // Inserting at index 0 shifts every item down by one, so the play
                            // position is moved by one to keep the same track current; for
                            // example, position 3 becomes 4.
                            if (index < 0) {
                                infoList.add(0, oInfo);
                                index = ListenPoemPlayer.getInstance().getPlayPosition();
                                ListenPoemPlayer.getInstance().setPlayPosition(index + 1);
                            }
                        }
                    }
                    // Sent whenever status is 1, even when infoList is null.
                    BroadcastUtil.sendBroadcastAction(self, "pelvibex.intent.action.ACTION_COLLECT_CHANGE");
                }
            } else {
                uploadState = 3;
                ToastUtil.showToast("上传失败");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            uploadState = 3;
            ToastUtil.showToast("上传失败");
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            loadingDialog.dismiss();
            uploadState = 3;
            ToastUtil.showToast("上传失败");
        }
    }

    private void fetchShareSentences() {
        String url = NetworkUtils.buildSessionUrl("api/share_sentence/");
        HttpClient.getInstance().getWithParams(url, null, new ShareSentenceCallback());
    }

    /**
     * On success with a parsed list, shareState becomes 2 and the share starts right away, so the
     * user's earlier tap goes through without a second tap.
     */
    private class ShareSentenceCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String json) {
            shareSentences = JSON.parseArray(json, ShareSentenceInfo.class);
            loadingDialog.dismiss();
            if (shareSentences != null) {
                shareState = 2;
                submitShare();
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
        public void onFailure(int errorCode, String errorMsg) {
            loadingDialog.dismiss();
            shareState = 3;
            ToastUtil.showToast("分享失败");
        }
    }

    /**
     * Called only after a completed friend share. On success, status becomes 2, so the button
     * switches to referral and a later completed share is not reported again. Errors are ignored,
     * which leaves status at 1.
     */
    private void reportShareSuccess() {
        String url = NetworkUtils.buildSessionUrl(String.format("api/share/success/add/%s/", studyId));
        HttpClient.getInstance().getWithParams(url, null, new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(String json) {
                status = 2;
                uploadButton.setText("推荐好友注册");
                BroadcastUtil.sendBroadcastAction(EvaluationResultsActivity.this.self, "pelvibex.intent.action.ACTION_FLOWER_CHANGE");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped when the page is destroyed, so the recording does not keep playing
        // after the page is gone.
        AudioPlayer.getInstance().stopPlay();
    }

    private void onDialogCloseClick(View v) {
        if (shareDialog != null && shareDialog.isShowing())
            shareDialog.dismiss();
    }

    /**
     * Closes the dialog, then goes through the same share state machine as the main button.
     */
    private void onShareTypeClick(View v) {
        if (shareDialog != null && shareDialog.isShowing())
            shareDialog.dismiss();
        handleShareClick();
    }
}
