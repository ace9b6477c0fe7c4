/*
 * Checks that AssetMediaDataSource reads a ten-byte temp file through an AssetFileDescriptor that
 * spans the whole file: it reports the size, returns a short count at the tail and signals the end
 * of the data.
 */
package app.player.ijk;

import static org.junit.Assert.assertEquals;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AssetMediaDataSourceTest {

    /** A raw resource is served whole, up to its last byte. */
    @Test
    public void readsToTheLastByte() throws Exception {
        File file = File.createTempFile("raw", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        AssetMediaDataSource source = new AssetMediaDataSource(new AssetFileDescriptor(pfd, 0, file.length()));
        assertEquals(10, source.getSize());

        byte[] buffer = new byte[8];
        assertEquals(8, source.readAt(0, buffer, 0, 8));
        // A read at offset 8 with room for 8 bytes returns only the 2 bytes left, and buffer[1]
        // then holds the tenth byte, value 10. A read at offset 10, which equals the size, returns
        // -1.
        assertEquals(2, source.readAt(8, buffer, 0, 8));
        assertEquals(10, buffer[1]);
        assertEquals(-1, source.readAt(10, buffer, 0, 8));
    }
}
