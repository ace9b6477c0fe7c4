/*
 * Runs a whole Wi-Fi Direct transfer between ReceiveActivity and SendActivity in one Robolectric
 * process, using real sockets on 127.0.0.1. ShadowP2pServices and Robolectric's WifiP2pManager
 * shadow answer the P2P calls. The test subscribes itself to the default EventBus. Records of type
 * 1 feed the per-record progress map, and the first record of type 2 snapshots both screens'
 * connect states. Socket work runs on other threads, so waitFor keeps pumping the main looper
 * until a condition holds. Two tests write raw headers and bytes to the receive server from a
 * plain Socket to check cancelling and running out of room.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.cache.record.DownloadRecord;
import app.media.util.TestStore;
import app.media.util.VideoRepository;
import app.transfer.paths.TransferPaths;
import app.transfer.server.FileReceiver;
import app.ui.listener.SendTransferCallback;
import app.wifidirect.WifiP2pConnector;

import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.ReceiveActivity;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import transfer.send.ProgressTask;
import transfer.send.SendState;

/** Wi-Fi Direct send and receive on loopback: the sweep is off and the peer host is 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowP2pServices.class)
public class WifiDirectTransferTest {
    /**
     * Holds the source clip and the receive folder; both are deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /** Highest progress percent seen per record (the sender's and the receiver's). */
    private final Map<DownloadRecord, Integer> progress = new IdentityHashMap<>();
    private ReceiveActivity receive;
    private SendActivity send;
    /** Both screens share this process's EventBus, so each also sees the other's "done": the state after the first. */
    private Integer receiveEnd, sendEnd;

    /**
     * Priority -1 delivers each record after default-priority subscribers in the same thread mode,
     * so the app has reacted by the time state() is read.
     */
    @Subscribe(priority = -1)
    public void onRecord(DownloadRecord record) {
        if (record.type == 1) {
            // Keeps the highest status seen. For example, 40 and then 100 stores 100, and a late
            // 90 still leaves 100.
            progress.put(record, Math.max(record.status, progress.containsKey(record) ? progress.get(record) : 0));
        } else if (record.type == 2 && receiveEnd == null) {
            // state gives -1 if the screen is not showing its ConnectStateFragment at that moment.
            receiveEnd = state(receive);
            sendEnd = state(send);
        }
    }

    @Before
    public void setUp() throws Exception {
        TransferPaths.hostOverride = "127.0.0.1";
        TransferPaths.bindHost = "127.0.0.1";
        TransferPaths.subnetSweep = false;
        TransferPaths.port = 0;
        // Received files land in the temp folder, so the test can find them and they are discarded
        // afterwards.
        TransferPaths.receivePath = tmp.newFolder("received").getPath();
        app = RuntimeEnvironment.getApplication();
        VideoRepository.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A large free count lets the receiver's space check pass; the out-of-room test
        // re-registers the same path with 10 blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Registered only after the fixtures exist, and unregistered first in tearDown, so records
        // from another test never reach this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        FileReceiver.stopServer();
        // Cancels any send still running so its thread does not outlive the test.
        SendState.cancelAll();
        TestStore.close();
    }

    @Test
    public void chosenVideoArrivesByteForByteWithProgressOnBothSides() throws Exception {
        // 3 MiB plus 17 bytes leaves a partial final chunk for any power-of-two buffer up to 1
        // MiB. The fixed seed 7 makes the content repeatable.
        byte[] bytes = new byte[3 * 1024 * 1024 + 17];
        new Random(7).nextBytes(bytes);
        long id = downloadedVideo(bytes);

        // Receiver: "Start" advertises and opens the server.
        receive = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
        ((WaitingFragment) top(receive)).cancelButton.performClick();
        // Lets the click's posted work run so FileReceiver.serverSocket exists before its port is
        // read.
        idle();
        // The receiver's real listening port goes into the shared setting before the sender is
        // built, so both sides use the same port.
        TransferPaths.port = FileReceiver.serverSocket.getLocalPort();

        // Sender: the video chosen in the downloads, the receiver found by the scan and tapped.
        send = scanForReceiver(id);
        // The cast reaches the manager and channel whose shadow gets the connection info below.
        WifiP2pConnector connector = (WifiP2pConnector) send.transferServer.controller;
        ((ScanFragment) top(send)).userGrid.performItemClick(null, 0, 0);
        idle();
        assertTrue(top(send) instanceof WaitingFragment);

        // The group forms; the connection info starts the send.
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        shadowOf(connector.manager).setConnectionInfo(connector.channel, info);
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED)));

        // The receiver is expected to keep the sender's file name inside receivePath.
        final File received = new File(TransferPaths.receivePath, "clip.mp4");
        // Progress ticks once a second on each side until the last one reports 100.
        waitFor(() -> receiveEnd != null && progress.size() == 2
                && progress.values().stream().allMatch(p -> p == 100));

        assertEquals("receive completed", 0, (int) receiveEnd);
        assertEquals("send completed", 1, (int) sendEnd);

        assertArrayEquals(bytes, Files.readAllBytes(received.toPath()));
        // The sender's record is reached through the static progress task's callback. Finding it
        // as a key proves the sender's own record, and not just the receiver's, reached 100.
        DownloadRecord sendRecord = ((SendTransferCallback) ((ProgressTask) SendState.progressTask).callback).transferInfo;
        // one record is the sender's, the other the receiver's; both reached 100 %
        assertTrue(progress.containsKey(sendRecord));
        // If no type-2 video has the received path, saved stays null and the next line fails with
        // a NullPointerException, not an assertion.
        VideoInfo saved = null;
        for (VideoInfo v : VideoRepository.getVideosInTypes(2)) {
            if (received.getPath().equals(v.path)) saved = v;
        }
        assertEquals("clip", saved.title);
        assertEquals(bytes.length, saved.totalSize);
        assertEquals("mp4", saved.extension);
    }

    @Test
    public void cancelledReceiveEndsInterruptedAndDeletesThePartialFile() throws Exception {
        ReceiveActivity receive = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
        ((WaitingFragment) top(receive)).cancelButton.performClick();
        idle();

        // A sender that stops half way through its file.
        FileInfo fi = new FileInfo();
        fi.displayFileName = "part";
        fi.sendFilePath = "/sdcard/part.mp4";
        // The header promises 200000 bytes but only 100000 follow, so the receiver stays mid-file.
        fi.length = 200000;
        fi.totalFileCount = 1;
        // The socket stays open through the cancel, so it is the receiver's button that ends the
        // transfer, not a closed connection.
        try (Socket socket = new Socket("127.0.0.1", FileReceiver.serverSocket.getLocalPort())) {
            OutputStream out = socket.getOutputStream();
            // The serialized header goes first; the raw file bytes follow on the same stream.
            new ObjectOutputStream(out).writeObject(fi);
            out.write(new byte[100000]);
            out.flush();
            final File partial = new File(TransferPaths.receivePath, "part.mp4");
            // Waits until the receiver shows connect state 5 and all 100000 bytes are on disk, so
            // the cancel hits a half-written file.
            waitFor(() -> state(receive) == 5 && partial.length() == 100000);

            ConnectStateFragment stateFragment = (ConnectStateFragment) top(receive);
            stateFragment.btnBackConnect.performClick();
            // waitFor keeps pumping the looper until the partial file is deleted.
            waitFor(() -> !partial.exists());
            assertEquals(2, stateFragment.connectState);
            assertFalse(partial.exists());
        }
    }

    @Test
    public void refusedConnectShowsTheFailurePageWithTheReceiverName() throws Exception {
        SendActivity send = scanForReceiver(downloadedVideo(new byte[10]));
        WifiP2pConnector connector = (WifiP2pConnector) send.transferServer.controller;
        // connect is not overridden by ShadowP2pServices, so Robolectric's own shadow serves it
        // and reports this ERROR to the connect listener.
        shadowOf(connector.manager).setNextActionFailure(WifiP2pManager.ERROR);
        ((ScanFragment) top(send)).userGrid.performItemClick(null, 0, 0);
        idle();

        assertEquals(4, state(send));
        // The failure text is expected to include the device name given in scanForReceiver.
        assertTrue(((ConnectStateFragment) top(send)).tvTipsOne.getText().toString().contains("Receiver"));
    }

    @Test
    public void fileWithoutRoomIsRefusedAndNothingIsWritten() throws Exception {
        // Ten blocks is far less than the 1 MiB the header below announces.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10, 10, 10);
        ReceiveActivity receive = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
        ((WaitingFragment) top(receive)).cancelButton.performClick();
        idle();

        FileInfo fi = new FileInfo();
        fi.displayFileName = "big";
        fi.sendFilePath = "/sdcard/big.mp4";
        fi.length = 1 << 20;
        fi.totalFileCount = 1;
        try (Socket socket = new Socket("127.0.0.1", FileReceiver.serverSocket.getLocalPort())) {
            OutputStream out = socket.getOutputStream();
            new ObjectOutputStream(out).writeObject(fi);
            out.flush();
            // After refusing, the receiver is expected to close its server (serverSocket becomes
            // null). The client then reads end of stream with no reply bytes.
            waitFor(() -> FileReceiver.serverSocket == null);
            assertEquals(-1, socket.getInputStream().read());
        }
        assertFalse(new File(TransferPaths.receivePath, "big.mp4").exists());
        assertTrue(top(receive) instanceof WaitingFragment);
    }

    /**
     * Writes the bytes to clip.mp4 and stores it as a finished video (status 2) of that size. It
     * returns the id from putVideo, which callers pass as selectIdList.
     */
    private long downloadedVideo(byte[] bytes) throws Exception {
        File source = tmp.newFile("clip.mp4");
        Files.write(source.toPath(), bytes);
        VideoInfo video = new VideoInfo();
        video.title = "clip";
        video.path = source.getPath();
        video.totalSize = bytes.length;
        video.status = 2;
        video.isVideo = true;
        return VideoRepository.putVideo(video);
    }

    /** Send screen for one chosen video; the scan finds one receiver by its DNS-SD record. */
    private SendActivity scanForReceiver(long id) {
        // Type 2 with selectIdList opens SendActivity straight on the scan for those videos.
        Intent intent = new Intent(app, SendActivity.class).putExtra("type", 2).putExtra("selectIdList", new long[]{id});
        SendActivity send = Robolectric.buildActivity(SendActivity.class, intent).setup().get();
        // Idling lets the scan register its DNS-SD listeners, which fills
        // ShadowP2pServices.txtListener; without it the next call would find no listener.
        idle();
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = "Receiver";
        device.deviceAddress = "02:00:00:00:00:01";
        // An empty TXT map and the device are delivered as if discovery had found them. The device
        // name "Receiver" is what the failure test later expects on screen.
        ShadowP2pServices.txtListener.onDnsSdTxtRecordAvailable("ifun._ipp._tcp.local.", new HashMap<String, String>(), device);
        return send;
    }

    private static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The most recently added fragment counts as the one on screen; with no fragments this
        // throws IndexOutOfBoundsException.
        return fragments.get(fragments.size() - 1);
    }

    private static int state(FragmentActivity activity) {
        Fragment f = top(activity);
        return f instanceof ConnectStateFragment ? ((ConnectStateFragment) f).connectState : -1;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock too) while the socket threads work. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 20-second real-time deadline. Each round moves the main looper's clock 100 ms, so
        // one-second progress ticks fire about every ten rounds, while the 20 ms sleep gives the
        // socket threads time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
