package common.util;

import android.graphics.Bitmap;

/**
 * Bitmap checks used by the thumbnail task.
 */
public class BitmapUtils {

    /**
     * True for null and for a bitmap with zero width or height.
     */
    public static boolean isEmptyBitmap(Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }
}
