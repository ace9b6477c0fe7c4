/*
 * Holds one video's metadata and the downloadable formats produced for it, read through Gson,
 * which maps the hyphenated HTTP header names onto the nested header fields. Counts, dates and
 * duration stay as raw strings and are not parsed here.
 */
package app.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoDetail {
    public String title;
    public String description;
    public String videoId;    //视频id
    public String channelId;  //频道id
    public String viewCount;  //观看次数
    public String pubDate;    //发布时间
    public String thumbnail;  //缩略图
    public String duration;   //视频的长度

    public List<VideoFormat> formats;
    public List<VideoFormat> m_formats;
    public List<VideoFormat> v_formats;
    public boolean success;
    /**
     * Starts true; because Gson builds the object through the implicit no-arg constructor, it
     * stays true when the JSON omits it.
     */
    public boolean whitelists = true;

    public static class VideoFormat {
        public String url;
        public String filesize;
        public String audioUrl;
        public int abr;
        public int width;
        public int height;
        public String ext;
        public String resolution;
        public HttpHeaders http_headers;
        /**
         * Transient, so Gson neither reads nor writes it; it only carries selection state in
         * memory.
         */
        public transient boolean selected;
        public int type;
        public int parseType;

        public static class HttpHeaders {
            @SerializedName("User-Agent")
            public String UserAgent;
            @SerializedName("Accept")
            public String Accept;
            @SerializedName("Referer")
            public String Referer;
            @SerializedName("Accept-Language")
            public String AcceptLanguage;
            @SerializedName("Accept-Encoding")
            public String AcceptEncoding;
            @SerializedName("Accept-Charset")
            public String AcceptCharset;
        }
    }
}
