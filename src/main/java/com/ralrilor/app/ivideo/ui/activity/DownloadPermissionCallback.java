package com.ralrilor.app.ivideo.ui.activity;

import android.widget.Toast;

import c.b.a.b.r;
import app.download.task.Analytics;

import com.blankj.utilcode.util.PermissionUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;

/**
 * Receives the storage permission result for one video. a() runs on grant and b() on denial.
 */
public class DownloadPermissionCallback implements PermissionUtils.b_2{
    private final SearchActivity activity;
    private final VideoInfo videoInfo;
    public DownloadPermissionCallback(SearchActivity activity, VideoInfo videoInfo){
        this.activity = activity;
        this.videoInfo = videoInfo;
    };

    @Override
    public void a() {
        // The activity's format lists are read at grant time, not when the request started.
        Analytics.requestDownloadUrl(this.videoInfo, this.activity.formats, this.activity.secondaryFormats);
        Analytics.logEvent(activity, "start_request_downloadurl");
    }

    @Override
    public void b() {
        r.a(R.string.need_storage_permission_tip, Toast.LENGTH_LONG);
        Analytics.logEvent(activity, "denied_permission");
    }
}
