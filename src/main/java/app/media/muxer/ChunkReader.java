package app.media.muxer;

import java.io.IOException;

/**
 * Reads the byte range [start, end) of a stream.
 */
public class ChunkReader {
    public final RandomAccessStream stream;
    public final long start;
    public final long end;
    private long position;
    private boolean closed;

    public ChunkReader(RandomAccessStream stream, long start, long end) {
        this.stream = stream;
        this.start = start;
        this.end = end;
    }

    public void prepare() throws IOException {
        position = start;
        stream.file.seek(start);
    }

    /** Reads up to buffer.length bytes of the range; -1 at its end. */
    public int read(byte[] buffer) throws IOException {
        // Stops at end even when the file is longer, so bytes past the range are never returned.
        if (position >= end) return -1;
        // Seeks on every call, so the range stays correct even if the file pointer moved since the
        // last read.
        stream.file.seek(position);
        // The cast cannot overflow, since the value is at most buffer.length.
        int n = stream.file.read(buffer, 0, (int) Math.min(buffer.length, end - position));
        if (n > 0) position += n;
        return n;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        stream.close();
    }
}
