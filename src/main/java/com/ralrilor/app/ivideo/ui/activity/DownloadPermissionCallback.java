/*
 * Connects the storage-permission prompt that SearchActivity.requestDownloadPermission raises to
 * the start of a download for one VideoInfo, or to a toast when the user denies it.
 */
package com.ralrilor.app.ivideo.ui.activity;

import app.download.task.Analytics;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;

/**
 * Receives the storage permission result for one video. onGranted runs on grant and onDenied on denial.
 */
public class DownloadPermissionCallback implements PermissionUtils.SimpleCallback{
    private final SearchActivity activity;
    private final VideoInfo videoInfo;
    public DownloadPermissionCallback(SearchActivity activity, VideoInfo videoInfo){
        this.activity = activity;
        this.videoInfo = videoInfo;
    };

    @Override
    public void onGranted() {
        // The formats lists are read from the activity at the moment permission is granted, not
        // when this callback was built, so any change to them before the grant is seen here.
        Analytics.startDownload(this.videoInfo, "key_parser_download_only", this.activity.formats, this.activity.secondaryFormats, null);
        Analytics.logEvent(activity, "start_request_downloadurl");
    }

    @Override
    public void onDenied() {
        ToastUtils.showLong(R.string.need_storage_permission_tip);
        Analytics.logEvent(activity, "denied_permission");
    }
}
