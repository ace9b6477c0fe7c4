/*
 * Muxes a separate video file and audio file into one mp4 with mp4parser, writing the result to
 * the given output's channel.
 */
package com.ralrilor.app.ivideo.ui.postprocessing;

import app.media.muxer.ChunkReader;
import app.media.muxer.OutputWriter;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;

import java.io.File;
import java.io.IOException;

/**
 * DASH mp4 video + m4a audio to one mp4, by org.mp4parser.
 */
public class Mp4FromDashMuxer extends Postprocessing {
    @Override
    public String extension() {
        return "mp4";
    }

    @Override
    public int process(OutputWriter out, ChunkReader... sources) throws IOException {
        Movie movie = new Movie();
        // The files come from the inherited videoSource and audioSource fields; video tracks are
        // added before audio tracks.
        for (File part : new File[]{videoSource, audioSource}) {
            for (Track track : MovieCreator.build(part.getPath()).getTracks()) {
                movie.addTrack(track);
            }
        }
        // The built container is written in one call to out.channel().
        new DefaultMp4Builder().build(movie).writeContainer(out.channel());
        return -1;
    }
}
