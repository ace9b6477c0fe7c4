package com.ralrilor.app.ivideo.ui.activity;

import static org.junit.Assert.assertEquals;

import app.cache.config.DownloadConfig;
import app.data.model.dto.FileEntry;
import app.ui.listener.FileSelectCallback;

import com.ifun.download.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The chosen download folder survives a restart (saved, then reloaded). */
@RunWith(RobolectricTestRunner.class)
public class DownloadPathActivityTest {

    @Test
    public void chosenFolderIsSavedAndReloaded() throws Exception {
        File root = Files.createTempDirectory("path").toFile();
        File sub = new File(root, "Movies");
        sub.mkdirs();
        DownloadConfig.downloadPath = root.getPath();
        DownloadPathActivity activity = Robolectric.buildActivity(DownloadPathActivity.class).setup().get();
        FileEntry entry = new FileEntry();
        entry.fPath = sub.getPath();
        // Selects Movies as a row tap would, and then bt_ok saves the choice.
        new FileSelectCallback(activity).onFileSelected(false, entry, null);
        activity.findViewById(R.id.bt_ok).performClick();

        // Cleared so the assert sees only what loadSettings reads back, not the field set during
        // the save.
        DownloadConfig.downloadPath = null;
        DownloadConfig.loadSettings();
        assertEquals(sub.getPath(), DownloadConfig.downloadPath);
    }
}
