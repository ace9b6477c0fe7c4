/*
 * Lazily created singleton that moves a VideoView into a draggable overlay window and back.
 * startFloatWindow checks the overlay permission and either shows the window or pauses the video,
 * offering an explanation dialog until the user cancels it once. showFloatWindow records the
 * video's parent and controller, builds and registers a FloatDragState through FloatWindowManager,
 * and starts playback. closeFloatWindow and onFloatViewClick use the recorded fields to put the
 * video back, so they depend on showFloatWindow having run first. adjustFloatPosition moves the
 * window up when it would overlap the bottom area.
 */
package app.media.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;

import app.cache.config.DownloadConfig;
import app.data.model.dto.VideoItem;
import app.dialog.DialogHelper;
import app.download.task.Analytics;
import app.overlay.drag.FloatDragState;
import app.overlay.drag.FloatWindowManager;
import app.overlay.drag.PermissionUtils2;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.common.videoplayer.controller.BaseVideoController;
import com.ralrilor.common.videoplayer.ui.VideoView;
import com.ralrilor.common.videoplayer.ui.overlay.FloatActivity;
import com.ralrilor.common.videoplayer.ui.overlay.FloatPlayerView;

import java.util.HashMap;

public class FloatingVideoManager {
    /**
     * The video currently in the overlay. closeFloatWindow sets it to null when it does not
     * restore the video.
     */
    public VideoView videoView;

    /**
     * Parent the video had before floating, recorded in showFloatWindow; restoreToOriginalParent
     * adds the video back to it.
     */
    public ViewGroup originalParent;
    /**
     * Controller taken off the video's hierarchy while it floats; it is set on the video again
     * during restore.
     */
    public BaseVideoController controller;
    /**
     * Chooses what closeFloatWindow does: true puts the video back in its original parent, false
     * releases it.
     */
    public boolean restoreOnClose;
    public boolean floatShown;
    /**
     * onFloatViewClick logs "floating_video_opened" only when this is non-null.
     */
    public String sourceTag=null;
    public static volatile FloatingVideoManager instance;
    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the lock stops two threads from creating separate instances.
     */
    public static FloatingVideoManager getInstance() {

        if (instance == null) {
            synchronized (FloatingVideoManager.class) {
                if (instance == null) {
                    instance = new FloatingVideoManager();
                }
            }
        }
        return instance;

    }
    /**
     * Releases the hosted video and hides and destroys the current overlay. The videoView
     * reference itself is kept.
     */
    public void releaseVideo(){
        if(videoView != null){
            videoView.release();
        }
        if(FloatWindowManager.get() != null){
            FloatWindowManager.get().hide();
            FloatWindowManager.destroy();
        }
    }
    /**
     * With the permission granted, the window is shown at once. Without it, the video is paused
     * and, unless "permission_dialog" is stored as true, a dialog opens. Cancel stores that flag,
     * so later calls only pause the video, while retry requests the permission through
     * FloatingPermissionCallback.
     */
    public void startFloatWindow(Context context, VideoView video, boolean restoreOnClose) {
        this.restoreOnClose = restoreOnClose;
        if (PermissionUtils2.canDrawOverlays(context)) {
            showFloatWindow(context, video);
        }else {
            if(!SPUtils.getInstance().getBoolean("permission_dialog", false)){
                if(video==null||context==null)return;
                Analytics.logEvent(context,"floating_video_permission_requested");
                video.pause();
                DialogHelper dialogHelper = new DialogHelper(context);
                 dialogHelper.setLayout(R.layout.floating_window_permission);
                 dialogHelper.create();
                 dialogHelper.setOnClickListener3(R.id.tv_cancel, view -> { SPUtils.getInstance().put("permission_dialog", true);Analytics.logEvent(context,"floating_video_permission_refused");dialogHelper.dismiss(); });
                 dialogHelper.setOnClickListener3(R.id.tv_retry, view -> { FloatActivity.requestOverlayPermission(context, new FloatingPermissionCallback(this, context, video)); dialogHelper.dismiss(); });
                 dialogHelper.show();
                 return;
            }
            if(video!=null){
                 video.pause();
            }
        }
    }

    public final void showFloatWindow(Context context, VideoView video) {

        // Must be recorded before the video is moved, because restoreToOriginalParent needs this
        // parent.
        originalParent = (ViewGroup) video.getParent();
        // 获取播放器原有控制器（必须保存）
        controller = video.getVideoController();
        if(controller!=null){
            ViewParent parent= controller.getParent();
            if(parent!=null){
                ViewGroup vg = (ViewGroup)parent;
                vg.removeView(controller);
            }
        }

        // An overlay holding a different video is released first, so only one window exists; the
        // same video reuses the window already there.
        if(FloatWindowManager.get()!=null && videoView!=video){
            releaseVideo();
        }
        if(FloatWindowManager.get()==null){
            FloatPlayerView floatPlayerView = new FloatPlayerView(context, video);
             floatPlayerView.setCallback(new FloatingVideoCloseCallback(this,  video));
             // configure the floating player and register it under the builder's tag
             FloatWindowManager.Builder builder = new FloatWindowManager.Builder(context.getApplicationContext());
             builder.view = floatPlayerView;
             // Width is 40% and height 30% of the screen width, placed at 80% of each screen
             // dimension. On a 1080x2400 screen that gives 432x324 at (864, 1920).
             builder.width = (int) (Analytics.getScreenWidth(builder.context) * 0.4F);
             builder.height = (int) (Analytics.getScreenWidth(builder.context) * 0.3F);
             builder.x = (int) (Analytics.getScreenWidth(builder.context) * 0.8F);
             builder.y = (int) (Analytics.getScreenHeight(builder.context) * 0.8F);
             builder.moveType = 3;
             builder.slideLeftMargin = 0;
             builder.slideRightMargin = 0;
             Class[] filterActivities = new Class[0];
             builder.filterShow = false;
             builder.filterActivities = filterActivities;
             BounceInterpolator interpolator = new BounceInterpolator();
             builder.duration = 500L;
             builder.interpolator = interpolator;
             builder.desktopShow = true;
             if (FloatWindowManager.windowMap == null) {
                 FloatWindowManager.windowMap = new HashMap<>();
             }
             // Registering a second window under the same tag throws IllegalArgumentException.
             if (FloatWindowManager.windowMap.containsKey(builder.tag)) {
                 throw new IllegalArgumentException("FloatWindow of this tag has been added, Please set a new tag for the new FloatWindow");
             }
             if (builder.view == null && builder.layoutId == 0) {
                 throw new IllegalArgumentException("View has not been set!");
             }
             if (builder.view == null) {
                 builder.view = ((LayoutInflater) builder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(builder.layoutId, null);
             }
             FloatDragState floatWindow = new FloatDragState(builder);
             FloatWindowManager.windowMap.put(builder.tag, floatWindow);
        }
        // Set before show so that later calls to release or restore act on this video.
        videoView = video;

        FloatWindowManager.get().show();
        floatShown = true;

        // Resumes playback if the video is paused, for example after startFloatWindow paused it.
        if (!video.isPlaying()) {
            video.start();
        }

    }

    /**
     * Either releases the video or restores it, depending on restoreOnClose; the overlay is
     * destroyed in both cases.
     */
    public final void closeFloatWindow(VideoView video) {
        if (!restoreOnClose) {
            video.release();
            videoView=null;
        } else {
            restoreToOriginalParent();
        }

        FloatWindowManager.destroy();
        floatShown = false;

    }

    /**
     * If either the parent or the video is missing, the video (when present) is released and
     * nothing is reattached. Otherwise the video is taken out of the overlay, its controller is
     * set again, and it is added back paused. originalParent is not cleared here.
     */
    public final void restoreToOriginalParent() {
        if (originalParent == null || videoView == null) {
            if(videoView!=null){
                videoView.release();
            }
            return;
        }

        FrameLayout videoContainer = videoView;

        ((ViewGroup) videoContainer.getParent()).removeView(videoView);

        if (videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }

        // 还原控制器
        if (controller != null) {
            videoView.setVideoController(controller);
        }
        ViewParent originalParentViewParent = originalParent;

        // 重新挂 VideoView 到 container
        ViewGroup container = (ViewGroup) originalParentViewParent;
        // -1 is MATCH_PARENT for both dimensions, and index 0 places the video beneath the
        // container's other children.
        container.addView(videoView, 0, new ViewGroup.LayoutParams(-1, -1));

        videoView.pause();
    }
    /**
     * The limit is the screen height minus base108dp, less a 65px gap. For example, a 2400px
     * screen with the dimen at 297px gives a limit of 2038. A window whose top is at 1950 and
     * height is 324 has its bottom at 2274, so it moves to y = 2038 - 324 = 1714.
     */
    public void adjustFloatPosition() {
        if(FloatWindowManager.get()==null||FloatWindowManager.get().getView()==null){
            return;
        }
        if(!isFloatShowing()){
            return;
        }
        // 获取屏幕高度
        int bottomNavHeight = (int) (ScreenUtils.getScreenHeight() - Utils.getApp().getResources().getDimension(R.dimen.base108dp));
        // 获取悬浮窗口的当前位置和显示配置参数
        int floatTop =((FloatDragState)FloatWindowManager.get()).floatView.getY();
        int floatBottom = floatTop +  FloatWindowManager.get().getView().getHeight();

        // 定义参数，显示来的缝隙
        int distance = 65;
        if (floatBottom > bottomNavHeight-distance) {

            // 移动悬浮窗口位置避免被导航栏遮挡
            int y = (bottomNavHeight-distance) -FloatWindowManager.get().getView().getHeight();
            FloatDragState floatWindow = (FloatDragState) FloatWindowManager.get();
            FloatWindowManager.Builder config = floatWindow.config;
            // A moveType of 0 marks a window that may not be moved, and moving it throws;
            // showFloatWindow sets 3.
            if (config.moveType == 0) {
                throw new IllegalArgumentException("FloatWindow of this tag is not allowed to move!");
            }
            config.y = y;
            floatWindow.floatView.updateY(y);
            // 更新悬浮窗口的显示位置
        }
    }
    /**
     * The tag picks the path. A VideoInfo goes to DownloadConfig.currentVideo and a VideoItem to
     * DownloadConfig.currentUser; each is restored and passed to MainActivity2. Any other tag only
     * clears floatShown, without restoring or navigating.
     */
    public final void onFloatViewClick(VideoView video) {
        Object object= video.getTag();
        if(object instanceof VideoInfo){
            VideoInfo video2 =  (VideoInfo)object;
            DownloadConfig.currentVideo=video2;
            restoreToOriginalParent();
            MainActivity2.startFromOverlay(video.getContext(), video2);
        }else if(object instanceof VideoItem){
            VideoItem video2 =  (VideoItem)object;
            DownloadConfig.currentUser = video2;
            restoreToOriginalParent();
            MainActivity2.startFromOverlay(video.getContext(), video2);
        }
        floatShown = false;
        if(sourceTag!=null){
            if(video.getContext()!=null){
                Analytics.logEvent(video.getContext(),"floating_video_opened");
            }
        }
    }
    /**
     * Reads the showing flag of the current FloatDragState, or returns false when no window
     * exists.
     */
    public boolean isFloatShowing(){
        if(FloatWindowManager.get()!=null){
            return ((FloatDragState)FloatWindowManager.get()).showing;}
        else return false;
    }


}
