/*
 * Full-screen playback screen for the poem currently held by the SystemPoemPlayer singleton.
 * initView binds the cover, lyrics and progress for that poem. initData wires the buttons, seek
 * bar and lyric view to the player and registers one OnPlayerEventListener. That listener keeps
 * the screen in step as the player changes poem, starts, pauses, buffers and reports positions.
 * The seek bar callbacks and the listener share the fields userSeeking and currentPosition. The
 * listener is removed in onDestroy so the singleton stops calling into a closed activity.
 */
package cn.pelvibex.ximo.frame.unit.poemdetail.listen;

import app.statusbar.StatusBarHelper;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.http.HttpClient;

import app.storage.AppDirs;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.play.OnPlayerEventListener;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemPlayer;
import cn.pelvibex.ximo.util.EncryptionUtil;
import cn.pelvibex.ximo.util.TimeUtil;

import config.AppConfig;

import java.io.File;

import me.wcy.lrcview.LrcView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_system_poem_play)
@SuppressLint("NonConstantResourceId")
public class SystemPoemPlayActivity extends BaseActivity {

    @ViewInject(R.id.iv_system_back)
    private ImageView backView;

    @ViewInject(R.id.iv_play_background)
    private ImageView backgroundView;

    @ViewInject(R.id.lrc_view_full)
    private LrcView lrcView;

    @ViewInject(R.id.tv_current_time)
    private TextView currentTimeView;

    @ViewInject(R.id.sb_progress)
    private SeekBar progressBar;

    @ViewInject(R.id.tv_total_time)
    private TextView totalTimeView;

    @ViewInject(R.id.iv_mode)
    private ImageView modeView;

    @ViewInject(R.id.iv_prev)
    private ImageView prevView;

    @ViewInject(R.id.iv_play)
    private ImageView playView;

    @ViewInject(R.id.iv_next)
    private ImageView nextView;

    @ViewInject(R.id.iv_play_list)
    private ImageView playListView;

    private OnPlayerEventListener playerListener;

    /**
     * True while a finger is on the seek bar. Position reports then leave the bar and the clock
     * alone, so the thumb is not pulled away from the drag.
     */
    private boolean userSeeking;

    /**
     * Last position shown in the current-time text, in the same units as the seek bar, whose max
     * is the audio duration.
     */
    private int currentPosition;

    @Override
    protected void readIntentExtras() {
        StatusBarHelper.setTransparentStatusBar(self, false);
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this::onBackClick);
        modeView.setOnClickListener(this::onModeClick);
        playView.setOnClickListener(SystemPoemPlayActivity::onPlayClick);
        prevView.setOnClickListener(SystemPoemPlayActivity::onPrevClick);
        nextView.setOnClickListener(SystemPoemPlayActivity::onNextClick);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Redraws the clock only once the value moves 1000 or more from the last shown
                // position. For example, with currentPosition at 5000, a progress of 5600 is
                // skipped and 6000 updates it. This also fires for setProgress calls made by code.
                if (seekBar == progressBar && Math.abs(progress - currentPosition) >= 1000L) {
                    currentTimeView.setText(TimeUtil.formatTime("mm:ss", progress));
                    currentPosition = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBar == progressBar) {
                    userSeeking = true;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar == progressBar) {
                    userSeeking = false;
                    // A seek is sent only when the player has a track loaded; otherwise the bar
                    // snaps back to 0.
                    if (SystemPoemPlayer.getInstance().isPlaying() || SystemPoemPlayer.getInstance().isPausing()) {
                        int progress = seekBar.getProgress();
                        SystemPoemPlayer.getInstance().seekTo(progress);
                        if (lrcView.hasLrc()) {
                            // The lyrics jump to the new spot at once instead of waiting for the
                            // next onPublish.
                            lrcView.updateTime(progress);
                        }
                    } else {
                        seekBar.setProgress(0);
                    }
                }
            }
        });

        lrcView.setOnPlayClickListener(SystemPoemPlayActivity::onLrcSeek);

        // This guard keeps a repeated initData from registering a second listener with the
        // singleton.
        if (playerListener == null) {
            playerListener = new OnPlayerEventListener() {
                @Override
                public void onPlayChange(PoemInfo poem) {
                    loadCover(poem);
                    loadLrc(poem);
                    updatePlayState();
                    updateProgress(poem);
                }

                @Override
                public void onPlayStart() {
                    updatePlayState();
                    PoemInfo poem = SystemPoemPlayer.getInstance().getPlayPoem();
                    updateProgress(poem);
                }

                @Override
                public void onPlayPause() {
                    updatePlayState();
                }

                @Override
                public void onBufferingUpdate(int percent) {
                    // The bar's max is the duration, so the percentage is scaled to it. With a max
                    // of 120000 and percent 25, the secondary progress becomes 120000*25/100 =
                    // 30000. A report of 0 is ignored, which leaves the previous value in place.
                    if (percent != 0) {
                        int total = progressBar.getMax();
                        percent = total * percent / 100;
                        progressBar.setSecondaryProgress(percent);
                    }
                }

                @Override
                public void onPublish(int currentTime) {
                    if (!userSeeking) {
                        progressBar.setProgress(currentTime);
                        currentTimeView.setText(TimeUtil.formatTime("mm:ss", currentTime));
                        currentPosition = currentTime;
                    }
                    // The lyrics follow the real playback position even while the user is
                    // dragging.
                    if (lrcView.hasLrc()) {
                        lrcView.updateTime(currentTime);
                    }
                }
            };
            SystemPoemPlayer.getInstance().addOnPlayEventListener(playerListener);
        }
    }

    @Override
    protected void initView() {
        PoemInfo poem = SystemPoemPlayer.getInstance().getPlayPoem();
        // With no poem loaded, the views keep their layout defaults.
        if (poem != null) {
            bindPoem(poem);
            updateProgress(poem);
        }
    }

    private void bindPoem(PoemInfo poem) {
        loadCover(poem);
        loadLrc(poem);
        updatePlayMode();
        updatePlayState();
        // Hides the mode, previous, next and playlist controls. The click handlers set in initData
        // stay attached, but their views cannot be tapped.
        modeView.setVisibility(View.GONE);
        prevView.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        playListView.setVisibility(View.GONE);
    }

    private void loadLrc(PoemInfo poem) {
        String lrcDir = AppDirs.getLyricDir();
        // Cached lyrics are named by the MD5 of the lyric path plus .lrc. A missing file is
        // downloaded to that same path, so the next load finds it on disk.
        String lrcFileName = EncryptionUtil.Md5(poem.getAudioLrc()) + ".lrc";
        String lrcPath = lrcDir + lrcFileName;
        File file = new File(lrcPath);
        if (file.exists()) {
            lrcView.loadLrc(file);
        } else {
            downloadLrc(AppConfig.lrcBaseUrl + poem.getAudioLrc(), lrcPath);
        }
    }

    private void updatePlayMode() {
        int mode = SystemPoemPlayer.getInstance().getPlayMode();
        modeView.setImageLevel(mode);
    }

    /**
     * Called when the user picks a line in the lyric view. Returns true only when the player had a
     * track to seek in, and resumes playback if it was paused, so one tap both seeks and plays.
     */
    private static boolean onLrcSeek(long time) {
        if (SystemPoemPlayer.getInstance().isPlaying() || SystemPoemPlayer.getInstance().isPausing()) {
            SystemPoemPlayer.getInstance().seekTo((int) time);
            if (SystemPoemPlayer.getInstance().isPausing()) {
                SystemPoemPlayer.getInstance().playOrPause();
            }
            return true;
        }
        return false;
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onModeClick(View v) {
        SystemPoemPlayer.getInstance().switchPlayMode();
        updatePlayMode();
    }

    private static void onPlayClick(View v) {
        SystemPoemPlayer.getInstance().playOrPause();
    }

    private static void onPrevClick(View v) {
        SystemPoemPlayer.getInstance().prevPlay();
    }

    private static void onNextClick(View v) {
        SystemPoemPlayer.getInstance().nextPlay();
    }

    private void loadCover(PoemInfo poem) {
        HttpClient.getInstance().loadImageSimple(AppConfig.picBaseUrl + poem.getPoemPic(), R.mipmap.default_poem, backgroundView);
    }

    private void updatePlayState() {
        // Preparing counts as playing, so the button shows the playing state while the audio is
        // still loading.
        playView.setSelected(SystemPoemPlayer.getInstance().isPlaying() || SystemPoemPlayer.getInstance().isPreparing());
    }

    private void downloadLrc(String lrcUrl, String lrcPath) {
        HttpClient.getInstance().download(lrcUrl, lrcPath, new HttpClient.DownloadCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(File file) {
                lrcView.loadLrc(file);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                lrcView.setLabel("暂无歌词");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Shown on every progress callback until the download succeeds or fails.
                lrcView.setLabel("正在搜索歌词");
            }
        });
    }

    private void updateProgress(PoemInfo poem) {
        // Resets the bar for the given poem: the max becomes its duration, the progress becomes
        // the player's current position, and the buffered progress goes to 0 until the next
        // buffering report. Long values are narrowed to int.
        int duration = (int) poem.getAudioDuration();
        currentPosition = (int) SystemPoemPlayer.getInstance().getAudioPosition();
        progressBar.setMax(duration);
        progressBar.setProgress(currentPosition);
        progressBar.setSecondaryProgress(0);
        totalTimeView.setText(TimeUtil.formatTime("mm:ss", duration));
        currentTimeView.setText(TimeUtil.formatTime("mm:ss", currentPosition));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerListener != null) {
            SystemPoemPlayer.getInstance().removeOnPlayEventListener(playerListener);
            // Clearing the field keeps the guard in initData in line with whether a listener is
            // registered.
            playerListener = null;
        }
    }
}
