/*
 * Runs a five-tick countdown before auto-playing a given item in the detail view. Every tick sets
 * the remaining-time text to 5 minus the tick. Tick 0 fills the play-next cover with the item's
 * thumbnail, title and download count, and starts the loading animation. Tick 5 calls onComplete,
 * which plays the item, then hides the cover and disposes the subscription. The autoPlayPending
 * flag set here is read by the layout listener when the page expands.
 */
package app.videodetail.listener;

import android.text.TextUtils;
import android.view.View;

import app.download.task.Analytics;
import app.data.model.dto.VideoItem;
import app.media.util.PictureLoader;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.videodetail.view.VideoDetailView;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * 自动播放下一集
 */
public class NextPlayCountdownSubscriber extends DisposableSubscriber<Long> {

    public final VideoDetailView detailView;
    public final VideoItem videoItem;

    public NextPlayCountdownSubscriber(VideoDetailView detailView, VideoItem item) {
        this.detailView = detailView;
        this.videoItem = item;
    }

    @Override
    public void onNext(Long o) {
        Long along = (Long) o;
        String nextLog = "onNext: " +
                "\talong\t" + along +
                "\tcurrentThread\t" + Thread.currentThread();
        // At the first tick, the cover is shown at once only if the page is expanded or the player
        // is visible. Otherwise autoPlayPending lets the layout listener show it on expand.
        if (along == 0L) {
            detailView.autoPlayPending = true;
            if (detailView.isExpanded() || detailView.playerView.isPlayerVisible()) {
                detailView.playNextCover.setVisibility(View.VISIBLE);
            }
            // The base6dp dimension is read in pixels and truncated to int before it is passed.
            PictureLoader.LoaderHolder.instance.showImage(videoItem.thumbnail, detailView.autoPlayThumb,
                    (int) Utils.getApp().getResources().getDimension(R.dimen.base6dp),
                    1);
            if (!TextUtils.isEmpty(videoItem.title)) {
                detailView.autoPlayTitle.setText(videoItem.title);
            }
            detailView.playButton.setVisibility(View.GONE);
            // videoItem.video must not be null. An empty count leaves the previous text in place.
            if (!TextUtils.isEmpty(videoItem.video.downloadCnt)) {
                detailView.autoPlayHotCount.setText(videoItem.video.downloadCnt);
            }
            detailView.delayLoading.setVisibility(View.VISIBLE);
            detailView.delayLoading.startAnimation();
        } else if (along == 5L && !isDisposed()) {
            // 取消计时
            onComplete();
            // By this point onComplete has already started playback. The isDisposed guard stops a
            // disposed subscriber from playing the item twice.
            detailView.playNextCover.setVisibility(View.GONE);
            detailView.autoPlayPending = false;
            dispose();
        }
        // Example: tick 2 shows 3, and tick 5 shows 0 because this line runs after the cancel
        // branch too.
        detailView.delayTimeView.setText(String.format(
                Utils.getApp().getResources().getString(R.string.delay_time_play_next),
                5L - along));
    }

    /**
     * Errors are ignored, so the countdown just stops and nothing is played.
     */
    @Override
    public void onError(Throwable t) {

    }

    /**
     * This is called from onNext at tick 5, and also by the upstream if it completes first. Either
     * way it restores the play button and plays the item with the view's channel values.
     */
    @Override
    public void onComplete() {
        detailView.playButton.setVisibility(View.VISIBLE);
        detailView.delayLoading.setVisibility(View.GONE);
        detailView.playVideo(Analytics.toVideoInfo(videoItem), detailView.channel, detailView.channelId);
    }
}
