/*
 * Draws a circular progress ring: a full track circle plus an arc from the top whose sweep is
 * progress out of 100. Geometry comes only from the width with a 10-pixel inset, and setProgress
 * stores the value and posts a redraw.
 */
package com.ralrilor.app.ivideo.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ifun.download.video.R;

public class CircleBarView extends View {

  public Paint trackPaint = new Paint();
  public Paint progressPaint;
  public int progress;

  public CircleBarView(Context context) {
    this(context, null);
  }

  public CircleBarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    trackPaint.setColor(getResources().getColor(R.color.under_color));
    trackPaint.setAntiAlias(true);
    trackPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.base3dp));
    trackPaint.setStyle(Paint.Style.STROKE);

    progressPaint = new Paint();
    progressPaint.setColor(getResources().getColor(R.color.cancel_border_color));
    progressPaint.setAntiAlias(true);
    progressPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.base3dp));
    progressPaint.setStyle(Paint.Style.STROKE);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // With width 100, the circle is centred at (50, 50) with radius 40, matching the arc rectangle
    // from 10 to 90.
    int r = getWidth() / 2;
    canvas.drawCircle(r, r, r - 10, trackPaint);
    RectF rectF = new RectF(10, 10,
        getWidth() - 10, getWidth() - 10);
    double percent = progress / 100d;
    // Progress is floored at 4%, so a 14.4-degree sliver is drawn even at 0.
    if (percent < 0.04) {
      percent = 0.04;
    }
    // An angle of -90 starts the arc at 12 o'clock, and it sweeps clockwise.
    canvas.drawArc(rectF, -90f, (float) (360f * percent), false, progressPaint);
  }

  public void setProgress(int progress) {
    this.progress = progress;
    postInvalidate();
  }
}
