/*
 * Static helpers for media screens: free storage lookup, text for durations, speeds and sizes,
 * MediaStore deletion by path prefix, and popup menu sizing through reflection. Each helper works
 * on its arguments alone and keeps no state between calls.
 */
package app.media.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

import java.io.File;
import java.lang.reflect.Field;

public class MediaUtils {
    
    /**
     * Get available storage space in bytes
     * @return Available storage space in bytes, or -1 if storage not available, -2 if error occurred
     */
    public static long getFreeSpace() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File dataDir = Environment.getExternalStorageDirectory();
                StatFs stats = new StatFs(dataDir.getPath());
                // Block size times the blocks available to apps gives the usable bytes on the
                // primary external storage volume.
                return stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
            }
            return -1;
        } catch (Exception e) {
            return -2;
        }
    }
    
    public static String formatTwoDigits(int value) {
        // Pads only 0 to 9 with a leading zero; 7 gives "07", 42 gives "42" and -5 gives "-5".
        return value >= 0 && value < 10 ? "0" + Integer.toString(value) : "" + value;
    }
    
    // Formats seconds as mm:ss, or as hh:mm:ss from one hour on, capped at 99:59:59
    public static String formatDuration(long elapsedTime) {
        int minutes = (int) (elapsedTime / 60);
        int seconds;
        String prefix;
        if (minutes < 60) {
            seconds = (int) (elapsedTime % 60);
            prefix = "";
        } else {
            int hours = minutes / 60;
            if (hours > 99) {
                return "99:59:59";
            }
            
            minutes %= 60;
            // For 3725 s: minutes 62, hours 1, minutes 2 and seconds 3725 - 3600 - 120 = 5, so the
            // result is 01:02:05. The cap applies from 360000 s (100 hours) on.
            seconds = (int) (elapsedTime - hours * 3600 - minutes * 60);
            prefix = formatTwoDigits(hours) + ":";
        }
        return prefix + formatTwoDigits(minutes) + ":" + formatTwoDigits(seconds);
    }
    
    public static void deleteVideosByPath(Context context, String path) {
        String selection = "_data like ?";
        
        // The LIKE pattern is the path followed by %, so every video row whose _data begins with
        // that text is deleted; "/a/b" also matches "/a/bc.mp4", and a % or _ inside path acts as
        // a wildcard.
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection,
                new String[]{path + "%"});
    }
    
    // Shows icons in the popup menu and limits the content width of its popup via reflection
    public static void setPopupWidth(PopupMenu popupMenu) {
        try {
            // A missing field or class throws into the catch below, which only prints the trace,
            // so the popup keeps its default width.
            Field popupField = popupMenu.getClass().getDeclaredField("mPopup");
            popupField.setAccessible(true);
            MenuPopupHelper popupHelper = (MenuPopupHelper) popupField.get(popupMenu);
            // Must run before the width fields are set, because the fields are read off the object
            // that popupHelper.getPopup() returns.
            popupHelper.setForceShowIcon(true);
            popupHelper.getClass().getDeclaredField("mPopup").setAccessible(true);
            Class<?> popupClass = Class.forName("androidx.appcompat.view.menu.StandardMenuPopup");
            Field contentWidthField = popupClass.getDeclaredField("mContentWidth");
            Field hasContentWidthField = popupClass.getDeclaredField("mHasContentWidth");
            contentWidthField.setAccessible(true);
            hasContentWidthField.setAccessible(true);
            // Width is the smaller of 130dp and half the screen width.
            contentWidthField.set(popupHelper.getPopup(), Math.min(SizeUtils.dp2px(130.0F), ScreenUtils.getScreenWidth() >> 1));
            // Set on the same popup object as the width, so both fields describe the chosen width.
            hasContentWidthField.set(popupHelper.getPopup(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static String formatSpeed(long bytesPerSecond) {
        // 1048576 is 1024 * 1024; 1572864 B/s gives 1.5MB/s and 1536 B/s gives 1.5KB/s, with the
        // decimal separator taken from the default locale.
        if (bytesPerSecond >= 1048576L) {
            return String.format("%.1f", (float)bytesPerSecond / 1048576.0F) + "MB/s";
        } else if (bytesPerSecond >= 1024L) {
            return String.format("%.1f", (float)bytesPerSecond / 1024.0F) + "KB/s";
        } else {
            String speed = bytesPerSecond + "B/s";
            return speed;
        }
    }
    
    public static String formatSize(long bytes) {
        if (bytes >= 1073741824L) {
            // The divisor is the float form of 1073741824 (1024^3), the same value as the
            // threshold; 1610612736 bytes gives 1.5GB.
            return String.format("%.1f", (float)bytes / 1.07374184E9F) + "GB";
        } else if (bytes >= 1048576L) {
            return String.format("%.1f", (float)bytes / 1048576.0F) + "MB";
        } else if (bytes >= 1024L) {
            return String.format("%.1f", (float)bytes / 1024.0F) + "KB";
        } else {
            String size = bytes + "B";
            return size;
        }
    }
}
