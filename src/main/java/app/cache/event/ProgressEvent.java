package app.cache.event;

import com.ralrilor.app.ivideo.data.VideoInfo;

/**
 * Download state change of one video. time holds the video id, percent a code
 * (100 deleted, 102 started).
 */
public class ProgressEvent {
    public VideoInfo video;
    public long time;
    public int percent;

    /**
     * All fields stay public and mutable, so any subscriber can change them after the event is
     * posted.
     */
    public ProgressEvent(VideoInfo video, long time, int percent) {
        this.video = video;
        this.time = time;
        this.percent = percent;
    }
}
