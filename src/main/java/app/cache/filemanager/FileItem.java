package app.cache.filemanager;

/**
 * One file of the cleanup screen. name is the file's path; type is 1 video, 2 audio, 3 photo,
 * 4 apk, 5 other.
 */
public class FileItem {
    public String name;
    public int type;
    /**
     * The selection state lives on the item, so it survives a row being rebound by the adapter.
     */
    public boolean selected;
}
