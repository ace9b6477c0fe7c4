package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Bitmap target for file list thumbnails; shows the loaded bitmap with rounded corners of radius
 * 20.
 */
public class RoundedThumbnailTarget extends c.c.a.p.i.b_2 {

    public final ImageView thumbnailView;
    public final FileListAdapter owner;

    public RoundedThumbnailTarget(FileListAdapter owner, ImageView imageView, ImageView thumbnailView) {
        super(imageView);
        this.owner = owner;
        this.thumbnailView = thumbnailView;
    }

    @Override
    public void b(Bitmap resource) {
        // Sets the raw bitmap before swapping in the rounded drawable on thumbnailView.
        c_4.setImageBitmap(resource);
        b.g.l.i.b_2 drawable = b.b.k.v.a(owner.context.getResources(), resource);
        drawable.a(20f);
        thumbnailView.setImageDrawable(drawable);
    }
}
