/*
 * Shifts, resizes and fades header views in step with an AppBarLayout inside a CoordinatorLayout.
 * The coordinator calls onDependentViewChanged for each child using this behavior whenever the app
 * bar moves. The bar's Y offset is divided by collapseRange to give one fraction, and that
 * fraction drives every effect; the effect chosen depends on the child's view type. All pixel
 * sizes are read from dimension resources in the XML-inflation constructor, while the no-argument
 * constructor leaves every size at zero.
 */
package com.ralrilor.app.ivideo.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ifun.download.video.R;

/**
 * Moves, resizes and fades header views as the {@link AppBarLayout} collapses.
 */
public class AppBarBehavior extends CoordinatorLayout.Behavior {

  /**
   * App bar offset in pixels treated as full collapse; the fraction derived from it is not
   * clamped, so offsets beyond this range give values above 1.
   */
  public int collapseRange;
  public int textHeight;
  public int textHeightDelta;
  public int textMarginBase;
  public int textMarginScale;
  public int imageOffset;
  public int layoutOffset;

  public AppBarBehavior() {

  }

  public AppBarBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
    collapseRange = context.getResources().getDimensionPixelSize(R.dimen.base64dp);
    textHeight = context.getResources().getDimensionPixelSize(R.dimen.base44dp);
    textHeightDelta = context.getResources().getDimensionPixelSize(R.dimen.base8dp);
    textMarginBase = context.getResources().getDimensionPixelSize(R.dimen.base20dp);
    textMarginScale = context.getResources().getDimensionPixelSize(R.dimen.base40dp);
    imageOffset = context.getResources().getDimensionPixelSize(R.dimen.base30dp);
    layoutOffset = context.getResources().getDimensionPixelSize(R.dimen.base54dp);
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
    if (dependency instanceof AppBarLayout) {
      return true;
    }
    return false;
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
    if (dependency instanceof AppBarLayout) {
      float offset = dependency.getY();
      // Abs turns the bar's negative upward offset into a positive fraction; for example, Y = -32
      // with collapseRange 64 gives 0.5.
      float alpha = Math.abs(offset / collapseRange);
      if (child instanceof ImageView) {
        child.setTranslationY(-imageOffset * alpha);
      } else if (child instanceof RelativeLayout) {
        child.setTranslationY(-layoutOffset * alpha);
        // The text effects apply only when the second child is a TextView with layout params,
        // which are then cast to RelativeLayout.LayoutParams.
        if (((RelativeLayout) child).getChildAt(1) instanceof TextView
                && ((RelativeLayout) child).getChildAt(1).getLayoutParams() != null) {
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((RelativeLayout) child).getChildAt(1).getLayoutParams();
          // Margins grow and height shrinks linearly; for example, with base 20, scale 40, height
          // 44 and delta 8 px at fraction 0.5, margin is 40 and height 40.
          int margin = (int) (textMarginBase + textMarginScale * alpha);
          layoutParams.height = (int) (textHeight - textHeightDelta * alpha);
          layoutParams.setMarginStart(margin);
          layoutParams.setMarginEnd(margin);
          ((RelativeLayout) child).getChildAt(1).setLayoutParams(layoutParams);
          // The first child is hidden once the bar is more than halfway through the range and
          // shown again below that.
          if (alpha > 0.5) {
            ((RelativeLayout) child).getChildAt(0).setAlpha(0);
          } else {
            ((RelativeLayout) child).getChildAt(0).setAlpha(1);
          }
        }
      } else if (child instanceof TabLayout) {
        // The tab strip follows the bar's raw Y exactly instead of a scaled amount.
        child.setTranslationY(dependency.getY());
      } else if (child instanceof LinearLayout) {
        if (alpha > 0.5) {
          child.setAlpha(0);
        } else {
          child.setAlpha(1);
        }
      }
    }
    // Returns false even though translations and layout params were changed; the coordinator reads
    // this value as whether the child's size or position changed.
    return false;
  }
}
