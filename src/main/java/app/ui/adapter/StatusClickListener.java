/*
 * Handles a tap on a download row's status control. Status 0 or 1 pauses the download and
 * refreshes the row, status 3 or 4 tries to restart it, and any other value only reaches the final
 * call to the activity's u.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.Toast;

import app.download.task.Analytics;
import app.media.util.VideoRepository;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.DownloadActivity;

import common.util.ToastUtils;

import com.blankj.utilcode.util.NetworkUtils;
import app.data.loader.DataLoader;

public class StatusClickListener implements View.OnClickListener {
    public final DownloadItemHolder holder;

    public StatusClickListener(DownloadItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        switch (holder.info.status) {
            case 0:
            case 1:
                Analytics.pauseDownload(holder.info, true);
                DownloadItemHolder.refreshState(holder);
                break;
            case 3:
            case 4:
                //如果网络错误则不能开始下载
                holder.startIcon.setImageResource(R.drawable.icon_video_doing);
                // The row shows the waiting state before the network check and switches back to
                // the stopped state when offline. That early return also skips the call to u at
                // the end.
                holder.statusView.setText(R.string.tv_waiting);
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.show(R.string.bad_network_tip, Toast.LENGTH_LONG);
                    holder.startIcon.setImageResource(R.drawable.icon_video_stop);
                    holder.statusView.setText(R.string.tv_stoping);
                    return;
                }
                if (holder.adapter.canStartDownload()) {
                    // The link counts as expired once more than expire has passed since
                    // updateTime. For example, updateTime 1000, expire 500 and now 1600 give 600 >
                    // 500, so the page at pageUrl is parsed again instead of starting the
                    // download.
                    boolean expired = holder.info != null
                            && System.currentTimeMillis() - holder.info.updateTime > holder.info.expire;
                    if (!expired) {
                        holder.adapter.startDownload(holder.info);
                    } else {
                        // the parsed link has expired, parse the page again
                        DataLoader.parseVideo(holder.info.pageUrl, holder.info, "key_parser_download_only", new DownloadParseCallback(holder));
                    }
                } else {
                    // cannot start now: reset the status and save it
                    holder.info.status = 0;
                    VideoRepository.putVideo(holder.info);
                }
                break;
            default:
                break;
        }
        //刷新头部操作状态
        ((DownloadActivity) holder.adapter.context).u();
    }
}
