/*
 * Glide bitmap target for a downloading row's thumbnail: when the bitmap arrives it is first set
 * on the target's own view, then a copy with rounded corners is placed in the holder's thumbnail
 * view.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class BlurredThumbnailTarget extends BitmapImageViewTarget {
    public final DownloadingAdapter.DownloadingViewHolder holder;

    public BlurredThumbnailTarget(DownloadingAdapter.DownloadingViewHolder holder, ImageView view) {
        super(view);
        this.holder = holder;
    }

    @Override
    protected void setResource(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        // The drawable is built with the adapter context's resources, so its density follows the
        // device's display.
        androidx.core.graphics.drawable.RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(holder.getAdapter().context.getResources(), bitmap);
        roundedDrawable.setCornerRadius(20.0F);
        holder.thumbnailView.setImageDrawable(roundedDrawable);
    }
}
