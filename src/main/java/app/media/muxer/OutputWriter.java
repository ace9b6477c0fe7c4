package app.media.muxer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * The muxer writes into a temp file; finish() copies it over the output stream.
 */
public class OutputWriter {
    public final RandomAccessStream output;
    public final File temp;
    public final WriteChecker checker;
    private FileOutputStream tempOut;

    public OutputWriter(RandomAccessStream output, File temp, WriteChecker checker) {
        this.output = output;
        this.temp = temp;
        this.checker = checker;
    }

    public FileChannel channel() throws IOException {
        if (tempOut == null) tempOut = new FileOutputStream(temp);
        return tempOut.getChannel();
    }

    public void finish() throws IOException {
        if (tempOut != null) tempOut.close();
        tempOut = null;
        long length = temp.length();
        // The output is made beside the video part, so its volume is the one that must hold it.
        if (!checker.canWrite(checker.postprocessing.videoSource, length)) throw new IOException("no space for " + length + " bytes");
        try (FileChannel in = new FileInputStream(temp).getChannel()) {
            FileChannel out = output.file.getChannel();
            long done = 0;
            while (done < length) done += in.transferTo(done, length - done, out.position(done));
            output.file.setLength(length);
        }
    }

    public void close() {
        try {
            if (tempOut != null) tempOut.close();
        } catch (IOException ignored) {
        }
        output.close();
    }
}
