/*
 * Wraps a RandomAccessFile opened in "rw" mode, which creates the file when it is missing and
 * fails with an IOException if it cannot be opened for writing. close() swallows any IOException,
 * so callers can close it without handling errors.
 */
package app.media.muxer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file opened for reading and writing.
 */
public class RandomAccessStream {
    public final RandomAccessFile file;

    public RandomAccessStream(File f) throws IOException {
        file = new RandomAccessFile(f, "rw");
    }

    public long length() throws IOException {
        return file.length();
    }

    public void close() {
        try {
            file.close();
        } catch (IOException ignored) {
        }
    }
}
