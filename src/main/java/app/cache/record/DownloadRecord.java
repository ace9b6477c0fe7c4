package app.cache.record;

/**
 * Wi-Fi transfer event. type 1: progress (status = percent, downloaded = bytes since last tick);
 * type 2: one file done (size, progress = file index, name).
 */
public class DownloadRecord {
    public int type;
    public int status;
    /**
     * This is the delta since the previous tick, so a running total has to be summed by the
     * receiver.
     */
    public long downloaded;
    public long size;
    public int progress;
    public String name;
}
