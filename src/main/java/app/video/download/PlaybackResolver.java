package app.video.download;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns an m3u8 into a playlist file the player can open on its own: a downloaded HLS folder
 * (index.m3u8 with local segment names and the key at /key) or a remote playlist URL becomes a
 * playlist in the cache whose segment and key URIs are absolute.
 */
public class PlaybackResolver {
    public static final Pattern KEY_URI = Pattern.compile("URI=\"([^\"]*)\"");
    // Results that arrive after release are dropped, so a closed player is not started again.
    public static volatile boolean released;

    public static void prepare() {
        released = false;
    }

    public static void resolve(Context context, final String path, final DownloadListener listener) {
        final File cacheDir = new File(context.getCacheDir(), "playback");
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Throwable {
                String text;
                File dir = new File(path);
                if (dir.isDirectory() || dir.isFile()) {
                    File index = dir.isDirectory() ? new File(dir, "index.m3u8") : dir;
                    dir = index.getParentFile();
                    text = rewrite(FileIOUtils.readFile2String(index), dir.getAbsolutePath() + "/", true);
                } else {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(path).build()).execute();
                    text = rewrite(response.body().string(), path, false);
                }
                File out = new File(cacheDir, Math.abs(path.hashCode()) + ".m3u8");
                FileIOUtils.writeFileFromString(out, text);
                return out.getAbsolutePath();
            }

            @Override
            public void onSuccess(String result) {
                if (!released) {
                    listener.onFileSaved(result);
                }
            }

            @Override
            public void onFail(Throwable t) {
                // An unreadable playlist goes to the player as given; its own error handling follows.
                if (!released) {
                    listener.onFileSaved(path);
                }
            }
        });
    }

    /**
     * Makes every segment line and key URI absolute against base (a folder or the playlist URL).
     */
    public static String rewrite(String playlist, String base, boolean local) {
        StringBuilder builder = new StringBuilder();
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-KEY")) {
                Matcher matcher = KEY_URI.matcher(line);
                if (matcher.find()) {
                    String uri = matcher.group(1);
                    // a downloaded key is stored as /key in the folder
                    String target = local ? base + uri.substring(uri.lastIndexOf('/') + 1) : absolute(base, uri);
                    line = line.substring(0, matcher.start(1)) + target + line.substring(matcher.end(1));
                }
            } else if (!TextUtils.isEmpty(line) && !line.startsWith("#")) {
                line = local ? base + line : absolute(base, line);
            }
            builder.append(line).append('\n');
        }
        return builder.toString();
    }

    public static String absolute(String base, String uri) {
        HttpUrl url = HttpUrl.parse(base).resolve(uri);
        return url == null ? uri : url.toString();
    }

    public static void release(Context context) {
        released = true;
        FileUtils.deleteAllInDir(new File(context.getCacheDir(), "playback"));
    }
}
