package app.common.util;

import java.io.File;

/**
 * File helpers of the HLS download (utilcode).
 */
public final class FileUtils {
    /**
     * Returns true when the file exists afterwards, also when it was already there. This is the
     * same call as StreamUtils.canWrite.
     */
    public static boolean touch(File file) {
        return com.blankj.utilcode.util.FileUtils.createOrExistsFile(file);
    }

    /**
     * Folders are deleted with their contents. A path that doesn't exist counts as deleted.
     */
    public static boolean delete(File file) {
        return com.blankj.utilcode.util.FileUtils.delete(file);
    }
}
