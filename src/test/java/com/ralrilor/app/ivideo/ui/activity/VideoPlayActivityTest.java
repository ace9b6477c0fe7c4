/*
 * Runs VideoPlayActivity on Robolectric's ShadowMediaPlayer under a plain Application, so setUp
 * does by hand part of the app's start-up: utility init, DefaultOptions, and a player config with
 * an LruProgressCache. Most tests open the activity through open, which plays a temp .mp4 passed
 * in the localPath extra and advances the main looper one second so the delayed start and the
 * engine's prepare finish. Assertions then read the video view's state codes, the controller's
 * fields and its overlay dialogs. TestStore.close runs after each test.
 */
package com.ralrilor.app.ivideo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;

import app.media.util.DefaultOptions;
import app.media.util.TestStore;
import app.media.util.VideoRepository;
import app.notification.NotificationHelper;
import app.player.base.PlayerConfigManager;
import player.cache.LruProgressCache;
import player.config.PlayerConfig;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayActivityTest {
    /**
     * An empty temp file is enough, because ShadowMediaPlayer takes its duration from the info
     * provider, not from the file's content.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        DefaultOptions.setApplication(app);
        // what the app sets up at start: TextureView rendering and the progress cache
        PlayerConfig.Builder builder = PlayerConfigManager.getInstance().getBuilder();
        builder.bufferSize = 9001;
        builder.progressCache = new LruProgressCache();
        PlayerConfigManager.getInstance().apply(builder);
        video = File.createTempFile("clip", ".mp4");
        // Every data source reports 60000 ms of duration and a 0 ms preparation delay; getDuration
        // is later expected to return that 60000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        TestStore.close();
    }

    private ActivityController<VideoPlayActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
        intent.putExtra("localPath", video.getAbsolutePath());
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        // start() is posted after DownloadConfig.pageSize ms; the engine prepares through the looper
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The controller is returned so tests can drive pause, resume, stop and destroy
        // themselves.
        return controller;
    }

    @Test
    public void playsLocalFileAndFollowsActivityLifecycle() {
        ActivityController<VideoPlayActivity> controller = open();
        VideoPlayActivity activity = controller.get();
        assertEquals(6004, activity.videoView.getCurrentPlayState());
        assertTrue(activity.videoView.isPlaying());
        assertEquals(60000, activity.videoView.getDuration());

        // Pause and resume must reach the player: pause is expected to give 6005 with isPlaying
        // false, resume 6004 again, and destroy 6001.
        controller.pause();
        assertEquals(6005, activity.videoView.getCurrentPlayState());
        assertFalse(activity.videoView.isPlaying());
        controller.resume();
        assertEquals(6004, activity.videoView.getCurrentPlayState());

        controller.pause().stop().destroy();
        assertEquals(6001, activity.videoView.getCurrentPlayState());
    }

    @Test
    public void fullScreenToggleAndBack() {
        VideoPlayActivity activity = open().get();
        // The click is expected to change both the view's full-screen flag and the controller's
        // own state field, and back to undo both.
        activity.findViewById(R.id.noxplayer_iv_video_fullscreen).performClick();
        assertTrue(activity.videoView.isFullScreen());
        assertEquals(7002, activity.videoController.currentPlayerState);

        // back leaves full screen first and keeps the activity
        activity.onBackPressed();
        assertFalse(activity.videoView.isFullScreen());
        assertEquals(7001, activity.videoController.currentPlayerState);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savedPositionIsResumed() {
        ActivityController<VideoPlayActivity> first = open();
        first.get().videoView.seekTo(20000);
        // Idling lets the 20000 ms seek into the 60000 ms clip land before teardown, so the second
        // open has a position to resume from.
        shadowOf(Looper.getMainLooper()).idle();
        first.pause().stop().destroy();

        // The same temp path is opened again, and playback is expected to start at or after 20000
        // ms.
        VideoPlayActivity second = open().get();
        assertEquals(6004, second.videoView.getCurrentPlayState());
        assertTrue(second.videoView.getCurrentPosition() >= 20000);
    }

    /** The engine's video size reaches the controller as a size; info codes do not. */
    @Test
    public void videoSizeReachesController() {
        VideoPlayActivity activity = open().get();
        // Width over height, 720 / 1280, gives the 0.5625 that the controller is expected to hold
        // as aspectRatio.
        activity.videoView.onVideoSizeChanged(720, 1280);
        // Info code 702 follows the size change, and the test expects it to leave the ratio just
        // set alone.
        activity.videoView.onInfo(702, 0);
        assertEquals(0.5625f, activity.videoController.aspectRatio, 0.0001f);
    }

    @Test
    public void gestureOverlaysShowVolumeAndBrightness() {
        VideoPlayActivity activity = open().get();
        // Each update both sets an overlay's value and makes it visible: volume as a ProgressBar
        // value, brightness as text with a percent sign, so 70 shows as "70%".
        activity.videoController.updateVolume(40);
        View volume = activity.videoController.volumeDialog.rootView;
        assertEquals(40, ((ProgressBar) volume.findViewById(R.id.volume_progressbar)).getProgress());
        assertTrue(activity.videoController.volumeDialog.visible);

        activity.videoController.updateBrightness(70);
        View brightness = activity.videoController.brightnessDialog.rootView;
        assertEquals("70%", ((TextView) brightness.findViewById(R.id.app_video_brightness)).getText().toString());
        assertTrue(activity.videoController.brightnessDialog.visible);
    }

    /** A local file whose name holds a plus sign is the file that plays. */
    @Test
    public void localFileWithAPlusSignInItsNamePlays() throws Exception {
        // File.createTempFile puts a random number between prefix and suffix, so the name keeps
        // the "+" from the prefix.
        video = File.createTempFile("clip+1", ".mp4");
        // the engine knows only the file that exists
        DataSource file = DataSource.toDataSource(video.toURI().toString());
        // Only the DataSource built from the file's own URI gets media info; a path written any
        // other way, even only in how the plus sign appears, gets null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> file.equals(source) ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null);
        assertEquals(6004, open().get().videoView.getCurrentPlayState());
    }

    /** A finished download whose file was deleted, opened from its notification, shows the error. */
    @Test
    public void deletedDownloadFromNotificationShowsError() throws Exception {
        // This test stores a VideoInfo itself, so it initialises VideoRepository here; setUp does
        // not.
        VideoRepository.init(RuntimeEnvironment.getApplication());
        VideoInfo info = new VideoInfo();
        info.title = "clip";
        info.isVideo = true;
        info.status = 2;
        info.path = video.getAbsolutePath();
        VideoRepository.putVideo(info);
        // The entry is stored first and the file deleted after, so the stored path points at a
        // missing file.
        video.delete();
        // the engine cannot open a missing file, and then refuses to prepare, as MediaPlayer does
        ShadowMediaPlayer.addException(DataSource.toDataSource(info.path), new FileNotFoundException(info.path));
        // The create listener applies this behaviour to each new player, including the one the
        // activity makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));

        // The activity is built from the intent saved in the notification's PendingIntent, the one
        // a tap on it would send.
        Intent intent = shadowOf(NotificationHelper.createPendingIntent(RuntimeEnvironment.getApplication(), info, false)).getSavedIntent();
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Both the view's state and the play button's state are checked, so the error must reach
        // the controls, not only the player.
        assertEquals(6009, activity.videoView.getCurrentPlayState());
        assertEquals(201, activity.videoController.playStateBtn.getCurrentState());
    }
}
