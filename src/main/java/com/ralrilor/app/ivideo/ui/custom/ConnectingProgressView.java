/*
 * A RelativeLayout that draws its own circular percentage indicator: a full track ring, a gradient
 * arc from the top covering progress percent, and the number followed by a smaller "%" centred in
 * the view. setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default. The
 * ring's bounds are fixed from the base140dp dimension, while the text is centred on the actual
 * view size. The sweep gradient is built once in onMeasure and rotated to start at the top.
 * setProgressPercent stores the value, posts a redraw and logs it.
 */
package com.ralrilor.app.ivideo.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;

import com.ifun.download.video.R;

public class ConnectingProgressView extends RelativeLayout {

  public Paint trackPaint,progressPaint;
  public RectF arcBounds;
  public TextPaint textPaint;
  /**
   * The same stroke width is used by both paints and as the inset of the arc bounds.
   */
  public float strokeWidth;
  public SweepGradient sweepGradient;
  public int progress = 0;
  public int textSize;
  public int percentTextSize;

  public ConnectingProgressView(Context context) {
    this(context, null);
  }

  public ConnectingProgressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ConnectingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setWillNotDraw(false);
    progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    progressPaint.setAntiAlias(true);
    progressPaint.setStyle(Paint.Style.STROKE);
    getResources().getDimension(R.dimen.base140dp);
    strokeWidth = getResources().getDimension(R.dimen.base16dp);
    progressPaint.setStrokeWidth(strokeWidth);
    progressPaint.setStrokeJoin(Paint.Join.ROUND);
    progressPaint.setStrokeCap(Paint.Cap.ROUND);
    progressPaint.setDither(true);

    trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    trackPaint.setAntiAlias(true);
    trackPaint.setColor(getResources().getColor(R.color.prgress_bg_color));
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setStrokeWidth(strokeWidth);
    trackPaint.setStrokeJoin(Paint.Join.ROUND);
    trackPaint.setStrokeCap(Paint.Cap.ROUND);

    textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(SizeUtils.sp2px(36.0F));
    textPaint.setAntiAlias(true);
    textPaint.setColor(getResources().getColor(R.color.app_name_color));

    // The bounds are inset by half the stroke so the stroke stays inside the square; for example,
    // 140 px with a 16 px stroke gives 8 to 132.
    arcBounds = new RectF(strokeWidth / 2,
        strokeWidth / 2,
        getResources().getDimension(R.dimen.base140dp) - strokeWidth / 2,
        getResources().getDimension(R.dimen.base140dp) - strokeWidth / 2);
    textSize = SizeUtils.sp2px(36.0F);
    percentTextSize = SizeUtils.sp2px(20.0F);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // For example, progress 25 gives a 90-degree sweep; values above 100 give more than a full
    // turn.
    float sweepAngle = 360f * progress / 100f;
    canvas.drawArc(arcBounds, 0, 360f, false, trackPaint);
    // 270 degrees is 12 o'clock, and the arc sweeps clockwise from there.
    canvas.drawArc(arcBounds, 270f, sweepAngle, false, progressPaint);
    String progressText = String.valueOf(progress);
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    // The number is measured at the large size and "%" at the small size to centre their combined
    // width; for example, widths 40 and 12 in a 200 px view start the text at 74.
    float progressTextWidth = textPaint.measureText(progressText);
    textPaint.setTextSize(percentTextSize);
    float percentTextWidth = textPaint.measureText("%");
    float firstTextStartX = (getWidth() >> 1) - (progressTextWidth + percentTextWidth) / 2f;
    // The paint still holds percentTextSize here, so these metrics are for the smaller font.
    // Ascent is negative, so subtracting descent plus ascent puts the baseline below the centre.
    float baseY = (getHeight() >> 1)
        - (textPaint.descent() + textPaint.ascent());

    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    canvas.drawText(progressText, firstTextStartX, baseY, textPaint);

    textPaint.setTextSize(percentTextSize);
    textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
    // The "%" starts right after the number on the same baseline, at the smaller size.
    canvas.drawText("%", firstTextStartX + progressTextWidth, baseY, textPaint);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (getMeasuredWidth() > 0 && sweepGradient == null) {
      // The gradient is centred on the measured centre and wraps from the start colour, through
      // the end colour at 0.9, back to the start colour.
      sweepGradient = new SweepGradient(getMeasuredWidth() >> 1, getMeasuredHeight() >> 1,
          new int[]{getResources().getColor(R.color.connect_progress_start),
              getResources().getColor(R.color.connect_progress_end),
              getResources().getColor(R.color.connect_progress_start)},
          new float[]{0f, 0.9f, 1f});

      Matrix m = new Matrix();
      sweepGradient.getLocalMatrix(m);
      // SweepGradient begins at 3 o'clock; rotating it by 270 moves its start to 12 o'clock to
      // match the arc's start angle.
      m.preRotate(270f, getMeasuredWidth() >> 1, getMeasuredHeight() >> 1);
      sweepGradient.setLocalMatrix(m);
      progressPaint.setShader(sweepGradient);
    }
  }

  /**
   * Uses postInvalidate so the value can be set off the UI thread.
   */
  public void setProgressPercent(int progress) {
    this.progress = progress;
    postInvalidate();
    LogUtils.d("ConnectingProgressView", progress);
  }
}
