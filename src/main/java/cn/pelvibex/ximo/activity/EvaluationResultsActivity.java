/*
 * Shows a recitation result from intent extras: title, author, the user's name and avatar, the
 * score as passed in, and the recognized text split against the poem into a list. initView reads
 * the fields that initParams fills, so initParams must run first, and title, author and
 * reciteResult must be non-null for initView's length checks. For type 2, loadData opens a bottom
 * dialog where the user can replay the recording, upload it base64-encoded with the text and
 * score, or cancel; a successful upload sets uploaded and opens the share sheet at once. The share
 * icon shares directly for type 1 and otherwise only after an upload, and a completed share is
 * reported to the server. playState is shared by the main play button and the dialog's play
 * button.
 */
package cn.pelvibex.ximo.activity;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelvibex.ximo.AppConfig;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.adapter.ReciteResultAdapter;
import cn.pelvibex.ximo.core.HttpClient;
import cn.pelvibex.ximo.core.tools.ApiUrls;
import cn.pelvibex.ximo.core.tools.LoadingDialogs;
import cn.pelvibex.ximo.core.tools.RecyclerViewUtil;
import cn.pelvibex.ximo.core.tools.ToastUtil;
import cn.pelvibex.ximo.util.EncryptionUtil;
import cn.pelvibex.ximo.util.MakeScoreUtil;
import cn.pelvibex.ximo.util.ReciteResultSplitUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 测评结果
 */
@ContentView(R.layout.activity_evaluation_results)
public class EvaluationResultsActivity extends BaseActivity {
    /**
     * 1 shares without uploading; 2 shows the upload dialog; any other value, including the -1
     * default, gets no dialog and is refused sharing because uploaded stays false.
     */
    private int type;
    /**
     * -1 when absent; goes into the share URL, the share-success URL and the upload parameters.
     */
    private int studyId;
    /**
     * A local path, parsed as a Uri for playback and opened as a File for upload.
     */
    private String soundPath;
    private String title;
    private String author;
    private String content;
    /**
     * The recognized text; it may begin with the title and author, which initView strips off when
     * they match.
     */
    private String reciteResult;

    /**
     * Shown and uploaded exactly as received; no score is computed from it here.
     */
    private int fenShu;

    private String userName;
    private String userPic;

    @ViewInject(R.id.tv_poem_title)
    private TextView tvPoemTitle;
    @ViewInject(R.id.tv_poem_author)
    private TextView tvPoemAuthor;
    @ViewInject(R.id.tv_recite_score)
    private TextView tvReciteScore;
    @ViewInject(R.id.rv_recite_result)
    private RecyclerView rvReciteResult;
    @ViewInject(R.id.iv_user_header)
    private ImageView ivUserHeader;
    @ViewInject(R.id.tv_user_name)
    private TextView tvUserName;
    @ViewInject(R.id.iv_play)
    ImageView ivPlay;

    private AlertDialog loadingDialog;
    private AlertDialog uploadDialog;

    /**
     * Set only by UploadCallback.onSuccess; gates sharing for every type except 1.
     */
    private boolean uploaded;


    @Override
    protected void initView() {
        setState(STATE_BACK_RIGHT_ICON);
        setTitleText("背诵结果");
        rightIconView.setImageResource(R.mipmap.ico_share_bsjg);
        RecyclerViewUtil.setupLinear(rvReciteResult);
        tvPoemTitle.setText(title);
        tvPoemAuthor.setText(author);
        String temp = reciteResult;
        String result;
        int score = 0;
        // 识别结果比标题加作者短时不做比较
        if (temp.length() >= title.length() + author.length()) {
            score = MakeScoreUtil.getWordCountScore(temp.substring(0, title.length() + author.length()), title + author);
        }
        // A score above 60 means the text starts with title plus author, so that prefix is
        // dropped: with a 3-character title and a 2-character author, the list is built from index
        // 5 on. Text too short for the check leaves score 0 and is used whole.
        if (score > 60) {
            result = temp.substring(title.length() + author.length());
        } else {
            result = temp;
        }
        // The split result of the recognized text and the poem content supplies every item the
        // adapter shows.
        List<String> list = ReciteResultSplitUtil.splitReciteResult(result, content);
        ReciteResultAdapter adapter = new ReciteResultAdapter(context, list);
        rvReciteResult.setAdapter(adapter);
        // The avatar URL is imageBaseUrl with userPic appended; R.mipmap.header_icon is passed as
        // the default image argument.
        HttpClient.getInstance().loadImage(AppConfig.imageBaseUrl + userPic, R.mipmap.header_icon, ivUserHeader);
        tvUserName.setText(userName);
        tvReciteScore.setText(String.valueOf(fenShu));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.lqr.audio.a_2.b().a();
    }

    private void shareResult() {
        // One URL built from studyId serves as the title link, the content link and the site link.
        String url = ApiUrls.getPlainUrl(String.format("api/stinfo/%s/", studyId));
        OnekeyShare oks = new OnekeyShare();
        // Falls back to a title without a name when user_name is missing or empty.
        if (TextUtils.isEmpty(userName)) {
            oks.setTitle("惜墨用户正在学习古诗，让你家孩子也来试试吧");
        } else {
            oks.setTitle(userName + "正在学习古诗，让你家孩子也来试试吧");
        }

        oks.setTitleUrl(url);
        oks.setText("我在惜墨学唐诗背了一首古诗，快来听一下吧");
        oks.setImageUrl(AppConfig.imageBaseUrl + userPic);
        oks.setUrl(url);
        oks.setComment("非常不错");
        oks.setSite("惜墨学唐诗");
        oks.setSiteUrl(url);
        oks.setCallback(new ShareCallback());
        oks.show(context);
    }

    private void uploadShareSuccess() {
        String url = ApiUrls.getUrl(String.format("api/share/success/add/%s/", studyId));
        // All three outcomes only dismiss the loading dialog that ShareCallback.onComplete showed;
        // the result is not reported to the user.
        HttpClient.getInstance().send(url, null, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadingDialog.dismiss();
            }
        });
    }

    private void showUploadDialog() {
        View view = getLayoutInflater().inflate(R.layout.up_vocie_dialog, null);
        ImageView ivPlayStop = (ImageView) view.findViewById(R.id.iv_up_voice_play_stop);
        TextView tvUpVoice = (TextView) view.findViewById(R.id.tv_up_voice);
        TextView tvCancelUp = (TextView) view.findViewById(R.id.tv_cancel_up);
        // A new dialog is built on each call and the field keeps only the latest, which
        // UploadCallback dismisses.
        uploadDialog = new AlertDialog.Builder(this)
                .setView(view).create();

        // Outside touches cannot close it; setCancelable is not changed.
        uploadDialog.setCanceledOnTouchOutside(false);

        Window window = uploadDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.transparent)));
            //添加动画
            window.setWindowAnimations(R.style.BottomWindowAnimStyle);
        }

        uploadDialog.show();

        playState = 0;
        ivPlayStop.setOnClickListener(v -> {
            if (playState == 0) {
                // Plays on the main thread here, while the main play button starts playback from a
                // new thread.
                Uri uri = Uri.parse(soundPath);
                com.lqr.audio.a_2.b().a(context, uri, new AudioPlayListener(this, ivPlayStop));
            } else {
                com.lqr.audio.a_2.b().a();
                playState = 0;
                ivPlayStop.setSelected(false);
            }
        });
        // Resets play state and shows the loading dialog, then base64-encodes the whole file on
        // the main thread before submitting.
        tvUpVoice.setOnClickListener(v -> {
            com.lqr.audio.a_2.b().a();
            playState = 0;
            ivPlayStop.setSelected(false);
            loadingDialog.show();
            File voiceFile = new File(soundPath);
            String voiceBase64 = EncryptionUtil.base64EncodeFile(voiceFile);
            submitReciteResult(voiceBase64);
        });
        tvCancelUp.setOnClickListener(v -> {
            com.lqr.audio.a_2.b().a();
            playState = 0;
            ivPlayStop.setSelected(false);
            uploadDialog.dismiss();
        });
        // Runs however the dialog closes, including UploadCallback's dismiss, so play state is
        // always reset afterwards.
        uploadDialog.setOnDismissListener(dialog -> {
            com.lqr.audio.a_2.b().a();
            playState = 0;
            ivPlayStop.setSelected(false);
        });
    }

    @Override
    protected void setListeners() {
        // Type 1 can share at once; other types need a finished upload.
        rightIconView.setOnClickListener(v -> {
            com.lqr.audio.a_2.b().a();
            if (type == 1) {
                shareResult();
            } else {
                if (uploaded) {
                    shareResult();
                } else {
                    ToastUtil.show("未上传音频，不能分享");
                }
            }
        });
        ivPlay.setOnClickListener(v -> {
            if (playState == 0) {
                // The main button starts playback from a new thread, passing an AudioPlayTask
                // built with this activity.
                new Thread(() -> {
                    Uri uri = Uri.parse(soundPath);
                    com.lqr.audio.a_2.b().a(context, uri, new AudioPlayTask(EvaluationResultsActivity.this));
                }).start();
            } else {
                com.lqr.audio.a_2.b().a();
                playState = 0;
                ivPlay.setSelected(false);
            }
        });
    }

    @Override
    protected void initParams() {
        loadingDialog = LoadingDialogs.create(context);
        // type and studyId default to -1 and fenShu to 0 when their extras are missing.
        type = getIntent().getIntExtra("type", -1);
        studyId = getIntent().getIntExtra("study_id", -1);
        title = getIntent().getStringExtra("title");
        author = getIntent().getStringExtra("author");
        content = getIntent().getStringExtra("content");
        reciteResult = getIntent().getStringExtra("recite_result");

        fenShu = getIntent().getIntExtra("fen_shu", 0);
        soundPath = getIntent().getStringExtra("sound_path");

        userName = getIntent().getStringExtra("user_name");
        userPic = getIntent().getStringExtra("user_pic");
    }

    @Override
    protected void loadData() {
        // Only type 2 asks for an upload.
        if (type == 2) {
            showUploadDialog();
        }
    }

    /**
     * 提交背诵结果
     *
     * @param base64 录音文件的Base64编码
     */
    private void submitReciteResult(String base64) {
        String url = ApiUrls.getUrl("api/studying_finish/");

        // Sends studyId, the recognized text as "xunfeitxt", the base64 audio as "files" and the
        // score as "fenshu".
        Map<String, Object> params = new HashMap<>();
        params.put("studyid", studyId);
        params.put("xunfeitxt", reciteResult);
        params.put("files", base64);
        params.put("fenshu", fenShu);

        HttpClient.getInstance().post(url, params, new UploadCallback());
    }

    /**
     * 0 is treated as idle, and any other value makes the next tap stop playback and reset it;
     * this class only ever writes 0, so a nonzero value comes from the AudioPlayListener or
     * AudioPlayTask given this activity.
     */
    int playState;

    /**
     * Every callback posts its UI work through runOnUiThread, so none of them depends on the
     * thread the share library calls from.
     */
    private class ShareCallback implements PlatformActionListener {
        @Override
        public void onCancel(Platform platform, int action) {
            //取消
            runOnUiThread(() -> ToastUtil.show("取消了"));
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            //成功
            runOnUiThread(() -> ToastUtil.show("成功"));
            // The loading dialog shown here is dismissed by whichever callback of
            // uploadShareSuccess's request runs.
            runOnUiThread(() -> {
                loadingDialog.show();
                uploadShareSuccess();
            });
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            //失败
            final String errorMessage = throwable.toString();
            runOnUiThread(() -> ToastUtil.show("失败" + errorMessage));

        }

    }

    private class UploadCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String response) {
            loadingDialog.dismiss();
            // Any non-empty response counts as success; dismissing the upload dialog also fires
            // its dismiss listener, which resets play state.
            if (!TextUtils.isEmpty(response)) {
                uploadDialog.dismiss();
                ToastUtil.show("上传成功");
                uploaded = true;
                // Sharing opens right after a successful upload, so the user does not have to tap
                // the share icon.
                shareResult();
            } else {
                ToastUtil.show("上传失败");
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // The upload dialog stays open on failure, so the user can retry or cancel.
            ToastUtil.show("上传失败");
            loadingDialog.dismiss();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ToastUtil.show("上传失败");
            loadingDialog.dismiss();
        }
    }
}
