/*
 * Handles the download button on a video detail screen. When the host is a SearchActivity and the
 * fragment has loaded its video info, it hands the fragment's primary and secondary format lists
 * to that activity. It then builds a fresh VideoInfo from the detail fields, passes it to the
 * activity's download handler and logs an analytics event.
 */
package app.ui.listener;

import android.content.Context;
import android.view.View;

import app.download.task.Analytics;

import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.SearchActivity;
import com.ralrilor.app.ivideo.ui.fragment.DetailFragment;

public class DetailDownloadClickListener implements View.OnClickListener {
    public final DetailFragment fragment;

    public DetailDownloadClickListener(DetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when the fragment is detached, because a null activity fails the
        // instanceof check, or when it sits in another activity, or when no video info is loaded
        // yet.
        if (fragment.getActivity() instanceof SearchActivity && fragment.videoInfo != null) {
            ((SearchActivity) fragment.getActivity()).formats = fragment.formats;
            ((SearchActivity) fragment.getActivity()).secondaryFormats = fragment.altFormats;

            // The handler receives a separate VideoInfo that holds only the fields copied below,
            // not the fragment's own object.
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.title = fragment.videoInfo.title;
            videoInfo.thumbnail = fragment.videoInfo.thumbnail;
            videoInfo.description = fragment.videoInfo.description;
            videoInfo.pubDate = fragment.videoInfo.pubDate;

            videoInfo.channel = fragment.videoInfo.channel;
            videoInfo.channelIcon = fragment.videoInfo.channelIcon;

            videoInfo.pageUrl = fragment.videoInfo.pageUrl;
            videoInfo.duration = fragment.videoInfo.duration;
            videoInfo.downloadCnt = fragment.videoInfo.downloadCnt;
            videoInfo.masterId = fragment.videoInfo.masterId;
            videoInfo.channelId = fragment.videoInfo.channelId;
            ((SearchActivity) fragment.getActivity()).handleDownloadClick(videoInfo);
            Analytics.logEvent((Context) fragment.getActivity(), "video_detail_download");
        }
    }
}
