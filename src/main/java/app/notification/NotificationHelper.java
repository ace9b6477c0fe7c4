package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.widget.RemoteViews;

import b.g.j.g_2;
import b.g.j.h_2;
import b.g.j.o;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.VideoPlayActivity;

import java.util.HashMap;

/**
 * Builds and posts one download notification; every call uses notificationId, so each post
 * replaces the visible one and cancelNotification removes it.
 */
public class NotificationHelper {

    public static long notificationId = 303L;
    /**
     * Each build overwrites the entry for the current notificationId, so repeated updates never
     * add entries.
     */
    public static volatile HashMap<Long, g_2> activeNotifications = new HashMap<Long, g_2>();
    public static volatile String channelId = "ifun_download";
    public static volatile String channelName = "ifun_download";

    public static g_2 buildNotification(Context context ,VideoInfo videoInfo, NotificationManager notificationManager ) {
        g_2 downLoadBuilder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel with an existing id does not add a second channel, so this runs
            // on every update without piling up channels.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(notificationChannel);
            downLoadBuilder = new g_2(context, channelId);
        } else {
            // Channels exist only from API 26; below that the id is still passed to the
            // constructor.
            downLoadBuilder = new g_2(context, channelId);
        }

        if (Build.VERSION.SDK_INT >= 21) {

            downLoadBuilder.D = 1;
            downLoadBuilder.A = "transport";
            downLoadBuilder.l = 0;
        }

        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.layout_download_notification);
        smallView.setOnClickPendingIntent(R.id.tv_play_now, createPendingIntent(context, videoInfo, false));

        int downStatus = videoInfo.status;
        downLoadBuilder.N.icon = R.mipmap.ic_launcher;
        downLoadBuilder.a(new h_2());
        downLoadBuilder.F = smallView;
        downLoadBuilder.b(videoInfo.title);
        downLoadBuilder.a(videoInfo.title);
        downLoadBuilder.b(Utils.b().getResources().getString(R.string.down_load_notification));
        downLoadBuilder.a(true);
        downLoadBuilder.x = true;

        // silent: no vibration, no sound
        Notification notification = downLoadBuilder.N;
        notification.vibrate = new long[]{0L};
        notification.sound = null;
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        if (Build.VERSION.SDK_INT >= 21) {
            notification.audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
        }

        // no lights
        notification.ledARGB = 0;
        notification.ledOnMS = 0;
        notification.ledOffMS = 0;
        // With ledOnMS and ledOffMS both zero this is always 0, so the lights flag is cleared and
        // every other flag is kept.
        int showLights = notification.ledOnMS == 0 || notification.ledOffMS == 0 ? 0 : Notification.FLAG_SHOW_LIGHTS;
        notification.flags = showLights | notification.flags & ~Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = 8;

        downLoadBuilder.f = createPendingIntent(context, videoInfo, false);
        // Stored before returning, so the entry always holds the builder from the latest call.
        activeNotifications.put(notificationId, downLoadBuilder);
        return downLoadBuilder;

    }

    /**
     * Rebuilds the notification from videoInfo on every call and reposts it under the same id. A
     * null videoInfo does nothing.
     */
    public static void updateNotification(Context context,VideoInfo videoInfo, boolean from) {
        if (videoInfo == null) {
            return;
        }
        // Any exception while building or posting is swallowed, so a failed update leaves whatever
        // was last posted in place.
        try {
            NotificationManager notificationManager = (NotificationManager) Utils.b().getSystemService(Context.NOTIFICATION_SERVICE);
            g_2 downLoadBuilder = buildNotification(context.getApplicationContext(),videoInfo,notificationManager);

            downLoadBuilder.F.setTextViewText(R.id.tv_notification_content, videoInfo.title);

            downLoadBuilder.F.setOnClickPendingIntent(R.id.tv_play_now, createPendingIntent(context,videoInfo, false));

            int downStatus = videoInfo.status;
            downLoadBuilder.N.icon = R.mipmap.ic_launcher;


            downLoadBuilder.f = createPendingIntent(context,videoInfo, false);

            downLoadBuilder.a(videoInfo.title);
            downLoadBuilder.b(Utils.b().getResources().getString(R.string.down_load_notification));

            Notification notification = downLoadBuilder.a();
            // A null tag with this id matches cancel(int) in cancelNotification, which is what
            // lets that call remove it.
            notificationManager.notify(null,(int)notificationId,notification);
        } catch (Exception e) {
        }

    }



    /**
     * Request code is always 0 with FLAG_UPDATE_CURRENT, so calls on the same branch share one
     * PendingIntent and the newest key_video_id extra replaces earlier ones.
     */
    public static PendingIntent createPendingIntent(Context context, VideoInfo videoInfo, boolean needCreateNewTasks) {
        PendingIntent pendingIntent;
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("key_video_id", videoInfo.id);
        String message = "getPendingIntent: \tvideoInfo.id\t" + videoInfo.id;
        if (needCreateNewTasks) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            o stackBuilder = new o(context);
            ComponentName componentName = intent.getComponent();
            // The intent was built with an explicit class, so the component is normally set and
            // resolution is only a fallback.
            if (componentName == null) {
                componentName = intent.resolveActivity(stackBuilder.c.getPackageManager());
            }
            if (componentName != null) {
                stackBuilder.a(componentName);
            }
            stackBuilder.b_4.add(intent);
            if (stackBuilder.b_4.isEmpty()) {
                throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
            }
            Intent[] intentArr = (Intent[]) stackBuilder.b_4.toArray(new Intent[stackBuilder.b_4.size()]);
            // NEW_TASK | CLEAR_TASK | TASK_ON_HOME
            intentArr[0] = new Intent(intentArr[0]).addFlags(268484608);
            pendingIntent = PendingIntent.getActivities(stackBuilder.c, 0, intentArr, PendingIntent.FLAG_UPDATE_CURRENT, null);
        } else {
            // SINGLE_TOP reuses a VideoPlayActivity already on top, which then gets this intent
            // through onNewIntent instead of a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Cancels by the same id used for notify, whichever video the notification currently shows.
     */
    public static synchronized  void cancelNotification(){
        NotificationManager notificationManager = (NotificationManager) Utils.b().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel((int) notificationId);

    }

}
