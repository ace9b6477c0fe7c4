package app.cache.event;

/**
 * Selection of a file to send changed. type 0 comes from the downloads list, 1 from local videos.
 */
public class SelectVideoEvent {
    public int type;
    public String selectPath;
    public boolean selected;

    /**
     * selected false means the file left the selection; selectPath names the same file in both
     * lists.
     */
    public SelectVideoEvent(int type, String selectPath, boolean selected) {
        this.type = type;
        this.selectPath = selectPath;
        this.selected = selected;
    }
}
