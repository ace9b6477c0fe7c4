/*
 * Shows an icon beside a circular ring that fills clockwise over five seconds once startAnimation
 * is called. The animator feeds values from 0 to 100 into setProgress, which stores the percent
 * and requests a redraw. onDraw then paints the icon, a full track circle and a progress arc over
 * the track. onMeasure centres the ring's box in the view, and resetProgress stops the animator
 * and empties the ring.
 */
package com.ralrilor.app.ivideo.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;

public class SwitchDelayLoading extends View {
    public RectF arcRect;
    public Paint trackPaint;
    public Paint progressPaint;
    public Bitmap iconBitmap;
    public Paint iconPaint;
    public Matrix iconMatrix;

    /**
     * Read from dimension resources when the view is created. iconPadding offsets the icon from
     * the top-left corner, and the ring's radius is arcInset plus strokeWidth.
     */
    public float strokeWidth = Utils.getApp().getResources().getDimension(R.dimen.base1dp);
    public float progress = 0;
    public int iconPadding = (int) Utils.getApp().getResources().getDimension(R.dimen.base5dp);
    public int arcInset = (int) Utils.getApp().getResources().getDimension(R.dimen.base13dp);
    public int viewWidth;
    public int viewHeight;
    public ValueAnimator animator;

    public SwitchDelayLoading(Context context) {
        this(context, null);
    }

    public SwitchDelayLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchDelayLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Utils.getApp().getResources().getColor(R.color.invite_color));
        progressPaint.setStrokeWidth(strokeWidth);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Utils.getApp().getResources().getColor(R.color.hint_unenabled_color));
        trackPaint.setStrokeWidth(strokeWidth);

        iconBitmap = BitmapFactory.decodeResource(Utils.getApp().getResources(), R.drawable.icon_play_next);
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconMatrix = new Matrix();
        // The icon is drawn at its own size, shifted right and down by iconPadding. The matrix is
        // set once and never changes with the measured size.
        iconMatrix.postTranslate(iconPadding, iconPadding);

        arcRect = new RectF();
    }

    /**
     * 重置进度
     */
    public void resetProgress() {
        // Cancelling before the reset keeps a running animator from setting progress again after
        // it has been zeroed.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        setProgress(0);
        postInvalidate();
    }

    /**
     * 开启进度
     */
    public void startAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Each call builds a new animator starting at 0, so a restart always begins with an empty
        // ring. For example, 2500 ms into the linear 5000 ms run the value is 50, which draws a
        // half circle.
        animator = ValueAnimator.ofFloat(0, 100);
        animator.setDuration(5000).setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animator -> {
            Float value = (Float) animator.getAnimatedValue();
            if (value < 0 || value > 100) {
                return;
            }
            setProgress(value);
        });
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(iconBitmap, iconMatrix, iconPaint);
        // The track is drawn first so the progress arc covers it. The sweep is progress as a
        // fraction of 360 degrees, starting from the 3 o'clock position: progress 25 gives 90
        // degrees.
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        float sweepAngle = (progress / 100f) * 360;
        canvas.drawArc(arcRect, 0, sweepAngle, false, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A zero spec size leaves arcRect unchanged, and it is empty before the first non-zero
        // measure.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // The box is a square of side 2 × (arcInset + strokeWidth) around the view centre. With
        // arcInset 13 and strokeWidth 1 in a 40 by 40 view, left = 20 - 13 - 1 = 6 and right = 34.
        arcRect.left = viewWidth / 2f - arcInset - strokeWidth;
        arcRect.right = viewWidth / 2f + arcInset + strokeWidth;
        arcRect.top = viewHeight / 2f - arcInset - strokeWidth;
        arcRect.bottom = viewHeight / 2f + arcInset + strokeWidth;
    }

    /**
     * Stores the value without clamping. It redraws through postInvalidate, so it can also be
     * called off the UI thread.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }
}
