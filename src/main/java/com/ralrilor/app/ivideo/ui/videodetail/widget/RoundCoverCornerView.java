/*
 * Draws filled wedges over the four corners of the view, so that whatever lies beneath appears to
 * have rounded corners in the fill colour. The constructor reads one radius and a colour from XML
 * attributes and gives that radius to every corner. setRadius later changes all four radii
 * together and schedules a redraw. onDraw builds a new path for each corner on every pass.
 */
package com.ralrilor.app.ivideo.ui.videodetail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;


import com.ifun.download.video.R;

public class RoundCoverCornerView extends View {

    public int fillColor;
    public int topLeftRadius;
    public int topRightRadius;
    public int bottomLeftRadius;
    public int bottomRightRadius;
    public Paint paint;

    public RoundCoverCornerView(Context context) {
        this(context, null);
    }

    public RoundCoverCornerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCoverCornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCoverCornerView);
        // 属性下标：1 为圆角半径，0 为填充颜色
        int radius = typedArray.getInt(1, (int) getResources().getDimension(R.dimen.base16dp));
        // A resource reference at the same index overrides the integer read above and is converted
        // to pixels. Without one, the raw integer is used, or the base16dp dimension when the
        // attribute is absent.
        int resId = typedArray.getResourceId(1, -1);
        if (resId != -1) {
            radius = (int) getResources().getDimension(resId);
        }
        // Falls back to opaque white when no colour attribute is given.
        fillColor = typedArray.getColor(0, 0xFFFFFFFF);
        // The radius fields are public, so callers can set corners to different values after
        // construction and before the next draw.
        topLeftRadius = topRightRadius = bottomLeftRadius = bottomRightRadius = radius;
        typedArray.recycle();

        paint = new Paint();
        paint.setColor(fillColor);
        paint.setAntiAlias(true);    //抗锯齿
        paint.setStyle(Paint.Style.FILL);  //实心

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout, or when collapsed, there is nothing to cover, so no paths are built.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        //左上角
        Path topLeftPath = new Path();
        // Each corner is a wedge: from the corner point along one edge by the radius, then a
        // quadratic curve back to the other edge with its control point at the corner. The FILL
        // style closes the shape back to the start. With radius 16, the top-left wedge is bounded
        // by (0,0), (0,16) and a curve ending at (16,0).
        topLeftPath.moveTo(0, 0);
        topLeftPath.lineTo(0, topLeftRadius);
        topLeftPath.quadTo(0, 0, topLeftRadius, 0);
        topLeftPath.lineTo(0, 0);
        canvas.drawPath(topLeftPath, paint);

        //右上角的方向为顺时针
        int width = this.getWidth();
        Path topRightPath = new Path();
        // Mirrored for the right edge, where x counts back from the width: with width 300 and
        // radius 16, the curve runs from (300,16) to (284,0).
        topRightPath.moveTo(width, 0);
        topRightPath.lineTo(width, topRightRadius);
        topRightPath.quadTo(width, 0, width - topRightRadius, 0);
        topRightPath.lineTo(width - topRightRadius, 0);
        canvas.drawPath(topRightPath, paint);

        //左下角
        int height = this.getHeight();
        Path bottomLeftPath = new Path();
        // The bottom edges count up from the height: with height 200 and radius 16, the curve runs
        // from (16,200) to (0,184).
        bottomLeftPath.moveTo(0, height);
        bottomLeftPath.lineTo(bottomLeftRadius, height);
        bottomLeftPath.quadTo(0, height, 0, height - bottomLeftRadius);
        bottomLeftPath.lineTo(0, height - bottomLeftRadius);
        canvas.drawPath(bottomLeftPath, paint);

        //右下角
        int width1 = this.getWidth();
        int height1 = getHeight();
        Path bottomRightPath = new Path();
        bottomRightPath.moveTo(width1, height1);
        bottomRightPath.lineTo(width1, height1 - bottomRightRadius);
        bottomRightPath.quadTo(width1, height1, width1 - bottomRightRadius, height1);
        bottomRightPath.lineTo(width1 - bottomRightRadius, height1);
        canvas.drawPath(bottomRightPath, paint);

    }

    public void setRadius(int radius) {
        // postInvalidate lets this be called from a non-UI thread; the new radius takes effect on
        // the next onDraw.
        this.topLeftRadius = topRightRadius = bottomLeftRadius = bottomRightRadius = radius;
        postInvalidate();
    }
}
