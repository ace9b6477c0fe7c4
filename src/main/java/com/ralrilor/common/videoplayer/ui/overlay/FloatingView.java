/*
 * Abstract base for a draggable view shown as its own window through WindowManager. The
 * constructor prepares layout params for an overlay window: type 2038 (application overlay) from O
 * and 2002 before, non-focusable, anchored top-left, with size and animation supplied by the
 * subclass. onInterceptTouchEvent records the press and takes over the gesture once it moves past
 * the touch slop. onTouchEvent then moves the window with the finger while canMove is true.
 */
package com.ralrilor.common.videoplayer.ui.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.media.util.DefaultOptions;

public abstract class FloatingView extends FrameLayout {
    /**
     * False by default, so dragging moves the window only after setCanMove(true).
     */
    public boolean canMove = false;
    public int downRawX;//触摸点相对于屏幕原点的x坐标
    public int downRawY;//触摸点相对于屏幕原点的y坐标
    public int downViewX;//触摸点相对于View原点的x坐标
    public int downViewY;//触摸点相对于View原点的y坐标

    public final WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public abstract int getWindowAnimations();

    public abstract int getLayoutHeight();

    public abstract int getLayoutWidth();

    public abstract int getLayout();

    /**
     * The abstract size and animation getters run here, before a subclass's own field
     * initialisers, so implementations must not depend on instance fields.
     */
    public FloatingView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = 2038;
        } else {
            layoutParams.type = 2002;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the window beneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With START and TOP gravity, x and y are offsets of the window's top-left corner from the
        // screen's top-left corner.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = getLayoutWidth();
        layoutParams.height = getLayoutHeight();
        // A zero animation id keeps the platform default.
        if (getWindowAnimations() != 0) {
            layoutParams.windowAnimations = getWindowAnimations();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Down is never intercepted, so children still get it; a later move is taken once either
        // axis passes the touch slop, e.g. slop 8 and a move from raw (100, 200) to (105, 210)
        // intercepts on y.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                downViewX = (int) ev.getX();
                //getY()获取触摸点到当前view原点的y坐标，这里加上状态栏高度
                //getRawY()表示获取触摸点到屏幕原点的y坐标，所以不需要加上任何高度
                downViewY = (int) ((double) ev.getY() + DefaultOptions.getStatusBarHeight(getContext()));
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float deltaX = Math.abs(ev.getRawX() - downRawX);
                float deltaY = Math.abs(ev.getRawY() - downRawY);
                return deltaX > ViewConfiguration.get(getContext()).getScaledTouchSlop() || deltaY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (canMove && layoutParams != null) {
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();
                    // Subtracting the press offset keeps the finger on the same spot in the view:
                    // a press at view (20, 30) with a 60 px status bar gives downViewY 90, so a
                    // raw move to (300, 500) puts the window at (280, 410).
                    layoutParams.x = moveX - downViewX;
                    layoutParams.y = moveY - downViewY;
                    windowManager.updateViewLayout(this, layoutParams);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }


    public interface DismissListener {

    }

    public void setDismissListener(DismissListener dismissListener) {
    }

}
