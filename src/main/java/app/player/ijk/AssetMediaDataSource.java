package app.player.ijk;

import android.content.res.AssetFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Serves the whole asset from memory. getSize must run before readAt, because readAt reads
 * cachedData.
 */
public class AssetMediaDataSource implements IMediaDataSource {
    public AssetFileDescriptor descriptor;
    public byte[] cachedData;

    public AssetMediaDataSource(AssetFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    // Serves reads from the bytes cached by getSize(); -1 past the end.
    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        // With a 100-byte cache, position 100 returns -1.
        if (position >= cachedData.length) {
            return -1;
        }

        // A read at position 90 asking for 20 bytes from 100 is cut to 10, then capped at the
        // buffer length.
        if (position + size >= cachedData.length) {
            size = cachedData.length - (int) position;
            if (size > buffer.length) {
                size = buffer.length;
            }
        }

        System.arraycopy(cachedData, (int) position, buffer, offset, size);
        return size;
    }

    // Reads the whole asset into memory on the first call.
    @Override
    public long getSize() throws IOException {
        // The reported size is the descriptor's length, not the length of the cached array.
        long size = descriptor.getLength();

        if (cachedData == null) {
            InputStream is = descriptor.createInputStream();

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            byte[] data = new byte[1024];
            while ((nRead = is.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            cachedData = buffer.toByteArray();
        }

        return size;
    }

    @Override
    public void close() throws IOException {
        if (descriptor != null) {
            descriptor.close();
        }
        // A second close finds descriptor null and skips closing it.
        descriptor = null;
        cachedData = null;
    }
}
