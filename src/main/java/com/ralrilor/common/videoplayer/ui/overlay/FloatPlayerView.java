/*
 * Wraps a VideoView in a full-size frame for the floating window, gives it a new
 * FloatingController, and first moves the video view out of any previous parent. A
 * CloseButtonLayoutListener is attached to the controller's close button on each global layout.
 * Touches go to an optional custom listener except inside the rectangle held in viewLeft, viewTop,
 * viewWidth and viewHeight.
 */
package com.ralrilor.common.videoplayer.ui.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.overlay.drag.CloseButtonLayoutListener;
import app.overlay.drag.MarkerTag;

import com.ralrilor.common.videoplayer.ui.VideoView;

@SuppressLint("ViewConstructor")
public class FloatPlayerView extends FrameLayout {
    public OnTouchListener touchListener;
    public FloatingController controller;
    /**
     * These rectangle fields stay zero until assigned from outside this class; while width or
     * height is zero the test fails and every touch is forwarded.
     */
    public   float                    viewTop;
    public int                    viewWidth;
    public   float                    viewLeft;
    public int                    viewHeight;
    public   VideoView                videoView;

    public FloatPlayerView(Context context, VideoView videoView) {
        super(context, null, 0);
        this.videoView = videoView;
        controller = new FloatingController(this.getContext());
        this.videoView.setVideoController(controller);
        // -1 is MATCH_PARENT and gravity 17 is Gravity.CENTER, so the video fills the frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = 17;
        // A view can have only one parent; addView would throw IllegalStateException if the video
        // view were still attached elsewhere.
        if (this.videoView.getParent() != null) {
            ((ViewGroup) this.videoView.getParent()).removeView(this.videoView);
        }

        this.addView(this.videoView, params);
        ImageView ivClose = controller.getIvClose();
        if (ivClose != null) {
            (ivClose.getViewTreeObserver()).addOnGlobalLayoutListener(new CloseButtonLayoutListener(this, ivClose));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.touchListener != null) {
            float x = event.getX();
            float y = event.getY();
            int insideClose;
            // touches on the close button area are not forwarded to the custom listener
            if (this.viewWidth != 0 && this.viewHeight != 0 && x > this.viewLeft && x < this.viewLeft + this.viewWidth && y > this.viewTop && y < this.viewTop + this.viewHeight) {
                insideClose = 1;
            } else {
                insideClose = 0;
            }

            if (insideClose == 0) {
                // The listener's return value is ignored, and super still dispatches every event
                // to the children, including touches on the close button.
                this.touchListener.onTouch(this, event);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void setCallback(final MarkerTag callback) {
        // Forwarded only; the controller casts this tag to FloatingVideoCloseCallback where it
        // uses it.
        if (this.controller != null) {
            this.controller.setCallback(callback);
        }

    }

    public void setCusOnTouchListener(final OnTouchListener listener) {
        this.touchListener = listener;
    }
}
