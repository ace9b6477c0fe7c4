/*
 * Glide transformation that copies the source into a same-size ARGB_8888 bitmap, painting it
 * through a clamped shader inside a circle so that only the circle's pixels are drawn; the
 * requested outWidth and outHeight are ignored.
 */
package app.glide.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide图片裁剪工具 - 圆形
 */
public class CircleCropTransformation extends BitmapTransformation {

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = null;
        if (toTransform != null) {
            // Reuses a pooled bitmap of the source's size when Glide has one, and otherwise
            // allocates a new bitmap.
            result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // Integer halves: a 101×60 source gives min(50, 30) = 30, so the circle sits at (30,
            // 30) in the top-left corner and is not centred horizontally.
            float r = Math.min(toTransform.getWidth() / 2, toTransform.getHeight() / 2);
            canvas.drawCircle(r, r, r, paint);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

}
