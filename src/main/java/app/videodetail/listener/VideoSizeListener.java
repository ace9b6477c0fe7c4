/*
 * Resizes the detail page's player container to fit the video's aspect ratio whenever the player
 * reports a new video size. Nothing happens while the floating video window is shown. The method
 * takes the current width and height and works out a target height from the width. It then
 * animates the line layout from the current height to the target through
 * VideoDetailView.animateLineLayout. Videos proportionally narrower than the container are clamped
 * between a minimum-height resource and half the screen height. Other videos are only raised to
 * the minimum, and sizes that are not positive fall back to a play-end height resource.
 */
package app.videodetail.listener;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ScreenUtils;

import app.media.util.FloatingVideoManager;
import player.listener.PlayerEventAdapter;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.videodetail.view.VideoDetailView;

/**
 * 监听video尺寸变化
 */

public class VideoSizeListener extends PlayerEventAdapter {

    public final VideoDetailView videoDetailView;

    public VideoSizeListener(VideoDetailView videoDetailView) {
        this.videoDetailView = videoDetailView;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (FloatingVideoManager.getInstance().isFloatShowing()) {
            return;
        }
        int videoPlayerWidth;
        int videoPlayerHeight;
        // Until the line layout has been measured, its container size is not used and the player
        // view's own size stands in for it.
        if (!videoDetailView.lineLayout.isMeasured()) {
            videoPlayerWidth = videoDetailView.playerView.getWidth();
            videoPlayerHeight = videoDetailView.playerView.getHeight();
        } else {
            videoPlayerWidth = videoDetailView.lineLayout.getContainerWidth();
            videoPlayerHeight = videoDetailView.lineLayout.getContainerHeight();
        }

        String sizeLog = "onVideoSizeChanged: " +
                "\twidth\t" + width +
                "\theight\t" + height +
                "\tvideoPlayerWidth\t" + videoPlayerWidth +
                "\tvideoPlayerHeight\t" + videoPlayerHeight;
        // 视频宽高比小于播放器宽高比时，按宽度计算高度，并限制在最小高度与半屏高度之间
        if (width > 0 && height > 0 && (1.0f * width / height) < (1.0f * videoPlayerWidth / videoPlayerHeight)) {
            // Example: a 720x1280 video in a 1080x608 container has ratio 0.56, below 1.78. The
            // pending height is 1280*1080/720 = 1920, which is clamped to half of a 2340 px
            // screen, 1170.
            float pendingHeight = 1.0f * height * videoPlayerWidth / width;
            String pendingLog = "onVideoSizeChanged: \tpendingHeight\t" + pendingHeight;
            int newContainerHeight;
            if (pendingHeight > ((ScreenUtils.getScreenHeight() * 1.0f) / 2)) {
                newContainerHeight = (int) ((ScreenUtils.getScreenHeight() * 1.0f) / 2);
            } else if (pendingHeight < Utils.getApp().getResources().getDimension(R.dimen.detail_video_min_height)) {
                newContainerHeight = (int) Utils.getApp().getResources().getDimension(R.dimen.detail_video_min_height);
            } else {
                newContainerHeight = (int) pendingHeight;
            }
            // Returning here means repeated size events for the same video start no new animation.
            if (newContainerHeight == videoPlayerHeight) {
                return;
            }
            VideoDetailView.animateLineLayout(videoDetailView, videoPlayerHeight, newContainerHeight, false);
        } else {
            // 否则按宽度计算高度（不低于最小高度），尺寸无效时使用播放结束时的高度
            int heightFixed;
            if (width > 0 && height > 0) {
                // Example: a 1920x1080 video in a 1080 px wide container gives 1080*1080/1920 =
                // 607.5, truncated to 607. This branch has no half-screen cap.
                float newHeight = 1.0f * height * videoPlayerWidth / width;
                heightFixed = (int) newHeight;
                if (newHeight < Utils.getApp().getResources().getDimension(R.dimen.detail_video_min_height)) {
                    heightFixed = (int) Utils.getApp().getResources().getDimension(R.dimen.detail_video_min_height);
                }
                if (heightFixed == videoPlayerHeight) {
                    return;
                }
            } else {
                // This fallback is used when the width or height is zero or negative.
                heightFixed = (int) Utils.getApp().getResources().getDimension(R.dimen.video_play_end_height);
                if (videoPlayerHeight == heightFixed) {
                    return;
                }
            }
            VideoDetailView.animateLineLayout(videoDetailView, videoPlayerHeight, heightFixed, true);
        }
    }
}
