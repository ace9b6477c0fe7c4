/*
 * Asks a remote endpoint whether a newer app version exists, shows an update dialog according to
 * flags in the reply, and downloads the new package. checkUpdate stores the caller's context in
 * the shared singleton, sends the version request, and passes a non-null reply to
 * showUpdateDialog; the dialog and upgradeApp then reuse that stored context, so checkUpdate must
 * run first. Downloads go through the system DownloadManager when its provider is enabled,
 * otherwise the URL is opened with a view intent. Shared preferences keep the last download id and
 * a version the user chose to ignore.
 */
package app.media.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.config.DownloadConfig;
import app.cache.network.ApiClient;
import app.cache.network.UpdateCallback;
import app.cache.network.listener.TaskListener;
import app.cache.network.service.HttpService;
import app.data.model.dto.VersionResponse;
import app.dialog.DialogHelper;
import app.download.task.Analytics;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;

import com.ifun.download.video.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UpdateChecker {
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    public static UpdateChecker instance;
    /**
     * Null until checkUpdate assigns it; every other method reads it.
     */
    public Context context;

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    public final void upgradeApp(String url) {
        boolean canDownload = true;
        try {
            // Reads the enabled state of the system downloads provider; any of the three disabled
            // states, or an exception such as the package not being found, sends the update to the
            // view-intent path instead.
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                canDownload = false;
            }
        } catch (Exception e) {
            canDownload = false;
            e.printStackTrace();
        }

        if (canDownload) {
            try {
                Analytics.logEvent(context, "button_upgrade_app");
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // Id saved by the last enqueue; if it matches no row, the cursor is empty and
                // downloading stays false.
                long mDownloadId = SPUtils.getInstance().getLong("downloadId");
                boolean downloading = false;
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(mDownloadId);
                Cursor c = null;
                try {
                    c = downloadManager.query(query);
                    if (c != null && c.moveToFirst()) {
                        // Only STATUS_RUNNING blocks a new request; pending, paused, failed or
                        // finished downloads let a fresh one be enqueued.
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_RUNNING) {
                            downloading = true;
                        }
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (downloading) { // 下载中，不用重复下载
                    ToastUtils.showShort(context.getResources().getString(R.string.loading));
                    return;
                }
                // Deletes an earlier copy so the new download can be saved under the same name in
                // the public Downloads folder.
                File file = new File(PathUtils.getExternalDownloadsPath(), "iFun download.apk");
                if (file.isFile() && file.exists()) {
                    file.delete();
                }

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "iFun download.apk");
                request.setTitle("iFun download.apk");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setMimeType("application/vnd.android.package-archive");
                long id = downloadManager.enqueue(request);
                // Saving this id lets the next call see that the download is still running.
                SPUtils.getInstance().put("downloadId", id);
            } catch (Exception e) {
                // A failure anywhere in the query, delete or enqueue steps ends here with an error
                // toast.
                ToastUtils.showShort(context.getResources().getString(R.string.update_apk_error));
                e.printStackTrace();
            }

        } else {
            // Used when the download provider is disabled or its state can't be read; the URL is
            // handed to whatever activity handles it.
            Analytics.logEvent(context, "button_upgrade_web");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    public void checkUpdate(Context context, boolean manual) {
        // Kept for showUpdateDialog, its click listeners and later upgradeApp calls.
        this.context = context;

        TaskListener<VersionResponse> versionListener = new TaskListener<VersionResponse>() {
            @Override
            public void onSuccess(VersionResponse data) {
                // A null reply shows nothing, not even the up-to-date toast on a manual check.
                if (data != null) {
                    showUpdateDialog(data, manual);
                }
            }
        };
        HttpService service = ApiClient.getInstance().retrofit.create(HttpService.class);
        Map<String, String> params = new HashMap<>();
        params.put("clientKey", DownloadConfig.apiKey);
        params.put("versionCode", AppUtils.getAppVersionCode() + "");
        params.put("versionName", AppUtils.getAppVersionName());
        params.put("language", Locale.getDefault().getLanguage());
        try {
            // If the MAC lookup throws, the request is still sent without that parameter.
            params.put("mac", DeviceUtils.getMacAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request runs asynchronously, and its result reaches versionListener through
        // UpdateCallback.
        service.checkUpdate("app/check", params).enqueue(new UpdateCallback<VersionResponse>(versionListener));
    }

    public void showUpdateDialog(VersionResponse response, boolean manual) {
        try {
            // With updates turned off in config or no update in the reply, a manual check gets an
            // up-to-date toast and an automatic check returns silently.
            if(!DownloadConfig.isOpenUpdate||!response.data.hasUpdate) {
                if(manual)ToastUtils.showLong(R.string.is_latest);
                return;
            }
            // Automatic checks also need the remind flag; manual checks skip this test.
            if (!manual && !response.data.remind) {
                return;
            }
            // The default of -1 means no version has been ignored. For example, if the user
            // ignored versionCode 42 and the reply is 42, an automatic check stops here while a
            // manual one still shows the dialog.
            long ignoreVersion = SPUtils.getInstance().getLong("ignore_update", -1L);
            if (ignoreVersion == response.data.versionCode && !manual) {
                return;
            }

            DialogHelper dialogHelper = new DialogHelper(context);
             dialogHelper.setLayout(R.layout.app_update);

             TextView verTv = (TextView) dialogHelper.findView(R.id.tv_update_version);
             TextView contentTv = (TextView) dialogHelper.findView(R.id.tv_update_content);
             ImageView closeIv = (ImageView) dialogHelper.findView(R.id.iv_close);
             TextView ignoreTv = (TextView) dialogHelper.findView(R.id.tv_left);

             verTv.setText(response.data.versionName);
             // Empty release notes leave the layout's own text in place.
             if (!TextUtils.isEmpty(response.data.releaseNode)) {
                 contentTv.setText(response.data.releaseNode);
             }
            if (!response.data.force) {
                //非强更提示，可取消弹窗
                closeIv.setVisibility(View.VISIBLE);
                ignoreTv.setVisibility(View.VISIBLE);
                dialogHelper.cancelableOnTouchOutside = true;
                dialogHelper.cancelable = true;
            } else { //强更提示，不可取消弹窗
                // With close and ignore hidden and cancelling disabled, the tv_right button is the
                // only control left on the dialog.
                closeIv.setVisibility(View.GONE);
                ignoreTv.setVisibility(View.GONE);
                dialogHelper.cancelableOnTouchOutside = false;
                dialogHelper.cancelable = false;
            }

             dialogHelper.create();
             dialogHelper.setOnClickListener3(R.id.tv_left, new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Saves this versionCode so later automatic checks for the same version
                     // return early.
                     SPUtils.getInstance().put("ignore_update", response.data.versionCode);
                     dialogHelper.dismiss();
                     Analytics.logEvent(context, "update_window_ignore");
                 }
             });
             dialogHelper.setOnClickListener3(R.id.iv_close, new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     dialogHelper.dismiss();
                     Analytics.logEvent(context, "update_window_close");
                 }
             });

             // The download button's action is delegated to UpdateDownloadClickListener, which
             // receives this checker, the reply and the dialog.
             dialogHelper.setOnClickListener3(R.id.tv_right, new UpdateDownloadClickListener(this, response, dialogHelper));

            dialogHelper.show();
        } catch (Exception e) {
            // Any exception while building the dialog, such as a null response.data, is logged and
            // no dialog is shown.
            e.printStackTrace();
        }
    }

}
