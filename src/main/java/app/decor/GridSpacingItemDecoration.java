/*
 * Supplies per-item offsets so a RecyclerView grid gets even gaps. Each item's column is its
 * adapter position modulo spanCount, and the spacing is split between its left and right sides so
 * that neighbouring columns add up to one full spacing.
 */
package app.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// 网格间距装饰类 - 用于RecyclerView的网格布局
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;    // span count 跨度数量，即网格的列数
    public int spacing;      // 间距像素大小
    public boolean includeEdge; // 是否包含边缘间距

    /**
     * 构造函数
     * @param spanCount 网格列数
     * @param spacing 间距像素值
     * @param includeEdge 是否在边缘也添加间距
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override 
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 获取当前项在数据集中的位置
        int position = parent.getChildAdapterPosition(view); 
        // 计算当前项在网格中的列索引（从0开始）
        int column = position % spanCount; 
        
        // Example with spanCount 3 and spacing 30: with edges, the columns get left/right 30/10,
        // 20/20 and 10/30, so each inner gap is 10+20=30 and both outer edges are 30. Without
        // edges they get 0/20, 10/10 and 20/0, which gives inner gaps of 30 and no outer margin.
        if (includeEdge) { // 如果需要在边缘也添加间距
            // 计算左侧间距：根据列位置递减
            outRect.left = spacing - column * spacing / spanCount;
            // 计算右侧间距：根据列位置递增
            outRect.right = (column + 1) * spacing / spanCount;
            // 如果当前项在第一行，添加顶部间距
            if (position < spanCount) { 
                // Here only the first row gets a top gap, and every row's bottom gap separates it
                // from the next row.
                outRect.top = spacing;
            }
            // 所有项都添加底部间距
            outRect.bottom = spacing;
        } else { // 如果不需要在边缘添加间距
            // 计算左侧间距：根据列位置递增
            outRect.left = column * spacing / spanCount;
            // 计算右侧间距：根据列位置递减
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // 如果当前项不在第一行，添加顶部间距
            if (position >= spanCount) { 
                outRect.top = spacing;
            }
        }
    }
}
