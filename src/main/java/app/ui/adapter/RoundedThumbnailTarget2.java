/*
 * Glide target that sets the plain bitmap on the view it wraps, then a copy with corner radius 20
 * on imageView. DownloadAdapter passes the same view twice, so the rounded copy is what stays
 * shown.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class RoundedThumbnailTarget2 extends com.bumptech.glide.request.target.BitmapImageViewTarget
{
	
	public final ImageView imageView;
	public final DownloadAdapter adapter;
	
	public RoundedThumbnailTarget2( DownloadAdapter adapter, ImageView imageView, ImageView imageView1 )
	{
		super(imageView);
		this.adapter = adapter;
		this.imageView = imageView1;
	}
	
	@Override
	protected void setResource(Bitmap bitmap)
	{
		view.setImageBitmap(bitmap);
		androidx.core.graphics.drawable.RoundedBitmapDrawable c = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(adapter.context.getResources(), bitmap);
		c.setCornerRadius(20.0F);
		imageView.setImageDrawable(c);
	}
}
