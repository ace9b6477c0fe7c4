/*
 * Checks each entry point into a transfer by clicking real views, then building the next activity
 * from the intent that click started, so every assertion sees what those intent extras actually
 * produce. setUp routes transfer addressing to loopback with the subnet sweep off, runs RxJava io
 * work on the calling thread, and grants the storage and location permissions. tearDown undoes the
 * scheduler hook and stops the StandInServer, the receive server and the test store, so the next
 * test starts from nothing.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import app.data.loader.StandInServer;
import app.media.util.TestStore;
import app.media.util.VideoRepository;
import app.transfer.paths.TransferPaths;
import app.transfer.server.FileReceiver;

import com.blankj.utilcode.util.SPUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.activity.ReceiveActivity;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.fragment.download.DownloadFragment;
import com.ralrilor.app.ivideo.ui.fragment.download.DownloadedPageFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The ways into the transfer: main page send/receive, send from the downloaded list, the Wi-Fi dialog, invite. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowP2pServices.class)
public class TransferEntryTest {
    /**
     * Gives each test its own directory for the video file, deleted once the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started before and stopped after every test; here only its static await helper is called.
     */
    StandInServer server = new StandInServer();
    Application app;

    @Before
    public void setUp() throws Exception {
        // Trampoline runs work scheduled on Schedulers.io() on the calling thread, so loading the
        // downloaded list cannot race the assertions. RxJavaPlugins.reset in tearDown restores the
        // normal scheduler for other classes.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        server.start();
        TransferPaths.hostOverride = "127.0.0.1";
        TransferPaths.bindHost = "127.0.0.1";
        TransferPaths.subnetSweep = false;
        TransferPaths.port = 0;
        app = RuntimeEnvironment.getApplication();
        VideoRepository.init(app);
        // Granted up front so the screens' permission checks pass without a request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        RxJavaPlugins.reset();
        server.stop();
        // Static receive server and store are closed so nothing is left bound or open for the next
        // test.
        FileReceiver.stopServer();
        TestStore.close();
    }

    @Test
    public void mainPageOpensSendAndReceiveAndDownloadedListPreselects() throws Exception {
        VideoInfo video = new VideoInfo();
        video.title = "clip";
        video.path = tmp.newFile("clip.mp4").getPath();
        // Status 2 is the finished state the downloaded tab lists, so the video shows up there and
        // not on the downloading tab.
        video.status = 2;
        video.isVideo = true;
        VideoRepository.putVideo(video);
        // setup() runs create, start and resume, so the main page fragment already has its view.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        View page = main.mainPageFragment.getView();

        page.findViewById(R.id.ll_send).performClick();
        // getNextStartedActivity removes the intent the click queued. With no selection in it,
        // SendActivity opens on the local file picker.
        SendActivity picker = Robolectric.buildActivity(SendActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(picker.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof LocalFileFragment);
        // Each call consumes one queued intent, so this sees only the receive click's intent.
        page.findViewById(R.id.ll_receive).performClick();
        assertEquals(ReceiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.iv_download_main).performClick();
        // The tab switch is committed through the main looper, so findFragmentById finds the new
        // fragment only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadFragment downloads = (DownloadFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content_container);
        // The adapter is created and filled asynchronously; this waits until it exists and holds
        // the one video put above.
        StandInServer.await(() -> downloads.downloadedFragment.adapter != null && downloads.downloadedFragment.adapter.getItemCount() == 1);
        DownloadedPageFragment list = downloads.downloadedFragment;
        list.selectAllButton.performClick();
        list.sendText.performClick();
        // This time the intent carries a selection, so SendActivity goes straight to ScanFragment,
        // and selectedFiles holds the chosen video's path.
        SendActivity send = Robolectric.buildActivity(SendActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(1, send.selectedFiles.size());
        assertEquals(video.path, send.selectedFiles.get(0).sendFilePath);
        assertTrue(send.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof ScanFragment);
    }

    @Test
    public void wifiOffShowsTheDialogAndNeverRemindIsKept() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Robolectric's WifiManager shadow simply records the flag, and the dialog's agree button
        // is expected to set it back to true.
        wifi.setWifiEnabled(false);
        ReceiveActivity receive = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
        WaitingFragment waiting = (WaitingFragment) receive.getSupportFragmentManager().findFragmentById(R.id.fl_receive_content);

        // With Wi-Fi off, this button is expected to raise the Wi-Fi dialog rather than start
        // receiving.
        waiting.cancelButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.cbox_never_remind)).setChecked(true);
        dialog.findViewById(R.id.tv_dialog_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(wifi.isWifiEnabled());
        // The never-remind choice is expected in the "iFun_player" preferences under
        // "neverRemindWifiConnect".
        assertTrue(SPUtils.getInstance("iFun_player").getBoolean("neverRemindWifiConnect"));

        // Next time Wi-Fi is off, it is switched on without asking.
        wifi.setWifiEnabled(false);
        waiting.cancelButton.performClick();
        // assertSame proves no new dialog was built: with the preference set, Wi-Fi is switched on
        // directly.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void inviteAFriendSharesTheLink() {
        // Extra type 1 makes SendActivity open on LocalFileFragment, which the cast below relies
        // on.
        Intent start = new Intent(app, SendActivity.class).putExtra("type", 1);
        SendActivity send = Robolectric.buildActivity(SendActivity.class, start).setup().get();
        LocalFileFragment local = (LocalFileFragment) send.getSupportFragmentManager().findFragmentById(R.id.fl_content);

        local.inviteButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_invite_share).performClick();
        // The share is wrapped in a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://"));
        assertFalse(dialog.isShowing());
    }
}
