package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ListThumbnailTarget extends c.c.a.p.i.b_2
{
	
	public final DownloadItemHolder holder;
	
	/**
	 * Binds a loaded thumbnail to the holder's thumbnail view with 20-radius rounded corners.
	 */
	public ListThumbnailTarget( DownloadItemHolder download_ItemHolder, ImageView imageView )
	{
		super(imageView);
		holder = download_ItemHolder;
	}
	
	@Override
	public void b( Bitmap bitmap )
	{
		c_4.setImageBitmap(bitmap);
		b.g.l.i.b_2 c = b.b.k.v.a(holder.adapter.context.getResources(), bitmap);
		c.a(20.0F);
		holder.thumbnailView.setImageDrawable(c);
	}
	
}
