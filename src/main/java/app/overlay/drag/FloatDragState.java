/*
 * Holds the state of one overlay window: its configuration, a Positioner that owns the
 * WindowManager layout params, the drag and click bookkeeping, and two flags. added means the view
 * is attached to the WindowManager; showing means it is visible. show attaches the view on the
 * first call and only makes it visible afterwards; hide keeps it attached but invisible; dismiss
 * detaches it. Each of these reports to the config's playerListener when one is set. Windows whose
 * moveType is 3 or more and whose view is a FloatPlayerView get a FloatTouchListener that shares
 * this object for dragging.
 */
package app.overlay.drag;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.ralrilor.common.videoplayer.ui.overlay.FloatPlayerView;

/**
 * 一个悬浮窗：窗口位置、显示状态和拖动状态
 */
public class FloatDragState {
    public final FloatWindowManager.Builder config;
    public final Positioner floatView;
    public ValueAnimator animator;
    /**
     * Raw screen coordinates of the touch at press and at release, kept for the touch listener.
     */
    public float downRawX, downRawY, upRawX, upRawY;
    public boolean clicked;
    /**
     * The platform's scaled touch slop for the config's context, in pixels, read once in the
     * constructor.
     */
    public int clickSlop;
    public boolean showing;
    public boolean added;

    /**
     * The Positioner is built first, so its layout params already hold the configured size and
     * position before anything can show the window.
     */
    public FloatDragState(FloatWindowManager.Builder config) {
        this.config = config;
        floatView = new Positioner(config);
        clickSlop = ViewConfiguration.get(config.context).getScaledTouchSlop();
        // 可移动的窗口才接管拖动
        if (config.moveType >= 3 && config.view instanceof FloatPlayerView) {
            ((FloatPlayerView) config.view).setCusOnTouchListener(new FloatTouchListener(this));
        }
    }

    public View getView() {
        return config.view;
    }

    /**
     * onShow fires on every call, even when the window was already showing.
     */
    public void show() {
        if (!added) {
            // Only this first addView attaches the window. Until then, Positioner.update skips its
            // WindowManager call, and any position changes wait in layoutParams.
            floatView.windowManager.addView(config.view, floatView.layoutParams);
            added = true;
        } else {
            config.view.setVisibility(View.VISIBLE);
        }
        showing = true;
        if (config.playerListener != null) config.playerListener.onShow();
    }

    public void hide() {
        // Returns early if the view was never added or is already hidden, so onHide fires only
        // when the state actually changes.
        if (!added || !showing) return;
        // INVISIBLE hides the content while the window stays attached, so show can bring it back
        // without another addView.
        config.view.setVisibility(View.INVISIBLE);
        showing = false;
        if (config.playerListener != null) config.playerListener.onHide();
    }

    /**
     * onDismiss fires even when the view was never added; removeView is called only while added is
     * true.
     */
    public void dismiss() {
        if (added) {
            floatView.windowManager.removeView(config.view);
            added = false;
        }
        showing = false;
        if (config.playerListener != null) config.playerListener.onDismiss();
    }

    /**
     * Needs state.animator to be set beforehand, because it is used here without a null check. A
     * missing interpolator is filled with a DecelerateInterpolator and stored in the config, so
     * later calls reuse it. The duration comes from config.duration, which defaults to 300 ms.
     * onDragStart fires after the animation starts.
     */
    public static void startAnimation(FloatDragState state) {
        if (state.config.interpolator == null) {
            state.config.interpolator = new DecelerateInterpolator();
        }
        state.animator.setInterpolator(state.config.interpolator);
        state.animator.addListener(new DragEndListener(state));
        state.animator.setDuration(state.config.duration).start();
        if (state.config.playerListener != null) state.config.playerListener.onDragStart();
    }

    /**
     * 悬浮窗在屏幕上的位置，改动后更新到 WindowManager
     */
    public static class Positioner {
        public final WindowManager windowManager;
        public final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        public final View view;

        public Positioner(FloatWindowManager.Builder config) {
            view = config.view;
            windowManager = (WindowManager) config.context.getSystemService(Context.WINDOW_SERVICE);
            // Android 8.0 (API 26) and later use TYPE_APPLICATION_OVERLAY, the overlay type apps
            // may add on those versions. Older versions use TYPE_PHONE.
            layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.RGBA_8888;
            // With NOT_FOCUSABLE, key and input-method events go to the window beneath. With
            // NOT_TOUCH_MODAL, touches outside the overlay's bounds also go to windows behind it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // START|TOP gravity makes x and y offsets from the top-left corner, which is what the
            // drag code moves.
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            layoutParams.width = config.width;
            layoutParams.height = config.height;
            layoutParams.x = config.x;
            layoutParams.y = config.y;
        }

        public int getX() {
            return layoutParams.x;
        }

        public int getY() {
            return layoutParams.y;
        }

        public void setPosition(int x, int y) {
            layoutParams.x = x;
            layoutParams.y = y;
            update();
        }

        public void setX(int x) {
            layoutParams.x = x;
            update();
        }

        public void updateY(int y) {
            layoutParams.y = y;
            update();
        }

        /**
         * WindowManager.updateViewLayout throws for a view that is not attached, so calls are
         * skipped until the view has a parent. The new values stay in layoutParams and take effect
         * when the view is added.
         */
        public void update() {
            if (view.getParent() != null) {
                windowManager.updateViewLayout(view, layoutParams);
            }
        }
    }
}
