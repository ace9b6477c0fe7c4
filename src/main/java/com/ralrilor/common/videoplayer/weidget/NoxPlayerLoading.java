/*
 * A spinner view: a FrameLayout whose single full-size ImageView turns 360 degrees every 400 ms
 * without end. The constructor builds and starts the rotation. The attach and detach callbacks and
 * setVisibility then keep it running only while the view is attached and visible, pausing rather
 * than stopping it when hidden.
 */
package com.ralrilor.common.videoplayer.weidget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ifun.download.video.R;

public class NoxPlayerLoading extends FrameLayout {
    public static final String TAG = NoxPlayerLoading.class.getSimpleName();
    public ImageView loadingImageView;
    public int drawableResId;
    public ObjectAnimator rotateAnimator;

    public NoxPlayerLoading(Context context) {
        this(context, null);
    }

    public NoxPlayerLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoxPlayerLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.NoxPlayerLoading);
        // Uses the drawable_loading attribute, falling back to icon_video_loading_bg when it is
        // absent.
        drawableResId = a.getResourceId(R.styleable.NoxPlayerLoading_drawable_loading, R.drawable.icon_video_loading_bg);
        a.recycle();
        loadingImageView = new ImageView(getContext());
        loadingImageView.setImageResource(drawableResId);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(loadingImageView, layoutParams);
        // The "Rotation" property name drives the image's setRotation; RESTART with INFINITE jumps
        // from 360 back to 0 on each cycle.
        rotateAnimator = ObjectAnimator.ofFloat(loadingImageView, "Rotation", 0f, 360f);
        rotateAnimator.setDuration(400);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator()); //保证匀速
        //设置锚点
        setPivotX(getResources().getDimension(R.dimen.noxplayer_play_state_button) / 2);
        setPivotY(getResources().getDimension(R.dimen.noxplayer_play_state_button) / 2);
        rotateAnimator.start();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach has cancelled the animator, isStarted is false, so reattaching starts it
        // again, then pauses it at once if the view is hidden.
        if (!rotateAnimator.isStarted()) {
            rotateAnimator.start();
            if (getVisibility() != VISIBLE) {
                rotateAnimator.pause();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled on detach so the endless animation does not go on for a view that has left the
        // window.
        rotateAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // pause and resume act only on a started animator, so while detached these calls have no
        // effect.
        if (visibility == VISIBLE){
            rotateAnimator.resume();
        }else {
            rotateAnimator.pause();
        }
    }
}
