/*
 * Turns touch gestures on the controller into player actions. A GestureDetector reads taps and
 * scrolls, and each scroll gesture is fixed to seek, brightness or volume on its first move. The
 * matching slide method turns the distance since touch-down into a value. Start volume and
 * brightness are captured in onDown, so each slide applies one offset from that start rather than
 * adding up changes. During the drag, a seek is only previewed through GestureListener;
 * onTouchEvent performs it when the finger lifts or the gesture is cancelled.
 */
package com.ralrilor.common.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import app.media.util.DefaultOptions;
import player.control.FullScreenControl;

/**
 * 手势控制器：左半屏上下滑调亮度，右半屏调音量，左右滑调进度，双击播放/暂停
 */
public abstract class GestureVideoController<T extends FullScreenControl> extends BaseVideoController<T> {
    public GestureDetector gestureDetector;
    public AudioManager audioManager;
    public GestureListener gestureListener;
    public boolean gestureEnabled;
    public boolean defaultGestureEnabled;
    public boolean allowHorizontalScroll;
    public int streamVolume;
    public float brightness;
    public long seekPosition;
    public boolean needSeek;
    /**
     * Reset in onDown. The first scroll event sets at most one of the three change flags.
     */
    public boolean firstTouch, changePosition, changeBrightness, changeVolume;

    public GestureVideoController(Context context) {
        super(context);
    }

    public GestureVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        super.initView();
        audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // State is reset only for touches that pass the same guard onScroll checks.
                if (!gestureEnabled || DefaultOptions.isInEdgeZone(getContext(), e)) return true;
                streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                Activity activity = DefaultOptions.getActivity(getContext());
                // -1 means no Activity was found. screenBrightness is also -1 when the window
                // follows the system setting, and slideToChangeBrightness starts from 0.5 in both
                // cases.
                brightness = activity == null ? -1f : activity.getWindow().getAttributes().screenBrightness;
                firstTouch = true;
                changePosition = changeBrightness = changeVolume = false;
                onHorizontalScroll(e.getX());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return GestureVideoController.this.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!controlsLocked) togglePlayback();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!gestureEnabled || e1 == null || DefaultOptions.isInEdgeZone(getContext(), e1)) return true;
                float deltaX = e1.getX() - e2.getX();
                float deltaY = e1.getY() - e2.getY();
                if (firstTouch) {
                    // Only the first scroll step picks the mode. A tie goes to seeking; otherwise
                    // the finger's side picks volume (right half) or brightness (left half).
                    changePosition = Math.abs(distanceX) >= Math.abs(distanceY);
                    if (!changePosition) {
                        if (e2.getX() > getMeasuredWidth() / 2f) changeVolume = true;
                        else changeBrightness = true;
                    }
                    firstTouch = false;
                }
                // A horizontal gesture does nothing while allowHorizontalScroll is false, because
                // neither vertical flag was set.
                if (changePosition && allowHorizontalScroll) {
                    slideToChangePosition(deltaX);
                } else if (changeBrightness) {
                    slideToChangeBrightness(deltaY);
                } else if (changeVolume) {
                    slideToChangeVolume(deltaY);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // Up and cancel both end the gesture. The pending seek runs once here, and clearing
        // needSeek stops a later tap from repeating it.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (gestureListener != null) gestureListener.onGestureEnd();
            if (needSeek) {
                playerControl.seekTo(seekPosition);
                needSeek = false;
                if (gestureListener != null) gestureListener.onSeekComplete(seekPosition);
            }
        }
        return handled || super.onTouchEvent(event);
    }

    /**
     * 单击显示或隐藏控制栏
     */
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The detector calls this only after ruling out a double tap, so a double tap toggles
        // playback without also toggling the controls.
        if (controlsShown) hideControls();
        else showControllerDefault();
        return true;
    }

    /**
     * 按下时决定能否左右滑动调进度
     */
    public void onHorizontalScroll(float touchDownX) {
        // The base rule allows seeking from anywhere. The touch-down x is passed so subclasses can
        // restrict it.
        allowHorizontalScroll = true;
    }

    public void slideToChangePosition(float deltaX) {
        long duration = playerControl.getDuration();
        long currentPosition = playerControl.getCurrentPosition();
        // A full-width swipe spans 120000 ms. deltaX is down x minus current x, so on a 1080 px
        // view, moving right by 540 px adds 60000 ms to the current position; the result is then
        // clamped to 0..duration.
        long position = (long) (-deltaX / getMeasuredWidth() * 120000 + currentPosition);
        if (position > duration) position = duration;
        if (position < 0) position = 0;
        if (gestureListener != null) gestureListener.update(position, currentPosition, duration);
        seekPosition = position;
        needSeek = true;
    }

    public void slideToChangeBrightness(float deltaY) {
        Activity activity = DefaultOptions.getActivity(getContext());
        if (activity == null) return;
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Treats -1 as mid brightness.
        if (brightness == -1.0f) brightness = 0.5f;
        // Dragging up raises brightness, and half the height adds 1.0: 250 px up on a 1000 px view
        // lifts 0.5 to 1.0. Only this Activity window changes.
        float value = deltaY * 2 / getMeasuredHeight() + brightness;
        if (value < 0) value = 0f;
        if (value > 1.0f) value = 1.0f;
        if (gestureListener != null) gestureListener.updateBrightness((int) (value * 100));
        attributes.screenBrightness = value;
        window.setAttributes(attributes);
    }

    public void slideToChangeVolume(float deltaY) {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Half the height covers the full range. With max 15 and start 5, moving 200 px up on a
        // 1000 px view gives 5 + 0.4 × 15 = 11, which is reported as 73 percent.
        float index = streamVolume + deltaY * 2 / getMeasuredHeight() * maxVolume;
        if (index > maxVolume) index = maxVolume;
        if (index < 0) index = 0;
        if (gestureListener != null) gestureListener.updateVolume((int) (index / maxVolume * 100));
        // Flags of 0 change the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) index, 0);
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setIsGestureEnabled(boolean gestureEnabled) {
        // The configured value is also kept in defaultGestureEnabled, apart from the live flag.
        this.gestureEnabled = gestureEnabled;
        this.defaultGestureEnabled = gestureEnabled;
    }

    /**
     * Feedback for an on-screen indicator. Percents run from 0 to 100, and update passes the
     * target position, the position it was computed from and the duration.
     */
    public interface GestureListener {
        void updateVolume(int percent);

        void updateBrightness(int percent);

        void update(long position, long currentPosition, long duration);

        void onSeekComplete(long position);

        void onGestureEnd();
    }
}
