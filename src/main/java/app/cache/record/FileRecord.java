package app.cache.record;

/**
 * Download result event. type: 0 main, 1 search, 2 collect, 3 history, 4 refresh badge;
 * status: 1 ok, 2 failed; size holds the video id, name the title.
 */
public class FileRecord {
    /**
     * There is no constructor; fields the sender leaves unset stay 0 or null.
     */
    public int type;
    public int status;
    public long size;
    public String name;
}
