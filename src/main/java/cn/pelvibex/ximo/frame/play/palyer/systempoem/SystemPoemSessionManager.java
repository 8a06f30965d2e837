/*
 * Exposes system poem playback to the platform through a MediaSessionCompat owned by one
 * PlayService, so media buttons and external transport controls reach the SystemPoemPlayer
 * singleton. init creates the session, releasing the previous one when the service changes.
 * updateMetaData and updatePlaybackState push the current poem and play state to the session.
 * Callbacks from controllers are forwarded to the player, and release ends the session.
 */
package cn.pelvibex.ximo.frame.play.palyer.systempoem;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.play.PlayService;

public class SystemPoemSessionManager
{
    private static SystemPoemSessionManager mInstance;
    private final PlayService mPlayService;
    private MediaSessionCompat mMediaSession;

    private SystemPoemSessionManager(PlayService playService)
    {
        mPlayService = playService;
        setupMediaSession();
    }

    public static SystemPoemSessionManager getInstance()
    {
        return mInstance;
    }

    public static void init(PlayService playService)
    {
        if (mInstance == null || mInstance.mPlayService != playService)
        {
            synchronized (SystemPoemSessionManager.class)
            {
                if (mInstance == null || mInstance.mPlayService != playService)
                {
                    // The old session is released before it is replaced, so two sessions from this
                    // class are never left active at once competing for media buttons.
                    if (mInstance != null)
                    {
                        mInstance.mMediaSession.release();
                    }
                    mInstance = new SystemPoemSessionManager(playService);
                }
            }
        }
    }

    private void setupMediaSession()
    {
        // Both flags are set and the session is activated immediately, so it starts receiving
        // media buttons as soon as init builds it.
        mMediaSession = new MediaSessionCompat(mPlayService, "SystemPoemSessionManager");
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setCallback(callback);
        mMediaSession.setActive(true);
    }

    public void updateMetaData(PoemInfo poem)
    {
        if (poem == null)
        {
            // A null poem clears the metadata, so controllers stop showing the previous poem.
            mMediaSession.setMetadata(null);
            return;
        }
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat
                .Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, poem.getPoemTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, poem.getPoemAuthor())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, poem.getPoemTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, poem.getPoemAuthor())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, poem.getAudioDuration());
        mMediaSession.setMetadata(builder.build());
    }

    /**
     * The actions advertised to controllers with every playback state; ACTION_SEEK_TO lets system
     * UI send onSeekTo.
     */
    private static final long MEDIA_SESSION_ACTIONS = PlaybackStateCompat.ACTION_PLAY |
            PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE |
            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
            PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_STOP |
            PlaybackStateCompat.ACTION_SEEK_TO;
    private static final String TAG = "SystemPoemSessionManager";

    /** PlayService.onDestroy ends the session, so it no longer takes the media buttons. */
    public void release()
    {
        mMediaSession.release();
    }

    public void updatePlaybackState()
    {
        // Preparing counts as playing, so controllers show STATE_PLAYING while audio loads. For
        // example, a player that is preparing but not yet playing reports STATE_PLAYING, not
        // STATE_PAUSED.
        int state = (SystemPoemPlayer.getInstance().isPlaying() || SystemPoemPlayer.getInstance()
                .isPreparing()) ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

        // Speed 1.0 with the current position lets controllers advance the progress display on
        // their own between updates.
        mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(MEDIA_SESSION_ACTIONS)
                .setState(state, SystemPoemPlayer.getInstance().getAudioPosition(), 1.0f)
                .build());
    }

    private final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback()
    {
        @Override
        public void onPause()
        {
            // Both onPause and onPlay call the same toggle, so each only toggles when the player's
            // current state (preparing counts as playing) differs from the requested one.
            if (SystemPoemPlayer.getInstance().isPlaying() || SystemPoemPlayer.getInstance().isPreparing())
            {
                SystemPoemPlayer.getInstance().playOrPause();
            }
        }

        @Override
        public void onPlay()
        {
            if (!SystemPoemPlayer.getInstance().isPlaying() && !SystemPoemPlayer.getInstance().isPreparing())
            {
                SystemPoemPlayer.getInstance().playOrPause();
            }
        }

        @Override
        public void onSeekTo(long pos)
        {
            // The session delivers a long position, which is cast to int for the player's seekTo.
            SystemPoemPlayer.getInstance().seekTo((int) pos);
        }

        @Override
        public void onSkipToNext()
        {
            SystemPoemPlayer.getInstance().nextPlay();
        }

        @Override
        public void onSkipToPrevious()
        {
            SystemPoemPlayer.getInstance().prevPlay();
        }

        @Override
        public void onStop()
        {
            SystemPoemPlayer.getInstance().stopPlay();
        }
    };
}
