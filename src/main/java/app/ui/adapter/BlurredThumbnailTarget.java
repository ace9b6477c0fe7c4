package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import b.b.k.v;
import c.c.a.p.i.b_2;

/**
 * Loads a thumbnail bitmap into a downloading row as a drawable with 20-pixel rounded corners.
 */
public class BlurredThumbnailTarget extends b_2 {
    public final DownloadingAdapter.DownloadingViewHolder holder;

    public BlurredThumbnailTarget(DownloadingAdapter.DownloadingViewHolder holder, ImageView view) {
        super(view);
        this.holder = holder;
    }

    @Override
    public void b(Bitmap bitmap) {
        c_4.setImageBitmap(bitmap);
        b.g.l.i.b_2 roundedDrawable = v.a(holder.adapter().context.getResources(), bitmap);
        roundedDrawable.a(20.0F);
        holder.thumbnailView.setImageDrawable(roundedDrawable);
    }
}
