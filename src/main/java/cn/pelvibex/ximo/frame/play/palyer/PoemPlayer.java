package cn.pelvibex.ximo.frame.play.palyer;

import app.util.ToastUtil;
import config.AppConfig;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.play.OnPlayerEventListener;
import cn.pelvibex.ximo.frame.play.enums.PlayModeEnum;
import cn.pelvibex.ximo.frame.play.receiver.NoisyAudioStreamReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The playlist player that SystemPoemPlayer and TorvoVioPlayer share, after ListenPoemPlayer:
 * IDLE → PREPARING → PLAYING ⇄ PAUSE, and stopPlay returns it to IDLE. A subclass names the other
 * players it silences, its notification and media session, and how it holds audio focus.
 */
public abstract class PoemPlayer {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    /** Progress is published every 300 ms while playing. */
    private static final long TIME_UPDATE = 300L;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private final NoisyAudioStreamReceiver mNoisyReceiver = new NoisyAudioStreamReceiver();
    private final IntentFilter mNoisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final List<OnPlayerEventListener> mListeners = new ArrayList<>();
    private final List<PoemInfo> mPoemInfoList = new ArrayList<>();
    private PlayModeEnum mPlayModeEnum = PlayModeEnum.LOOP;
    private int mState = STATE_IDLE;
    private int mPlayPosition;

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

    protected PoemPlayer(Context context) {
        mContext = context.getApplicationContext();
        // A prepare that ends after stopPlay or another play is ignored.
        mMediaPlayer.setOnPreparedListener(mp -> {
            if (isPreparing()) {
                getPlayPoem().setAudioDuration(getAudioDuration());
                startPlay();
            }
        });
        mMediaPlayer.setOnCompletionListener(mp -> nextPlay());
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            for (OnPlayerEventListener listener : mListeners) {
                listener.onBufferingUpdate(percent);
            }
        });
    }

    /** Pauses the other players and hides their notifications, so one source plays at a time. */
    protected abstract void pauseOtherPlayers();

    /** True when focus is granted; nothing starts otherwise. */
    protected abstract boolean requestAudioFocus();

    protected abstract void abandonAudioFocus();

    /** Shows this player's notification for the poem, as playing or as paused. */
    protected abstract void showNotification(PoemInfo poem, boolean playing);

    protected abstract void cancelNotification();

    /** Gives the media session the poem (when not null) and the current play state. */
    protected abstract void updateSession(PoemInfo poem);

    private void updateSessionIfSupported(PoemInfo poem) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updateSession(poem);
        }
    }

    /** Stops and hides the notification when the list is empty; returns whether it was. */
    private boolean stopIfEmpty() {
        if (mPoemInfoList.isEmpty()) {
            stopPlay();
            cancelNotification();
            return true;
        }
        return false;
    }

    private void play(int position) {
        pauseOtherPlayers();
        if (stopIfEmpty()) {
            return;
        }
        // -1 plays the last poem and size plays the first, so prev and next wrap around.
        if (position < 0) {
            position = mPoemInfoList.size() - 1;
        } else if (position >= mPoemInfoList.size()) {
            position = 0;
        }
        mPlayPosition = position;
        PoemInfo poem = getPlayPoem();
        try {
            mHandler.removeCallbacks(mPublishRunnable);
            if (isPlaying()) {
                mContext.unregisterReceiver(mNoisyReceiver);
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(AppConfig.audioBaseUrl + poem.getAudioPath());
            mMediaPlayer.prepareAsync();
            mState = STATE_PREPARING;
            for (OnPlayerEventListener listener : mListeners) {
                listener.onPlayChange(poem);
            }
            showNotification(poem, true);
            updateSessionIfSupported(poem);
        } catch (IOException e) {
            mState = STATE_IDLE;
            e.printStackTrace();
            ToastUtil.showToast("当前歌曲无法播放");
        }
    }

    /** An equal poem already in the list is played where it stands instead of being added. */
    public void addAndPlay(PoemInfo poemInfo) {
        int position = mPoemInfoList.indexOf(poemInfo);
        if (position < 0) {
            mPoemInfoList.add(poemInfo);
            position = mPoemInfoList.size() - 1;
        }
        play(position);
    }

    public void addOnPlayEventListener(OnPlayerEventListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnPlayEventListener(OnPlayerEventListener listener) {
        mListeners.remove(listener);
    }

    public long getAudioDuration() {
        return mMediaPlayer.getDuration();
    }

    /** 0 while idle or preparing. */
    public long getAudioPosition() {
        return isPlaying() || isPausing() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public int getPlayMode() {
        return mPlayModeEnum.value();
    }

    /** An index out of range, as after the list shrank, is taken as 0. */
    private int getPlayPosition() {
        if (mPlayPosition < 0 || mPlayPosition >= mPoemInfoList.size()) {
            mPlayPosition = 0;
        }
        return mPlayPosition;
    }

    /** Null, after stopping, when the list is empty. */
    public PoemInfo getPlayPoem() {
        if (stopIfEmpty()) {
            return null;
        }
        return mPoemInfoList.get(getPlayPosition());
    }

    /** The live list: callers that change it change the playlist. */
    public List<PoemInfo> getPoemInfoList() {
        return mPoemInfoList;
    }

    public boolean isIdle() {
        return mState == STATE_IDLE;
    }

    public boolean isPreparing() {
        return mState == STATE_PREPARING;
    }

    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    public boolean isPausing() {
        return mState == STATE_PAUSE;
    }

    /** The next poem by play mode: shuffle may pick the same one, single repeats it. */
    public void nextPlay() {
        step(1);
    }

    public void prevPlay() {
        step(-1);
    }

    private void step(int direction) {
        if (stopIfEmpty()) {
            return;
        }
        int position = getPlayPosition();
        switch (mPlayModeEnum) {
            case SHUFFLE:
                play(new Random().nextInt(mPoemInfoList.size()));
                break;
            case SINGLE:
                play(position);
                break;
            case LOOP:
            default:
                play(position + direction);
                break;
        }
    }

    /** Preparing: cancels; playing: pauses; paused: resumes; idle: plays the current poem anew. */
    public void playOrPause() {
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

    /** Ignored while idle or preparing; listeners get the new position at once. */
    public void seekTo(int msec) {
        if (isPlaying() || isPausing()) {
            mMediaPlayer.seekTo(msec);
            updateSessionIfSupported(null);
            for (OnPlayerEventListener listener : mListeners) {
                listener.onPublish(msec);
            }
        }
    }

    /** Starts only from PREPARING or PAUSE, and only with audio focus. */
    public void startPlay() {
        pauseOtherPlayers();
        if (!isPreparing() && !isPausing()) {
            return;
        }
        if (requestAudioFocus()) {
            mMediaPlayer.start();
            mState = STATE_PLAYING;
            mHandler.post(mPublishRunnable);
            showNotification(getPlayPoem(), true);
            updateSessionIfSupported(null);
            // Registered on entering PLAYING and unregistered on leaving it, so the two pair up.
            mContext.registerReceiver(mNoisyReceiver, mNoisyFilter);
            for (OnPlayerEventListener listener : mListeners) {
                listener.onPlayStart();
            }
        }
    }

    public void pausePlay() {
        pausePlay(true);
    }

    /** False keeps the focus request, so a transient loss can resume on regain. */
    public void pausePlay(boolean abandonFocus) {
        if (!isPlaying()) {
            return;
        }
        mMediaPlayer.pause();
        mState = STATE_PAUSE;
        mHandler.removeCallbacks(mPublishRunnable);
        showNotification(getPlayPoem(), false);
        updateSessionIfSupported(null);
        mContext.unregisterReceiver(mNoisyReceiver);
        if (abandonFocus) {
            abandonAudioFocus();
        }
        for (OnPlayerEventListener listener : mListeners) {
            listener.onPlayPause();
        }
    }

    public void stopPlay() {
        if (isIdle()) {
            return;
        }
        pausePlay();
        mMediaPlayer.reset();
        mState = STATE_IDLE;
    }

    /** LOOP → SHUFFLE → SINGLE → LOOP. */
    public void switchPlayMode() {
        switch (mPlayModeEnum) {
            case LOOP:
                mPlayModeEnum = PlayModeEnum.SHUFFLE;
                ToastUtil.showToast("随机播放");
                break;
            case SHUFFLE:
                mPlayModeEnum = PlayModeEnum.SINGLE;
                ToastUtil.showToast("单曲循环");
                break;
            case SINGLE:
            default:
                mPlayModeEnum = PlayModeEnum.LOOP;
                ToastUtil.showToast("列表循环");
                break;
        }
    }
}
