/*
 * A frame layout whose three constructors all chain to the last, which paints the view solid
 * opaque black.
 */
package com.ralrilor.app.ivideo.ui.videodetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 代替状态栏的一个view，背景为黑色
 */
public class TopStatusBarView extends FrameLayout {

    public TopStatusBarView(Context context) {
        this(context, null);
    }

    public TopStatusBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopStatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the skip-drawing flag that FrameLayout sets by default, so the view's own drawing
        // runs.
        setWillNotDraw(false);
        setBackgroundColor(0xFF000000);
    }
}
