/*
 * Paints a moving linear gradient behind the text. The gradient spans three times the view width.
 * A Timer thread lowers scrollOffset by 10 every 10 ms and posts redraws, and onDraw shifts the
 * shader left by scrollOffset. Once the offset reaches zero it resets to twice the width, so the
 * motion loops. The shader is first built in onMeasure once a size is known, updateGradient can
 * rebuild it, and detaching cancels the timer that every constructor starts through initialize.
 */
package com.ralrilor.app.ivideo.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Timer;
import java.util.TimerTask;

public class ColorNotifyTextView extends AppCompatTextView {

  public Paint gradientPaint;
  public LinearGradient shader;
  public Matrix shaderMatrix;
  public float scrollOffset;
  /**
   * Colours alternate start, end, start, end at positions 0, 0.33, 0.66 and 1, so the first and
   * last thirds of the gradient look the same.
   */
  public int[] colors;
  public float[] positions;
  public Timer animTimer;

  public ColorNotifyTextView(Context context) {
    super(context);
    initialize();
  }

  public ColorNotifyTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public ColorNotifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize();
  }

  /**
   * If the view is not measured yet, only the colours change; onMeasure then builds the shader
   * from them because shader is still null.
   */
  public void updateGradient(int startColor, int endColor) {
    colors = new int[]{startColor, endColor, startColor, endColor};
    if (getMeasuredWidth() > 0) {
      shader = new LinearGradient(0, 0, getMeasuredWidth() * 3, getMeasuredHeight(), colors, positions,
          Shader.TileMode.CLAMP);
    }
  }

  public final void initialize() {
    gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    gradientPaint.setStyle(Paint.Style.FILL);
    gradientPaint.setAntiAlias(true);
    colors = new int[]{Color.parseColor("#FFDB59"), Color.parseColor("#FFA400"), Color.parseColor("#FFDB59"), Color.parseColor("#FFA400")};
    positions = new float[]{0, 0.33f, 0.66f, 1};
    shaderMatrix = new Matrix();
    animTimer = new Timer("ColorNotifyTextView");
    // Shifts the gradient every 10 ms to animate it across the text
    animTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // Runs on the timer thread; postInvalidate schedules onDraw on the UI thread.
        scrollOffset -= 10;
        postInvalidate();
      }
    }, 100, 10);
  }

  @Override
  public void onDetachedFromWindow() {
    // Cancelling stops the timer thread and ends further offset changes.
    if (animTimer != null) {
      animTimer.cancel();
      animTimer = null;
    }
    super.onDetachedFromWindow();
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (shader != null) {
      // With width 100, the offset starts at 200, so x = 0 shows gradient position 200, the last
      // third. As the offset falls toward 0, earlier positions scroll into view, and the reset to
      // 200 is seamless because the first and last thirds match.
      shaderMatrix.setTranslate(-scrollOffset, 0);
      shader.setLocalMatrix(shaderMatrix);
      if (scrollOffset <= 0) {
        scrollOffset = getMeasuredWidth() * 2;
      }
      gradientPaint.setShader(shader);
      canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
    } else {
      // Without a shader, the offset is held at 0 and nothing is painted behind the text.
      scrollOffset = 0;
    }
    // The text is drawn after the rectangle so it sits on top of the gradient.
    super.onDraw(canvas);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The shader is built only on the first measure with a non-zero size; later size changes keep
    // the old shader unless updateGradient runs.
    if (getMeasuredWidth() != 0 && getMeasuredHeight() != 0 && shader == null) {
      scrollOffset = getMeasuredWidth() * 2;
      shader = new LinearGradient(0, 0, getMeasuredWidth() * 3, getMeasuredHeight(), colors, positions,
          Shader.TileMode.CLAMP);
    }
  }
}
