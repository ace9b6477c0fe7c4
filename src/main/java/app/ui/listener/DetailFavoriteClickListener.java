/*
 * Toggles the favorite state of the video on the detail screen. It looks up a stored record by
 * page URL through VideoRepository, then deletes, marks or unmarks that record; if there is none,
 * it creates a new collected record from the fragment's VideoInfo. Each branch sets the fragment's
 * collection button colour and icon and puts 0 or 1 under "favorite" in the bundle that is logged
 * at the end.
 */
package app.ui.listener;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.download.task.Analytics;
import app.media.util.VideoRepository;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.fragment.DetailFragment;

public class DetailFavoriteClickListener implements View.OnClickListener {
    public final DetailFragment fragment;

    public DetailFavoriteClickListener(DetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null && fragment.videoInfo != null) {
            Bundle arg = new Bundle();
            CollectOrHistoryInfo infoF = VideoRepository
                    .getCollectByUrl(fragment.videoInfo.pageUrl);
            if (infoF != null) {
                // A record that is a favorite but not a history entry is deleted outright.
                if (infoF.isCollect && !infoF.isHistory) {
                    VideoRepository.deleteCollect(infoF);
                    fragment.updateCollectionButton(R.color.selector_text_color, R.drawable.icon_no_collect);

                    arg.putInt("favorite", 0);

                } else if (!infoF.isCollect) {
                    infoF.isCollect = true;

                    VideoRepository.putCollect(infoF);
                    fragment.updateCollectionButton(R.color.invite_color, R.drawable.icon_collected);

                    arg.putInt("favorite", 1);
                } else {
                    infoF.isCollect = false;

                    VideoRepository.putCollect(infoF);
                    fragment.updateCollectionButton(R.color.selector_text_color, R.drawable.icon_no_collect);

                    arg.putInt("favorite", 0);
                }
            } else {
                // When there is no stored record and no page URL, nothing is saved, and the event
                // below is still logged with an empty bundle.
                if (!TextUtils.isEmpty(fragment.videoInfo.pageUrl)) {
                    CollectOrHistoryInfo info = new CollectOrHistoryInfo();

                    VideoInfo videoInfo = fragment.videoInfo;
                    info.thumbnail = videoInfo.thumbnail;
                    info.pageUrl = videoInfo.pageUrl;
                    info.title = videoInfo.title;
                    info.duration = videoInfo.duration;
                    info.downloadCnt = videoInfo.downloadCnt;
                    info.channelId = videoInfo.channelId;
                    info.masterId = videoInfo.masterId;
                    info.pubDate = videoInfo.pubDate;
                    info.channelIcon = videoInfo.channelIcon;
                    info.channel = videoInfo.channel;
                    info.description = videoInfo.description;

                    info.isCollect = true;
                    VideoRepository.putCollect(info);
                    fragment.updateCollectionButton(R.color.invite_color, R.drawable.icon_collected);

                    arg.putInt("favorite", 1);
                }
            }
            Analytics.logEvent(fragment.getActivity(),
                    "video_detail_click_favorite", arg);
        }
    }
}
