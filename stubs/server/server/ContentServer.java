package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.TextTrackImpl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's content server (the real one can't be had). JDK HttpServer on 127.0.0.1
 * serving the seven calls of app.data.loader.ApiService from its own made-up data file
 * (stubs/server/content.json), plus the media the parsed formats point at: one-track mp4/m4a
 * files (org.mp4parser), an HLS playlist with .ts segments and solid-colour PNG thumbnails; a test
 * can expire the media links handed out (403 from then on) and have the media sent slowly.
 * Start: java -cp target/test-classes:gson.jar:isoparser.jar:muxer.jar server.ContentServer [port] [data file]
 */
public class ContentServer {
    static final int PAGE = 4;

    static class Tab { String typeName, typeCode; List<String> videos; }
    static class Channel { String id, name, subscribers, description; }
    static class Video { String id, channel, title, views, pubDate, description; int duration; List<String> tags; }
    static class Data { List<Tab> tabs; List<Channel> channels; List<Video> videos; JsonObject config, app; }

    final Data data;
    final HttpServer http;
    /** Media links carry the generation they were handed out in; expireLinks() makes older ones refused (403). */
    volatile int linkGeneration;
    /** Media is sent this many bytes at a time, 100 ms apart (slow enough to pause half way); 0 sends it at once. */
    public volatile int piece;

    public ContentServer(int port, String dataFile) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, Data.class);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on an ephemeral port with the default data file; returns the base URL. */
    public static ContentServer start() throws IOException {
        return new ContentServer(0, "stubs/server/content.json");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The media links handed out so far expire, as a server's signed links do; a new parse gives fresh ones. */
    public void expireLinks() {
        linkGeneration++;
    }

    public static void main(String[] args) throws IOException {
        ContentServer s = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? args[1] : "stubs/server/content.json");
        System.out.println("content server at " + s.baseUrl());
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.equals("/feed")) json(ex, envelope(feed(base, q)));
            else if (path.equals("/search")) json(ex, envelope(search(base, q)));
            else if (path.equals("/suggest")) send(ex, 200, "text/plain", suggest(q.get("q")).getBytes(StandardCharsets.UTF_8));
            else if (path.equals("/parse")) json(ex, parse(base, q.get("url")));
            else if (path.equals("/channel/info")) json(ex, channelInfo(base, q));
            else if (path.equals("/channel/videos")) json(ex, channelVideos(base, q));
            else if (path.equals("/related")) json(ex, envelope(related(base, q)));
            else if (path.equals("/config")) json(ex, data.config);
            else if (path.equals("/app/check")) json(ex, appCheck(base, query(body(ex))));
            else if (path.equals("/feedback")) json(ex, feedback(query(body(ex))));
            else if (path.startsWith("/img/")) send(ex, 200, "image/png", png(path));
            else if (path.startsWith("/media/")) media(ex, path, q);
            else if (path.equals("/watch")) send(ex, 200, "text/html", ("<html><title>" + q.get("v") + "</title></html>").getBytes(StandardCharsets.UTF_8));
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- the seven calls ----

    /** Tab pages by time cursor: newest first; maxCursor="" asks for items older than minCursor. */
    List<JsonObject> feed(String base, Map<String, String> q) {
        List<JsonObject> sections = new ArrayList<>();
        for (Tab tab : data.tabs) {
            String code = q.getOrDefault("typeCode", "");
            if (!code.isEmpty() && !code.equals(tab.typeCode)) continue;
            String min = q.getOrDefault("minCursor", ""), max = q.getOrDefault("maxCursor", "");
            List<Integer> times = new ArrayList<>();
            for (int i = 0; i < tab.videos.size(); i++) {
                int t = tab.videos.size() - i;
                if (code.isEmpty() || (min.isEmpty() && max.isEmpty())
                        || (!max.isEmpty() ? t > Double.parseDouble(max) : t < Double.parseDouble(min))) times.add(t);
            }
            times = times.subList(0, Math.min(PAGE, times.size()));
            JsonArray items = new JsonArray();
            for (int t : times) items.add(videoItem(base, video(tab.videos.get(tab.videos.size() - t))));
            JsonObject s = section(tab.typeName, tab.typeCode, items, tab.videos.size());
            s.addProperty("maxCursor", times.isEmpty() ? "" : String.valueOf(times.get(0)));
            s.addProperty("minCursor", times.isEmpty() ? "" : String.valueOf(times.get(times.size() - 1)));
            sections.add(s);
        }
        return sections;
    }

    /** Every word must occur; first call: one section per kind of result, then paging by offset. */
    List<JsonObject> search(String base, Map<String, String> q) {
        String[] words = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        JsonArray videos = new JsonArray(), channels = new JsonArray(), all = new JsonArray();
        for (Channel c : data.channels) if (matches(c.name + " " + c.description, words)) channels.add(channelItem(base, c));
        for (Video v : data.videos)
            if (matches(v.title + " " + v.description + " " + channel(v.channel).name + " " + v.tags, words)) videos.add(videoItem(base, v));
        all.addAll(channels);
        all.addAll(videos);
        String code = q.getOrDefault("typeCode", "");
        int from = parseInt(q.get("cursor"));
        List<JsonObject> sections = new ArrayList<>();
        String[][] kinds = {{"All", "all"}, {"Videos", "video"}, {"Channels", "channel"}};
        JsonArray[] lists = {all, videos, channels};
        for (int k = 0; k < kinds.length; k++) {
            if (code.isEmpty() ? lists[k].size() == 0 : !code.equals(kinds[k][1])) continue;
            sections.add(page(kinds[k][0], kinds[k][1], lists[k], code.isEmpty() ? 0 : from));
        }
        return sections;
    }

    /** Plain text, a JSON array of the phrases that start with the prefix. */
    String suggest(String prefix) {
        String p = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT).trim();
        Set<String> out = new LinkedHashSet<>();
        for (Video v : data.videos) {
            List<String> phrases = new ArrayList<>(v.tags);
            phrases.add(v.title.toLowerCase(Locale.ROOT));
            phrases.add(channel(v.channel).name.toLowerCase(Locale.ROOT));
            for (String s : phrases) if (!p.isEmpty() && s.startsWith(p) && out.size() < 8) out.add(s);
        }
        JsonArray a = new JsonArray();
        for (String s : out) a.add(s);
        return a.toString();
    }

    /** A page URL (…watch?v=ID) into its formats; unknown pages answer success=false. */
    JsonObject parse(String base, String pageUrl) throws IOException {
        Video v = video(pageUrl == null ? null : query(pageUrl.contains("?") ? pageUrl.substring(pageUrl.indexOf('?') + 1) : "").get("v"));
        JsonObject d = new JsonObject();
        d.addProperty("success", v != null);
        if (v == null) return d;
        d.addProperty("title", v.title);
        d.addProperty("description", v.description);
        d.addProperty("videoId", v.id);
        d.addProperty("channelId", v.channel);
        d.addProperty("viewCount", v.views);
        d.addProperty("pubDate", v.pubDate);
        d.addProperty("thumbnail", base + "img/" + v.id + ".png");
        d.addProperty("duration", String.valueOf(v.duration));
        JsonArray formats = new JsonArray(), video = new JsonArray(), audio = new JsonArray();
        // 720p is a DASH pair: a picture-only mp4 with its sound apart (audioUrl)
        formats.add(format(link(base, v, "720.mp4"), "mp4", 720, mp4(v.title, 720).length));
        formats.get(0).getAsJsonObject().addProperty("audioUrl", link(base, v, "audio.m4a"));
        formats.add(format(link(base, v, "480.m3u8"), "m3u8", 480, 3 * TS_SIZE));
        formats.add(format(link(base, v, "360.mp4"), "mp4", 360, mp4(v.title, 360).length));
        video.add(formats.get(0));
        video.add(formats.get(2));
        JsonObject a = format(link(base, v, "audio.m4a"), "m4a", 0, mp4(v.title, 128).length);
        a.addProperty("abr", 128);
        a.remove("resolution");
        audio.add(a);
        d.add("formats", formats);
        d.add("v_formats", video);
        d.add("m_formats", audio);
        return d;
    }

    JsonObject channelInfo(String base, Map<String, String> q) {
        Channel c = channel(q.get("channelId"));
        if (c == null) return error("no such channel");
        JsonArray items = new JsonArray();
        items.add(channelItem(base, c));
        List<JsonObject> sections = new ArrayList<>();
        sections.add(section(c.name, "channel", items, 1));
        return envelope(sections);
    }

    /** A channel's videos by offset cursor, with its newest video as the lead item. */
    JsonObject channelVideos(String base, Map<String, String> q) {
        Channel c = channel(q.get("uid"));
        if (c == null) return error("no such channel");
        JsonArray items = new JsonArray();
        Video lead = null;
        for (Video v : data.videos) {
            if (!v.channel.equals(c.id)) continue;
            items.add(videoItem(base, v));
            if (lead == null || v.pubDate.compareTo(lead.pubDate) > 0) lead = v;
        }
        JsonObject s = page(c.name, c.id, items, parseInt(q.get("cursor")));
        s.add("item", videoItem(base, lead));
        List<JsonObject> sections = new ArrayList<>();
        sections.add(s);
        return envelope(sections);
    }

    /** Other videos, same channel first, then those sharing a tag, then the rest. */
    List<JsonObject> related(String base, Map<String, String> q) {
        Video self = video(q.get("videoId"));
        JsonArray items = new JsonArray();
        for (int rank = 0; rank < 3; rank++) {
            for (Video v : data.videos) {
                if (self != null && v.id.equals(self.id)) continue;
                boolean sameChannel = self != null && v.channel.equals(self.channel);
                boolean sharesTag = self != null && !java.util.Collections.disjoint(v.tags, self.tags);
                int r = sameChannel ? 0 : sharesTag ? 1 : 2;
                if (r == rank) items.add(videoItem(base, v));
            }
        }
        String code = q.getOrDefault("typeCode", "");
        List<JsonObject> sections = new ArrayList<>();
        sections.add(page("Related", code.isEmpty() ? "related" : code, items, parseInt(q.get("cursor"))));
        return sections;
    }

    // ---- JSON shapes ----

    JsonObject videoItem(String base, Video v) {
        Channel c = channel(v.channel);
        JsonObject o = channelItem(base, c);
        o.addProperty("uid", v.id);
        o.addProperty("title", v.title);
        o.addProperty("description", v.description);
        o.addProperty("pubDate", v.pubDate);
        o.addProperty("thumbnail", base + "img/" + v.id + ".png");
        o.addProperty("type", "video");
        o.addProperty("kind", "video");
        JsonObject src = new JsonObject();
        src.addProperty("url", base + "watch?v=" + v.id);
        src.addProperty("category", v.tags.get(0));
        src.addProperty("id", v.id);
        src.addProperty("duration", v.duration);
        src.addProperty("downloadCnt", v.views);
        o.add("video", src);
        return o;
    }

    JsonObject channelItem(String base, Channel c) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", c.id);
        o.addProperty("title", c.name);
        o.addProperty("description", c.description);
        o.addProperty("thumbnail", base + "img/" + c.id + ".png");
        o.addProperty("type", "channel");
        o.addProperty("kind", "channel");
        o.addProperty("state", true);
        JsonObject brief = new JsonObject();
        brief.addProperty("channel", c.name);
        brief.addProperty("channelIcon", base + "img/" + c.id + ".png");
        o.add("channel", brief);
        JsonObject info = new JsonObject();
        info.addProperty("channelId", c.id);
        info.addProperty("subscriberCount", c.subscribers);
        info.addProperty("bannerMobileImageUrl", base + "img/" + c.id + "-banner.png");
        o.add("channelInfo", info);
        return o;
    }

    /** A media link of this generation (links of the first one carry no mark). */
    String link(String base, Video v, String name) {
        return base + "media/" + v.id + "/" + name + (linkGeneration == 0 ? "" : "?g=" + linkGeneration);
    }

    static JsonObject format(String url, String ext, int height, long size) {
        JsonObject f = new JsonObject();
        f.addProperty("url", url);
        f.addProperty("filesize", String.valueOf(size));
        f.addProperty("ext", ext);
        f.addProperty("resolution", height + "p");
        f.addProperty("height", height);
        f.addProperty("width", height * 16 / 9);
        JsonObject headers = new JsonObject();
        headers.addProperty("User-Agent", "Mozilla/5.0");
        f.add("http_headers", headers);
        return f;
    }

    static JsonObject page(String name, String code, JsonArray all, int from) {
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(from + PAGE, all.size()); i++) items.add(all.get(i));
        JsonObject s = section(name, code, items, all.size());
        // the cursor points past this page; the page after the last one comes back empty
        s.addProperty("maxCursor", items.size() > 0 ? String.valueOf(from + items.size()) : "");
        s.addProperty("minCursor", String.valueOf(from));
        return s;
    }

    static JsonObject section(String name, String code, JsonArray items, int total) {
        JsonObject s = new JsonObject();
        s.addProperty("typeName", name);
        s.addProperty("typeCode", code);
        s.addProperty("total", total);
        s.add("itemInfos", items);
        return s;
    }

    // ---- the app server's calls (start-up config is data.config as is) ----

    /** The newest app version from the data file; hasUpdate when it is newer than the caller's. */
    JsonObject appCheck(String base, Map<String, String> form) {
        JsonObject info = data.app.deepCopy();
        info.addProperty("hasUpdate", info.get("versionCode").getAsLong() > Long.parseLong(form.getOrDefault("versionCode", "0")));
        info.addProperty("url", base + "app/" + info.get("versionName").getAsString() + ".apk");
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", info);
        return o;
    }

    /** Feedback received, kept in memory; an empty text is refused. */
    final List<Map<String, String>> feedback = new ArrayList<>();

    JsonObject feedback(Map<String, String> form) {
        JsonObject o = new JsonObject();
        boolean ok = !form.getOrDefault("suggest", "").isEmpty();
        if (ok) feedback.add(form);
        o.addProperty("code", ok ? 0 : 1);
        return o;
    }

    static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static JsonObject envelope(List<JsonObject> sections) {
        JsonObject page = new JsonObject(), e = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject s : sections) list.add(s);
        page.addProperty("version", "1");
        page.add("list", list);
        e.addProperty("code", 0);
        e.addProperty("msg", "");
        e.add("data", page);
        return e;
    }

    static JsonObject error(String msg) {
        JsonObject e = new JsonObject();
        e.addProperty("code", 1);
        e.addProperty("msg", msg);
        return e;
    }

    // ---- media ----

    static final int TS_SIZE = 188 * 40;

    void media(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String id = path.split("/")[2];
        if (video(id) == null) { send(ex, 404, "text/plain", new byte[0]); return; }
        if (parseInt(q.get("g")) != linkGeneration) { send(ex, 403, "text/plain", "link expired".getBytes(StandardCharsets.UTF_8)); return; }
        if (name.endsWith(".m3u8")) {
            String stem = name.substring(0, name.length() - 5);
            StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < 3; i++) m.append("#EXTINF:2.0,\n").append(stem).append("_").append(i).append(".ts\n");
            send(ex, 200, "application/vnd.apple.mpegurl", m.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".ts")) {
            byte[] ts = new byte[TS_SIZE];
            for (int i = 0; i < ts.length; i += 188) { ts[i] = 0x47; ts[i + 1] = 0x1f; ts[i + 2] = (byte) 0xff; ts[i + 3] = 0x10; }
            range(ex, "video/mp2t", ts);
        } else if (name.endsWith(".mp4") || name.endsWith(".m4a")) {
            int h = name.startsWith("audio") ? 128 : parseInt(name.substring(0, name.indexOf('.')));
            range(ex, name.endsWith(".mp4") ? "video/mp4" : "audio/mp4", mp4(video(id).title, h));
        } else send(ex, 404, "text/plain", new byte[0]);
    }

    /**
     * A one-track mp4 made by org.mp4parser: a timed-text track, one line of the title a second
     * (more seconds for a higher quality), stands in for the picture or the sound.
     */
    public static byte[] mp4(String title, int quality) throws IOException {
        TextTrackImpl track = new TextTrackImpl();
        for (int i = 0; i <= quality / 8; i++) track.getSubs().add(new TextTrackImpl.Line(i * 1000L, i * 1000L + 1000, title));
        Movie movie = new Movie();
        movie.addTrack(track);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DefaultMp4Builder().build(movie).writeContainer(Channels.newChannel(out));
        return out.toByteArray();
    }

    /** A 160x90 PNG of one colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int w = 160, h = 90, rgb = name.hashCode() & 0xffffff;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) { raw[p++] = (byte) (rgb >> 16); raw[p++] = (byte) (rgb >> 8); raw[p++] = (byte) rgb; }
        }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w); i.writeInt(h); i.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", z.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return b.toByteArray();
    }

    static void chunk(DataOutputStream d, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        d.writeInt(body.length); d.writeBytes(type); d.write(body); d.writeInt((int) crc.getValue());
    }

    /** Serves bytes whole, or the part a "Range: bytes=a-[b]" header asks for (piece by piece when piece is set). */
    void range(HttpExchange ex, String type, byte[] body) throws IOException {
        String r = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (r == null || !r.startsWith("bytes=")) { send(ex, 200, type, body, piece); return; }
        String[] ab = r.substring(6).split("-", -1);
        int a = Integer.parseInt(ab[0]), b = ab[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ab[1]), body.length - 1);
        ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + body.length);
        send(ex, 206, type, java.util.Arrays.copyOfRange(body, a, b + 1), piece);
    }

    // ---- plumbing ----

    static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        send(ex, code, type, body, 0);
    }

    /** Sends the body at once, or piece bytes at a time 100 ms apart; a client that hangs up ends it. */
    static void send(HttpExchange ex, int code, String type, byte[] body, int piece) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (head) return;
            if (piece == 0) out.write(body);
            for (int i = 0; piece > 0 && i < body.length; i += piece) {
                out.write(body, i, Math.min(piece, body.length - i));
                out.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            try {
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IOException ignore) {
            }
        }
        return m;
    }

    static boolean matches(String text, String[] words) {
        String t = text.toLowerCase(Locale.ROOT);
        for (String w : words) if (w.isEmpty() || !t.contains(w)) return false;
        return true;
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    Video video(String id) {
        for (Video v : data.videos) if (v.id.equals(id)) return v;
        return null;
    }

    Channel channel(String id) {
        for (Channel c : data.channels) if (c.id.equals(id)) return c;
        return null;
    }
}
