/*
 * A ScrollView whose extra members add no behaviour: onScrollChanged only calls the superclass,
 * and OnScrollListener declares no methods.
 */
package com.ralrilor.app.ivideo.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

  public MyScrollView(Context context) {
    super(context);
  }

  public MyScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onScrollChanged(int x, int y, int oldx, int oldy) {
    super.onScrollChanged(x, y, oldx, oldy);
  }

  public interface OnScrollListener {

  }


  /**
   * The listener is not stored, so scroll changes are never reported to it.
   */
  public void setOnScrollListener(OnScrollListener onScrollListener) {
  }
}
