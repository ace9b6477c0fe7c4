/*
 * Lists every file under external storage on a background thread through ThreadUtils' SimpleTask.
 * It recurses through folders, recording each file's full path in name and a type number taken
 * from its extension. onSuccess then gives the list to DisCleanupActivity, marks the scan done,
 * redraws the current page and updates the edit button.
 */
package app.ui.listener;

import android.os.Environment;

import app.cache.filemanager.FileItem;

import com.blankj.utilcode.util.ThreadUtils;
import com.ralrilor.app.ivideo.ui.activity.DisCleanupActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Scans external storage (hidden folders and Android/ skipped) and sorts the files by type for
 * the cleanup screen: 1 video, 2 audio, 3 photo, 4 apk, 5 other.
 */
public class DisCleanupLoadTask extends ThreadUtils.SimpleTask<List<FileItem>> {
    public final DisCleanupActivity activity;

    public DisCleanupLoadTask(DisCleanupActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<FileItem> doInBackground() {
        List<FileItem> items = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), items, 0);
        return items;
    }

    private static void scan(File dir, List<FileItem> items, int depth) {
        File[] files = dir.listFiles();
        // listFiles returns null for unreadable folders. The root is depth 0, so files up to 8
        // folders deep are listed and deeper folders are skipped.
        if (files == null || depth > 8) return;
        for (File f : files) {
            // "Android" is skipped only directly under the storage root; folders of that name
            // deeper down are still scanned.
            if (f.getName().startsWith(".") || (depth == 0 && f.getName().equals("Android"))) continue;
            if (f.isDirectory()) {
                scan(f, items, depth + 1);
            } else {
                FileItem item = new FileItem();
                item.name = f.getPath();
                item.type = typeOf(f.getName());
                items.add(item);
            }
        }
    }

    static int typeOf(String name) {
        // A name without a dot gives index 0, so the whole name is treated as the extension:
        // "README" gives "readme" and then type 5. Locale.ROOT keeps the lowercasing the same on
        // every device locale.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (ext.matches("mp4|mkv|webm|3gp|avi|mov|flv|ts|m4v")) return 1;
        if (ext.matches("mp3|m4a|aac|wav|ogg|flac|opus")) return 2;
        if (ext.matches("jpg|jpeg|png|gif|webp|bmp")) return 3;
        if (ext.equals("apk")) return 4;
        return 5;
    }

    @Override
    public void onSuccess(List<FileItem> items) {
        // The activity may have closed while the scan ran; its fields are then left alone.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.fileItems = items;
        activity.scanned = true;
        DisCleanupActivity.refreshFragment(activity);
        activity.updateEditButtonVisibility();
    }
}
