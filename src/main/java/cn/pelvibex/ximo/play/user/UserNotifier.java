/*
 * Builds and posts the status-bar notification for user playback. Its custom layout shows the poem
 * title and user name, with play/pause and next buttons that send broadcasts. showPlay posts it
 * through startForeground so the service runs in the foreground, while showPause only re-posts it
 * under the same id. Like the media session manager, the instance is tied to one PlayService and
 * must be set up by init before getInstance returns it. Each build on Android O and later also
 * registers a silent, high-importance channel.
 */
package cn.pelvibex.ximo.play.user;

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
import cn.pelvibex.ximo.frame.unit.useplay.UserPlayActivity;

public class UserNotifier {
    /**
     * notify, startForeground and cancel all share this one id, so each call replaces or removes
     * the same notification.
     */
    private static final int USER_NOTIFICATION_ID = 0x222;
    private static UserNotifier instance;
    private static final String USER_CHANNEL_ID = "user_play_service";
    private NotificationManager notificationManager;
    private PlayService playService;

    private UserNotifier(PlayService playService) {
        this.playService = playService;
        this.notificationManager = (NotificationManager) playService.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static UserNotifier getInstance() {
        return instance;
    }

    public static void init(PlayService userPlayService) {
        // The same double-checked creation as the media session manager: a different service
        // instance gets a fresh notifier bound to it.
        if (instance == null || instance.playService != userPlayService)
            synchronized (UserNotifier.class) {
                if (instance == null || instance.playService != userPlayService) {
                    instance = new UserNotifier(userPlayService);
                }
            }
    }

    public void cancel() {
        notificationManager.cancel(USER_NOTIFICATION_ID);
    }

    /**
     * Unlike cancel, this removes every notification the app has posted, not only the playback
     * one.
     */
    public void cancelAll() {
        notificationManager.cancelAll();
    }

    public void showPause(PoemInfo poem) {
        if (poem == null) {
            return;
        }
        // Passing false selects the play icon for the button, since playback is paused.
        Notification notification = buildNotification(playService, poem, false);
        notificationManager.notify(USER_NOTIFICATION_ID, notification);
    }

    public void showPlay(PoemInfo poem) {
        if (poem == null) {
            return;
        }
        Notification notification = buildNotification(playService, poem, true);
        // startForeground with the shared id both shows the notification and promotes the service.
        playService.startForeground(USER_NOTIFICATION_ID, notification);
    }


    private Notification buildNotification(Context context, PoemInfo poem, boolean isPlaying) {
        // Tapping the notification opens UserPlayActivity with the notification extra set.
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of stacking a new one, and
        // NEW_TASK lets it start from outside an activity.
        Intent intent = new Intent(context, UserPlayActivity.class);
        intent.putExtra(Extras.EXTRA_NOTIFICATION, true);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
        // keeping stale ones.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification;
        // Android O and later require a channel. Creating one again with the same id doesn't
        // change the importance or sound the user already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(USER_CHANNEL_ID, "惜墨", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            // Vibration and sound are turned off so a high-importance channel doesn't alert each
            // time the notification is re-posted.
            channel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            Notification.Builder builder = new Notification.Builder(context, USER_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ico_launcher)
                    .setContentIntent(pi)
                    .setCustomContentView(getRemoteViews(context, poem, isPlaying))
                    .setOnlyAlertOnce(true)
                    .setWhen(System.currentTimeMillis());
            notification = builder
                    .build();
        } else {
            // Before O there are no channels, so silence is set on the notification itself: a zero
            // vibration pattern and a null sound.
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ico_launcher)
                    .setContentIntent(pi)
                    .setContent(getRemoteViews(context, poem, isPlaying))
                    .setVibrate(new long[]{0L})
                    .setSound(null)
                    .setOnlyAlertOnce(true)
                    .setWhen(System.currentTimeMillis());
            notification = builder
                    .build();
        }

        return notification;
    }

    private RemoteViews getRemoteViews(Context context, PoemInfo poem, boolean isPlaying) {
        String title = poem.getPoemTitle();
        String subtitle = poem.getUserName();
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification);
        rv.setImageViewResource(R.id.iv_icon, R.mipmap.ico_launcher);
        rv.setTextViewText(R.id.tv_title, title);
        rv.setTextViewText(R.id.tv_subtitle, subtitle);

        Intent intent_play_pause = new Intent("pelvibex.intent.action.STATUS_BAR");
        intent_play_pause.putExtra(StatusBarReceiver.EXTRA, StatusBarReceiver.USER_EXTRA_PLAY_PAUSE);
        // PendingIntent matching ignores extras. Play/pause uses request code 0 and next uses 1;
        // with one shared code, FLAG_UPDATE_CURRENT would give both buttons whichever extra was
        // set last.
        PendingIntent pendingIntent_play_pause = PendingIntent.getBroadcast(context, 0, intent_play_pause, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setImageViewResource(R.id.iv_play_pause, getPlayIconRes(isPlaying));
        rv.setOnClickPendingIntent(R.id.iv_play_pause, pendingIntent_play_pause);

        Intent intent_next = new Intent("pelvibex.intent.action.STATUS_BAR");
        intent_next.putExtra(StatusBarReceiver.EXTRA, StatusBarReceiver.USER_EXTRA_NEXT);
        PendingIntent pendingIntent_next = PendingIntent.getBroadcast(context, 1, intent_next, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setImageViewResource(R.id.iv_next, getNextIconRes());
        rv.setOnClickPendingIntent(R.id.iv_next, pendingIntent_next);
        return rv;
    }

    private int getNextIconRes() {
        return R.mipmap.ico_next_dtxq;
    }

    /**
     * Playing shows the stop icon and paused shows the play icon, so the button always shows the
     * action a tap would take.
     */
    private int getPlayIconRes(boolean isPlaying) {
        if (isPlaying) {
            return R.mipmap.ico_stop_dtxq;
        }
        return R.mipmap.ico_play_dtxq;
    }
}
