/*
 * Connects poem playback to a MediaSessionCompat owned by PlayService, so system media controls
 * and headset buttons drive ListenPoemPlayer and see its state. The player pushes data in through
 * updateMetaData and updatePlaybackState. The session's callback sends play, pause, seek, skip and
 * stop back into the player. init keeps one instance per service and releases the old session when
 * the service changes, and getInstance returns null before the first init.
 */
package cn.pelvibex.ximo.frame.play.palyer.listenpoem;

import android.annotation.SuppressLint;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.play.PlayService;

public class ListenPoemSessionManager {

    private static final String TAG = "ListenPoemSessionManager";

    /**
     * Actions advertised with every playback state, telling controllers which buttons to offer.
     */
    private static final long MEDIA_SESSION_ACTIONS =
            PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_SEEK_TO;

    @SuppressLint("StaticFieldLeak")
    private static ListenPoemSessionManager mInstance;

    private MediaSessionCompat mMediaSession;

    private final PlayService mPlayService;

    private ListenPoemSessionManager(PlayService playService) {
        mPlayService = playService;
        setupMediaSession();
    }

    public static ListenPoemSessionManager getInstance() {
        return mInstance;
    }

    public static void init(PlayService playService) {
        // Same double-checked pattern as the notifier, but the old session is released before
        // replacement so the stale one no longer holds the media buttons.
        if (mInstance == null || mInstance.mPlayService != playService) {
            synchronized (ListenPoemSessionManager.class) {
                if (mInstance == null || mInstance.mPlayService != playService) {
                    if (mInstance != null) {
                        mInstance.mMediaSession.release();
                    }
                    mInstance = new ListenPoemSessionManager(playService);
                }
            }
        }
    }

    /**
     * Play and pause toggle only when the player is not already in the requested state; preparing
     * counts as playing, as in updatePlaybackState.
     */
    private final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPause() {
            if (ListenPoemPlayer.getInstance().isPlaying() || ListenPoemPlayer.getInstance().isPreparing()) {
                ListenPoemPlayer.getInstance().playOrPause();
            }
        }

        @Override
        public void onPlay() {
            if (!ListenPoemPlayer.getInstance().isPlaying() && !ListenPoemPlayer.getInstance().isPreparing()) {
                ListenPoemPlayer.getInstance().playOrPause();
            }
        }

        @Override
        public void onSeekTo(long pos) {
            // pos is narrowed to int milliseconds, and the player ignores the seek unless playing
            // or paused.
            ListenPoemPlayer.getInstance().seekTo((int) pos);
        }

        @Override
        public void onSkipToNext() {
            // Skip commands follow the player's mode: SHUFFLE picks randomly and SINGLE replays.
            ListenPoemPlayer.getInstance().nextPlay();
        }

        @Override
        public void onSkipToPrevious() {
            ListenPoemPlayer.getInstance().prevPlay();
        }

        @Override
        public void onStop() {
            ListenPoemPlayer.getInstance().stopPlay();
        }
    };

    private void setupMediaSession() {
        mMediaSession = new MediaSessionCompat(mPlayService, TAG);
        // These flags let the session receive media-button and transport-control events, and
        // setActive(true) makes it receive them at all.
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
        mMediaSession.setCallback(callback);
        mMediaSession.setActive(true);
    }

    public void updateMetaData(PoemInfo poemInfo) {
        if (poemInfo == null) {
            // A null poem clears the metadata so controllers show nothing stale.
            mMediaSession.setMetadata(null);
            return;
        }

        // The title doubles as album and the author as album artist. The duration is the value
        // stored on the poem, which the player writes when a prepare completes. play calls this
        // before preparing, so a first play carries whatever the poem held before.
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat
                .Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, poemInfo.getPoemTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, poemInfo.getPoemAuthor())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, poemInfo.getPoemTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, poemInfo.getPoemAuthor())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, poemInfo.getAudioDuration());

        mMediaSession.setMetadata(builder.build());
    }

    /** PlayService.onDestroy ends the session, so it no longer takes the media buttons. */
    public void release() {
        mMediaSession.release();
    }

    public void updatePlaybackState() {
        // Preparing is reported as playing, so controllers show pause during loading, matching the
        // callback's toggle rule.
        int state = ListenPoemPlayer.getInstance().isPlaying()
                || ListenPoemPlayer.getInstance().isPreparing()
                ? PlaybackStateCompat.STATE_PLAYING
                : PlaybackStateCompat.STATE_PAUSED;

        // Position is 0 while idle or preparing, per getAudioPosition, and speed 1.0 lets
        // controllers extrapolate progress.
        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                .setActions(MEDIA_SESSION_ACTIONS)
                .setState(state, ListenPoemPlayer.getInstance().getAudioPosition(), 1.0f)
                .build();
        mMediaSession.setPlaybackState(playbackState);
    }
}
