package app.common.util;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.StringUtils;

import java.io.File;

/**
 * File and string helpers of the HLS download (utilcode).
 */
public final class StreamUtils {
    public static boolean writeBytes(String path, byte[] bytes) {
        // Writes the whole array and replaces any earlier content; returns false when the write
        // fails.
        return FileIOUtils.writeFileFromBytesByStream(path, bytes);
    }

    public static boolean isBlank(String s) {
        // Returns true for null, for an empty string and for a string of whitespace only.
        return StringUtils.isSpace(s);
    }

    /** Creates the file (and its folders) when missing; false if that fails. */
    public static boolean canWrite(File file) {
        return com.blankj.utilcode.util.FileUtils.createOrExistsFile(file);
    }
}
