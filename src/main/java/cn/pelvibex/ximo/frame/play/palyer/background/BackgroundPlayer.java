/*
 * Plays a queue of poem audio through one shared MediaPlayer, loading each clip from a URL built
 * from a base path plus the poem's audio path. A state field (idle, preparing, playing, paused)
 * gates each call. play resets and prepares asynchronously, the prepared callback calls startPlay,
 * and completion calls next, which picks an index by play mode. play and startPlay first pause the
 * other players and stop AudioPlayer. startPlay takes audio focus, registers the noisy-audio
 * receiver and starts a 300 ms position tick. pausePlay undoes all three, and stopPlay pauses
 * before resetting.
 */
package cn.pelvibex.ximo.frame.play.palyer.background;

import app.util.ToastUtil;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import cn.pelvibex.ximo.MyApplication;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.play.OnPlayerEventListener;
import cn.pelvibex.ximo.frame.play.enums.PlayModeEnum;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemPlayer;
import cn.pelvibex.ximo.frame.play.palyer.torvovio.TorvoVioPlayer;
import cn.pelvibex.ximo.frame.play.receiver.NoisyAudioStreamReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import audio.AudioPlayer;
import config.AppConfig;

public class BackgroundPlayer {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    private static final long TIME_UPDATE = 300L;
    /**
     * Created lazily by init under a double-checked lock; only the application context of the
     * first caller is kept.
     */
    private static BackgroundPlayer mInstance;
    private final Context mContext;
    private final Handler mHandler;
    private final BackgroundFocusManager mAudioFocusManager;
    private final MediaPlayer mMediaPlayer;
    private final NoisyAudioStreamReceiver mNoisyReceiver;
    private final IntentFilter mNoisyFilter;
    private final List<PoemInfo> mPoemInfoList;
    /**
     * addOnPlayEventListener skips a listener that is already present, so each listener gets each
     * event once.
     */
    private final List<OnPlayerEventListener> mListeners = new ArrayList<>();
    private PlayModeEnum mPlayModeEnum = PlayModeEnum.LOOP;
    private int mState = STATE_IDLE;
    /**
     * May go stale after the list changes, so reads go through getPlayPosition, which clamps it.
     */
    private int mPlayPosition;
    /**
     * 每隔300ms获取当前播放的位置
     */
    private Runnable mPublishRunnable = new Runnable() {
        @Override
        public void run() {
            // The tick keeps rescheduling itself but publishes only while playing; it ends only
            // when pausePlay removes the callback.
            if (isPlaying()) {
                for (OnPlayerEventListener listener : mListeners) {
                    listener.onPublish(mMediaPlayer.getCurrentPosition());
                }
            }
            mHandler.postDelayed(this, TIME_UPDATE);
        }
    };

    private BackgroundPlayer(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        mMediaPlayer = new MediaPlayer();
        mAudioFocusManager = new BackgroundFocusManager(context);
        mNoisyReceiver = new NoisyAudioStreamReceiver();
        mNoisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        mPoemInfoList = new ArrayList<>();
        // The isPreparing check keeps a prepare that finishes after a state change from starting
        // playback. The duration is stored on the poem before listeners hear onPlayStart.
        mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
            if (isPreparing()) {
                getPlayPoem().setAudioDuration(getAudioDuration());
                startPlay();
            }
        });
        // next() chooses by mode: SINGLE replays the same index, and LOOP moves on and wraps from
        // the last item to index 0.
        mMediaPlayer.setOnCompletionListener(mediaPlayer -> next());
        mMediaPlayer.setOnBufferingUpdateListener((mediaPlayer, percent) -> {
            for (OnPlayerEventListener listener : mListeners) {
                listener.onBufferingUpdate(percent);
            }
        });
    }

    public static BackgroundPlayer getInstance() {
        // Initialises on demand with the application object, so an instance exists even if init
        // was never called.
        init(MyApplication.getInstance());
        return mInstance;
    }

    public static void init(Context context) {
        if (mInstance == null) {
            synchronized (BackgroundPlayer.class) {
                if (mInstance == null) {
                    mInstance = new BackgroundPlayer(context);
                }
            }
        }
    }

    private void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public void addAndPlay(PoemInfo poemInfo) {
        // indexOf compares with equals, so a poem already queued replays from its existing slot
        // instead of being added twice; with [A, B], adding C appends it at index 2 and plays 2.
        int position = mPoemInfoList.indexOf(poemInfo);
        if (position < 0) {
            mPoemInfoList.add(poemInfo);
            position = mPoemInfoList.size() - 1;
        }
        play(position);
    }

    /**
     * Add OnPlayerEventListener
     */
    public void addOnPlayEventListener(OnPlayerEventListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Delete item
     */
    public void delete(int position) {
        int mCurrentPosition;
        mCurrentPosition = getPlayPosition();
        mPoemInfoList.remove(position);
        // Removing an item before the current one shifts it down: if index 3 is playing and index
        // 1 is deleted, the same poem continues at index 2.
        if (mCurrentPosition > position) {
            mCurrentPosition--;
            setPlayPosition(mCurrentPosition);
        } else if (mCurrentPosition == position) {
            // If the current item is deleted while it plays or prepares, SHUFFLE picks at random.
            // Otherwise the same index now holds the following poem, and play wraps to 0 if the
            // deleted item was last.
            if (isPlaying() || isPreparing()) {
                if (mPlayModeEnum == PlayModeEnum.SHUFFLE) {
                    next();
                } else {
                    play(mCurrentPosition);
                }
            } else {
                // When idle or paused, playback stops and listeners get the poem now at the
                // current index, or null once the list is empty.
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

    public long getAudioPosition() {
        // Outside the playing and paused states this returns 0 instead of querying the
        // MediaPlayer.
        if (isPlaying() || isPausing()) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Get Audio Session ID
     */
    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }

    /**
     * Get MediaPlayer instance
     */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public int getPlayMode() {
        return mPlayModeEnum.value();
    }

    /**
     * Get poem playing in the list
     */
    public PoemInfo getPlayPoem() {
        // An empty list stops playback as a side effect and returns null, so callers must handle
        // null.
        if (mPoemInfoList.isEmpty()) {
            stopPlay();
            return null;
        }
        return mPoemInfoList.get(getPlayPosition());
    }

    /**
     * Get the index of the currently playing song
     */
    public int getPlayPosition() {
        // An out-of-range index is reset to 0 and stored; index 4 after the list shrank to 3 items
        // becomes 0.
        if (mPlayPosition < 0 || mPlayPosition >= mPoemInfoList.size()) {
            mPlayPosition = 0;
        }
        return mPlayPosition;
    }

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

    /**
     * Play next
     */
    public void next() {
        if (mPoemInfoList.isEmpty()) {
            stopPlay();
            return;
        }
        switch (mPlayModeEnum) {
            case SHUFFLE:
                // SHUFFLE draws any index, so the current poem can be chosen again.
                play(new Random().nextInt(mPoemInfoList.size()));
                break;
            case SINGLE:
                play(getPlayPosition());
                break;
            case LOOP:
            default:
                play(getPlayPosition() + 1);
                break;
        }
    }

    /**
     * Pause playback and abandon audio focus
     */
    public void pausePlay() {
        pausePlay(true);
    }

    /**
     * Play music by index
     */
    public void play(int position) {
        // The other players are silenced before the empty check, so they stop even when nothing
        // here will play.
        SystemPoemPlayer.getInstance().pausePlay();
        ListenPoemPlayer.getInstance().pausePlay();
        TorvoVioPlayer.getInstance().pausePlay();
        AudioPlayer.getInstance().stopPlay();
        if (mPoemInfoList.isEmpty()) {
            stopPlay();
            return;
        }
        // Out-of-range indexes wrap: with 3 items, -1 becomes 2 and 3 becomes 0; this is how next
        // and prev loop.
        if (position < 0) {
            position = mPoemInfoList.size() - 1;
        } else if (position >= mPoemInfoList.size()) {
            position = 0;
        }
        setPlayPosition(position);
        PoemInfo poemInfo = getPlayPoem();
        // If a track was playing, pausing first unregisters the noisy receiver, stops the tick and
        // gives up focus before reset discards it.
        pausePlay();
        try {
            mMediaPlayer.reset();
            String audioUrl = AppConfig.AUDIO_BASE_PATH + poemInfo.getAudioPath();
            mMediaPlayer.setDataSource(audioUrl);
            mMediaPlayer.prepareAsync();
            // The state becomes preparing only once prepareAsync returns, and listeners hear
            // onPlayChange before any audio plays.
            mState = STATE_PREPARING;
            for (OnPlayerEventListener listener : mListeners) {
                listener.onPlayChange(poemInfo);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed data source leaves the player idle with a toast and sends no onPlayChange.
            mState = STATE_IDLE;
            ToastUtil.showToast("当前歌曲无法播放");
        }
    }

    /**
     * Toggle between playing and pausing
     */
    public void playPause() {
        // A press during preparation cancels it by stopping; from idle, the current index is
        // prepared from the start.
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

    /**
     * Play previous
     */
    public void prev() {
        if (mPoemInfoList.isEmpty()) {
            stopPlay();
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
                play(getPlayPosition() - 1);
                break;
        }
    }

    /**
     * Remove OnPlayerEventListener
     */
    public void removeOnPlayEventListener(OnPlayerEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Jump to position
     */
    public void seekTo(int progress) {
        // Seeks only in the playing or paused state. The immediate onPublish updates listeners
        // even while paused, when no tick runs.
        if (isPlaying() || isPausing()) {
            mMediaPlayer.seekTo(progress);
            for (OnPlayerEventListener listener : mListeners) {
                listener.onPublish(progress);
            }
        }
    }

    /**
     * Start playback
     */
    public void startPlay() {
        SystemPoemPlayer.getInstance().pausePlay();
        ListenPoemPlayer.getInstance().pausePlay();
        TorvoVioPlayer.getInstance().pausePlay();
        AudioPlayer.getInstance().stopPlay();
        // Only a preparing or paused player can start; the other players have already been paused
        // even if this returns.
        if (!isPreparing() && !isPausing()) {
            return;
        }
        // If focus is denied, nothing changes and the state stays preparing or paused.
        if (mAudioFocusManager.requestAudioFocus()) {
            mMediaPlayer.start();
            mState = STATE_PLAYING;
            // The state is set to playing before the tick is posted, so its first run publishes;
            // the tick, receiver and focus are released together in pausePlay.
            mHandler.post(mPublishRunnable);
            mContext.registerReceiver(mNoisyReceiver, mNoisyFilter);
            for (OnPlayerEventListener listener : mListeners) {
                listener.onPlayStart();
            }
        }
    }

    /**
     * Stop playback
     */
    public void stopPlay() {
        // When idle there is nothing to undo. Otherwise pausePlay releases the receiver, tick and
        // focus if a track was playing, and reset also drops a pending prepare.
        if (isIdle()) {
            return;
        }
        pausePlay();
        mMediaPlayer.reset();
        mState = STATE_IDLE;
    }

    /**
     * Switch Play Mode
     */
    public void switchPlayMode() {
        // Cycles LOOP to SHUFFLE to SINGLE and back to LOOP, showing a toast that names the new
        // mode.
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
        }
    }

    /**
     * Pause playback, optionally abandoning audio focus
     */
    public void pausePlay(boolean removeAudioFocus) {
        // Returning unless playing keeps unregisterReceiver from running without a matching
        // register in startPlay.
        if (!isPlaying()) {
            return;
        }
        mMediaPlayer.pause();
        mState = STATE_PAUSE;
        mHandler.removeCallbacks(mPublishRunnable);
        mContext.unregisterReceiver(mNoisyReceiver);
        // BackgroundFocusManager passes false on a transient focus loss, so focus is kept and a
        // later gain can resume playback.
        if (removeAudioFocus) {
            mAudioFocusManager.abandonAudioFocus();
        }
        for (OnPlayerEventListener listener : mListeners) {
            listener.onPlayPause();
        }
    }
}
