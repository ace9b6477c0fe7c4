/*
 * Glide transformation that copies the source into a same-size ARGB_8888 bitmap through a clamped
 * shader, drawing it as a rectangle with rounded corners. The radius given to the constructor is
 * used for both corner axes.
 */
package app.glide.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide圆角裁剪工具
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Corner radius in pixels, used for both x and y; 0 gives square corners.
     */
    public float radius = 0f;

    public String url;

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = null;
        if (toTransform != null) {
            result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The rectangle covers the whole source, so the corners are rounded at the source's
            // size rather than at the requested output size.
            RectF rectF = new RectF(0f, 0f, toTransform.getWidth() - 0f,  toTransform.getHeight() - 0f);
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }
        return result;
    }

    /**
     * The int radius widens to float; url is only stored.
     */
    public RoundedCornersTransformation(int radius, String url) {
        this.radius = radius;
        this.url = url;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

}
