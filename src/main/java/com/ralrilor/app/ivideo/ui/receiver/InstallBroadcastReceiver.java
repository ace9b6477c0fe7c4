/*
 * Opens the system package installer when the download-complete broadcast arrives, using an APK
 * with a fixed name in the external downloads folder. Any exception on the way is printed and
 * swallowed, so a failed prompt does not crash the receiver.
 */
package com.ralrilor.app.ivideo.ui.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.PathUtils;

import java.io.File;

public class InstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A broadcast with no action is ignored, and this check must come before equals is
            // called on the action.
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                File apkFile = new File(PathUtils.getExternalDownloadsPath(), "iFun download" + ".apk");
                // No installer is launched unless the expected file is present.
                if (!apkFile.exists()) {
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the activity is started from a receiver context, not
                // from an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri data;
                // From Android 7.0, file URIs cannot be passed to other apps. So a content URI
                // from the FileProvider registered as the package name plus ".fileprovider" is
                // used, with read permission granted to the installer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
                } else {
                    data = Uri.fromFile(apkFile);
                }
                i.setDataAndType(data, "application/vnd.android.package-archive");
                context.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
