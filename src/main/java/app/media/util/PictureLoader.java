/*
 * Loads images with Glide, either into an ImageView or, through loadBitmap, as a Bitmap handed to
 * a callback. The show and load helpers fill in fixed option sets and pass them to loadInto.
 * loadInto builds the request: disk cache strategy, animation, center crop with circle or rounded
 * corners, size override, placeholder, error image and cache signature. The String-based helpers
 * that go through loadWithSizeOptions or loadWithFlags drop null or empty URLs before any request
 * is made. The single instance comes from LoaderHolder, and creating it also sets picturesPath and
 * creates that folder.
 */
package app.media.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import app.glide.transform.CircleCropTransformation;
import app.glide.transform.RoundedCornersTransformation;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;

import java.io.File;

public class PictureLoader {
    
    /**
     * Null until LoaderHolder.instance is first accessed, because only the constructor assigns it.
     */
    public static String picturesPath;
    
    private PictureLoader(){
        File externalPicturesDir = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir can return null when external storage is not available; the fixed
        // Android/data path is used then. Either way the folder is an apps subfolder of the app's
        // pictures directory.
        PictureLoader.picturesPath = null == externalPicturesDir ?
                ("/storage/emulated/0/Android/data/" + Utils.getApp().getPackageName() + "/files/Pictures/apps") :
                (externalPicturesDir.getAbsolutePath() + File.separator + "apps");
        File picturesDir = new File(PictureLoader.picturesPath);
        if(!picturesDir.exists()){
            picturesDir.mkdirs();
        }
    }

    public void loadBitmap(String url, BitmapCallback callback) {
        // Uses the application context, so the load is not tied to any activity's lifecycle. The
        // callback runs only on success, since no failure handler is overridden here.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(Utils.getApp()).asBitmap();
        requestBuilder.load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Bitmap bitmap = (Bitmap) resource;
                if (callback != null) {
                    // With a null callback the load still runs, but its result is dropped.
                    callback.onBitmapReady(bitmap);
                }
            }
        });
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
    
    public static class LoaderHolder {
        public static final PictureLoader instance = new PictureLoader();
    }
    
    public void showImage(String source, ImageView imageView, int radius, int unit){
        // No placeholder, error image or size override; center crop with rounded corners and full
        // disk caching. For unit 0 the radius is in dp, so 8 becomes dp2px(8), about 16 px on a
        // density-2 screen.
        loadWithSizeOptions(source, imageView, radius, unit, 0, 0, true, true, false, 0, 0);
    }

    public void showImageWithError(String source, ImageView imageView, int radius, int unit){
        // Same corner handling, but the error drawable also serves as placeholder and only source
        // data is cached on disk.
        loadWithOptions(source, imageView, radius, unit, R.drawable.error, R.drawable.error, true, false, false);
    }

    public void showPhoto(String source, ImageView imageView){
        // Unit 1 with radius 0 gives 0 px corners, so only the center crop changes the picture. An
        // empty or null source is not filtered out here and still reaches loadInto.
        loadInto(source, imageView, R.drawable.icon_photo_placeholder, R.drawable.icon_photo_placeholder, 0, 1, true, 0, 0, false, null, true, true, false);
    }
    
    public final <T> void loadInto(final T source,  final ImageView imageView, int placeholderRes,
                              int errorRes, int radius, int unit,
                              boolean circleCrop,  int width, int height,
                              boolean useSignature,  String signature,
                              boolean centerCrop, boolean diskCache, boolean crossFade) {
        // Without a view there is nothing to load into, so the call does nothing.
        if (null == imageView) return;
        // Loading into a destroyed or finishing activity is skipped; both branches apply the same
        // check, the first for the FragmentActivity type.
        if (imageView.getContext() instanceof FragmentActivity) {
            if (((Activity) imageView.getContext()).isDestroyed() ||
                ((Activity) imageView.getContext()).isFinishing()) return;
        }
        else if (imageView.getContext() instanceof Activity) {
            if (((Activity) imageView.getContext()).isDestroyed() ||
                ((Activity) imageView.getContext()).isFinishing()) return;
        }

        // DATA keeps only the fetched source data on disk; ALL also stores transformed results.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        if (diskCache) options = options.diskCacheStrategy(DiskCacheStrategy.ALL);
        // Without crossFade, Glide's default animation is turned off.
        if (!crossFade) options = options.dontAnimate();

        if (centerCrop) {
             // Transforms run in order: the image is first cropped to fill the view, then cut to a
             // circle or rounded corners. A non-String source passes an empty string as the second
             // argument.
             Transformation<Bitmap> transform = circleCrop ? new CircleCropTransformation() :
                    new RoundedCornersTransformation(unit == 0 ? SizeUtils.dp2px(radius) : radius,
                            (source instanceof String) ? (String) source : "");
            options = options.transform(new CenterCrop(), transform);
        }

        // Applied only when both sizes are positive; a 0 in either leaves the size to Glide's
        // default.
        if (width > 0 && height > 0) options = options.override(width, height);
        RequestBuilder<Bitmap> requestBuilder = Glide.with(imageView.getContext()).asBitmap();
        requestBuilder = requestBuilder.load(source);
        requestBuilder = requestBuilder.apply(options);

        // A resource id of 0 means none, so no placeholder or error drawable is set.
        if (placeholderRes != 0) requestBuilder = requestBuilder.placeholder(placeholderRes);
        if (errorRes != 0) requestBuilder = requestBuilder.error(errorRes);
        // A changed signature string gives a different cache key, so the image is loaded again
        // instead of being served from the cache.
        if (useSignature && signature != null) {
            requestBuilder = requestBuilder.signature(new ObjectKey(signature));
        }
        requestBuilder.into(imageView);
    }
    
    public void showWithPlaceholder(String url, ImageView imageView, int placeholder, int error) {
        // Plain load: no crop or corners, only source data cached on disk, no animation.
        loadWithOptions(url, imageView, 0, 0, placeholder, error, false, false, false);
    }
    
    public void showPlaceholder(String url, ImageView imageView) {
        // Like showWithPlaceholder with the fixed placeholder drawable, but with full disk
        // caching.
        loadWithOptions(url, imageView, 0, 0, R.drawable.placeholder, R.drawable.placeholder, false, true, false);
    }

    public void showAsIs(String url, ImageView imageView) {
        // No transform because centerCrop is false; loadWithFlags adds full disk caching.
        loadWithFlags(url, imageView, 0, 0, false);
    }
    
    public final void loadWithOptions(String url, ImageView imageView,
                                   int radius, int unit,  int placeholder, int error, boolean centerCrop,
                                   boolean diskCache, boolean crossFade) {
        loadWithSizeOptions(url, imageView, radius, unit, placeholder, error, centerCrop, diskCache, crossFade, 0, 0);
    }

    public final void loadWithSizeOptions(String url, ImageView imageView,
                                              int radius, int unit,  int placeholder, int error, boolean centerCrop,
                                              boolean diskCache, boolean crossFade, int width, int height) {
        // A null or empty URL returns before loadInto, so the view keeps what it showed and no
        // placeholder appears.
        if (TextUtils.isEmpty(url))
            return;
        loadInto(url, imageView, placeholder, error, radius, unit, false, width, height, false, null, centerCrop, diskCache, crossFade);
    }

    public final void loadWithFlags(String url, ImageView imageView, int radius, int unit, boolean centerCrop) {
        if (TextUtils.isEmpty(url))
            return;
        // Always full disk caching and no animation, with no placeholder or error drawable.
        loadInto(url, imageView, 0, 0, radius, unit, false, 0, 0, false, null, centerCrop, true, false);
    }
}
