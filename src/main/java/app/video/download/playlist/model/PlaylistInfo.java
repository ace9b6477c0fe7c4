package app.video.download.playlist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed m3u8: the media segments, or for a master playlist the variant to follow.
 */
public class PlaylistInfo {
    /**
     * URL the playlist was read from, for resolving relative URIs.
     */
    public String baseUrl;
    public List<Segment> segments = new ArrayList<>();
    /** URI of #EXT-X-KEY as written in the playlist, or null. */
    public String keyUri;
    /** Master playlist: URI of the variant with the highest bandwidth, or null. */
    public String variantUri;

    public static class Segment {
        /** The playlist line, trimmed. */
        public String uri;
        /**
         * Seconds from the preceding #EXTINF; 0 if none came before.
         */
        public double duration;
    }
}
