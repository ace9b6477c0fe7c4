/*
 * Lets the user browse folders and choose one as the download directory. Browsing starts at
 * DownloadConfig.downloadPath, which is created if missing. The folder and breadcrumb adapters
 * each get a listener object built from this activity. Each move refreshes both the folder list
 * through listFolders and the crumbs through updateBreadcrumbs. The back key climbs one level at a
 * time until rootPath is reached, and the OK button logs, persists and applies currentPath before
 * closing.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.config.DownloadConfig;
import app.data.model.dto.FileEntry;
import app.ui.listener.FileSelectCallback;
import app.ui.listener.BreadCrumbListener;
import app.ui.adapter.FileBrowserAdapter;
import app.ui.adapter.BreadCrumbAdapter;
import app.media.util.FileNameComparator;
import app.download.task.Analytics;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.ifun.download.video.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadPathActivity extends BaseActivity implements View.OnClickListener {
    public FileBrowserAdapter folderAdapter;
    public BreadCrumbAdapter breadcrumbAdapter;
    public ImageView blankPlaceView;
    /**
     * Top of shared external storage. The breadcrumb shows it as a label, and back stops climbing
     * once currentPath equals it.
     */
    public String rootPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * The folder being shown, and the value the OK button saves. listFolders does not change it,
     * because its parameter of the same name shadows the field.
     */
    public String currentPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_folder);
        RecyclerView folderRecycler = findViewById(R.id.folder_rcy);
        RecyclerView breadcrumbRecycler = findViewById(R.id.breadcrumb_rcy);
        folderAdapter = new FileBrowserAdapter(this);
        breadcrumbAdapter = new BreadCrumbAdapter(this);
        folderRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        folderRecycler.setAdapter(folderAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // The manager is built vertical and then switched to horizontal, so the crumbs sit in a
        // single row.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        breadcrumbRecycler.setLayoutManager(layoutManager);
        breadcrumbRecycler.setAdapter(breadcrumbAdapter);
        findViewById(R.id.iv_abount_back).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        blankPlaceView = findViewById(R.id.iv_blank_place);
        currentPath = DownloadConfig.downloadPath;
        File file = new File(currentPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        folderAdapter.listener = new FileSelectCallback(this);
        breadcrumbAdapter.pathListener = new BreadCrumbListener(this);
        updateBreadcrumbs(currentPath);
        listFolders(currentPath);
    }

    /**
     * Replaces rootPath with the localized internal storage label, splits on slashes and drops
     * empty pieces. With rootPath /storage/emulated/0, the path /storage/emulated/0/Download/Video
     * yields three crumbs: the label, Download and Video. An empty path leaves the breadcrumb
     * unchanged.
     */
    public final void updateBreadcrumbs(String path) {
        if (!TextUtils.isEmpty(path)) {
            final String[] breadCrumb = path.replace(rootPath, this.getResources().getString(R.string.internal_storage)).trim().split("/");
            List<String> dataSet = new ArrayList<>();
            for (String str : breadCrumb) {
                if (!TextUtils.isEmpty(str)) {
                    dataSet.add(str);
                }
            }
            if (breadcrumbAdapter != null) {
                breadcrumbAdapter.setPathSegments(dataSet);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_abount_back:
                // The back view falls out of the switch to finish without saving.
                break;
            // Saves the chosen folder three ways: an analytics event carrying the path, the
            // download_path_key preference and the in-memory DownloadConfig.downloadPath. The
            // screen then finishes.
            case R.id.bt_ok:
                Bundle bundle = new Bundle();
                bundle.putString("downloadPath", currentPath);
                Analytics.logEvent(this, "setting_path_data", bundle);
                SPUtils.getInstance().put("download_path_key", currentPath);
                DownloadConfig.downloadPath = currentPath;
                break;
            default:
                // Any other view returns here, so the screen stays open.
                return;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // At rootPath the key closes the screen. Below it, the parent folder becomes current
            // and both the list and the crumbs are rebuilt. If there is no parent, nothing
            // changes, but the key is still consumed.
            if (currentPath.equals(rootPath)) {
                finish();
            } else {
                File current = new File(currentPath);
                String parent = current.getParent();
                if (!TextUtils.isEmpty(parent)) {
                    currentPath = parent;
                    listFolders(parent);
                    updateBreadcrumbs(parent);
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Lists only the direct subfolders of the given path, each with fTotal set to the number of
     * subfolders it holds; a folder with subfolders x and y and one file gets 2. Entries are
     * sorted with FileNameComparator. folders stays null when the path is missing or cannot be
     * listed. The adapter then receives null and the blank image shows, as it also does for an
     * empty list.
     */
    public final void listFolders(String currentPath) {

        if (TextUtils.isEmpty(currentPath)) {
            return;
        }
        List<FileEntry> folders = null;
        if (!TextUtils.isEmpty(currentPath)) {
            File root = new File(currentPath);
            if (root.exists()) {
                File[] files = root.listFiles();
                if (files != null) {
                    folders = new ArrayList<>();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            FileEntry entry = new FileEntry();
                            entry.fName = files[i].getName();
                            entry.fPath = files[i].getPath();
                            String path = files[i].getPath();
                            int total = 0;
                            if (!TextUtils.isEmpty(path)) {
                                File tmpFile = new File(path);
                                if (tmpFile.exists()) {
                                    File[] tmpFiles = tmpFile.listFiles();
                                    if (tmpFiles != null) {

                                        for (int j = 0; j < tmpFiles.length; j++) {
                                            if (tmpFiles[j].isDirectory()) {
                                                total++;
                                            }
                                        }
                                    }
                                }
                            }
                            entry.fTotal = total;
                            entry.isFile = false;
                            folders.add(entry);

                        }
                    }
                    Collections.sort(folders, new FileNameComparator());
                }

            }
        }
        if (folders != null && folders.size() > 0) {
            blankPlaceView.setVisibility(View.GONE);
        } else {
            blankPlaceView.setVisibility(View.VISIBLE);
        }
        if (folderAdapter != null) {
            folderAdapter.setFiles(folders);
        }

    }
}
