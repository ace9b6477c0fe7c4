/*
 * Asks the user for the draw-over-other-apps permission and reports the outcome to callers through
 * PermissionCallback. requestOverlayPermission answers at once when PermissionUtils2 already
 * reports the permission. Otherwise it queues the caller and, only when no request is in flight,
 * installs a fan-out resultCallback and launches this activity. onCreate sends the user to the
 * system overlay settings screen for this package, or on releases before M goes straight to the
 * result handler. onActivityResult re-checks the permission, lets resultCallback notify and clear
 * every queued caller, and finishes the activity.
 */
package com.ralrilor.common.videoplayer.ui.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import app.overlay.drag.PermissionUtils2;
import app.overlay.drag.PermissionCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FloatActivity extends Activity {

    /**
     * Created by a request that needs permission and dropped after each dispatch, so every caller
     * queued while the settings screen is open gets the same outcome and a later request opens the
     * screen again.
     */
    public static List<PermissionCallback>       pendingCallbacks;
    /**
     * Installed with each new pending list; onActivityResult routes the checked outcome through it
     * to the queued callers.
     */
    public static PermissionCallback resultCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code must match the one passed to startActivityForResult in onCreate and the
        // direct call for older releases; other codes skip the check but still finish the
        // activity.
        if (requestCode == 756232212) {
            boolean flag = false;
            // On API 26 exactly, the outcome comes from adding and removing a zero-size view of
            // type 2038, the application-overlay window type; any exception leaves flag false and
            // reports a refusal.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                try {
                    WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                    View    view;
                    if (windowManager != null) {
                        view = new View(this);
                        WindowManager.LayoutParams params;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            params = new WindowManager.LayoutParams(0, 0, 2038, 24, -2);
                        } else {
                            params = new WindowManager.LayoutParams(0, 0, 2003, 24, -2);
                        }
                        view.setLayoutParams(params);
                        // adding a probe view succeeds only if the overlay permission is granted
                        windowManager.addView(view, params);
                        windowManager.removeView(view);
                        flag = true;
                    }
                } catch (Exception e) {
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag = Settings.canDrawOverlays(this);
            } else {
                // Below M the check is delegated to PermissionUtils2.checkOverlayOp.
                flag = PermissionUtils2.checkOverlayOp(this);
            }

            if (flag) {
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            } else if (resultCallback != null) {
                resultCallback.onPermissionRefused();
            }
        }



        // Finishing outside the request-code test closes this activity after any result, including
        // the direct call from onCreate on old releases.
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The package: URI opens the settings page for this app rather than the full list of
            // apps.
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.parse(new StringBuilder("package:").append(this.getPackageName()).toString()));
            startActivityForResult(intent, 756232212);
        } else {
            // Before M no settings screen is opened; the result handler runs at once and checks
            // the permission through PermissionUtils2.
            onActivityResult(756232212, RESULT_CANCELED, null);
        }
    }

    /**
     * Synchronized on the class so two concurrent requests cannot both see a null list and launch
     * the activity twice. Callers arriving while a request is pending only join the list and
     * receive the same outcome. A null callback is accepted: it is ignored on the
     * immediate-success path, and if queued, dispatch skips it.
     */
    public static synchronized void requestOverlayPermission(Context context, final PermissionCallback callback) {
        if (PermissionUtils2.canDrawOverlays(context)) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (pendingCallbacks == null) {
                pendingCallbacks = new ArrayList<PermissionCallback>();
                resultCallback = new PermissionCallback() {
                    @Override
                    public void onPermissionRefused() {
                        Iterator<PermissionCallback> iterator = FloatActivity.pendingCallbacks.iterator();

                        while (iterator.hasNext()) {
                            PermissionCallback pending = iterator.next();
                            if (pending != null) {
                                pending.onPermissionRefused();
                            }
                        }

                        // Clearing the list marks the request finished, so the next call launches
                        // the activity again.
                        FloatActivity.pendingCallbacks = null;
                    }

                    @Override
                    public void onSuccess() {
                        Iterator<PermissionCallback> iterator = FloatActivity.pendingCallbacks.iterator();

                        while (iterator.hasNext()) {
                            PermissionCallback pending = iterator.next();
                            if (pending != null) {
                                pending.onSuccess();
                            }
                        }

                        FloatActivity.pendingCallbacks = null;
                    }
                };
                Intent intent = new Intent(context, FloatActivity.class);
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, needed because the given context may
                // not be an activity.
                intent.setFlags(268435456);
                context.startActivity(intent);
            }

            pendingCallbacks.add(callback);
        }

    }
}
