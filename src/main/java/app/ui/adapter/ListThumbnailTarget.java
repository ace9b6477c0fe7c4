/*
 * Glide target that shows a loaded bitmap on its own view, then puts a copy rounded to corner
 * radius 20 on the holder's thumbnailView, which replaces the plain bitmap when both are the same
 * view.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ListThumbnailTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget
{
	
	public final DownloadItemHolder holder;
	
	public ListThumbnailTarget( DownloadItemHolder download_ItemHolder, ImageView imageView )
	{
		super(imageView);
		holder = download_ItemHolder;
	}
	
	@Override
	protected void setResource(Bitmap bitmap)
	{
		view.setImageBitmap(bitmap);
		androidx.core.graphics.drawable.RoundedBitmapDrawable c = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(holder.adapter.context.getResources(), bitmap);
		c.setCornerRadius(20.0F);
		holder.thumbnailView.setImageDrawable(c);
	}
	
}
