/*
 * A GridView measured with an effectively unbounded height, so it reports the height of all its
 * rows instead of scrolling within a limit.
 */
package com.ralrilor.app.ivideo.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGirdView extends GridView {

  public MyGirdView(Context context) {
    super(context);
  }

  public MyGirdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MyGirdView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Measures with the largest possible height so every row is shown
    int expandSpec = View.MeasureSpec.makeMeasureSpec(
        Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
    // Integer.MAX_VALUE >> 2 is used because MeasureSpec keeps the mode in the top two bits, so
    // the size must fit in 30 bits.
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
