package com.ralrilor.app.ivideo.ui.postprocessing;

import app.media.muxer.ChunkReader;
import app.media.muxer.OutputWriter;

import java.io.File;
import java.io.IOException;

/**
 * Joins a downloaded video part and audio part into one file.
 */
public abstract class Postprocessing {
    public File tempFile;
    public long[] offsets = new long[2];
    public long outputLength;
    public File videoSource;
    public File audioSource;

    /** Creates the output file beside the video part, named after the title. */
    public File createOutputFile(String title, File video, File audio) throws IOException {
        videoSource = video;
        audioSource = audio;
        // Characters that are not allowed in file names become "_". A null title gives the name
        // "video".
        String name = title == null ? "video" : title.replaceAll("[\\\\/:*?\"<>|]", "_");
        File out = new File(video.getParentFile(), name + "." + extension());
        // The output must never overwrite an input part. If the name matches either part, this
        // tries "name(1).ext", then "name(2).ext", and so on.
        for (int i = 1; out.equals(video) || out.equals(audio); i++) {
            out = new File(video.getParentFile(), name + "(" + i + ")." + extension());
        }
        // An existing file with this name is reused as it is. Null is returned only when creating
        // the file fails.
        if (!out.exists() && !out.createNewFile()) return null;
        return out;
    }

    public abstract String extension();

    /** Writes the joined file through out; returns -1 when done. */
    public abstract int process(OutputWriter out, ChunkReader... sources) throws IOException;
}
