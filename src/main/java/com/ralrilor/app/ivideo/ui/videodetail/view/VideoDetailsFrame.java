/*
 * Places the detail view below the status bar and adds a status-bar strip whose height and opacity
 * follow the detail view's scroll. onFinishInflate sets the margin, adds the strip and registers
 * as listener; after that, onScrollYChanged rescales the strip on each reported change.
 */
package com.ralrilor.app.ivideo.ui.videodetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.BarUtils;

import com.ifun.download.video.R;

public class VideoDetailsFrame extends RelativeLayout implements VideoDetailView.OnScrollYChangeListener {

    public VideoDetailView detailView;
    public TopStatusBarView statusBar;
    public int statusBarHeight;

    public VideoDetailsFrame(Context context) {
        super(context);
    }

    public VideoDetailsFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDetailsFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Treats yChange as a percentage: 50 gives half the status bar height and alpha 0.5. Values
     * outside 0..100 are not clamped.
     */
    @Override
    public void onScrollYChanged(int yChange) {
        if (statusBar != null){
            ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
            layoutParams.height = (int) (statusBarHeight * (yChange * 1.0f / 100));
            statusBar.setLayoutParams(layoutParams);
            statusBar.setAlpha(yChange * 1.0f / 100);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        detailView = (VideoDetailView) findViewById(R.id.video_main_detail_view);
        ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) detailView.getLayoutParams();
        statusBarHeight = BarUtils.getStatusBarHeight();
        marginLayoutParams.topMargin = statusBarHeight;
        detailView.setLayoutParams(marginLayoutParams);
        statusBar = new TopStatusBarView(getContext());
        // The strip starts at full width and zero height, so it stays hidden until the first
        // scroll callback.
        addView(statusBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        detailView.setOnScrollYChangeListener(this);
    }
}
