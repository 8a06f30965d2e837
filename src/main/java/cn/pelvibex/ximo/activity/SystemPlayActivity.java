/*
 * Full-screen player for the poem held by the SystemAudioPlayer singleton, showing its cover as
 * background, its lyrics, and a seek bar with times. initView reads the playing poem and fills the
 * screen. setListeners sends button, seek bar and lyric taps to the singleton and registers one
 * OnPlayerEventListener that feeds buffering, poem changes, start/pause and progress back into the
 * views. userSeeking and position are shared between the seek bar callbacks and onPublish, so
 * player progress does not fight a drag in progress. onDestroy unregisters the listener. Lyrics
 * are read from a local .lrc file named by the MD5 of the lyric path, or downloaded there first.
 */
package cn.pelvibex.ximo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pelvibex.ximo.AppConfig;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.common.HttpClient;
import cn.pelvibex.ximo.common.util.AudioFileUtil;
import cn.pelvibex.ximo.common.util.StatusBarUtil;
import cn.pelvibex.ximo.play.OnPlayerEventListener;
import cn.pelvibex.ximo.play.system.SystemAudioPlayer;
import cn.pelvibex.ximo.util.DateUtil;
import cn.pelvibex.ximo.util.EncryptionUtil;

import java.io.File;

import me.wcy.lrcview.LrcView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_system_play)
public class SystemPlayActivity extends BaseActivity{

    @ViewInject(R.id.iv_play_background)
    private ImageView backgroundImage;
    @ViewInject(R.id.iv_system_back)
    private ImageView backButton;
    @ViewInject(R.id.lrc_view_full)
    private LrcView lrcView;
    @ViewInject(R.id.tv_current_time)
    private TextView currentTimeText;
    @ViewInject(R.id.sb_progress)
    private SeekBar seekBar;
    @ViewInject(R.id.tv_total_time)
    private TextView totalTimeText;
    @ViewInject(R.id.iv_mode)
    private ImageView modeButton;
    @ViewInject(R.id.iv_prev)
    private ImageView prevButton;
    @ViewInject(R.id.iv_play)
    private ImageView playButton;
    @ViewInject(R.id.iv_next)
    private ImageView nextButton;
    @ViewInject(R.id.iv_play_list)
    private ImageView playListButton;

    /**
     * Created once in setListeners, then removed from the singleton and nulled in onDestroy.
     */
    private OnPlayerEventListener playerListener;//播放事件状态监听
    /**
     * True between touch start and touch stop on the seek bar; while set, onPublish leaves the bar
     * and the time text alone.
     */
    private boolean userSeeking;
    /**
     * Last progress shown in the current-time text, used to throttle text updates and reset
     * whenever progress is rebuilt.
     */
    private int position;

    private void updatePlayMode() {
        int playMode = SystemAudioPlayer.getInstance().getPlayMode();
        // The play mode number is used directly as the image level of the mode button.
        modeButton.setImageLevel(playMode);
    }

    private void updatePlayButton() {
        // A poem that is still preparing already counts as playing for the button's selected look.
        if (SystemAudioPlayer.getInstance().isPlaying() || SystemAudioPlayer.getInstance().isPreparing()) {//控件状态改变
            playButton.setSelected(true);
        } else {
            playButton.setSelected(false);
        }
    }
    @Override
    protected void initView() {
        // Uses the poem the player currently holds, so the screen opens at the player's current
        // position rather than at zero.
        PoemInfo poem = SystemAudioPlayer.getInstance().getPlayPoem();
        bindPoem(poem);
        updateProgress(poem);
    }

    @Override
    protected void initParams() {
        StatusBarUtil.applyStatusBar(this);
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(v -> {
            finish();
        });
        modeButton.setOnClickListener(v -> {
            SystemAudioPlayer.getInstance().switchPlayMode();
            updatePlayMode();
        });
        playButton.setOnClickListener(v -> {
            SystemAudioPlayer.getInstance().playPause();
        });
        prevButton.setOnClickListener(v -> {
            SystemAudioPlayer.getInstance().prev();
        });
        nextButton.setOnClickListener(v -> {
            SystemAudioPlayer.getInstance().next();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The text changes only when progress moves at least 1000 from the last shown value:
            // from 5000, a progress of 5600 is skipped and 6000 is shown. Both user drags and
            // setProgress calls land here.
            if (seekBar == SystemPlayActivity.this.seekBar && Math.abs(progress - position) >= 1000L) {
                currentTimeText.setText(DateUtil.formatTime("mm:ss", progress));
                position = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBar == SystemPlayActivity.this.seekBar) {
                userSeeking = true;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar == SystemPlayActivity.this.seekBar) {
                userSeeking = false;
                // A seek is applied only while playing or paused; in any other state the drag is
                // discarded and the bar returns to 0.
                if (SystemAudioPlayer.getInstance().isPlaying() || SystemAudioPlayer.getInstance().isPausing()) {
                    int progress = seekBar.getProgress();
                    SystemAudioPlayer.getInstance().seekTo(progress);
                    if (lrcView.a()) {
                        lrcView.a(progress);
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }
        }
    });
        lrcView.setOnPlayClickListener((time -> {
            // Returns true only when the player is playing or paused and so took the seek; any
            // other state gives false.
            if (SystemAudioPlayer.getInstance().isPlaying() || SystemAudioPlayer.getInstance().isPausing()) {
                // 如果当前已暂停, 设置跳转位置后自动播放
                SystemAudioPlayer.getInstance().seekTo((int) time);
                if (SystemAudioPlayer.getInstance().isPausing()) {
                    SystemAudioPlayer.getInstance().playPause();
                }
                return true;
            }
            return false;
        }));
        // The null check keeps a second setListeners call from registering a second listener.
        if (playerListener == null) {
            playerListener = new OnPlayerEventListener() {
                @Override
                public void onBufferingUpdate(int percent) {
                    if (percent != 0) {
                        // percent is scaled to the bar's max, which updateProgress set to the
                        // duration: 40 percent of 180000 gives 72000. A zero percent is skipped,
                        // leaving the previous secondary progress.
                        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
                    }
                }

                @Override
                public void onChange(PoemInfo poem) {
                    loadCover(poem);
                    loadLyric(poem);
                    updatePlayButton();
                    updateProgress(poem);
                }

                @Override
                public void onPlayerPause() {
                    updatePlayButton();
                }

                @Override
                public void onPlayerStart() {
                    updatePlayButton();

                    PoemInfo poem = SystemAudioPlayer.getInstance().getPlayPoem();
                    updateProgress(poem);
                }

                @Override
                public void onPublish(int progress) {
                    // Lyrics follow progress even during a drag; only the bar, the time text and
                    // position are held while userSeeking.
                    if (!userSeeking) {
                        seekBar.setProgress(progress);
                        currentTimeText.setText(DateUtil.formatTime("mm:ss", progress));
                        position = progress;
                    }
                    if (lrcView.a()) {
                        lrcView.a(progress);
                    }
                }
            };
            SystemAudioPlayer.getInstance().addOnPlayEventListener(playerListener);
        }
    }

    @Override
    protected void loadData() {

    }

    private void updateProgress(PoemInfo poem) {
        // The duration is narrowed to int because SeekBar max and progress are ints.
        int duration = (int) poem.getAudioDuration();

        // 初始化进度条和时长
        position = (int) SystemAudioPlayer.getInstance().getAudioPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // Clearing secondary progress keeps the previous poem's buffered mark from showing against
        // the new one.
        seekBar.setSecondaryProgress(0);
        totalTimeText.setText(DateUtil.formatTime("mm:ss", duration));
        currentTimeText.setText(DateUtil.formatTime("mm:ss", position));
    }

    /**
     * 加载诗词图片作为背景
     */
    private void loadCover(PoemInfo poem) {
        String url = AppConfig.picBaseUrl + poem.getPoemPic();
        HttpClient.getInstance().loadImage(url, R.mipmap.test_icon, backgroundImage);
    }

    /**
     * 加载并显示歌词
     */
    private void loadLyric(PoemInfo poem) {
        String lrcDirectory = AudioFileUtil.getLrcDirectory();
        // Hashing the remote lyric path gives a stable file name, so the same lyric is downloaded
        // once and then read from disk.
        String lrcFileName = EncryptionUtil.Md5(poem.getAudioLrc()) + ".lrc";
        String lrcPath = lrcDirectory + lrcFileName;
        File file = new File(lrcPath);
        if (file.exists()) {
            lrcView.a(file);
        } else {
            String url = AppConfig.lrcBaseUrl + poem.getAudioLrc();
            // The download target is the same lrcPath, so a later loadLyric for this poem finds
            // the file.
            downloadLyric(url, lrcPath);
        }
    }

    private void bindPoem(PoemInfo poem) {
        loadCover(poem);
        loadLyric(poem);
        updatePlayMode();
        updatePlayButton();
        // Mode, previous, next and play-list controls are hidden on this screen.
        modeButton.setVisibility(View.GONE);
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        playListButton.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and nulling the listener stops progress updates from reaching views of a
        // destroyed activity.
        if (playerListener != null) {
            SystemAudioPlayer.getInstance().removeOnPlayEventListener(playerListener);
            playerListener = null;
        }
    }

    /**
     * 请求歌词
     */
    private void downloadLyric(String url, String filePath) {
        HttpClient.getInstance().download(url, filePath, new HttpClient.DownloadListener() {
            @Override
            public void onSuccess(File file) {
                lrcView.a(file);
            }

            @Override
            public void onLoading(long current, long total, boolean isDownloading) {
                // The label is set on every loading callback, not only the first.
                lrcView.setLabel("正在搜索歌词");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                lrcView.setLabel("暂无歌词");
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
