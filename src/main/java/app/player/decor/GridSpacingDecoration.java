/*
 * Sets item offsets for a two-column list whose adapter position 0 gets no spacing, so later items
 * alternate left and right columns starting at position 1; both gaps come from dimension resources
 * read once in the constructor.
 */
package app.player.decor;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ifun.download.video.R;

/**
 * list分隔符距离
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public int horizontalSpacing;
    public int verticalSpacing;

    public GridSpacingDecoration(Context context) {
        verticalSpacing = (int) context.getResources().getDimension(R.dimen.base12dp);
        horizontalSpacing = (int) context.getResources().getDimension(R.dimen.base15dp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view) ;
        // Position 0 keeps the offsets left by the superclass call, which gives it no spacing.
        if (position == 0) return;
        // Position 1 falls in column 0, position 2 in column 1, position 3 in column 0 again.
        int column = (position - 1) % 2;
        int left;
        int right;
        // With verticalSpacing 12 and horizontalSpacing 15, column 0 gets left 15 and right 12 -
        // 12/2 = 6, and column 1 gets left 6 and right 12 - 12 + 15 = 15, so the middle gap is 12
        // and each outer edge is 15.
        if (column == 0) {
            left = horizontalSpacing;
            right = verticalSpacing - (column + 1) * verticalSpacing / 2;
        } else {
            left = column * verticalSpacing / 2;
            right = verticalSpacing - (column + 1) * verticalSpacing / 2 + horizontalSpacing;
        }

        // Both branches give verticalSpacing, so every item after position 0 gets the same top
        // gap.
        int top = position < 2 ? verticalSpacing : this.verticalSpacing;
        outRect.top = top;
        outRect.left = left;
        outRect.right = right;
    }

}
