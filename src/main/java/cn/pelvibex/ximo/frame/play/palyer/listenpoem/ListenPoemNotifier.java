/*
 * Builds and posts the status-bar notification for poem playback on behalf of a PlayService. It
 * uses a custom RemoteViews layout with title, author and prev, play/pause and next buttons that
 * send broadcasts to StatusBarReceiver. init creates one instance tied to the current service, and
 * getInstance returns null until then. showPlay makes the service foreground with the
 * notification, while showPause only reposts it with the play icon. Both record the id on the
 * service, so delete can tell whether this notification owns the foreground state.
 */
package cn.pelvibex.ximo.frame.play.palyer.listenpoem;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.play.PlayService;
import cn.pelvibex.ximo.frame.play.constants.Extras;
import cn.pelvibex.ximo.frame.play.receiver.StatusBarReceiver;
import cn.pelvibex.ximo.frame.unit.main.listen.ListenPoemPlayActivity;

public class ListenPoemNotifier {

    private static final String LISTEN_CHANNEL_ID = "listen_poem_play_service";

    /**
     * Fixed id, so every show call replaces the one notification instead of adding another.
     */
    private static final int LISTEN_NOTIFICATION_ID = 546;

    @SuppressLint("StaticFieldLeak")
    private static ListenPoemNotifier mInstance;

    private final NotificationManager mNotificationManager;
    private final PlayService mPlayService;

    private ListenPoemNotifier(PlayService playService) {
        mPlayService = playService;
        mNotificationManager = (NotificationManager) playService
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static ListenPoemNotifier getInstance() {
        return mInstance;
    }

    /**
     * A call with another PlayService (the service was recreated) replaces the instance.
     */
    public static void init(PlayService playService) {
        // The outer check skips the lock in the common case, and the inner check repeats it under
        // the lock so two racing callers create only one instance.
        if (mInstance == null || mInstance.mPlayService != playService) {
            synchronized (ListenPoemNotifier.class) {
                if (mInstance == null || mInstance.mPlayService != playService) {
                    mInstance = new ListenPoemNotifier(playService);
                }
            }
        }
    }

    public void cancel() {
        mNotificationManager.cancel(LISTEN_NOTIFICATION_ID);
    }

    /**
     * Cancels every notification the app has posted through this manager, not only
     * LISTEN_NOTIFICATION_ID.
     */
    public void cancelAll() {
        mNotificationManager.cancelAll();
    }

    public void delete() {
        mNotificationManager.cancel(LISTEN_NOTIFICATION_ID);
        // Foreground is dropped only if this is the notification the service last recorded, so
        // another player's foreground notification stays.
        if (mPlayService.getCurrentNotificationId() == LISTEN_NOTIFICATION_ID) {
            mPlayService.stopForeground(true);
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private Notification buildNotification(Context context, PoemInfo poemInfo,
                                           boolean isPlaying) {
        // CLEAR_TOP with SINGLE_TOP brings an existing ListenPoemPlayActivity forward and hands it
        // this intent instead of stacking a new copy. NEW_TASK is needed because the launch does
        // not come from an activity.
        Intent viewIntent = new Intent(context, ListenPoemPlayActivity.class);
        viewIntent.putExtra(Extras.EXTRA_NOTIFICATION, true);
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, 0, viewIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder;

        // From Android O a channel is required. It is created on each build before the builder
        // names it, with sound and vibration off so updates stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    LISTEN_CHANNEL_ID, "惜墨", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            channel.setSound(null, null);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(context, LISTEN_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ico_launcher)
                    .setContentIntent(pi)
                    .setCustomContentView(getRemoteViews(context, poemInfo, isPlaying))
                    .setOnlyAlertOnce(true)
                    .setWhen(System.currentTimeMillis());
        } else {
            // Before O, silence is set on the notification itself: a vibration pattern of a single
            // zero delay and a null sound.
            builder = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ico_launcher)
                    .setContentIntent(pi)
                    .setContent(getRemoteViews(context, poemInfo, isPlaying))
                    .setVibrate(new long[]{0})
                    .setSound(null)
                    .setOnlyAlertOnce(true)
                    .setWhen(System.currentTimeMillis());
        }
        return builder.build();
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private RemoteViews getRemoteViews(Context context, PoemInfo poemInfo,
                                       boolean isPlaying) {
        String title = poemInfo.getPoemTitle();
        String artist = poemInfo.getPoemAuthor();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification);
        views.setImageViewResource(R.id.iv_icon, R.mipmap.ico_launcher);
        views.setTextViewText(R.id.tv_title, title);
        views.setTextViewText(R.id.tv_subtitle, artist);

        // The three button intents share one action and differ only in the extra. PendingIntent
        // matching ignores extras, so the distinct request codes 0, 1 and 2 keep them from
        // collapsing into one intent whose extra FLAG_UPDATE_CURRENT would overwrite.
        Intent intentPrev = new Intent("pelvibex.intent.action.STATUS_BAR");
        intentPrev.putExtra(StatusBarReceiver.EXTRA, StatusBarReceiver.LISTEN_EXTRA_PREV);
        PendingIntent prevIntent = PendingIntent.getBroadcast(context, 0, intentPrev,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setImageViewResource(R.id.iv_prev, getPrevIconRes());
        views.setOnClickPendingIntent(R.id.iv_prev, prevIntent);

        Intent intentPlay = new Intent("pelvibex.intent.action.STATUS_BAR");
        intentPlay.putExtra(StatusBarReceiver.EXTRA, StatusBarReceiver.LISTEN_EXTRA_PLAY_PAUSE);
        PendingIntent playIntent = PendingIntent.getBroadcast(context, 1, intentPlay,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setImageViewResource(R.id.iv_play_pause, getPlayIconRes(isPlaying));
        views.setOnClickPendingIntent(R.id.iv_play_pause, playIntent);

        Intent intentNext = new Intent("pelvibex.intent.action.STATUS_BAR");
        intentNext.putExtra(StatusBarReceiver.EXTRA, StatusBarReceiver.LISTEN_EXTRA_NEXT);
        PendingIntent nextIntent = PendingIntent.getBroadcast(context, 2, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setImageViewResource(R.id.iv_next, getNextIconRes());
        views.setOnClickPendingIntent(R.id.iv_next, nextIntent);
        return views;
    }

    /**
     * isPlaying comes from the caller: showPlay passes true, showPause false.
     */
    private int getPlayIconRes(boolean isPlaying) {
        return isPlaying ? R.mipmap.ico_stop_dtxq : R.mipmap.ico_play_dtxq;
    }

    private int getPrevIconRes() {
        return R.mipmap.ico_prev_dtxq;
    }

    private int getNextIconRes() {
        return R.mipmap.ico_next_dtxq;
    }

    /**
     * Posts through the manager instead of startForeground, so the service's foreground state
     * stays as it was while the button switches to the play icon. A null poem does nothing.
     */
    public void showPause(PoemInfo poemInfo) {
        if (poemInfo == null) {
            return;
        }
        Notification notification = buildNotification(mPlayService, poemInfo, false);
        mNotificationManager.notify(LISTEN_NOTIFICATION_ID, notification);
        mPlayService.setCurrentNotificationId(LISTEN_NOTIFICATION_ID);
    }

    /**
     * startForeground both posts the notification and keeps the service in the foreground. It runs
     * on every play and every start, replacing the same id.
     */
    public void showPlay(PoemInfo poemInfo) {
        if (poemInfo == null) {
            return;
        }
        Notification notification = buildNotification(mPlayService, poemInfo, true);
        mPlayService.startForeground(LISTEN_NOTIFICATION_ID, notification);
        mPlayService.setCurrentNotificationId(LISTEN_NOTIFICATION_ID);
    }
}
