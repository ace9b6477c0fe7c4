/*
 * Lays children out left to right and wraps to a new row when the next child's width plus
 * horizontal margins would exceed the width inside padding. onMeasure measures each child, adds up
 * row heights and keeps the widest row to size itself unless the mode is EXACTLY. onLayout repeats
 * the same wrap test against the measured width and places each child inside its margins. Both
 * passes must keep the same wrapping rule, or rows would overlap or leave gaps. MarginLayoutParams
 * are generated by default so margins set in XML are honoured.
 */
package com.ralrilor.app.ivideo.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局
 */
public class FlowLayout extends ViewGroup {
  public FlowLayout(Context context) {
    this(context,null);
  }

  public FlowLayout(Context context, AttributeSet attrs) {
    this(context, attrs,0);
  }

  public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public LayoutParams generateDefaultLayoutParams() {
    // Used for children added without params, so they get zero margins and fill both dimensions.
    return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new MarginLayoutParams(getContext(), attrs);
  }

  @Override
  public LayoutParams generateLayoutParams(LayoutParams p) {
    return new MarginLayoutParams(p);
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    int count = getChildCount();

    int lineWidth = 0;
    int lineHeight = 0;

    int currHeight = getPaddingTop();
    int currWidth = getPaddingLeft();

    for (int i = 0; i < count; i++) {
      View childView = getChildAt(i);


      // Children with other params are treated as having zero margins.
      MarginLayoutParams lp = (childView.getLayoutParams() instanceof MarginLayoutParams) ?
          (MarginLayoutParams)childView.getLayoutParams() : new MarginLayoutParams(0, 0);

      int childViewMeasuredHeight = childView.getMeasuredHeight() + lp.topMargin +
          lp.bottomMargin;
      int childViewMeasuredWidth = childView.getMeasuredWidth() + lp.leftMargin +
          lp.rightMargin;
      //换行
      if (lineWidth + childViewMeasuredWidth > getMeasuredWidth() - getPaddingLeft() -
          getPaddingRight()) {
        // Wraps when the row would overflow; for example, available 300, row 250 and child 80
        // gives 330, which overflows. The next row starts below the tallest child of the previous
        // one. A first child wider than the space stays on the top row because lineHeight is still
        // 0.
        currHeight += lineHeight;
        currWidth = getPaddingLeft();
        lineWidth = childViewMeasuredWidth;
        lineHeight = childViewMeasuredHeight;
      } else {
        lineHeight = Math.max(lineHeight, childViewMeasuredHeight);
        lineWidth += childViewMeasuredWidth;
      }
      //由于控件有可能有margin所以要根据margin的高进行换行显示

      int l2 = lp.leftMargin + currWidth;
      // The child is placed inside its margin box at the current cursor.
      int t2 = lp.topMargin + currHeight;
      int r2 = l2 + childView.getMeasuredWidth();
      int b2 = t2 + childView.getMeasuredHeight();

      //设置位置
      childView.layout(l2, t2, r2, b2);

      // The cursor advances by the child's full width including both margins.
      currWidth += childViewMeasuredWidth;
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The superclass sets a provisional size, which setMeasuredDimension below replaces.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    int maxWidth = 0;
    int maxHeight = 0;
    int lineWidth = 0;
    int lineHeight = 0;

    int count = getChildCount();

    //遍历子view
    for (int i = 0; i < count; i++) {
      View childView = getChildAt(i);
      //测量
      measureChild(childView, widthMeasureSpec, heightMeasureSpec);
      //由于每个子view可能有margin所以在每次判断是否该换行是要将margin考虑进去
      MarginLayoutParams lp;

      // Falls back to zero margins, matching onLayout.
      if (childView.getLayoutParams() instanceof MarginLayoutParams) {
        lp = (MarginLayoutParams)childView.getLayoutParams();
      } else {
        lp = new MarginLayoutParams(0, 0);
      }

      //得到每个子view的高加上margin
      int childViewMeasuredHeight = childView.getMeasuredHeight() + lp.topMargin +
          lp.bottomMargin;
      //得到每个子view的宽加上margin
      int childViewMeasuredWidth = childView.getMeasuredWidth() + lp.leftMargin +
          lp.rightMargin;

      //换行
      if (lineWidth + childViewMeasuredWidth > widthSize - getPaddingLeft() -
          getPaddingRight()) {
        // The finished row's width is recorded before the new row starts with this child.
        maxWidth = Math.max(lineWidth, maxWidth);
        maxHeight = maxHeight + lineHeight;
        lineWidth = childViewMeasuredWidth;
        lineHeight = childViewMeasuredHeight;
      } else {
        lineHeight = Math.max(lineHeight, childViewMeasuredHeight);
        lineWidth += childViewMeasuredWidth;
      }

      // The last child closes the final row; with no children, the content size stays 0 and only
      // padding remains.
      if (i == count - 1) {
        maxHeight = maxHeight + lineHeight;
        maxWidth = Math.max(maxWidth, lineWidth);
      }
    }

    // EXACTLY keeps the parent's size; any other mode uses the content size plus padding.
    setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize :
            maxWidth + getPaddingLeft() + getPaddingRight(),
        (heightMode == MeasureSpec.EXACTLY) ? heightSize : maxHeight + getPaddingTop() +
            getPaddingBottom());
  }
}
