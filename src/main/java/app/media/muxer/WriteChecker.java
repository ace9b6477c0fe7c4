/*
 * Decides whether a number of bytes fits in the usable space of the directory that holds a target
 * file. canWrite reads only its two arguments; the postprocessing and sources fields are just
 * stored.
 */
package app.media.muxer;

import com.ralrilor.app.ivideo.ui.postprocessing.Postprocessing;

import java.io.File;

/**
 * Checks that the muxed output fits on the output's storage.
 */
public class WriteChecker {
    public final Postprocessing postprocessing;
    public final ChunkReader[] sources;

    public WriteChecker(Postprocessing postprocessing, ChunkReader[] sources) {
        this.postprocessing = postprocessing;
        this.sources = sources;
    }

    /**
     * Measures the parent directory rather than the target, so the target need not exist yet. A
     * target with no parent, such as a filesystem root, gives false. A missing parent reports 0
     * usable space, so it passes only when length is 0.
     */
    public boolean canWrite(File target, long length) {
        File dir = target.getAbsoluteFile().getParentFile();
        return dir != null && dir.getUsableSpace() >= length;
    }
}
