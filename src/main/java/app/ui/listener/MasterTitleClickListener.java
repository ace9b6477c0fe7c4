/*
 * Clicking the title opens the detail view of a master's video. The handler copies fields from the
 * fragment's masterInfo into a new VideoInfo and hands it to the hosting SearchActivity or the
 * parent SearchFragment. The nested channel, video and channelInfo objects are each optional, and
 * their fields keep their defaults when absent.
 */
package app.ui.listener;

import android.view.View;

import app.download.task.Analytics;

import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.SearchActivity;
import com.ralrilor.app.ivideo.ui.fragment.MasterFragment;
import com.ralrilor.app.ivideo.ui.fragment.SearchFragment;

public class MasterTitleClickListener implements View.OnClickListener {
    public final MasterFragment fragment;

    public MasterTitleClickListener(MasterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.masterInfo != null) {
            VideoInfo snapInfo = new VideoInfo();
            snapInfo.title = fragment.masterInfo.title;
            snapInfo.thumbnail = fragment.masterInfo.thumbnail;
            snapInfo.description = fragment.masterInfo.description;
            if (fragment.masterInfo.channel != null) {
                snapInfo.channel = fragment.masterInfo.channel.channel;
                snapInfo.channelIcon = fragment.masterInfo.channel.channelIcon;
            }
            if (fragment.masterInfo.video != null) {
                snapInfo.pageUrl = fragment.masterInfo.video.url;
                // The duration is turned into a String by concatenation, so 125 becomes "125".
                snapInfo.duration = fragment.masterInfo.video.duration + "";
                snapInfo.downloadCnt = fragment.masterInfo.video.downloadCnt;
            }
            if (fragment.masterInfo.channelInfo != null) {
                snapInfo.channelId = fragment.masterInfo.channelInfo.channelId;
            }
            // The activity check comes first; the parent fragment is tried only when the host is
            // not a SearchActivity.
            if (fragment.getActivity() instanceof SearchActivity) {
                ((SearchActivity) fragment.getActivity()).showDetailWithoutReset(snapInfo);
            } else if (fragment.masterInfo != null && (fragment.getParentFragment() instanceof SearchFragment)) {
                ((SearchFragment) fragment.getParentFragment()).showVideo(snapInfo);
            } else {
                // With neither host, nothing is shown and the click is not logged.
                return;
            }
            Analytics.logEvent(fragment.getActivity(), "master_title_click_video_item");
        }
    }
}
