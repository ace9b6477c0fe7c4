/*
 * Spacing for a RecyclerView grid: adapter position 0 gets no offset, and later items are
 * renumbered from zero and given left and right insets by column so that each column keeps the
 * same width.
 */
package app.widget.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int spacing;
    public boolean includeEdge;

    public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // the first item gets no offset; the others are laid out as if it were absent
        if (pos == 0) return;
        if (pos >= 1) {
            pos = pos - 1;
        }
        // With spanCount 3, spacing 30 and includeEdge set, the left/right insets for columns 0, 1
        // and 2 are 30/10, 20/20 and 10/30.
        int column = pos % spanCount;

        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets top spacing, while every row gets bottom spacing.
            if (pos < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges, columns 0, 1 and 2 get left/right insets of 0/20, 10/10 and 20/0, and
            // rows after the first get top spacing only.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (pos >= spanCount) {
                outRect.top = spacing;
            }
        }

    }
}
