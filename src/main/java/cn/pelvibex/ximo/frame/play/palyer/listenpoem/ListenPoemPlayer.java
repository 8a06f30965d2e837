/*
 * Plays a queue of poem recordings from AppConfig.audioBaseUrl through one MediaPlayer, held in a
 * lazily created singleton. play(position) silences the other players, wraps the index, prepares
 * the stream asynchronously and marks the state preparing. The prepared callback then calls
 * startPlay, which takes audio focus, starts sound, posts a 300 ms progress loop, shows the
 * foreground notification and registers the noisy-audio receiver. pausePlay and stopPlay undo
 * those steps, and completion moves on by the play mode. ListenPoemNotifier and, from Lollipop,
 * ListenPoemSessionManager must be initialized first, since their getInstance results are used
 * directly.
 */
package cn.pelvibex.ximo.frame.play.palyer.listenpoem;

import app.util.ToastUtil;
import config.AppConfig;
import audio.AudioPlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.pelvibex.ximo.MyApplication;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.play.OnPlayerEventListener;
import cn.pelvibex.ximo.frame.play.enums.PlayModeEnum;
import cn.pelvibex.ximo.frame.play.palyer.background.BackgroundPlayer;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemNotifier;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.torvovio.TorvoVioPlayer;
import cn.pelvibex.ximo.frame.play.receiver.NoisyAudioStreamReceiver;
import cn.pelvibex.ximo.play.user.UserNotifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ListenPoemPlayer {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    /**
     * Interval in milliseconds between progress reports from mPublishRunnable.
     */
    private static final long TIME_UPDATE = 300L;

    @SuppressLint("StaticFieldLeak")
    private static ListenPoemPlayer mInstance;

    private final Context mContext;
    private final Handler mHandler;
    private final MediaPlayer mMediaPlayer;
    private final ListenPoemFocusManager mAudioFocusManager;
    private final NoisyAudioStreamReceiver mNoisyReceiver;
    private final IntentFilter mNoisyFilter;
    private final List<OnPlayerEventListener> mListeners
            = new ArrayList<>();

    private final List<PoemInfo> mPoemInfoList;
    /**
     * Starts in LOOP; switchPlayMode cycles LOOP, SHUFFLE, SINGLE.
     */
    private PlayModeEnum mPlayModeEnum = PlayModeEnum.LOOP;
    private int mState = STATE_IDLE;

    private int mPlayType = -1;
    /**
     * Can be left out of range by setPlayPosition or list changes; getPlayPosition resets it to 0
     * when read.
     */
    private int mPlayPosition;

    private ListenPoemPlayer(Context context) {
        mContext = context.getApplicationContext();
        // Main-looper handler, so progress callbacks reach listeners on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mMediaPlayer = new MediaPlayer();
        mAudioFocusManager = new ListenPoemFocusManager(context);
        mNoisyReceiver = new NoisyAudioStreamReceiver();
        mNoisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        mPoemInfoList = new ArrayList<>();

        mMediaPlayer.setOnPreparedListener(mp -> {
            // Starts only while still preparing, so a prepared event arriving after the state
            // changed begins no sound. The real duration is written onto the poem first.
            if (isPreparing()) {
                getPlayPoem().setAudioDuration(getAudioDuration());
                startPlay();
            }
        });
        // The end of a poem advances by play mode; SINGLE replays the same index.
        mMediaPlayer.setOnCompletionListener(mp -> nextPlay());
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            for (OnPlayerEventListener listener : mListeners) {
                listener.onBufferingUpdate(percent);
            }
        });

    }

    /**
     * Unlike the notifier and session manager, this creates the instance from the application when
     * needed, so it is never null.
     */
    public static ListenPoemPlayer getInstance() {
        init(MyApplication.getInstance());
        return mInstance;
    }

    public static void init(Context context) {
        if (mInstance == null) {
            synchronized (ListenPoemPlayer.class) {
                if (mInstance == null) {
                    mInstance = new ListenPoemPlayer(context);
                }
            }
        }
    }

    private void play(int position) {
        // Other players are paused and their notifications cancelled first, so only one source
        // plays.
        SystemPoemPlayer.getInstance().pausePlay();
        SystemPoemNotifier.getInstance().cancel();
        TorvoVioPlayer.getInstance().pausePlay();
        UserNotifier.getInstance().cancel();
        BackgroundPlayer.getInstance().pausePlay();
        AudioPlayer.getInstance().stopPlay();
        // An empty queue stops playback and removes the notification instead of playing.
        if (mPoemInfoList.isEmpty()) {
            stopPlay();
            ListenPoemNotifier.getInstance().cancel();
            return;
        }
        final int playing;
        // Out-of-range indexes wrap. With 5 poems, -1 becomes 4 and 5 becomes 0, and any index
        // past the end, such as 7, also becomes 0.
        if (position < 0) {
            playing = mPoemInfoList.size() - 1;
        } else if (position >= mPoemInfoList.size()) {
            playing = 0;
        } else {
            playing = position;
        }
        // In the playing state startPlay has registered the receiver and posted the progress loop.
        // Both are undone here to keep register and unregister paired before the state moves to
        // preparing.
        if (isPlaying()) {
            mHandler.removeCallbacks(mPublishRunnable);
            mContext.unregisterReceiver(mNoisyReceiver);
        }
        setPlayPosition(playing);
        PoemInfo music = getPlayPoem();
        try {
            // reset returns the MediaPlayer to its idle state from any state, which setDataSource
            // requires.
            mMediaPlayer.reset();
            String audioURL = AppConfig.audioBaseUrl + music.getAudioPath();
            mMediaPlayer.setDataSource(audioURL);
            mMediaPlayer.prepareAsync();
            mState = STATE_PREPARING;

            // Listeners and the notification see the new poem while it is still loading.
            for (OnPlayerEventListener listener : mListeners) {
                listener.onPlayChange(music);
            }
            ListenPoemNotifier.getInstance().showPlay(music);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ListenPoemSessionManager.getInstance().updateMetaData(music);
                ListenPoemSessionManager.getInstance().updatePlaybackState();
            }
        } catch (IOException e) {
            // On an unreadable source the state is idle, so a later playOrPause calls play again.
            mState = STATE_IDLE;
            e.printStackTrace();
            ToastUtil.showToast("当前歌曲无法播放");
        }
    }

    public void addAndPlay(PoemInfo Info) {
        // indexOf uses equals, so a poem already queued is played at its index rather than added
        // twice.
        int position = mPoemInfoList.indexOf(Info);
        if (position < 0) {
            mPoemInfoList.add(Info);
            position = mPoemInfoList.size() - 1;
        }
        play(position);
    }

    public void addOnPlayEventListener(OnPlayerEventListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * position must be a valid index, otherwise remove throws. Removing an item before the current
     * one shifts the index down to keep the same poem. Removing the active item plays its
     * successor, or a random item in SHUFFLE. Example: playing 3, delete 3, and the new item 3
     * plays.
     */
    public void delete(int position) {
        int playingPosition = getPlayPosition();
        mPoemInfoList.remove(position);
        if (playingPosition > position) {
            setPlayPosition(playingPosition - 1);
        } else if (playingPosition == position) {
            if (isPlaying() || isPreparing()) {
                if (mPlayModeEnum == PlayModeEnum.SHUFFLE) {
                    nextPlay();
                } else {
                    // If the removed item was last, play wraps. With 3 poems playing index 2,
                    // deleting 2 plays index 0.
                    play(playingPosition);
                }
            } else {
                // When idle or paused, the player is reset and listeners get the poem now at that
                // index (0 if it fell off the end), or null if the queue is empty.
                stopPlay();
                for (OnPlayerEventListener listener : mListeners) {
                    listener.onPlayChange(getPlayPoem());
                }
            }
        }
    }

    public long getAudioDuration() {
        return mMediaPlayer.getDuration();
    }

    /**
     * Idle and preparing report 0, since the MediaPlayer has no meaningful position then.
     */
    public long getAudioPosition() {
        if (isPlaying() || isPausing()) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public int getPlayMode() {
        return mPlayModeEnum.value();
    }

    /**
     * Besides reading, an empty queue stops playback and cancels the notification here, so callers
     * can get null along with those side effects.
     */
    public PoemInfo getPlayPoem() {
        if (mPoemInfoList.isEmpty()) {
            stopPlay();
            ListenPoemNotifier.getInstance().cancel();
            return null;
        }
        try {
            return mPoemInfoList.get(getPlayPosition());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getPlayPosition() {
        // Writes the reset back; for example, index 4 becomes 0 after the queue shrinks to 3
        // poems.
        if (mPlayPosition < 0 || mPlayPosition >= mPoemInfoList.size()) {
            mPlayPosition = 0;
        }
        return mPlayPosition;
    }

    public int getPlayType() {
        return mPlayType;
    }

    /**
     * Returns the live list, not a copy, so edits through it shift the indexes the player uses.
     */
    public List<PoemInfo> getPoemInfoList() {
        return mPoemInfoList;
    }

    public boolean isIdle() {
        return mState == STATE_IDLE;
    }

    public boolean isPausing() {
        return mState == STATE_PAUSE;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public boolean isPreparing() {
        return mState == STATE_PREPARING;
    }

    public void nextPlay() {
        if (mPoemInfoList.isEmpty()) {
            stopPlay();
            ListenPoemNotifier.getInstance().cancel();
            return;
        }
        switch (mPlayModeEnum) {
            case SHUFFLE:
                // Random index over the whole queue, which can repeat the current poem.
                play(new Random().nextInt(mPoemInfoList.size()));
                break;
            case SINGLE:
                play(getPlayPosition());
                break;
            case LOOP:
            default:
                // play wraps the last index plus one back to 0.
                play(getPlayPosition() + 1);
                break;
        }
    }

    public void pausePlay() {
        pausePlay(true);
    }

    /**
     * Reposts itself every TIME_UPDATE ms in every state but publishes only while playing. The
     * loop ends only when pausePlay or play removes its callbacks.
     */
    private final Runnable mPublishRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                for (OnPlayerEventListener listener : mListeners) {
                    listener.onPublish(mMediaPlayer.getCurrentPosition());
                }
            }
            mHandler.postDelayed(this, TIME_UPDATE);
        }
    };

    public void playOrPause() {
        // A tap during loading cancels it by resetting to idle; from idle, the current index plays
        // from the start.
        if (isPreparing()) {
            stopPlay();
        } else if (isPlaying()) {
            pausePlay();
        } else if (isPausing()) {
            startPlay();
        } else {
            play(getPlayPosition());
        }
    }

    public void prevPlay() {
        if (mPoemInfoList.isEmpty()) {
            stopPlay();
            ListenPoemNotifier.getInstance().cancel();
            return;
        }
        switch (mPlayModeEnum) {
            case SHUFFLE:
                play(new Random().nextInt(mPoemInfoList.size()));
                break;
            case SINGLE:
                play(getPlayPosition());
                break;
            case LOOP:
            default:
                // With LOOP, index 0 minus one wraps to the last poem in play.
                play(getPlayPosition() - 1);
                break;
        }
    }

    public void removeOnPlayEventListener(OnPlayerEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * seek到指定位置
     *
     * @param msec 要seek到的毫秒数
     */
    public void seekTo(int msec) {
        // In idle or preparing the seek is ignored. Listeners get the target time at once rather
        // than waiting for the next progress tick.
        if (isPlaying() || isPausing()) {
            mMediaPlayer.seekTo(msec);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ListenPoemSessionManager.getInstance().updatePlaybackState();
            }
            for (OnPlayerEventListener listener : mListeners) {
                listener.onPublish(msec);
            }
        }
    }

    public void setPlayPosition(int playPosition) {
        // No range check here; getPlayPosition resets out-of-range values to 0 when it reads them.
        mPlayPosition = playPosition;
    }

    public void setPlayType(int playType) {
        mPlayType = playType;
    }

    /**
     * Other players are silenced even when this returns early. Only a preparing or paused player
     * goes on, and only if audio focus is granted; if focus is denied, state and sound stay
     * unchanged.
     */
    public void startPlay() {
        SystemPoemPlayer.getInstance().pausePlay();
        SystemPoemNotifier.getInstance().cancel();
        TorvoVioPlayer.getInstance().pausePlay();
        UserNotifier.getInstance().cancel();
        BackgroundPlayer.getInstance().pausePlay();
        AudioPlayer.getInstance().stopPlay();
        if (!isPreparing() && !isPausing()) {
            return;
        }
        if (mAudioFocusManager.requestAudioFocus()) {
            mMediaPlayer.start();
            mState = STATE_PLAYING;
            mHandler.post(mPublishRunnable);
            ListenPoemNotifier.getInstance().showPlay(getPlayPoem());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ListenPoemSessionManager.getInstance().updatePlaybackState();
            }
            // Registered only here and removed by pausePlay or play, each time from the playing
            // state.
            mContext.registerReceiver(mNoisyReceiver, mNoisyFilter);

            for (OnPlayerEventListener listener : mListeners) {
                listener.onPlayStart();
            }
        }
    }

    public void stopPlay() {
        if (isIdle()) {
            return;
        }
        // From playing, pausePlay first releases the receiver, progress loop and focus and updates
        // the notification. From preparing it does nothing, and reset cancels the load.
        pausePlay();
        mMediaPlayer.reset();
        mState = STATE_IDLE;
    }

    public void switchPlayMode() {
        switch (mPlayModeEnum) {
            case SHUFFLE:
                mPlayModeEnum = PlayModeEnum.SINGLE;
                ToastUtil.showToast("单曲循环");
                break;
            case SINGLE:
                mPlayModeEnum = PlayModeEnum.LOOP;
                ToastUtil.showToast("列表循环");
                break;
            case LOOP:
                mPlayModeEnum = PlayModeEnum.SHUFFLE;
                ToastUtil.showToast("随机播放");
                break;
            default:
                break;
        }
    }

    /**
     * Acts only while playing. Passing false keeps audio focus, which the transient focus loss
     * relies on so it is told when focus returns.
     */
    public void pausePlay(boolean releaseAudioFocus) {
        if (!isPlaying()) {
            return;
        }
        mMediaPlayer.pause();
        mState = STATE_PAUSE;
        mHandler.removeCallbacks(mPublishRunnable);
        // showPause reposts without startForeground, so the notification stays with the play icon
        // on its button.
        ListenPoemNotifier.getInstance().showPause(getPlayPoem());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ListenPoemSessionManager.getInstance().updatePlaybackState();
        }
        mContext.unregisterReceiver(mNoisyReceiver);
        if (releaseAudioFocus) {
            mAudioFocusManager.abandonAudioFocus();
        }
        for (OnPlayerEventListener listener : mListeners) {
            listener.onPlayPause();
        }
    }
}
