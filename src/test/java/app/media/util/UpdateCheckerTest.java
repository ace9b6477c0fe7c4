/*
 * Drives UpdateChecker.checkUpdate against the StandInServer under Robolectric and reads the
 * outcome from the latest dialog or toast: a newer version is offered when the update switch is
 * on, the latest-version toast shows when it is off, and a second upgrade tap during a running
 * download neither deletes the partial file nor enqueues another request.
 */
package app.media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import app.cache.config.DownloadConfig;
import app.data.loader.StandInServer;

import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.ifun.download.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The update check asks the server for the newest version and offers it, if the switch is on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    StandInServer server = new StandInServer();
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadConfig.apiKey = "standin-client-key";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        DownloadConfig.isOpenUpdate = true;
        UpdateChecker.getInstance().checkUpdate(activity, true);
        // The check answers asynchronously, so the test polls until a dialog exists.
        StandInServer.await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The version text comes from the server's answer, here 1.1.
        assertEquals("1.1", ((TextView) dialog.findViewById(R.id.tv_update_version)).getText().toString());
    }

    /** The update switch decides, not the auto-play setting. */
    @Test
    public void switchOffOffersNothing() throws Exception {
        DownloadConfig.isOpenUpdate = false;
        DownloadConfig.autoPlay = true;
        UpdateChecker.getInstance().checkUpdate(activity, true);
        StandInServer.await(() -> ShadowToast.getLatestToast() != null);

        // Robolectric keeps the toast's view, so its text is read from the platform message
        // TextView.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.is_latest), message.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Tapping upgrade again while the update downloads keeps the partly downloaded file. */
    @Test
    public void secondUpgradeTapKeepsTheRunningDownload() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A package under the system download provider's name is installed in the shadow package
        // manager before the first tap.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(activity.getPackageManager()).installPackage(downloads);
        DownloadConfig.isOpenUpdate = true;
        tapUpgrade();
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        // The first tap's request id is read from the "downloadId" preference and that request is
        // marked running, so the second tap finds a download in progress.
        shadowOf(shadowOf(manager).getRequest(SPUtils.getInstance().getLong("downloadId")))
                .setStatus(DownloadManager.STATUS_RUNNING);
        File partial = new File(PathUtils.getExternalDownloadsPath(), "iFun download.apk");
        partial.getParentFile().mkdirs();
        // Sixteen bytes on the apk path play the partly downloaded file the second tap must leave
        // in place.
        Files.write(partial.toPath(), new byte[16]);

        tapUpgrade();
        assertTrue(partial.exists());
        // Still one request: the second tap enqueued nothing.
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    private void tapUpgrade() throws Exception {
        // Clearing the dialog record makes the wait below see only the dialog this check opens,
        // not the one from an earlier tap.
        ShadowDialog.reset();
        UpdateChecker.getInstance().checkUpdate(activity, true);
        StandInServer.await(() -> ShadowDialog.getLatestDialog() != null);
        // tv_right on that dialog is the button tapped as upgrade.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
    }
}
