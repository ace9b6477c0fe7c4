package app.cache.event;

import com.ralrilor.app.ivideo.data.VideoInfo;

/**
 * Download progress event. type: 0 start, 1 progress, 2 error, 3 complete; size holds the video id.
 */
public class VideoSelection {
    /**
     * There is no constructor; fields the sender leaves unset stay 0 or null.
     */
    public int type;
    public long size;
    public VideoInfo video;
}
