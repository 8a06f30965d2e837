/*
 * Keeps one media session tied to the current play service, copies poem details and the player's
 * playing or paused state into it, and passes commands from media buttons and transport controls
 * to the player singleton. Callers must run init before getInstance returns anything other than
 * null. The constructor sets up and activates the session, so it is live as soon as the instance
 * exists. updateMetaData and updatePlaybackState push data out to controllers, while the callback
 * carries their commands back to the player.
 */
package cn.pelvibex.ximo.play.user;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.play.PlayService;
import cn.pelvibex.ximo.frame.play.palyer.torvovio.TorvoVioPlayer;

public class UserMediaSessionManager {
    private static final String TAG = "UserMediaSessionManager";
    /**
     * Stays null until init runs, and getInstance returns it unchecked.
     */
    private static UserMediaSessionManager instance;

    public static UserMediaSessionManager getInstance() {
        return instance;
    }

    /**
     * A call with another service (the service was recreated) releases the old session and
     * creates a new one.
     */
    public static void init(PlayService playService) {
        // The outer check skips the lock in the usual case, where the same service calls again.
        // The inner recheck under the lock stops two threads from both building a session.
        if (instance == null || instance.playService != playService)
            synchronized (UserMediaSessionManager.class) {
                if (instance == null || instance.playService != playService) {
                    if (instance != null) {
                        instance.mediaSession.release();
                    }
                    instance = new UserMediaSessionManager(playService);
                }
            }
    }

    private MediaSessionCompat mediaSession;
    /**
     * These actions are advertised in every playback state built below, so controllers offer only
     * these commands.
     */
    private static final long MEDIA_SESSION_ACTIONS = PlaybackStateCompat.ACTION_PLAY
            | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE
            | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_SEEK_TO;

    private UserMediaSessionManager(PlayService playService) {
        this.playService = playService;
        setupMediaSession();
    }

    /**
     * The session is built with this service as its context, and init compares against it to spot
     * a recreated service.
     */
    private PlayService playService;

    public void updateMetaData(PoemInfo poem) {
        // A null poem clears the metadata, so controllers don't go on showing the previous poem.
        if (poem == null) {
            mediaSession.setMetadata(null);
            return;
        }
        // The poem title fills both the title and album keys, and the user name fills both artist
        // keys.
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, poem.getPoemTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, poem.getUserName())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, poem.getPoemTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, poem.getUserName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, poem.getAudioDuration());
        mediaSession.setMetadata(builder.build());
    }

    private MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        // Play and pause both go to the same toggle, so each only toggles when the player's current
        // state (preparing counts as playing) differs from the one requested.
        @Override
        public void onPause() {
            if (TorvoVioPlayer.getInstance().isPlaying() || TorvoVioPlayer.getInstance().isPreparing()) {
                TorvoVioPlayer.getInstance().playOrPause();
            }
        }

        @Override
        public void onPlay() {
            if (!TorvoVioPlayer.getInstance().isPlaying() && !TorvoVioPlayer.getInstance().isPreparing()) {
                TorvoVioPlayer.getInstance().playOrPause();
            }
        }

        @Override
        public void onSeekTo(long pos) {
            // The session's position is a long, which is narrowed to int for the player's seekTo.
            TorvoVioPlayer.getInstance().seekTo((int) pos);
        }

        @Override
        public void onSkipToNext() {
            TorvoVioPlayer.getInstance().nextPlay();
        }

        @Override
        public void onSkipToPrevious() {
            TorvoVioPlayer.getInstance().prevPlay();
        }

        @Override
        public void onStop() {
            TorvoVioPlayer.getInstance().stopPlay();
        }
    };

    /**
     * Flags and callback are set before setActive(true), so the session is fully configured when
     * it starts receiving buttons.
     */
    private void setupMediaSession() {
        mediaSession = new MediaSessionCompat(playService, TAG);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(callback);
        mediaSession.setActive(true);
    }

    /** PlayService.onDestroy ends the session, so it no longer takes the media buttons. */
    public void release() {
        mediaSession.release();
    }

    public void updatePlaybackState() {
        // Preparing is reported as playing, which matches the callback's rule. For example, while
        // preparing, a controller shows pause, and its pause command makes onPause toggle.
        int state = (TorvoVioPlayer.getInstance().isPlaying() || TorvoVioPlayer.getInstance().isPreparing())
                ? PlaybackStateCompat.STATE_PLAYING
                : PlaybackStateCompat.STATE_PAUSED;
        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder()
                .setActions(MEDIA_SESSION_ACTIONS)
                .setState(state, TorvoVioPlayer.getInstance().getAudioPosition(), 1.0f);
        mediaSession.setPlaybackState(playbackstateBuilder.build());
    }
}
