package app.cache.config;

import android.os.Environment;

import app.data.model.dto.LanguageSettings;
import app.data.model.dto.VideoItem;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.ralrilor.app.ivideo.data.VideoInfo;

import java.util.List;

/**
 * App-wide settings and state. Saved settings are read back by {@link #loadSettings()} at start.
 */
public class DownloadConfig {
    /** SP key of the max parallel downloads. */
    public static final String maxNumKeyName = "download_task_num";
    /**
     * SP key of the chosen language codes (JSON list); also the pattern that cuts the entries out
     * of a search-suggestion body (quoted strings of a JSON array).
     */
    public static final String languageListKey = "(?<=\")[^\"\\[\\],]+(?=\")";

    /** Max parallel downloads (1/5/10/15). */
    public static int maxKeyCount = 15;
    /**
     * Folder new downloads go to; getDefaultPath builds every download path under it.
     */
    public static String downloadPath;
    /** Site prefix for shared links; set by locale at start. */
    public static String onlineDownloadUrl = "https://www.video-site.example/download-online-video.html?q=";
    public static List<LanguageSettings.LanguageOption> languageList;
    public static String siteUrl;
    public static String apiKey;
    /** Shows channel views in lists. */
    public static boolean isLogin;
    /** Floating-window permission dialog allowed. */
    public static boolean isEnabled;
    /** Auto-play the first related video when one ends. */
    public static boolean autoPlay;
    /** Update check switch, from the start-up config. */
    public static boolean isOpenUpdate;
    /** Delay in ms before a player starts. */
    public static long pageSize = 500;
    /** App version code sent with play-failure events. */
    public static int retryCount;

    public static VideoInfo currentVideo;
    public static VideoItem currentUser;
    public static String currentPath;
    /** Pending pasted URL. */
    public static String tempPath;
    public static int videoCount;

    /**
     * Reads the saved settings: download path, max parallel downloads, auto-play, overlay dialog.
     */
    public static void loadSettings() {
        SPUtils sp = SPUtils.getInstance();
        // When no path was saved, the default is a Download folder at the root of external
        // storage.
        downloadPath = sp.getString("download_path_key",
                Environment.getExternalStorageDirectory().getPath() + "/Download");
        // The default of 15 matches the field's initial value, so an unsaved setting keeps the
        // largest choice.
        maxKeyCount = sp.getInt(maxNumKeyName, 15);
        autoPlay = sp.getBoolean("keyAutoPlay", true);
        // The saved flag means the dialog was turned off, so it is inverted; with nothing saved
        // the dialog is allowed.
        isEnabled = !sp.getBoolean("permission_dialog", false);
        retryCount = AppUtils.getAppVersionCode();
    }
}
