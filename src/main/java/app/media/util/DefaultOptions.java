/*
 * Static helpers for screen metrics, for finding the Activity behind a Context, for detecting
 * touches near the screen edges, and for building a fixed list of player options. The navigation
 * bar height is non-zero only when the display's real size differs from its usable size, and both
 * getScreenWidth and isInEdgeZone add that height to their limits. dpToPx turns the edge margin
 * into pixels. The only state is the static application field, which setApplication fills.
 */
package app.media.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import player.config.MediaItem;

import java.util.ArrayList;
import java.util.List;

public  class DefaultOptions {

    /**
     * Returns 0 when no navigation bar takes space; otherwise returns the platform dimen
     * "navigation_bar_height" in pixels.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        if (isNavigationBarAvailable(context)) {
            Resources resources = context.getResources();
            int navbr = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(navbr);
        }
        return result;
    }
    // a navigation bar takes space when the real display size differs from the usable size
    private static boolean isNavigationBarAvailable(Context context) {
        int apiLevel = Build.VERSION.SDK_INT;
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        Point size = new Point();
        d.getSize(size);
        // getRealSize includes the system decorations, while getSize gives only the app area. For
        // example, a real size of 1080x2400 against a usable size of 1080x2274 returns true.
        d.getRealSize(realSize);
        return realSize.x != size.x || realSize.y != size.y;
    }
    /**
     * Returns the height in pixels as a double, or 0 when the platform resource is not found,
     * since getIdentifier returns 0 in that case.
     */
    public static double getStatusBarHeight(Context context){
        double statusBarHeight = 0;
        @SuppressLint({"InternalInsetResource","DiscouragedApi"})
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
        }
        return statusBarHeight;
    }
    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. Returns
     * null for a null context or when the chain ends without one.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * The margin is 40dp on every side. The right and bottom limits are both pushed out by the
     * navigation bar height. At a density of 2.75 the margin is 110px, so with a width of 1080 and
     * no navigation bar a touch counts when rawX is below 110 or above 970.
     */
    public static boolean isInEdgeZone(Context context, MotionEvent event) {
        // 定义边缘区域的大小（根据实际需求调整）
        int edgeSize = dpToPx(context,40);

        // 检查是否触摸到四个边缘区域
        return event.getRawX() < edgeSize || event.getRawX() > getScreenWidth(context,true) - edgeSize ||
                event.getRawY() < edgeSize ||
                event.getRawY() >context.getResources().getDisplayMetrics().heightPixels +getNavigationBarHeight(context) - edgeSize;
    }
    /**
     * The cast truncates toward zero: 40dp at a density of 2.75 gives 110, and 1dp at a density of
     * 1.5 gives 1.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    /**
     * With isIncludeNav set, the navigation bar height is added to widthPixels; otherwise
     * widthPixels is returned as it is.
     */
    public static int getScreenWidth(Context context, boolean isIncludeNav) {
        return isIncludeNav ? context.getResources().getDisplayMetrics().widthPixels + getNavigationBarHeight(context) : context.getResources().getDisplayMetrics().widthPixels;
    }
    /**
     * Stays null until setApplication is called.
     */
    public static Application application;
    public static void setApplication(Application app) {
        application = app;
    }
    /**
     * Builds a new list of seven entries on each call, so callers may change it freely. Each entry
     * pairs a leading integer with an option name and a value, e.g. 1 with "probesize" and 1024.
     */
    public static List<MediaItem> getPlayerOptions(){
        List<MediaItem> listItems = new ArrayList<>();
        listItems.add(new MediaItem(1, "probesize", 1024));
        listItems.add(new MediaItem(1, "analyzemaxduration", 100));
        listItems.add(new MediaItem(1, "infbuf", 0));
        listItems.add(new MediaItem(4, "packet-buffering", 0));
        listItems.add(new MediaItem(4, "max_cached_duration", 0));
        listItems.add(new MediaItem(4, "framedrop", 1));
        listItems.add(new MediaItem(2, "skip_loop_filter", 36));
        return listItems;
    }
}
