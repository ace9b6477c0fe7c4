/*
 * Base class for the app's activities. It makes the status bar transparent before creation, and
 * pauses or resumes the floating video player as the app leaves or returns to the foreground.
 * onStop and onResume check the shared FloatingVideoManager and act only while its floating window
 * is showing and a video view is held. The light-status-bar helpers flip one system UI flag on the
 * decor view.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.media.util.FloatingVideoManager;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.ralrilor.common.videoplayer.player.AbstractVideoView;

/**
 * Activity 基类
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The floating player pauses only when the app is in the background, and resumes below only when it
        // is true.
        if (!AppUtils.isAppForeground()) {
            if (FloatingVideoManager.getInstance().isFloatShowing()) {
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
        if (AppUtils.isAppForeground()) {
            if (FloatingVideoManager.getInstance().isFloatShowing()) {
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
            // The current flags are read first and only the light-status-bar bit is changed, so
            // other system UI flags set earlier are kept.
            int flags = view.getSystemUiVisibility();
            if (enable) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            view.setSystemUiVisibility(flags);
        }

    }

    public void setLightStatusBarIfSupported(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBar(enable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initStatusBar runs before super.onCreate, so the color is applied before any subclass
        // sets its content view.
        initStatusBar();
        super.onCreate(savedInstanceState);
    }

    public void initStatusBar() {
        // A failure while setting the color is printed and ignored so that creation still goes on.
        try {
            BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
