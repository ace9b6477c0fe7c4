package app.data.model.dto;

/**
 * Describes one file or directory entry in a listing.
 */
public class FileEntry {
    /**
     *  isFile   判断是文件还是目录
     *  fName    文件名
     *  fPath    文件(目录)的路径
     *  extension   文件类型
     */
    public boolean isFile;
    public String fName;
    /**
     * Undocumented count, unlike the fields described above.
     */
    public int    fTotal;
    public String fPath;
    public String extension;
    public long   size;
}
