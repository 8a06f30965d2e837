/*
 * Builds and posts the status-bar notification for system poem playback, tied to one PlayService
 * kept in a static instance. init replaces that instance when a different service is passed, and
 * getInstance returns null until init has run. showPlay makes the service foreground with the
 * notification, while showPause only posts it. Both record the id on the service, so delete can
 * tell whether to leave the foreground. Each notification uses a custom layout showing title and
 * author, with buttons that send broadcasts; tapping the notification opens
 * SystemPoemPlayActivity.
 */
package cn.pelvibex.ximo.frame.play.palyer.systempoem;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.play.PlayService;
import cn.pelvibex.ximo.frame.play.constants.Extras;
import cn.pelvibex.ximo.frame.play.receiver.StatusBarReceiver;
import cn.pelvibex.ximo.frame.unit.poemdetail.listen.SystemPoemPlayActivity;

public class SystemPoemNotifier
{
    private static SystemPoemNotifier mInstance;
    private static final String SYSTEM_CHANNEL_ID = "system_poem_play_service";
    /**
     * One fixed id used by showPlay, showPause, cancel and delete, so each new post replaces the
     * previous notification instead of adding another.
     */
    private static final int SYSTEM_NOTIFICATION_ID = 273;
    private final PlayService mPlayService;
    private final NotificationManager mNotificationManager;

    private SystemPoemNotifier(PlayService playService)
    {
        mPlayService = playService;
        mNotificationManager = (NotificationManager) playService
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private Notification buildNotification(Context context, PoemInfo poem, boolean isPlay)
    {
        Notification.Builder builder;
        Notification notification;
        Intent intent = new Intent(context, SystemPoemPlayActivity.class);
        intent.putExtra(Extras.EXTRA_NOTIFICATION, true);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With request code 0 and FLAG_UPDATE_CURRENT, every rebuild reuses the same PendingIntent
        // and refreshes its extras rather than creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Channels are required from Android 8.0 (API 26). The channel is created on every build,
        // with vibration and sound off so that state updates stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(SYSTEM_CHANNEL_ID, "惜墨",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            channel.setSound(null, null);
            if (mNotificationManager != null)
            {
                mNotificationManager.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(context, SYSTEM_CHANNEL_ID);
            notification = builder.setSmallIcon(R.mipmap.ico_launcher)
                    .setContentIntent(pendingIntent)
                    .setCustomContentView(getRemoteViews(context, poem, isPlay)).setOnlyAlertOnce(true)
                    .setWhen(System.currentTimeMillis()).build();
        }
        else
        {
            // Versions before 8.0 have no channels, so vibration and sound are suppressed on the
            // builder itself; setOnlyAlertOnce stops repeated notify calls with the same id from
            // alerting again.
            builder = new Notification.Builder(context);
            notification = builder.setSmallIcon(R.mipmap.ico_launcher).setContentIntent(pendingIntent)
                    .setContent(getRemoteViews(context, poem, isPlay))
                    .setVibrate(new long[]
                            {0L}).setSound(null).setOnlyAlertOnce(true)
                    .setWhen(System.currentTimeMillis()).build();
        }
        return notification;
    }

    public static SystemPoemNotifier getInstance()
    {
        return mInstance;
    }

    private int getNextIconRes()
    {
        return R.mipmap.ico_next_dtxq;
    }

    /**
     * While playing, the button shows the stop icon, since a tap will pause; otherwise it shows
     * the play icon.
     */
    private int getPlayIconRes(boolean isPlay)
    {
        return isPlay ? R.mipmap.ico_stop_dtxq : R.mipmap.ico_play_dtxq;
    }

    private int getPrevIconRes()
    {
        return R.mipmap.ico_prev_dtxq;
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private RemoteViews getRemoteViews(Context context, PoemInfo poem, boolean isPlay)
    {
        String title = poem.getPoemTitle();
        String author = poem.getPoemAuthor();

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
        remoteViews.setImageViewResource(R.id.iv_icon, R.mipmap.ico_launcher);
        remoteViews.setTextViewText(R.id.tv_title, title);
        remoteViews.setTextViewText(R.id.tv_subtitle, author);
        // Prev and next are hidden with GONE, but their icons and click intents are still set, so
        // making them visible is the only change needed to show them.
        remoteViews.setViewVisibility(R.id.iv_prev, View.GONE);

        Intent intentPrev = new Intent("pelvibex.intent.action.STATUS_BAR");
        intentPrev.putExtra(StatusBarReceiver.EXTRA, StatusBarReceiver.SYSTEM_EXTRA_PREV);
        // Each button gets its own request code (0, 1, 2). Intents with the same action differ
        // only in extras, which PendingIntent matching ignores. With equal request codes,
        // FLAG_UPDATE_CURRENT would overwrite one shared extra, and every button would send the
        // last one set.
        PendingIntent piPrev = PendingIntent.getBroadcast(context, 0, intentPrev,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setImageViewResource(R.id.iv_prev, getPrevIconRes());
        remoteViews.setOnClickPendingIntent(R.id.iv_prev, piPrev);

        Intent intentPlayPause = new Intent("pelvibex.intent.action.STATUS_BAR");
        intentPlayPause.putExtra(StatusBarReceiver.EXTRA, StatusBarReceiver.SYSTEM_EXTRA_PLAY_PAUSE);
        PendingIntent piPlayPause = PendingIntent.getBroadcast(context, 1,
                intentPlayPause, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setImageViewResource(R.id.iv_play_pause, getPlayIconRes(isPlay));
        remoteViews.setOnClickPendingIntent(R.id.iv_play_pause, piPlayPause);

        remoteViews.setViewVisibility(R.id.iv_next, View.GONE);
        Intent intentNext = new Intent("pelvibex.intent.action.STATUS_BAR");
        intentNext.putExtra(StatusBarReceiver.EXTRA, StatusBarReceiver.SYSTEM_EXTRA_NEXT);
        PendingIntent piNext = PendingIntent.getBroadcast(context, 2, intentNext,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setImageViewResource(R.id.iv_next, getNextIconRes());
        remoteViews.setOnClickPendingIntent(R.id.iv_next, piNext);
        return remoteViews;
    }

    public static void init(PlayService playService)
    {
        // Double-checked creation: the outer test skips the lock once the instance already belongs
        // to this service, and the inner test repeats it under the class lock. A new instance is
        // built whenever a different service is passed, for example after the service is
        // recreated.
        if (mInstance == null || mInstance.mPlayService != playService)
        {
            synchronized (SystemPoemNotifier.class)
            {
                if (mInstance == null || mInstance.mPlayService != playService)
                {
                    mInstance = new SystemPoemNotifier(playService);
                }
            }
        }
    }

    public void cancel()
    {
        mNotificationManager.cancel(SYSTEM_NOTIFICATION_ID);
    }

    public void cancelAll()
    {
        mNotificationManager.cancelAll();
    }

    /**
     * Always removes the notification, but leaves the foreground only if the service last recorded
     * this id; if another notification id is current, the service stays in the foreground.
     */
    public void delete()
    {
        mNotificationManager.cancel(SYSTEM_NOTIFICATION_ID);
        if (mPlayService.getCurrentNotificationId() == SYSTEM_NOTIFICATION_ID)
        {
            mPlayService.stopForeground(true);
        }
    }

    /**
     * A null poem is ignored. notify updates the notification in place without calling
     * startForeground, so the service's foreground state is left unchanged.
     */
    public void showPause(PoemInfo poem)
    {
        if (poem == null)
        {
            return;
        }
        Notification notification = buildNotification(mPlayService, poem, false);
        mNotificationManager.notify(SYSTEM_NOTIFICATION_ID, notification);
        mPlayService.setCurrentNotificationId(SYSTEM_NOTIFICATION_ID);
    }

    public void showPlay(PoemInfo poem)
    {
        if (poem == null)
        {
            return;
        }
        Notification notification = buildNotification(mPlayService, poem, true);
        // startForeground both posts the notification and marks the service as foreground, which
        // makes the system less likely to stop it during playback.
        mPlayService.startForeground(SYSTEM_NOTIFICATION_ID, notification);
        mPlayService.setCurrentNotificationId(SYSTEM_NOTIFICATION_ID);
    }
}
