/*
 * Click handler for a downloading row's start button: running or waiting items are paused, while
 * stopped or failed items are resumed, re-parsed or queued depending on network, free slots and
 * link age. The parent DownloadFragment's selection is reset after every click.
 */
package app.ui.adapter;

import android.view.View;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.fragment.download.DownloadFragment;

import app.data.loader.DataLoader;
import app.download.task.Analytics;
import app.media.util.VideoRepository;

public class DownloadToggleListener implements View.OnClickListener {
    public final DownloadingAdapter.DownloadingViewHolder holder;

    public DownloadToggleListener(DownloadingAdapter.DownloadingViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Statuses 1 and 0 pause through Analytics; statuses other than 0, 1, 3 and 4 change
        // nothing but the selection reset.
        if (holder.info.status == 1 || holder.info.status == 0) {
            Analytics.pauseDownload(holder.info, true);
            holder.updateStatus(holder);
        } else if (holder.info.status == 4 || holder.info.status == 3) {
            // The row shows waiting at once and is switched back to stopped when there is no
            // network.
            holder.startIcon.setImageResource(R.drawable.icon_video_doing);
            holder.speedView.setText(R.string.tv_waiting);
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLong(R.string.bad_network_tip);
                holder.startIcon.setImageResource(R.drawable.icon_video_stop);
                holder.speedView.setText(R.string.tv_stoping);
                return;
            } else if (holder.getAdapter().hasFreeSlot()) {
                // a link older than its expiry is parsed again before the download resumes
                boolean expired = holder.info != null
                        && System.currentTimeMillis() - holder.info.updateTime > holder.info.expire;
                // Times are milliseconds; e.g. with expire 60000 and updateTime two minutes ago,
                // 120000 > 60000, so the page is parsed again through VideoParseCallback.
                if (!expired) {
                    holder.getAdapter().startTask(holder.info);
                } else {
                    DataLoader.parseVideo(holder.info.pageUrl, holder.info, "key_parser_download_only",
                            new VideoParseCallback(holder));
                }
            } else {
                // With no free slot the item is only marked 0 and stored; no task is started here.
                holder.info.status = 0;
                VideoRepository.putVideo(holder.info);
            }
        }

        if (holder.getAdapter().fragment != null && holder.getAdapter().fragment.getParentFragment() instanceof DownloadFragment) {
            ((DownloadFragment) holder.getAdapter().fragment.getParentFragment()).resetDownloadingSelection();
        }
    }
}
