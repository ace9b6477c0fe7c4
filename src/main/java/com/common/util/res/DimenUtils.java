/*
 * Returns a dimension resource in pixels from the application's Resources, through utilcode's
 * Utils.getApp.
 */
package com.common.util.res;

import com.blankj.utilcode.util.Utils;

/**
 * Dimension resources in pixels.
 */
public final class DimenUtils {

    public static float getDimension(int id) {
        return Utils.getApp().getResources().getDimension(id);
    }
}
