/*
 * Turns a tap on a folder row into navigation: the picker's currentPath, its folder list and its
 * breadcrumbs all move to that folder.
 */
package app.ui.listener;

import android.widget.ImageView;

import app.data.model.dto.FileEntry;
import app.ui.adapter.FileBrowserAdapter;

import com.ralrilor.app.ivideo.ui.activity.DownloadPathActivity;

/**
 * Row tap in the folder picker: a tapped folder becomes the browsed path.
 */
public class FileSelectCallback implements FileBrowserAdapter.OnFileSelectListener {
    public final DownloadPathActivity activity;

    public FileSelectCallback(DownloadPathActivity activity) {
        this.activity = activity;
    }

    public void onFileSelected(boolean selectionMode, FileEntry file, ImageView checkBox) {
        // A null entry or a file row leaves the picker unchanged, so only folders navigate.
        if (file == null || file.isFile) {
            return;
        }
        // currentPath is set first, before the list and breadcrumbs are rebuilt for the same path.
        activity.currentPath = file.fPath;
        activity.listFolders(file.fPath);
        activity.updateBreadcrumbs(file.fPath);
    }
}
