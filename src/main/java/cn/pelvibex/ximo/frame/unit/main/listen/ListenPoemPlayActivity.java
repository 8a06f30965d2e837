/*
 * Shows a full-screen player for the poem held by the shared ListenPoemPlayer singleton, and turns
 * taps, seek-bar drags and lyric drags into calls on that player. Player events reach the screen
 * through one OnPlayerEventListener, which is created in initData and removed on exit. They redraw
 * the cover, lyric, play button and progress. Lyrics come from the poem's audioLrc path: if that
 * path is empty, a detail request fills it in first, then the file is read from a local cache
 * named by the MD5 of the path, or downloaded there. The playPosition and isSeeking fields are
 * shared by the seek-bar callbacks and onPublish, so player ticks do not fight a drag in progress.
 */
package cn.pelvibex.ximo.frame.unit.main.listen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import config.AppConfig;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.storage.AppDirs;
import app.statusbar.StatusBarHelper;
import app.util.ToastUtil;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.entity.TangShiDetailInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.play.OnPlayerEventListener;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;
import cn.pelvibex.ximo.util.EncryptionUtil;
import cn.pelvibex.ximo.util.TimeUtil;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.wcy.lrcview.LrcView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * ListenPoemPlayActivity - 全屏听诗词播放器。
 *
 * 依赖关系：
 *   - @ContentView 注解绑定布局：activity_listen_poem_play
 *   - @ViewInject 注解绑定视图：LrcView(lrc_view_full)、背景图(iv_play_background)、
 *     播放控制按钮(prev/play/next/mode/play_list)、进度条(sb_progress)、
 *     时间显示(current_time/total_time)
 *   - ListenPoemPlayer 通过 OnPlayerEventListener 接收播放事件
 *   - LrcView 支持拖拽跳转回调 setOnPlayClickListener
 */
@ContentView(R.layout.activity_listen_poem_play)
@SuppressLint("NonConstantResourceId")
public class ListenPoemPlayActivity extends BaseActivity {

    /** 播放器事件监听器（保存引用以便 onBackPressed / onDestroy 时注销） */
    private OnPlayerEventListener playerListener;

    /** 当前播放位置，用于进度条拖拽时计算时间偏移 */
    private int playPosition;

    /** 是否正在手动拖拽进度条（拖拽期间暂停进度更新） */
    private boolean isSeeking;

    /** 全屏背景封面图 */
    @ViewInject(R.id.iv_play_background)
    private ImageView backgroundView;

    /** 返回按钮（关闭播放器） */
    @ViewInject(R.id.iv_listen_poem_back)
    private ImageView backView;

    /** 诗词详情按钮（跳转到 PoemDetailActivity） */
    @ViewInject(R.id.iv_listen_poem_detail)
    private ImageView detailButton;

    /** 歌词控件（LrcView，支持拖拽跳转到指定歌词行） */
    @ViewInject(R.id.lrc_view_full)
    private LrcView lrcView;

    /** 当前播放时间显示 */
    @ViewInject(R.id.tv_current_time)
    private TextView currentTimeView;

    /** 进度条 SeekBar（支持拖拽跳转） */
    @ViewInject(R.id.sb_progress)
    private SeekBar progressBar;

    /** 总时长显示 */
    @ViewInject(R.id.tv_total_time)
    private TextView totalTimeView;

    /** 播放模式按钮 */
    @ViewInject(R.id.iv_mode)
    private ImageView modeButton;

    /** 上一曲按钮 */
    @ViewInject(R.id.iv_prev)
    private ImageView prevButton;

    /** 播放/暂停按钮 */
    @ViewInject(R.id.iv_play)
    private ImageView playButton;

    /** 下一曲按钮 */
    @ViewInject(R.id.iv_next)
    private ImageView nextButton;

    /** 播放列表按钮（当前隐藏） */
    @ViewInject(R.id.iv_play_list)
    private ImageView playListButton;

    /** 初始化数据：设置所有点击监听器与拖拽回调，注册播放器事件监听 */
    @Override
    protected void initData() {
        // Each click goes to a handler below; the prev, play and next handlers are static because
        // they only touch the player singleton.
        backView.setOnClickListener(v -> onBackClick(v));
        detailButton.setOnClickListener(v -> onDetailClick(v));
        modeButton.setOnClickListener(v -> onModeClick(v));
        prevButton.setOnClickListener(v -> onPrevClick(v));
        playButton.setOnClickListener(v -> onPlayClick(v));
        nextButton.setOnClickListener(v -> onNextClick(v));
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == progressBar) {
                    // This fires for player updates as well as for drags, and the time label is
                    // redrawn only when the new progress is at least 1000 away from playPosition.
                    // For example, with playPosition 5000, a move to 5600 leaves the label alone,
                    // while a move to 6200 redraws it and stores 6200.
                    int time = Math.abs(progress - playPosition);
                    if (time >= 1000) {
                        currentTimeView.setText(TimeUtil.formatTime("mm:ss", progress));
                        playPosition = progress;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBar == progressBar) {
                    // While isSeeking is true, onPublish stops moving the bar and the time label,
                    // so the thumb stays where the finger puts it; the lyrics still follow the
                    // player.
                    isSeeking = true;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar == progressBar) {
                    isSeeking = false;
                    // A seek is sent only when the player is playing or paused; otherwise the
                    // thumb goes back to 0, since there is nothing to seek in.
                    if (ListenPoemPlayer.getInstance().isPlaying()
                            || ListenPoemPlayer.getInstance().isPausing()) {
                        int progress = seekBar.getProgress();
                        ListenPoemPlayer.getInstance().seekTo(progress);
                        // The lyric view is moved at once instead of waiting for the next
                        // onPublish tick.
                        if (lrcView.hasLrc()) {
                            lrcView.updateTime(progress);
                        }
                    } else {
                        seekBar.setProgress(0);
                    }
                }
            }
        });
        // Lyric-line jumps go through seekPlayer, whose result tells LrcView whether the jump was
        // made.
        lrcView.setOnPlayClickListener(time -> seekPlayer(time));
        // The null check stops a second listener from being registered if initData runs again
        // while one is attached; every removal path also sets the field back to null.
        if (playerListener == null) {
            playerListener = new OnPlayerEventListener() {

                @Override
                public void onBufferingUpdate(int percent) {
                    // A percent of 0 is skipped, which leaves the secondary progress as
                    // updateProgress last reset it. Any other value is scaled to the bar's range:
                    // with a max of 180000 and 40 percent, the secondary progress becomes 72000.
                    if (percent != 0) {
                        progressBar.setSecondaryProgress(progressBar.getMax() * percent / 100);
                    }
                }

                @Override
                public void onPlayChange(PoemInfo music) {
                    // A new poem redraws the cover, lyric, button and progress, but not the
                    // play-mode icon, which changes only through refreshPoemView and onModeClick.
                    loadCover(music);
                    loadLyricFor(music);
                    updatePlayButton();
                    updateProgress(music);
                }

                @Override
                public void onPlayPause() {
                    updatePlayButton();
                }

                @Override
                public void onPlayStart() {
                    updatePlayButton();
                    // This callback carries no poem, so the current one is read back from the
                    // player to refresh its duration and position.
                    PoemInfo music = ListenPoemPlayer.getInstance().getPlayPoem();
                    updateProgress(music);
                }

                @Override
                public void onPublish(int progress) {
                    // During a drag only the lyrics track playback; the bar, the label and
                    // playPosition are left to the seek-bar listener.
                    if (!isSeeking) {
                        progressBar.setProgress(progress);
                        currentTimeView.setText(TimeUtil.formatTime("mm:ss", progress));
                        playPosition = progress;
                    }
                    if (lrcView.hasLrc()) {
                        lrcView.updateTime(progress);
                    }
                }
            };
            ListenPoemPlayer.getInstance().addOnPlayEventListener(playerListener);
        }
    }

    /** 设置状态栏 */
    @Override
    protected void readIntentExtras() {
        // The status bar is made transparent in this hook; no extras are read from the intent.
        StatusBarHelper.setTransparentStatusBar(self, false);
    }

    /** 初始化视图：若播放器已有播放诗词则立即刷新界面 */
    @Override
    protected void initView() {
        PoemInfo poemInfo = ListenPoemPlayer.getInstance().getPlayPoem();
        // With nothing loaded in the player, the screen keeps its layout defaults until an
        // onPlayChange event arrives.
        if (poemInfo != null) {
            refreshPoemView(poemInfo);
            updateProgress(poemInfo);
        }
    }

    /**
     * 刷新播放界面（由 initView 调用）。
     *
     * 依赖关系：
     *   loadCover → 调用 HttpClient.loadImageSimple 加载背景图
     *   loadLyricFor → 判断是否需要获取歌词或直接显示
     *   updatePlayButton → 从 ListenPoemPlayer 读取播放状态并设置按钮状态
     *
     * 注意：playListButton（播放列表按钮）设为 GONE。
     */
    private void refreshPoemView(PoemInfo poemInfo) {
        loadCover(poemInfo);
        loadLyricFor(poemInfo);
        updatePlayModeIcon();
        updatePlayButton();
        playListButton.setVisibility(View.GONE); //隐藏对应的播放列表
    }

    /**
     * 返回按钮点击（iv_listen_poem_back）。
     * 注销播放器监听器后 finish()。
     */
    private void onBackClick(View v) {
        // The listener is removed before finish(), so no player event reaches this screen's views
        // while it closes; setting the field to null makes the later removal in onDestroy do
        // nothing.
        if (playerListener != null) {
            ListenPoemPlayer.getInstance().removeOnPlayEventListener(playerListener);
            playerListener = null;
        }
        finish();
    }

    /**
     * 诗词详情按钮点击（iv_listen_poem_detail）。
     * 跳转到 PoemDetailActivity 展示当前诗词详情。
     */
    private void onDetailClick(View v) {
        PoemInfo poemInfo = ListenPoemPlayer.getInstance().getPlayPoem();
        // With an empty play list there is no poem to show, as the listen tab's controls tell.
        if (poemInfo == null) {
            ToastUtil.showToast("请选择播放的古诗");
            return;
        }
        // The detail screen gets the poem id under the key "id", and this player closes; its
        // onDestroy then removes the listener.
        Intent intent = new Intent(self, PoemDetailActivity.class);
        intent.putExtra("id", poemInfo.getPoemId());
        startActivity(intent);
        finish();
    }

    /**
     * 播放模式切换按钮点击（iv_mode）。
     * 委托给 ListenPoemPlayer.switchPlayMode()，然后刷新模式图标。
     */
    private void onModeClick(View v) {
        // The player owns the mode, and the icon is read back from it afterwards instead of being
        // worked out here.
        ListenPoemPlayer.getInstance().switchPlayMode();
        updatePlayModeIcon();
    }

    /** 上一曲按钮点击（iv_prev）：调用 ListenPoemPlayer.prevPlay() */
    private static void onPrevClick(View v) {
        ListenPoemPlayer.getInstance().prevPlay();
    }

    /** 播放/暂停按钮点击（iv_play）：调用 ListenPoemPlayer.playOrPause() */
    private static void onPlayClick(View v) {
        ListenPoemPlayer.getInstance().playOrPause();
    }

    /** 下一曲按钮点击（iv_next）：调用 ListenPoemPlayer.nextPlay() */
    private static void onNextClick(View v) {
        ListenPoemPlayer.getInstance().nextPlay();
    }

    /**
     * 歌词拖拽跳转回调（LrcView）。
     * 仅在播放或暂停时生效；暂停状态下跳转后恢复播放。
     */
    private static boolean seekPlayer(long time) {
        if (ListenPoemPlayer.getInstance().isPlaying()
                || ListenPoemPlayer.getInstance().isPausing()) {
            // The time is narrowed from long to int to match seekTo. After the seek, a paused
            // player is sent playOrPause, so a lyric jump made during a pause restarts playback.
            ListenPoemPlayer.getInstance().seekTo((int) time);
            if (ListenPoemPlayer.getInstance().isPausing()) {
                ListenPoemPlayer.getInstance().playOrPause();
            }
            return true;
        }
        // When nothing is playing or paused, false tells LrcView the jump was not made.
        return false;
    }

    /**
     * 加载背景封面图（R.id.iv_play_background）。
     * 使用 HttpClient.loadImageSimple 加载 AppConfig.IMAGE_URL + PoemInfo.getPoemPic，
     * 以 R.mipmap.default_poem 作为占位图。
     */
    private void loadCover(PoemInfo poemInfo) {
        HttpClient.getInstance().loadImageSimple(
                AppConfig.IMAGE_URL + poemInfo.getPoemPic(),
                R.mipmap.default_poem,
                backgroundView
        );
    }

    /**
     * 更新播放/暂停按钮选中状态。
     * 依赖 ListenPoemPlayer.isPlaying() || isPreparing()。
     */
    private void updatePlayButton() {
        // Selected means playing or still preparing, so the button shows its playing state from
        // the moment a poem starts loading; a paused or idle player leaves it unselected.
        playButton.setSelected(ListenPoemPlayer.getInstance().isPlaying()
                || ListenPoemPlayer.getInstance().isPreparing());
    }

    /**
     * 判断并加载歌词。
     *
     * 分支逻辑：
     *   1. PoemInfo.getAudioLrc() 为空 → 调用 fetchLyricDetail 从服务器获取歌词路径
     *   2. 歌词路径已有 → 直接调用 showLyric 显示
     *
     * @param poemInfo 当前播放的诗词信息
     */
    private void loadLyricFor(PoemInfo poemInfo) {
        // An empty or null audioLrc means the lyric path is not known yet, so the detail request
        // runs first and calls showLyric once it answers.
        if (TextUtils.isEmpty(poemInfo.getAudioLrc())) {
            fetchLyricDetail(poemInfo);
        } else {
            showLyric(poemInfo);
        }
    }

    /** 更新播放模式图标（ImageView.setImageLevel 切换不同播放模式的 drawable） */
    private void updatePlayModeIcon() {
        int playMode = ListenPoemPlayer.getInstance().getPlayMode();
        // The mode value is used directly as the drawable level, so the icon's level-list needs an
        // entry for each mode the player returns.
        modeButton.setImageLevel(playMode);
    }

    /**
     * 向服务器异步获取歌词路径。
     *
     * 请求接口：api/poetry_detail_new/，携带 id={poemId}
     * 解析后更新到 PoemInfo.setAudioLrc 并调用 showLyric
     */
    private void fetchLyricDetail(PoemInfo poemInfo) {
        String url = NetworkUtils.buildSessionUrl("api/poetry_detail_new/");
        Map<String, String> params = new HashMap<>();
        // The poem id is sent as text, and the callback is bound to this poemInfo, so the answer
        // is written back to the same object even if playback has moved on.
        params.put("id", String.valueOf(poemInfo.getPoemId()));
        HttpClient.getInstance().getWithParams(url, params, new LyricFetchCallback(poemInfo));
    }

    /**
     * 显示/下载歌词。
     *
     * 缓存策略：
     *   1. AppDirs.getLyricDir() 获取歌词缓存目录
     *   2. 以 MD5(audioLrc) 作为文件名
     *   3. 若文件已存在 → 直接调用 lrcView.loadLrc(file) 加载显示
     *   4. 否则 → 调用 downloadLyric 异步下载歌词文件
     *
     * @param poemInfo 当前播放的诗词信息（需保证 audioLrc 非空）
     */
    private void showLyric(PoemInfo poemInfo) {
        String lyricDir = AppDirs.getLyricDir();
        // Hashing the lyric path gives each distinct path one cache file, so a lyric downloaded
        // once is read from disk afterwards. lyricDir is joined to the name with no separator, so
        // the directory string has to end with one.
        String fileName = EncryptionUtil.Md5(poemInfo.getAudioLrc()) + ".lrc";
        String lrcPath = lyricDir + fileName;

        File lrcFile = new File(lrcPath);
        if (lrcFile.exists()) {
            lrcView.loadLrc(lrcFile);
        } else {
            // The download writes to the same lrcPath, so a later showLyric for this path finds
            // the file.
            downloadLyric(poemInfo, AppConfig.FILE_URL + poemInfo.getAudioLrc(), lrcPath);
        }
    }

    /**
     * 异步下载歌词文件，下载完成后显示在 LrcView 上。
     *
     * DownloadCallback 回调说明：
     *   onSuccess(File) — 下载成功，调用 lrcView.loadLrc(file) 加载本地文件显示
     *   onError — 下载失败，显示占位文本"暂无歌词"
     *   onFinished — 下载结束
     *   onLoading — 下载进度更新，显示占位文本"正在搜索歌词"
     */
    private void downloadLyric(PoemInfo poemInfo, String url, String lrcPath) {
        HttpClient.getInstance().download(url, lrcPath, new HttpClient.DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                // A file that arrives after a skip stays in the cache and off the lyric view.
                if (poemInfo == ListenPoemPlayer.getInstance().getPlayPoem()) {
                    lrcView.loadLrc(file);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                lrcView.setLabel("暂无歌词");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Each progress report sets the same searching label again; loadLrc replaces it
                // when the file is shown.
                lrcView.setLabel("正在搜索歌词");
            }
        });
    }

    /**
     * 更新进度条与时间显示。
     *
     *   - TimeUtil.formatTime("mm:ss", ...) 格式化为"分:秒"字符串
     *   - 同时更新 totalTimeView（总时长）和 currentTimeView（当前时间）
     *
     * @param poemInfo 当前播放诗词，用于获取时长信息
     */
    private void updateProgress(PoemInfo poemInfo) {
        // Duration and position arrive as longs and are narrowed to int for SeekBar. The max is
        // set before the progress so the progress is not clamped by an older, smaller max.
        // playPosition is synced so the 1000 threshold in onProgressChanged measures from here,
        // and the buffered mark is cleared for the new poem.
        int duration = (int) poemInfo.getAudioDuration();
        playPosition = (int) ListenPoemPlayer.getInstance().getAudioPosition();
        progressBar.setMax(duration);
        progressBar.setProgress(playPosition);
        progressBar.setSecondaryProgress(0);

        totalTimeView.setText(TimeUtil.formatTime("mm:ss", duration));
        currentTimeView.setText(TimeUtil.formatTime("mm:ss", playPosition));
    }

    /**
     * 内部类：歌词详情请求回调处理。
     *
     * 从 json 字符串解析出 lyric 字段，
     * 更新到当前 PoemInfo.setAudioLrc，然后调用外部 showLyric 触发歌词显示。
     */
    private class LyricFetchCallback implements HttpClient.JsonCallback {

        /**
         * This is the poem the request was made for; when the answer arrives, it is compared by
         * identity with the player's current poem.
         */
        private final PoemInfo poemInfo;

        public LyricFetchCallback(PoemInfo poemInfo) {
            this.poemInfo = poemInfo;
        }

        @Override
        public void onSuccess(String json) {
            TangShiDetailInfo data = JSON.parseObject(json, TangShiDetailInfo.class);
            // If the response does not parse to an object, nothing changes and the lyric view
            // keeps its previous content. An answer that arrives after a skip only stores the path.
            if (data != null) {
                poemInfo.setAudioLrc(data.getLyric());
                if (poemInfo == ListenPoemPlayer.getInstance().getPlayPoem()) {
                    showLyric(poemInfo);
                }
            }
        }

        /**
         * Errors and failures leave both the lyric view and audioLrc unchanged, and no retry is
         * made.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onFailure(int errorCode, String message) {
        }
    }

    @Override
    public void onBackPressed() {
        // This is the same removal as in onBackClick and onDestroy; whichever runs first clears
        // the field, so the player sees a single removal.
        super.onBackPressed();
        if (playerListener != null) {
            ListenPoemPlayer.getInstance().removeOnPlayEventListener(playerListener);
            playerListener = null;
        }
    }

    @Override
    public void onDestroy() {
        // This is the last removal point, for exits that skip the back paths, such as leaving
        // through the detail screen.
        super.onDestroy();
        if (playerListener != null) {
            ListenPoemPlayer.getInstance().removeOnPlayEventListener(playerListener);
            playerListener = null;
        }
    }

}
