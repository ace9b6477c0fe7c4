/*
 * Robolectric tests of FloatingVideoManager moving a playing VideoView into the overlay window
 * held by FloatWindowManager, and of that window's close, drag, tap and background behaviour.
 * setUp grants the overlay permission, gives the shadow media player a 60-second clip, resets
 * utilcode's foreground count and starts the video inside a FrameLayout of a plain host activity.
 */
package app.media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.Utils;
import com.ralrilor.app.ivideo.ui.activity.AboutActivity;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.common.videoplayer.ui.VideoView;
import com.ralrilor.common.videoplayer.ui.overlay.FloatPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.overlay.drag.FloatDragState;
import app.overlay.drag.FloatWindowManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatingVideoManagerTest {
    private ActivityController<Activity> host;
    private Activity activity;
    private FrameLayout parent;
    private VideoView video;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        DefaultOptions.setApplication(app);
        // Grants the draw-over-apps permission the overlay window needs.
        ShadowSettings.setCanDrawOverlays(true);
        // Every source reports 60 seconds of media with no preparation delay, so start reaches
        // playing as soon as the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // utilcode counts started activities in a static; earlier tests' activities were never stopped
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(
                Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl"), "INSTANCE"), "mForegroundCount", 0);
        // The video is placed in parent, the spot a tap on the window should restore it to.
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
        video = new VideoView(activity);
        parent.addView(video);
        // The shadow media player supplies the media info, so an empty temporary file is enough as
        // a source.
        video.setUrl(File.createTempFile("clip", ".mp4").toURI().toString());
        video.start();
        // Runs the posted preparation so the video is already playing when each test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A playing video moves into the overlay window; its close button ends it and releases the video. */
    @Test
    public void floatWindowShownAndClosed() {
        FloatingVideoManager manager = FloatingVideoManager.getInstance();
        // Floating moves the video out of parent into the overlay's view, as the assertSame below
        // checks.
        manager.startFloatWindow(activity, video, false);
        FloatDragState window = FloatWindowManager.get();
        assertTrue(window.showing);
        assertTrue(manager.isFloatShowing());
        assertSame(window.getView(), video.getParent());

        ((FloatPlayerView) window.getView()).controller.getIvClose().performClick();
        // Closing clears FloatWindowManager's window, and 6001 is the play state the released
        // video is expected to report.
        assertNull(FloatWindowManager.get());
        assertEquals(6001, video.getCurrentPlayState());
    }

    /** A dragged window slides to the nearer screen edge when let go. */
    @Test
    public void dragSnapsToNearerEdge() {
        FloatingVideoManager.getInstance().startFloatWindow(activity, video, true);
        FloatDragState window = FloatWindowManager.get();
        FloatPlayerView view = (FloatPlayerView) window.getView();
        int startX = window.floatView.getX();
        long now = SystemClock.uptimeMillis();
        // Grabbing 5 px right of the window's left edge and moving to x 15 puts the window at 15 -
        // 5 = 10, keeping the grab offset.
        view.touchListener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, startX + 5, 300, 0));
        view.touchListener.onTouch(view, MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 15, 300, 0));
        assertEquals(10, window.floatView.getX());
        // Let go at x 10 the window is nearer the left edge, so it slides to 0; idling the looper
        // for a second runs the slide to its end.
        view.touchListener.onTouch(view, MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 15, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, window.floatView.getX());
        // Removes the window, since this test leaves it open.
        FloatWindowManager.destroy();
    }

    /** A tap on the window puts the video back where it was and opens its detail page. */
    @Test
    public void tapRestoresVideoAndOpensDetail() {
        VideoInfo info = new VideoInfo();
        info.title = "first";
        // The VideoInfo in the view's tag is what the opened detail page receives.
        video.setTag(info);
        floatAndTap();

        // After a tap the video is back in its first parent and the window is gone.
        assertSame(parent, video.getParent());
        assertNull(FloatWindowManager.get());
        Intent opened = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The detail intent carries the overlay open action and the tagged VideoInfo as a
        // parcelable extra.
        assertEquals("openFromOverlayScreenDetails", opened.getStringExtra("keyOpenAction"));
        assertEquals("first", ((VideoInfo) opened.getParcelableExtra("keyVideoInfo")).title);

        // another video floated and tapped opens that video
        VideoInfo second = new VideoInfo();
        second.title = "second";
        // Only the tag changes, so the second intent proves the current tag is read rather than
        // one kept from the first float.
        video.setTag(second);
        floatAndTap();
        opened = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("second", ((VideoInfo) opened.getParcelableExtra("keyVideoInfo")).title);
    }

    private void floatAndTap() {
        FloatingVideoManager.getInstance().startFloatWindow(activity, video, false);
        FloatPlayerView view = (FloatPlayerView) FloatWindowManager.get().getView();
        long now = SystemClock.uptimeMillis();
        // A down and up at one spot 50 ms apart, with no move between, is taken as a tap, not a
        // drag.
        view.touchListener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.touchListener.onTouch(view, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The floating video pauses when the app goes to the background from one of its screens, and plays on return. */
    @Test
    public void floatingVideoPausesInTheBackgroundAndPlaysOnReturn() {
        FloatingVideoManager.getInstance().startFloatWindow(activity, video, true);
        // A second app screen is started over the host, so stopping the host alone leaves the app
        // in the foreground and the video playing.
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        host.pause().stop();
        assertTrue(video.isPlaying());

        // Stopping the last started screen sends the app to the background and pauses the video;
        // restarting it brings playback back.
        about.pause().stop();
        assertFalse(video.isPlaying());
        about.restart().resume();
        assertTrue(video.isPlaying());
        // Removes the window this test left open.
        FloatWindowManager.destroy();
    }
}
