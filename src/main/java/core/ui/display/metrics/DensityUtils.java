/*
 * Converts a dp value to whole pixels by handing it to utilcode's SizeUtils.
 */
package core.ui.display.metrics;

import com.blankj.utilcode.util.SizeUtils;

/**
 * dp to px (utilcode).
 */
public final class DensityUtils {
    public static int dp(float dp) {
        return SizeUtils.dp2px(dp);
    }
}
