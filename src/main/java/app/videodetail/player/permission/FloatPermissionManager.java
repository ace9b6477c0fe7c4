/*
 * A lazily created singleton that shows a dialog asking for the overlay permission, at most once
 * while requested stays false. attach must run first: it stores a weak activity reference and
 * creates the handler. scheduleRequest then checks the stored opt-out flag and the current
 * permission. If neither applies, it posts message 100 with a 500 ms delay. The handler builds and
 * shows the dialog. One button stores the opt-out, and the other launches the overlay request
 * through FloatActivity. DownloadConfig.isEnabled is kept as the inverse of the opt-out flag.
 */
package app.videodetail.player.permission;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.cache.config.DownloadConfig;
import app.dialog.DialogHelper;
import app.download.task.Analytics;

import com.blankj.utilcode.util.SPUtils;
import app.overlay.drag.PermissionUtils2;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.common.videoplayer.ui.overlay.FloatActivity;

import java.lang.ref.WeakReference;

/**
 * 悬浮窗权限获取
 */

public class FloatPermissionManager {
    public static volatile FloatPermissionManager instance;

    /**
     * Double-checked locking on the volatile field creates at most one instance.
     */
    public static FloatPermissionManager getInstance() {
        if (instance == null) {
            synchronized (FloatPermissionManager.class) {
                if (instance == null) {
                    instance = new FloatPermissionManager();
                }
            }
        }
        return instance;
    }

    public DialogHelper dialog;
    /**
     * Being weak, this reference does not keep a finished Activity alive through the static
     * singleton.
     */
    public WeakReference<Activity> activityRef;
    /**
     * This is null until attach. scheduleRequest only reaches it after the activityRef check, and
     * attach sets both fields together.
     */
    public Handler handler;

    // 是否已经弹出过申请
    public boolean requested;

    public void scheduleRequest() {
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (requested) {
            return;
        }
        // The global flag is refreshed from preferences on every call that gets past the requested
        // check.
        DownloadConfig.isEnabled = !SPUtils.getInstance().getBoolean("permission_dialog", false);
        // 用户已关闭提示，或者已有悬浮窗权限，即不显示弹框
        if (SPUtils.getInstance().getBoolean("permission_dialog", false) || PermissionUtils2.canDrawOverlays(activity)) {
            // Once set, requested is never reset by the code shown here. A permission that is
            // later revoked is therefore not prompted for again by this instance.
            requested = true;
            return;
        }
        // Several calls within the delay queue several messages. The isShowing check in the
        // handler keeps the dialog from appearing twice.
        handler.sendEmptyMessageDelayed(100, 500);
    }

    // 延迟显示悬浮窗权限弹框
    public static class PermissionHandler extends Handler {
        /**
         * Held weakly so that a queued delayed message does not keep a strong reference to the
         * manager.
         */
        public final WeakReference<FloatPermissionManager> managerRef;

        public PermissionHandler(FloatPermissionManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FloatPermissionManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case 100:
                    if (manager.activityRef == null) {
                        return;
                    }
                    Activity activity = manager.activityRef.get();
                    // The activity may have finished during the 500 ms delay, in which case no
                    // dialog is shown.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (manager.dialog != null && manager.dialog.isShowing()) {
                        return;
                    }
                    Analytics.logEvent(activity, "floating_video_permission_requested");
                    DialogHelper dialog = new DialogHelper(activity);
                    manager.dialog = dialog;
                    dialog.setLayout(R.layout.floating_window_permission);
                    dialog.create();
                    // The tv_cancel button records the opt-out, while tv_retry starts the system
                    // overlay request.
                    dialog.setOnClickListener3(R.id.tv_cancel, v -> manager.onConfirmClick(v));
                    dialog.setOnClickListener3(R.id.tv_retry, v -> manager.onRetryClick(v));
                    dialog.show();
                    // This is set only after show. A message dropped by an earlier return leaves
                    // requested false, so a later scheduleRequest tries again.
                    manager.requested = true;
                    break;
            }
        }
    }

    public void attach(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        // Each attach replaces the handler. A message still queued on an old handler reads this
        // manager's new activityRef.
        handler = new PermissionHandler(this);
    }

    public void onConfirmClick(View v) {
        // The stored flag makes every later scheduleRequest skip the prompt, because it persists
        // in SharedPreferences.
        SPUtils.getInstance().put("permission_dialog", true);
        DownloadConfig.isEnabled = false;
        // dialog was assigned in the handler before the click listeners were set, so it is not
        // null here.
        dialog.dismiss();
    }

    public void onRetryClick(View v) {
        // The request uses the application context, and its result is discarded by the empty
        // callback.
        FloatActivity.requestOverlayPermission(Utils.getApp(), new EmptyPermissionCallback(this));
        // dispose dialog
        dialog.dismiss();
    }
}
