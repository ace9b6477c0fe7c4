/*
 * Reads an m3u8 line by line as UTF-8 into a PlaylistInfo. Tag lines set state for the next URI
 * line: #EXTINF sets the next segment's duration, and #EXT-X-STREAM-INF marks the next URI as a
 * variant. Plain URI lines become segments; of the variants, only the one with the highest
 * bandwidth is kept.
 */
package app.video.download.playlist;

import app.video.download.playlist.model.PlaylistInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an m3u8 media or master playlist.
 */
public final class PlaylistParser {
    private static final Pattern URI = Pattern.compile("URI=\"([^\"]*)\"");
    private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");

    public static PlaylistInfo parse(InputStream in, String baseUrl) throws IOException {
        PlaylistInfo info = new PlaylistInfo();
        info.baseUrl = baseUrl;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        double duration = 0;
        long bandwidth = -1;
        long best = -1;
        boolean variant = false;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                // "#EXTINF:9.009,title" gives 9.009. duration is not reset afterwards, so a
                // segment without its own #EXTINF gets the previous value. A number that does not
                // parse throws NumberFormatException.
                duration = Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
            } else if (line.startsWith("#EXT-X-KEY") && !line.contains("METHOD=NONE")) {
                Matcher m = URI.matcher(line);
                // Each later key with a URI overwrites keyUri, so the last one in the file is
                // kept.
                if (m.find()) info.keyUri = m.group(1);
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                Matcher m = BANDWIDTH.matcher(line);
                // A variant without BANDWIDTH counts as 0, which still beats the starting value of
                // -1.
                bandwidth = m.find() ? Long.parseLong(m.group(1)) : 0;
                variant = true;
            } else if (!line.startsWith("#")) {
                if (variant) {
                    // The comparison is strict, so ties keep the earlier variant. With 800000,
                    // 1400000, 1400000, the second line is chosen.
                    if (bandwidth > best) {
                        best = bandwidth;
                        info.variantUri = line;
                    }
                    variant = false;
                } else {
                    PlaylistInfo.Segment segment = new PlaylistInfo.Segment();
                    segment.uri = line;
                    segment.duration = duration;
                    info.segments.add(segment);
                }
            }
        }
        // URIs are stored as written, not resolved against baseUrl.
        return info;
    }
}
