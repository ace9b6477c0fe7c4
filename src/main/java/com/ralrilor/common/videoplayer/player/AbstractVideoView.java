/*
 * Runs one playback session. start makes a player from playerFactory (IJK when none is set),
 * places a TextureRenderView in playerContainer and prepares url asynchronously. Player callbacks
 * then drive playState through setPlayState, which mirrors each code into the attached controller.
 * Most queries return 0 or false until isInPlaybackState holds. The position for each url is
 * restored from and saved to the configured ProgressCache. Full screen moves playerContainer, with
 * the render view and controller, into the Activity content view and back.
 */
package com.ralrilor.common.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.media.util.DefaultOptions;
import app.player.base.BasePlayer;
import app.player.base.PlayerConfigManager;
import app.player.base.PlayerFactory;
import app.player.ijk.IjkPlayerFactory;
import player.cache.ProgressCache;
import player.control.FullScreenControl;
import player.listener.PlayerEventCallback;

import com.ralrilor.common.videoplayer.controller.BaseVideoController;
import com.ralrilor.common.videoplayer.controller.PlaySpeed;
import com.ralrilor.common.videoplayer.render.IRenderView;
import com.ralrilor.common.videoplayer.render.TextureRenderView;

import java.util.Map;

/**
 * 播放器 View 的基类：创建内核、管理播放状态、全屏与播放进度。
 * 播放状态 6001..6010 = 空闲/准备中/已准备/播放中/暂停/完成/缓冲中/缓冲完/错误/中止；
 * 窗口状态 7001/7002/7003 = 普通/全屏/小窗。
 */
public abstract class AbstractVideoView<P extends BasePlayer> extends FrameLayout
        implements FullScreenControl, PlayerEventCallback {
    public P mediaPlayer;
    public PlayerFactory<P> playerFactory;
    public BaseVideoController videoController;
    public FrameLayout playerContainer;
    public IRenderView renderView;
    public int renderViewType;
    public PlayerEventCallback thumbListener;
    public String url;
    public Map<String, String> headers;
    /**
     * Starts idle so that the first start() runs startPlay; release sets it back to idle.
     */
    public int playState = 6001;
    public int playerState = 7001;
    public boolean fullScreen;
    public boolean detailMode;
    public float speed = 1f;
    public int scaleType = 1001;
    /**
     * Survives render view changes, and getVideoSize returns this same array.
     */
    public int[] videoSize = {0, 0};
    /**
     * Before prepare it holds the position to restore; afterwards each getCurrentPosition call
     * refreshes it.
     */
    public long currentPosition;
    public long savedPosition;
    public boolean positionSaved;

    public AbstractVideoView(Context context) {
        this(context, null);
    }

    public AbstractVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Full screen moves this container, so the render view and controller go into it rather
        // than into this view.
        playerContainer = new FrameLayout(getContext());
        playerContainer.setBackgroundColor(Color.BLACK);
        addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUrl(String url) {
        setUrl(url, null);
    }

    public void setUrl(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void start() {
        // Idle means no player exists yet, so full setup runs. In a playback state it resumes.
        // While preparing, after an error or when stopped, it does nothing.
        if (playState == 6001) {
            startPlay();
        } else if (isInPlaybackState()) {
            mediaPlayer.start();
            setPlayState(6004);
        }
    }

    /**
     * 预览同正常播放
     */
    public void startPreview() {
        start();
    }

    public void startPlay() {
        if (playerFactory == null) {
            // 未设置工厂时默认用 IJK 内核
            playerFactory = IjkPlayerFactory.newInstance();
        }
        // The restore position is read before prepare so that onPrepared can seek to it.
        ProgressCache progressCache = PlayerConfigManager.getInstance().config.progressCache;
        if (progressCache != null) {
            currentPosition = progressCache.getPosition(url);
        }
        renderViewType = PlayerConfigManager.getInstance().config.bufferSize;
        mediaPlayer = playerFactory.createPlayer();
        // Callbacks from the new player come to this view. The render view is built after
        // createPlayer because it wraps that player.
        mediaPlayer.setPlayerEventListener(this);
        mediaPlayer.initPlayer();
        initRenderView();
        preparePlayer(false);
    }

    public void preparePlayer(boolean reset) {
        // Does nothing without a url or a player. reset is true only for reload, which reuses the
        // existing player.
        if (TextUtils.isEmpty(url) || mediaPlayer == null) return;
        if (reset) mediaPlayer.reset();
        setPlayState(6002);
        mediaPlayer.setDataSource(url, headers);
        mediaPlayer.prepareAsync();
        // Sends the window state again so the controller matches the current mode.
        setPlayerState(fullScreen ? 7002 : 7001);
    }

    public void initRenderView() {
        // Any existing render view is detached and released before it is replaced.
        if (renderView != null) {
            playerContainer.removeView(renderView.getView());
            renderView.release();
        }
        renderView = new TextureRenderView(getContext(), mediaPlayer);
        attachRenderView(renderView);
        // Index 0 puts the picture beneath the controller.
        playerContainer.addView(renderView.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void attachRenderView(IRenderView renderView) {
        this.renderView = renderView;
        renderView.setScaleType(scaleType);
        // Applies the stored scale type and size so a replacement view matches at once.
        renderView.setVideoSize(videoSize[0], videoSize[1]);
    }

    /**
     * 重新加载当前地址，如错误页的重试（2001），保留当前进度
     */
    public void reload(int mode) {
        // Does nothing after release. currentPosition still holds the last read position, so
        // onPrepared seeks back to it after the reset and the new prepare.
        if (mediaPlayer == null) return;
        initRenderView();
        preparePlayer(true);
    }

    public void pause() {
        // Acts only while actually playing, and clears keep-screen-on while paused.
        if (isPlaying()) {
            mediaPlayer.pause();
            setPlayState(6005);
            setKeepScreenOn(false);
        }
    }

    public void resume() {
        // Also restarts after completion, because 6006 counts as a playback state.
        if (isInPlaybackState() && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            setPlayState(6004);
            setKeepScreenOn(true);
        }
    }

    public void release() {
        if (mediaPlayer == null) return;
        ProgressCache progressCache = PlayerConfigManager.getInstance().config.progressCache;
        // The position has to be read before the player is released. It is saved only when
        // positive and not completed; onCompletion has already stored 0 in that case.
        long position = getCurrentPosition();
        if (progressCache != null && position > 0 && playState != 6006) {
            progressCache.setPosition(url, position);
        }
        mediaPlayer.release();
        mediaPlayer = null;
        if (renderView != null) {
            playerContainer.removeView(renderView.getView());
            renderView.release();
            renderView = null;
        }
        currentPosition = 0;
        setKeepScreenOn(false);
        // Back to idle, so the next start() builds a new player.
        setPlayState(6001);
    }

    public void stopPlayback() {
        release();
    }

    public boolean isInPlaybackState() {
        // Prepared, playing, paused, completed and both buffering codes count as playback states;
        // idle, preparing, error and stopped do not.
        return mediaPlayer != null && playState != 6009 && playState != 6001
                && playState != 6002 && playState != 6010;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long position) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            // Caches the position, which reload and onPrepared rely on. Outside playback it
            // returns 0 and leaves the cache unchanged.
            currentPosition = mediaPlayer.getCurrentPosition();
            return currentPosition;
        }
        return 0;
    }

    public long getPlayPosition(boolean forcePosition) {
        return getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getBufferedPercentage() {
        // Needs only a player, not a playback state.
        return mediaPlayer != null ? mediaPlayer.getBufferedPercentage() : 0;
    }

    @Override
    public int[] getVideoSize() {
        return videoSize;
    }

    public int getCurrentPlayState() {
        return playState;
    }

    public boolean canChangeSpeed() {
        return isInPlaybackState();
    }

    public boolean setSpeed(PlaySpeed playSpeed) {
        // Outside playback it returns false and speed keeps its old value.
        if (!canChangeSpeed()) return false;
        speed = playSpeed.value;
        mediaPlayer.setSpeed(speed);
        return true;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        if (renderView != null) {
            renderView.setScaleType(scaleType);
        }
    }

    public int getCurrentScaleType() {
        return scaleType;
    }

    public void setEnableMediaCodec(boolean enable) {
        // Writes to the shared PlayerConfigManager instance, not to this view.
        PlayerConfigManager.getInstance().useMediaCodec = enable;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
        // The controller gets the same codes, so checks such as buffering 6007 see the live state.
        if (videoController != null) {
            videoController.setPlayState(playState);
        }
    }

    public void setPlayerState(int playerState) {
        this.playerState = playerState;
        if (videoController != null) {
            videoController.setPlayerState(playerState);
        }
    }

    @Override
    public void setScreenMode(int screenMode) {
        setPlayerState(screenMode);
    }

    public void setVideoController(BaseVideoController controller) {
        // The old controller is removed first; passing null leaves the view without a controller.
        playerContainer.removeView(videoController);
        videoController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            playerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public BaseVideoController getVideoController() {
        return videoController;
    }

    public void setThumbView(ImageView thumbView) {
        // Only an ImageView that also implements PlayerEventCallback gets size updates; any other
        // view clears the listener.
        thumbListener = thumbView instanceof PlayerEventCallback ? (PlayerEventCallback) thumbView : null;
    }

    public boolean handleBackPressed() {
        // Returns false without a controller, so the host handles back itself.
        return videoController != null && videoController.onBackPressed();
    }

    public void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
    }

    public boolean isPlayerVisible() {
        return isShown();
    }

    /**
     * 从悬浮窗回到页面：悬浮窗已把播放器放回原处并暂停，这里接着播放
     */
    public void restoreFromOverlay() {
        resume();
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void enterFullScreen() {
        Activity activity = DefaultOptions.getActivity(getContext());
        // The fullScreen flag makes repeated calls do nothing. Orientation is left to the caller,
        // such as BaseVideoController.toggleFullScreen.
        if (activity == null || fullScreen) return;
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The container leaves this view and fills android.R.id.content, so the picture covers the
        // whole Activity.
        removeView(playerContainer);
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        contentView.addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreen = true;
        setPlayerState(7002);
    }

    @Override
    public void exitFullScreen() {
        Activity activity = DefaultOptions.getActivity(getContext());
        if (activity == null || !fullScreen) return;
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        // Reverses enterFullScreen: the container returns to this view at match-parent size.
        contentView.removeView(playerContainer);
        addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreen = false;
        setPlayerState(7001);
    }

    @Override
    public void onPrepared() {
        // 控制器刷新进度时会改写 currentPosition，先取出要恢复的位置
        long position = currentPosition;
        // seekTo only works in a playback state, so the state has to become prepared before the
        // seek.
        setPlayState(6003);
        if (position > 0) {
            seekTo(position);
        }
    }

    @Override
    public void onError(Throwable e, int what, int extra) {
        setPlayState(6009);
    }

    @Override
    public void onInfo(int what, int extra) {
        switch (what) {
            // Codes 701 and 702 map to buffering 6007 and buffered 6008. Code 3 sets playing and
            // keeps the screen on. Code 10001 passes extra to the render view as rotation degrees.
            case 701:
                setPlayState(6007);
                break;
            case 702:
                setPlayState(6008);
                break;
            case 3:
                setPlayState(6004);
                setKeepScreenOn(true);
                break;
            case 10001:
                if (renderView != null) renderView.setVideoRotation(extra);
                break;
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Stored first so that a later render view picks the size up through attachRenderView.
        videoSize[0] = width;
        videoSize[1] = height;
        if (renderView != null) {
            renderView.setScaleType(scaleType);
            renderView.setVideoSize(width, height);
        }
        if (thumbListener != null) {
            thumbListener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onCompletion() {
        // Clears the saved progress, so the next open of this url starts from the beginning.
        currentPosition = 0;
        ProgressCache progressCache = PlayerConfigManager.getInstance().config.progressCache;
        if (progressCache != null) {
            progressCache.setPosition(url, 0);
        }
        setKeepScreenOn(false);
        setPlayState(6006);
    }
}
