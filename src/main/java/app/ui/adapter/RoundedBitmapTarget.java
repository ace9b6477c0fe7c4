package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Glide-style bitmap target that shows the loaded bitmap with corners rounded at a radius of 20.
 */
public class RoundedBitmapTarget extends c.c.a.p.i.b_2 {

    public final FileListAdapter adapter;
    public final ImageView imageView;

    public RoundedBitmapTarget(FileListAdapter adapter, ImageView view, ImageView imageView){
        super(view);
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    public void b(Bitmap bitmap) {
        // The plain bitmap is set first, then replaced by the rounded drawable on imageView.
        c_4.setImageBitmap(bitmap);
        b.g.l.i.b_2 circularBitmapDrawable = b.b.k.v.a(adapter.context.getResources(), bitmap);
        circularBitmapDrawable.a(20.0F);
        imageView.setImageDrawable(circularBitmapDrawable);
    }
}
