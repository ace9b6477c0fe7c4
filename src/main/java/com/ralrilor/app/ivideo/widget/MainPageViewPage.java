/*
 * A ViewPager whose onMeasure catches and ignores any IllegalStateException thrown by the base
 * measuring, so the layout pass continues. Other exceptions still propagate.
 */
package com.ralrilor.app.ivideo.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class MainPageViewPage extends ViewPager {
    public  static  final String TAG =MainPageViewPage.class.getSimpleName();

    public MainPageViewPage(Context context) {
        super(context);
    }

    public MainPageViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IllegalStateException e) {
            // 测量时的异常被忽略
        }
    }
}
