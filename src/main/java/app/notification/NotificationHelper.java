/*
 * Builds and posts one download notification for a video. Its custom layout shows the video title
 * and a play button that opens VideoPlayActivity for that video's id. updateNotification is the
 * entry point: it gets the system NotificationManager and has buildNotification create the channel
 * and a fresh builder. It then refills the title and click targets and posts the result. Every
 * post uses the id in notificationId, so each call replaces the previous notification and
 * cancelNotification removes it.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.VideoPlayActivity;

import java.util.HashMap;

public class NotificationHelper {

    /**
     * Shared notify id; notify and cancel both cast it to int, so the value must stay within int
     * range.
     */
    public static long notificationId = 303L;
    /**
     * Holds the most recent builder under notificationId; because that key never changes, the map
     * has at most one entry, replaced on each build.
     */
    public static volatile HashMap<Long, NotificationCompat.Builder> activeNotifications = new HashMap<Long, NotificationCompat.Builder>();
    public static volatile String channelId = "ifun_download";
    public static volatile String channelName = "ifun_download";

    public static NotificationCompat.Builder buildNotification(Context context ,VideoInfo videoInfo, NotificationManager notificationManager ) {
        NotificationCompat.Builder downLoadBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 a channel is required; creating a channel whose id already exists
            // does not change its importance, so IMPORTANCE_MIN only applies when the channel is
            // first made.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(notificationChannel);
            downLoadBuilder = new NotificationCompat.Builder(context, channelId);
        } else {
            downLoadBuilder = new NotificationCompat.Builder(context, channelId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            downLoadBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            downLoadBuilder.setCategory(NotificationCompat.CATEGORY_TRANSPORT);
            downLoadBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        // A new RemoteViews on each build, so the content view carries no text or click targets
        // from an earlier notification.
        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.layout_download_notification);
        smallView.setOnClickPendingIntent(R.id.tv_play_now, createPendingIntent(context, videoInfo, false));

        int downStatus = videoInfo.status;
        downLoadBuilder.setSmallIcon(R.mipmap.ic_launcher);
        downLoadBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        downLoadBuilder.setCustomContentView(smallView);
        downLoadBuilder.setContentText(videoInfo.title);
        downLoadBuilder.setContentTitle(videoInfo.title);
        downLoadBuilder.setContentText(Utils.getApp().getResources().getString(R.string.down_load_notification));
        downLoadBuilder.setAutoCancel(true);
        downLoadBuilder.setLocalOnly(true);

        // silent: no vibration, no sound
        downLoadBuilder.setVibrate(new long[]{0L});
        downLoadBuilder.setSound(null);

        // no lights
        downLoadBuilder.setLights(0, 0, 0);
        downLoadBuilder.setDefaults(8);

        // Same PendingIntent as the play button: both use request code 0 and the same target, so
        // Android treats them as one and FLAG_UPDATE_CURRENT gives both the latest video id.
        downLoadBuilder.setContentIntent(createPendingIntent(context, videoInfo, false));
        activeNotifications.put(notificationId, downLoadBuilder);
        return downLoadBuilder;

    }

    /**
     * Returns at once for a null video; any exception while building or posting is caught and
     * dropped, so the earlier notification, if any, stays shown.
     */
    public static void updateNotification(Context context,VideoInfo videoInfo, boolean from) {
        if (videoInfo == null) {
            return;
        }
        try {
            NotificationManager notificationManager = (NotificationManager) Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
            // buildNotification also stores this builder in activeNotifications before it is
            // refilled below.
            NotificationCompat.Builder downLoadBuilder = buildNotification(context.getApplicationContext(),videoInfo,notificationManager);

            // getContentView returns the RemoteViews set by setCustomContentView in
            // buildNotification, so the title goes into the custom layout's text view.
            downLoadBuilder.getContentView().setTextViewText(R.id.tv_notification_content, videoInfo.title);

            downLoadBuilder.getContentView().setOnClickPendingIntent(R.id.tv_play_now, createPendingIntent(context,videoInfo, false));

            int downStatus = videoInfo.status;
            downLoadBuilder.setSmallIcon(R.mipmap.ic_launcher);


            downLoadBuilder.setContentIntent(createPendingIntent(context,videoInfo, false));

            downLoadBuilder.setContentTitle(videoInfo.title);
            downLoadBuilder.setContentText(Utils.getApp().getResources().getString(R.string.down_load_notification));

            Notification notification = downLoadBuilder.build();
            // A null tag with the fixed id means repeated calls update one notification instead of
            // stacking new ones.
            notificationManager.notify(null,(int)notificationId,notification);
        } catch (Exception e) {
        }

    }



    /**
     * Opens VideoPlayActivity with the video id under key_video_id. When needCreateNewTasks is
     * true, the intent is wrapped in a back stack built from the activity's declared parents;
     * otherwise it is launched directly with new-task flags. Both branches use request code 0 and
     * FLAG_UPDATE_CURRENT, so a later call for another video overwrites the extras of the earlier
     * PendingIntent instead of making a second one.
     */
    public static PendingIntent createPendingIntent(Context context, VideoInfo videoInfo, boolean needCreateNewTasks) {
        PendingIntent pendingIntent;
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("key_video_id", videoInfo.id);
        if (needCreateNewTasks) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // The class-based Intent constructor already sets the component; resolveActivity only
            // runs if it is somehow absent.
            ComponentName componentName = intent.getComponent();
            if (componentName == null) {
                componentName = intent.resolveActivity(context.getPackageManager());
            }
            if (componentName != null) {
                stackBuilder.addParentStack(componentName);
            }
            stackBuilder.addNextIntent(intent);
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Removes the notification posted under notificationId; the builder stays in
     * activeNotifications.
     */
    public static synchronized  void cancelNotification(){
        NotificationManager notificationManager = (NotificationManager) Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel((int) notificationId);

    }

}
