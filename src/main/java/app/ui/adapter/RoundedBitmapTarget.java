/*
 * A Glide bitmap target that first shows the loaded bitmap, then replaces it with a
 * RoundedBitmapDrawable that has a 20-pixel corner radius, built from the adapter's context
 * resources. The constructor takes two views: the superclass gets the first as its target, and the
 * second receives the rounded drawable. FileListAdapter passes the same ImageView for both.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class RoundedBitmapTarget extends BitmapImageViewTarget {

    public final FileListAdapter adapter;
    public final ImageView imageView;

    public RoundedBitmapTarget(FileListAdapter adapter, ImageView view, ImageView imageView){
        super(view);
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    protected void setResource(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(adapter.context.getResources(), bitmap);
        circularBitmapDrawable.setCornerRadius(20.0F);
        imageView.setImageDrawable(circularBitmapDrawable);
    }
}
