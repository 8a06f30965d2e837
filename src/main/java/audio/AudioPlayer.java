package audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * 短音频播放（录音回放、语音评论、背诵录音），同一时间只播放一段
 */
public class AudioPlayer {

    private static AudioPlayer instance;

    private MediaPlayer mediaPlayer;
    private Uri playingUri;
    private OnPlayListener listener;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Stops what is playing (its listener hears onPlayStop), then prepares uri in the background
     * and plays it; onPlayStart comes once it sounds. A source that cannot be opened or played is
     * reported as onPlayStop.
     */
    public synchronized void play(Context context, Uri uri, OnPlayListener onPlayListener) {
        stopPlay();
        playingUri = uri;
        listener = onPlayListener;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        player.setOnCompletionListener(mp -> finish(mp, true));
        player.setOnErrorListener((mp, what, extra) -> {
            finish(mp, false);
            return true;
        });
        player.setOnPreparedListener(mp -> start(mp));
        try {
            player.setDataSource(context.getApplicationContext(), uri);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            finish(player, false);
        }
    }

    private synchronized void start(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        mp.start();
        if (listener != null) {
            listener.onPlayStart(playingUri);
        }
    }

    /**
     * Stops and releases the player; the listener of the stopped audio hears onPlayStop.
     */
    public synchronized void stopPlay() {
        finish(mediaPlayer, false);
    }

    /**
     * Ends the audio of mp if it is still the one playing, and tells its listener whether it
     * played to the end.
     */
    private synchronized void finish(MediaPlayer mp, boolean completed) {
        if (mp == null || mp != mediaPlayer) {
            return;
        }
        OnPlayListener ended = listener;
        Uri uri = playingUri;
        release();
        if (ended == null) {
            return;
        }
        if (completed) {
            ended.onPlayComplete(uri);
        } else {
            ended.onPlayStop(uri);
        }
    }

    private void release() {
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnCompletionListener(null);
        mediaPlayer.setOnErrorListener(null);
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            // 未开始播放时 stop 会抛出，直接释放
        }
        mediaPlayer.release();
        mediaPlayer = null;
        playingUri = null;
        listener = null;
    }
}
