/*
 * Glide target for FileListAdapter thumbnails that shows the loaded bitmap with corners rounded to
 * 20 pixels.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class RoundedThumbnailTarget extends BitmapImageViewTarget {

    public final ImageView thumbnailView;
    public final FileListAdapter owner;

    public RoundedThumbnailTarget(FileListAdapter owner, ImageView imageView, ImageView thumbnailView) {
        super(imageView);
        this.owner = owner;
        this.thumbnailView = thumbnailView;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // The plain bitmap is set on the target view first. The rounded drawable then goes to
        // thumbnailView and replaces it when both are the same view.
        view.setImageBitmap(resource);
        // The drawable uses the resources of the owning FileListAdapter's context, so it is sized
        // for the display density.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(owner.context.getResources(), resource);
        drawable.setCornerRadius(20f);
        thumbnailView.setImageDrawable(drawable);
    }
}
