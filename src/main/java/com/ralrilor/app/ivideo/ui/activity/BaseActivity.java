package com.ralrilor.app.ivideo.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.media.util.FloatingVideoManager;

import b.b.k.l;
import b.r.w;

import com.blankj.utilcode.util.Utils;
import com.ralrilor.common.videoplayer.player.AbstractVideoView;

/**
 * Activity 基类
 */
public class BaseActivity extends l {

    @Override
    public void onPause() {
        super.onPause();
        // The floating player pauses only when Utils.f() is false, and resumes below only when it
        // is true.
        if (!Utils.f()) {
            if (FloatingVideoManager.getInstance().isFloating()) {
                AbstractVideoView videoView =
                    FloatingVideoManager.getInstance().videoView;
                if (videoView != null) {
                    videoView.pause();
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (Utils.f()) {
            if (FloatingVideoManager.getInstance().isFloating()) {
                AbstractVideoView videoView =
                    FloatingVideoManager.getInstance().videoView;
                if (videoView != null) {
                    videoView.resume();
                }
            }
        }
    }

    public void setLightStatusBar(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = getWindow().getDecorView().getRootView();
            int flags = view.getSystemUiVisibility();
            if (enable) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            view.setSystemUiVisibility(flags);
        }

    }

    /**
     * The SDK check is repeated inside setLightStatusBar, so calling that directly is fine too.
     */
    public void setLightStatusBarIfSupported(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBar(enable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status bar is set before super.onCreate so it applies before any layout is set.
        initStatusBar();
        super.onCreate(savedInstanceState);
    }

    public void initStatusBar() {
        try {
            // A failure here only leaves the default status bar and does not stop the activity
            // from starting.
            w.a(this, Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
