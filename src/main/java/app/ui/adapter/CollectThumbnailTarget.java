package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Glide-style bitmap target that shows the loaded thumbnail with rounded corners of radius 20.
 */
public class CollectThumbnailTarget extends c.c.a.p.i.b_2 {

    public final ImageView thumbnailView;
    public final CollectHistoryAdapter owner;

    public CollectThumbnailTarget(CollectHistoryAdapter owner, ImageView imageView, ImageView thumbnailView) {
        super(imageView);
        this.owner = owner;
        this.thumbnailView = thumbnailView;
    }

    @Override
    public void b(Bitmap resource) {
        // The plain bitmap is set first, then replaced by the rounded drawable on the separate
        // thumbnail view.
        c_4.setImageBitmap(resource);
        b.g.l.i.b_2 drawable = b.b.k.v.a(owner.context.getResources(), resource);
        drawable.a(20f);
        thumbnailView.setImageDrawable(drawable);
    }
}
