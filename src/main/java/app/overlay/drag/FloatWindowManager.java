/*
 * Static registry of FloatDragState objects keyed by tag. get and destroy use only DEFAULT_TAG.
 * windowMap starts null and nothing here creates it, so get returns null until another class
 * assigns the map. Builder is a bag of public settings that FloatDragState and its Positioner
 * read.
 */
package app.overlay.drag;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * 悬浮窗的注册表，按 tag 保存窗口（仿 FloatWindow）
 */
public class FloatWindowManager {
    public static final String DEFAULT_TAG = "default_float_window_tag";
    public static Map<String, FloatDragState> windowMap;

    /**
     * Returns null both when the map is unset and when no window is registered under the default
     * tag.
     */
    public static FloatDragState get() {
        return windowMap == null ? null : windowMap.get(DEFAULT_TAG);
    }

    /**
     * 关闭默认窗口并移出注册表
     */
    public static void destroy() {
        // Dismisses before removing the entry, so the window's listener hears onDismiss. Without a
        // registered window it returns quietly.
        FloatDragState window = get();
        if (window == null) return;
        window.dismiss();
        windowMap.remove(DEFAULT_TAG);
    }

    public static class Builder {
        public Context context;
        public View view;
        public int layoutId;
        /**
         * width, height, x and y are copied into the layout params when the Positioner is built,
         * so changing them afterwards does not move the window.
         */
        public int width;
        public int height;
        public int x;
        public int y;
        // 0 固定，3 松手贴边，4 松手回到 snapX/snapY
        public int moveType;
        public int slideLeftMargin;
        public int slideRightMargin;
        public int snapX;
        public int snapY;
        public boolean filterShow = true;
        public Class[] filterActivities;
        /**
         * Milliseconds, handed to the animator's setDuration in FloatDragState.startAnimation.
         */
        public long duration = 300;
        /**
         * Left null, it is replaced by a DecelerateInterpolator the first time an animation
         * starts.
         */
        public TimeInterpolator interpolator;
        public boolean desktopShow;
        public String tag = DEFAULT_TAG;
        public FloatPlayerListener playerListener;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
