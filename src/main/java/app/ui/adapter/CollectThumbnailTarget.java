/*
 * Glide target that shows a loaded bitmap with rounded corners in a collect or history row.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class CollectThumbnailTarget extends BitmapImageViewTarget {

    public final ImageView thumbnailView;
    public final CollectHistoryAdapter owner;

    public CollectThumbnailTarget(CollectHistoryAdapter owner, ImageView imageView, ImageView thumbnailView) {
        super(imageView);
        this.owner = owner;
        this.thumbnailView = thumbnailView;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // The plain bitmap is set on the target view first. The rounded drawable then goes to
        // thumbnailView and replaces it when both are the same view.
        view.setImageBitmap(resource);
        // The drawable is built with the owning adapter's resources so it gets the display
        // density; the radius of 20 is in pixels.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(owner.context.getResources(), resource);
        drawable.setCornerRadius(20f);
        thumbnailView.setImageDrawable(drawable);
    }
}
