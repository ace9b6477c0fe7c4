package app.video.download.model;

/**
 * One HLS segment download; stored as a TsFileInfo record. position is the stored status:
 * non-zero while pending, 0 once finished.
 */
public class SegmentTask {
    public long id;
    public long groupId;
    public String url;
    public String fileName;
    public String dirPath;
    public String gid;
    public int total;
    public int type;
    /**
     * Starts at 1, so a new record counts as pending until set to 0.
     */
    public int position = 1;
}
