package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class RoundedThumbnailTarget2 extends c.c.a.p.i.b_2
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
	public void b( Bitmap bitmap )
	{
		// Sets the plain bitmap first, then replaces it with a drawable rounded by a 20 radius.
		c_4.setImageBitmap(bitmap);
		b.g.l.i.b_2 c = b.b.k.v.a(adapter.context.getResources(), bitmap);
		c.a(20.0F);
		imageView.setImageDrawable(c);
	}
}
