package com.ralrilor.app.ivideo.ui.postprocessing;

import app.media.muxer.ChunkReader;
import app.media.muxer.OutputWriter;

import java.io.IOException;

/**
 * WebM video + audio; no muxer for WebM is at hand, so it reports failure (0).
 */
public class WebMMuxer extends Postprocessing {
    @Override
    public String extension() {
        return "webm";
    }

    @Override
    public int process(OutputWriter out, ChunkReader... sources) throws IOException {
        // 0 reports failure, where -1 would mean done. Nothing is written to out.
        return 0;
    }
}
