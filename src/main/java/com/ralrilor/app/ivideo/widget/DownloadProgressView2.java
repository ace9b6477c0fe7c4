/*
 * Draws a 24dp button made of three layers: a filled rounded-square frame that is open at the top,
 * an arrow bitmap sitting in that opening, and a pie-shaped overlay that recolours the part of the
 * frame matching the progress. The constructor builds the frame path once in pixels from dp
 * values. onMeasure places the arrow and sizes the overlay oval and clip rectangle, setProgress
 * rebuilds the overlay, and onDraw paints the layers. currentState drives the rest: 1 bounces the
 * arrow endlessly, 3 shows full progress with the green arrow, and 0 clears progress. The centre
 * and the arrow position come from dp(24), not from the measured size.
 */
package com.ralrilor.app.ivideo.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import core.util.common.helper.LogBuilder;
import core.ui.display.metrics.DensityUtils;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;

public class DownloadProgressView2 extends View {
    public static final String TAG = "DownloadProgressView";
    /**
     * State code read by setCurrentState, onAttachedToWindow and onDraw. 1 runs the arrow
     * animation, 3 forces the green arrow and full progress, 0 clears progress, and any other
     * value only stops the animation.
     */
    public int currentState = 0;
    /**
     * Fills the frame outline in arrowPath. bgPaint fills the progress overlay drawn over it, and
     * greenPaint is only passed to drawBitmap for the arrow.
     */
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint greenPaint, bgPaint;
    // 整个灰色按钮
    public Bitmap grayArrowBitmap, greenArrowBitmap;
    // 顶部距离:2dp
    public float arrowTop;
    // 箭头的位置
    public Rect arrowRect;
    // 整个箭头的宽度 : 11 dp
    public float arrowWidth;
    // 箭头的整体高度 : 14 dp
    public float arrowHeight;
    /**
     * Measured size in pixels, zero until onMeasure receives a non-zero spec. setProgress does
     * nothing while either value is zero.
     */
    public int viewWidth;
    public int viewHeight;
    // 路径的起始点
    public float pathStartX;
    public float pathStartY;
    /**
     * Frame outline vertices in pixels, visited from start through P1 to P19. The outer edge lies
     * on x=1 and x=23dp and on y=22 and y=2dp. The inner edge lies on x=4 and x=20dp and on y=19
     * and y=5dp. The two edges meet at x=6 and x=18dp, which leaves the top middle open.
     */
    public float pathP1X;
    public float pathP1Y;
    public float pathP2X;
    public float pathP2Y;
    public float pathP3X;
    public float pathP3Y;
    public float pathP4X;
    public float pathP4Y;
    public float pathP5X;
    public float pathP5Y;
    public float pathP6X;
    public float pathP6Y;
    public float pathP7X;
    public float pathP7Y;
    public float pathP8X;
    public float pathP8Y;
    public float pathP9X;
    public float pathP9Y;
    public float pathP10X;
    public float pathP10Y;
    public float pathP11X;
    public float pathP11Y;
    public float pathP12X;
    public float pathP12Y;
    public float pathP13X;
    public float pathP13Y;
    public float pathP14X;
    public float pathP14Y;
    public float pathP15X;
    public float pathP15Y;
    public float pathP16X;
    public float pathP16Y;
    public float pathP17X;
    public float pathP17Y;
    public float pathP18X;
    public float pathP18Y;
    public float pathP19X;
    public float pathP19Y;
    public float cornerALeft;
    public float cornerATop;
    public float cornerARight;
    public float cornerABottom;
    public float cornerBLeft;
    public float cornerBTop;
    public float cornerBRight;
    public float cornerBBottom;
    public float cornerCLeft;
    public float cornerCTop;
    public float cornerCRight;
    public float cornerCBottom;
    public float cornerDLeft;
    public float cornerDTop;
    public float cornerDRight;
    public float cornerDBottom;
    /**
     * Pixel range for the arrow's top edge while it bounces, from 5dp above the view to 5dp below
     * its top edge. While animating, this replaces the resting top of 2dp.
     */
    public int animStart, animEnd;
    /**
     * 四个圆角的构造矩形
     */
    public RectF cornerRectA, cornerRectB, cornerRectC, cornerRectD;
    /**
     * 需要缺失的角度
     */
    public int sweepOffset;
    /**
     * Closed outline of the frame. setProgress intersects it in place with clipPath, so after the
     * first applied update it is limited to the view bounds.
     */
    public Path arrowPath;
    /**
     * Pie wedge from the 12dp centre, cut down to the part of the frame it covers. It is rebuilt
     * on every applied progress change.
     */
    public Path progressPath;
    /**
     * Oval the wedge's arc is taken from. It stays empty until onMeasure enlarges it.
     */
    public RectF progressOval;
    public int progress;
    /**
     * Path holding only the view-bounds rectangle, rebuilt in onMeasure and used to clip
     * arrowPath.
     */
    public Path clipPath;
    public RectF clipRect;
    /**
     * Endless bounce animator. It is null until startArrowAnimation first creates it, and until
     * then resetArrowPosition does nothing.
     */
    public ValueAnimator animator;
    /**
     * Last applied progress, used by setProgress to skip a request that repeats it.
     */
    public int lastProgress;

    public DownloadProgressView2(Context context) {
        this(context, null);
    }

    public DownloadProgressView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds all geometry once. Sizes depend on display density through DensityUtils.dp, not on
     * the measured size; only progressOval, clipRect and arrowRect are filled in later by
     * onMeasure.
     */
    public DownloadProgressView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Resources come from the app context via Utils.getApp(), not from the view's own context.
        fillPaint.setColor(Utils.getApp().getResources().getColor(R.color.video_detail_icon_color));
        fillPaint.setStyle(Paint.Style.FILL);
        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.GREEN);
        greenPaint.setStyle(Paint.Style.FILL);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Utils.getApp().getResources().getColor(R.color.download_bg));
        bgPaint.setStyle(Paint.Style.FILL);
        grayArrowBitmap = BitmapFactory.decodeResource(Utils.getApp().getResources(), R.drawable.icon_download_arrow_down_gray);
        greenArrowBitmap = BitmapFactory.decodeResource(Utils.getApp().getResources(), R.drawable.icon_download_arrow_down_green);
        // Both bitmaps are decoded once here and held in the fields for the view's lifetime.
        LogBuilder.log("init: \tHeight\t").append(grayArrowBitmap.getHeight()).append("\tWidth\t").append(grayArrowBitmap.getWidth()).toString();

        // 顶部距离
        arrowTop = DensityUtils.dp(2);
        arrowRect = new Rect();
        arrowWidth = DensityUtils.dp(11);
        arrowHeight = DensityUtils.dp(14);
        pathStartX = DensityUtils.dp(1);
        pathStartY = DensityUtils.dp(6);
        pathP1X = DensityUtils.dp(1);
        pathP1Y = DensityUtils.dp(18);
        pathP2X = DensityUtils.dp(5);
        pathP2Y = DensityUtils.dp(22);
        pathP3X = DensityUtils.dp(19);
        pathP3Y = DensityUtils.dp(22);
        pathP4X = DensityUtils.dp(23);
        pathP4Y = DensityUtils.dp(18);
        pathP5X = DensityUtils.dp(23);
        pathP5Y = DensityUtils.dp(6);
        pathP6X = DensityUtils.dp(19);
        pathP6Y = DensityUtils.dp(2);
        pathP7X = DensityUtils.dp(18);
        pathP7Y = DensityUtils.dp(2);
        pathP8X = DensityUtils.dp(18);
        pathP8Y = DensityUtils.dp(5);
        pathP9X = DensityUtils.dp(19);
        pathP9Y = DensityUtils.dp(5);
        pathP10X = DensityUtils.dp(20);
        pathP10Y = DensityUtils.dp(6);
        pathP11X = DensityUtils.dp(20);
        pathP11Y = DensityUtils.dp(18);
        pathP12X = DensityUtils.dp(19);
        pathP12Y = DensityUtils.dp(19);
        pathP13X = DensityUtils.dp(5);
        pathP13Y = DensityUtils.dp(19);
        pathP14X = DensityUtils.dp(4);
        pathP14Y = DensityUtils.dp(18);
        pathP15X = DensityUtils.dp(4);
        pathP15Y = DensityUtils.dp(6);
        pathP16X = DensityUtils.dp(5);
        pathP16Y = DensityUtils.dp(5);
        pathP17X = DensityUtils.dp(6);
        pathP17Y = DensityUtils.dp(5);
        pathP18X = DensityUtils.dp(6);
        pathP18Y = DensityUtils.dp(2);
        pathP19X = DensityUtils.dp(5);
        pathP19Y = DensityUtils.dp(2);

        /*
        C---D
        |   |
        A---B
         */
        cornerALeft = DensityUtils.dp(1);
        // Each corner box is 8dp square, so the arcs drawn in it have a 4dp radius and round the
        // outer corners of the 1 to 23dp square.
        cornerATop = DensityUtils.dp(14);
        cornerARight = DensityUtils.dp(9);
        cornerABottom = DensityUtils.dp(22);
        cornerBLeft = DensityUtils.dp(15);
        cornerBTop = DensityUtils.dp(14);
        cornerBRight = DensityUtils.dp(23);
        cornerBBottom = DensityUtils.dp(22);
        cornerCLeft = DensityUtils.dp(1);
        cornerCTop = DensityUtils.dp(2);
        cornerCRight = DensityUtils.dp(9);
        cornerCBottom = DensityUtils.dp(10);
        cornerDLeft = DensityUtils.dp(15);
        cornerDTop = DensityUtils.dp(2);
        cornerDRight = DensityUtils.dp(23);
        cornerDBottom = DensityUtils.dp(10);
        animStart = -DensityUtils.dp(5);
        animEnd = DensityUtils.dp(5);

        cornerRectA = new RectF(cornerALeft, cornerATop, cornerARight, cornerABottom);
        cornerRectB = new RectF(cornerBLeft, cornerBTop, cornerBRight, cornerBBottom);
        cornerRectC = new RectF(cornerCLeft, cornerCTop, cornerCRight, cornerCBottom);
        cornerRectD = new RectF(cornerDLeft, cornerDTop, cornerDRight, cornerDBottom);

        // Smaller boxes for the curves of the inner edge. A and B are 3dp across and give
        // half-round ends to the frame at x=6 and x=18dp, where it opens. C to F are 2dp across
        // and round the inner corners.
        float bianArcRectALeft = DensityUtils.dp(6) - DensityUtils.dp(1.5f);
        float bianArcRectATop = DensityUtils.dp(2);
        float bianArcRectARight = DensityUtils.dp(6) + DensityUtils.dp(1.5f);
        float bianArcRectABottom = DensityUtils.dp(5);

        float bianArcRectBLeft = DensityUtils.dp(18) - DensityUtils.dp(1.5f);
        float bianArcRectBTop = DensityUtils.dp(2);
        float bianArcRectBRight = DensityUtils.dp(18) + DensityUtils.dp(1.5f);
        float bianArcRectBBottom = DensityUtils.dp(5);

        float bianArcRectCLeft = DensityUtils.dp(4);
        float bianArcRectCTop = DensityUtils.dp(5);
        float bianArcRectCRight = DensityUtils.dp(6);
        float bianArcRectCBottom = DensityUtils.dp(7);

        float bianArcRectDLeft = DensityUtils.dp(4);
        float bianArcRectDTop = DensityUtils.dp(17);
        float bianArcRectDRight = DensityUtils.dp(6);
        float bianArcRectDBottom = DensityUtils.dp(19);

        float bianArcRectELeft = DensityUtils.dp(18);
        float bianArcRectETop = DensityUtils.dp(17);
        float bianArcRectERight = DensityUtils.dp(20);
        float bianArcRectEBottom = DensityUtils.dp(19);

        float bianArcRectFLeft = DensityUtils.dp(18);
        float bianArcRectFTop = DensityUtils.dp(5);
        float bianArcRectFRight = DensityUtils.dp(20);
        float bianArcRectFBottom = DensityUtils.dp(7);

        RectF bianArcRectA = new RectF(bianArcRectALeft, bianArcRectATop, bianArcRectARight, bianArcRectABottom);
        RectF bianArcRectB = new RectF(bianArcRectBLeft, bianArcRectBTop, bianArcRectBRight, bianArcRectBBottom);
        RectF bianArcRectC = new RectF(bianArcRectCLeft, bianArcRectCTop, bianArcRectCRight, bianArcRectCBottom);
        RectF bianArcRectD = new RectF(bianArcRectDLeft, bianArcRectDTop, bianArcRectDRight, bianArcRectDBottom);
        RectF bianArcRectE = new RectF(bianArcRectELeft, bianArcRectETop, bianArcRectERight, bianArcRectEBottom);
        RectF bianArcRectF = new RectF(bianArcRectFLeft, bianArcRectFTop, bianArcRectFRight, bianArcRectFBottom);

        // The ratio 4dp over 9dp is a slope. Twice its angle, rounded up, is the gap left in the
        // progress sweep. When the ratio is exactly 4/9, atan gives about 23.96 degrees, doubled
        // that is 47.92, so sweepOffset is 48.
        float bianSlope = DensityUtils.dp(4) * 1.0f / DensityUtils.dp(9);
        sweepOffset = (int) Math.ceil(Math.toDegrees(Math.atan(bianSlope)) * 2);

        arrowPath = new Path();
        progressPath = new Path();

        // Traces the outer edge from the upper left down, across the bottom and up the right side.
        // At the opening it turns onto the inner edge and follows that back the other way to the
        // left side of the opening. Each arcTo also adds a straight line from the current point to
        // the arc's start.
        arrowPath.moveTo(pathStartX, pathStartY);
        arrowPath.lineTo(pathP1X, pathP1Y);
        // C1:
        arrowPath.arcTo(cornerRectA, 90, 90);
        arrowPath.lineTo(pathP2X, pathP2Y);
        arrowPath.lineTo(pathP3X, pathP3Y);
        // C2:
        arrowPath.arcTo(cornerRectB, 0, 90);
        arrowPath.lineTo(pathP4X, pathP4Y);
        arrowPath.lineTo(pathP5X, pathP5Y);
        // C4:
        arrowPath.arcTo(cornerRectD, 270, 90);
        arrowPath.lineTo(pathP6X, pathP6Y);
        arrowPath.lineTo(pathP7X, pathP7Y);

        arrowPath.arcTo(bianArcRectB, 90, 180);
        arrowPath.lineTo(pathP8X, pathP8Y);
        arrowPath.lineTo(pathP9X, pathP9Y);

        arrowPath.arcTo(bianArcRectF, 270, 90);
        arrowPath.lineTo(pathP10X, pathP10Y);
        arrowPath.lineTo(pathP11X, pathP11Y);

        arrowPath.arcTo(bianArcRectE, 0, 90);
        arrowPath.lineTo(pathP12X, pathP12Y);
        arrowPath.lineTo(pathP13X, pathP13Y);

        arrowPath.arcTo(bianArcRectD, 90, 90);
        arrowPath.lineTo(pathP14X, pathP14Y);
        arrowPath.lineTo(pathP15X, pathP15Y);

        arrowPath.arcTo(bianArcRectC, 180, 90);
        arrowPath.lineTo(pathP16X, pathP16Y);
        arrowPath.lineTo(pathP17X, pathP17Y);

        arrowPath.arcTo(bianArcRectA, 270, 180);
        arrowPath.lineTo(pathP18X, pathP18Y);
        arrowPath.lineTo(pathP19X, pathP19Y);

        arrowPath.arcTo(cornerRectC, 180, 90);
        arrowPath.lineTo(pathStartX, pathStartY);


        // viewWidth and viewHeight are still zero here, so this oval stays empty until onMeasure
        // resizes it.
        progressOval = new RectF(0, 0, viewWidth, viewHeight);
        clipPath = new Path();
        clipRect = new RectF();
        clipPath.addRect(clipRect, Path.Direction.CW);
        // Requests 1% progress. setProgress drops the request unless the view has a measured size
        // by the time its posted code runs.
        setProgress(1);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A zero size leaves arrowRect all zeros, which startArrowAnimation and resetArrowPosition
        // treat as not yet placed.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        arrowRect.top = (int) arrowTop;
        // Centres the 11dp-wide arrow box in a 24dp width: left = 12 - 5.5 = 6.5dp, right =
        // 17.5dp, each truncated to whole pixels.
        arrowRect.left = (int) (DensityUtils.dp(24) / 2f - arrowWidth / 2f);
        arrowRect.bottom = (int) (arrowTop + arrowHeight);
        arrowRect.right = (int) (DensityUtils.dp(24) / 2f + arrowWidth / 2f);
        // The oval reaches one view size past each edge, so the wedge's arc stays outside the view
        // and the wedge covers its whole sector of the frame. For a 24dp square it spans -24dp to
        // 48dp on both axes, centred on (12dp, 12dp), the point the wedge starts from.
        progressOval.top = -viewWidth;
        progressOval.left = -viewHeight;
        progressOval.right = viewWidth * 2;
        progressOval.bottom = viewHeight * 2;

        // Resetting first keeps clipPath equal to the current bounds instead of adding a second
        // rectangle.
        clipPath.reset();
        clipRect.top = 0;
        clipRect.bottom = viewHeight;
        clipRect.left = 0;
        clipRect.right = viewWidth;
        clipPath.addRect(clipRect, Path.Direction.CW);
    }

    /**
     * 重设箭头的位置和动画
     */
    public final void resetArrowPosition() {
        // Cancelling first stops the update listener from moving the rect again after it has been
        // restored to its resting place.
        if (animator != null) {
            animator.cancel();
            // 防止重复调用
            if (arrowRect.left != 0) {
                arrowRect.top = (int) arrowTop;
                arrowRect.left = (int) (DensityUtils.dp(24) / 2f - arrowWidth / 2f);
                arrowRect.bottom = (int) (arrowTop + arrowHeight);
                arrowRect.right = (int) (DensityUtils.dp(24) / 2f + arrowWidth / 2f);
                postInvalidate();
            }
        }
    }

    /**
     * Bounces the arrow linearly and endlessly from animStart to animEnd, 1000 ms per pass,
     * jumping back to the start each time.
     */
    public final void startArrowAnimation() {
        // 防止重复调用
        if (arrowRect != null && arrowRect.left != 0) {
            // Cancelling the earlier animator keeps two listeners from moving the same rect.
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(animStart, animEnd);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(1000);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            // Only top and bottom change, which keeps the 14dp height. left stays where onMeasure
            // centred it.
            animator.addUpdateListener(animation -> {
                Integer value = (Integer) animation.getAnimatedValue();
                arrowRect.top = value;
                arrowRect.bottom = (int) (value + arrowHeight);
                postInvalidate();
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow cancels the animator, so reattaching in state 1 starts it again
        // from the message queue.
        if (currentState == 1) {
            post(this::startArrowAnimation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {

        // Setting the current state again does nothing, so a running animation is not restarted.
        if (this.currentState == currentState) {
            return;
        }
        this.currentState = currentState;
        if (this.currentState == 1) {
            // Runs later from the message queue, and it has no effect until onMeasure has placed
            // arrowRect.
            post(this::startArrowAnimation);
        } else {
            post(this::resetArrowPosition);
            // State 3 sets progress to 100, which also makes onDraw pick the green arrow. State 0
            // empties the overlay, and other states keep the current progress.
            if (this.currentState == 3) {
                setProgress(100);
            } else if (this.currentState == 0) {
                setProgress(0);
            }
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = progress == 100 || currentState == 3 ? greenArrowBitmap : grayArrowBitmap;
        // The bitmap is drawn at its own size from the rect's top-left corner. The layers are
        // drawn as arrow, then frame, then overlay, so the overlay covers the frame where they
        // meet.
        canvas.drawBitmap(bitmap, arrowRect.left, arrowRect.top, greenPaint);
        canvas.drawPath(arrowPath, fillPaint);
        canvas.drawPath(progressPath, bgPaint);

    }

    /**
     * Updates the overlay asynchronously: the work is posted twice, so it runs two message-queue
     * turns later. It is dropped if the view has no size by then. The value is used as given, with
     * no clamping to 0..100.
     */
    public void setProgress(final int progress) {
        post(() -> {
            if (progressPath == null || viewWidth == 0 || viewHeight == 0) {
                return;
            }
            post(() -> {
                if (progressPath == null || viewWidth == 0 || viewHeight == 0) {
                    return;
                }
                // 防止重复设置
                if (lastProgress == progress) {
                    return;
                }
                // Keeps the old value for the second check below. For example, going from 0 to 50
                // leaves lastProgress at 0 and progress at 50.
                lastProgress = this.progress;

                this.progress = progress;
                // Starting half the gap past 270 degrees (straight up), and sweeping at most 360
                // minus the gap, centres the gap on the top opening. With sweepOffset 48, any
                // progress starts at 294 degrees. 50% sweeps 156 degrees, and 100% sweeps 312,
                // ending at 246.
                int startAngle = 270 + sweepOffset / 2;
                // 50% ： (360 - offset) * 0.5；
                float viewAngle = (360 - sweepOffset) * 1.0f * progress / 100f;
                progressPath.reset();
                // The wedge starts from the fixed 24dp centre. arcTo adds the line out to the arc,
                // and close() returns to the centre.
                progressPath.moveTo(DensityUtils.dp(24) / 2f, DensityUtils.dp(24) / 2f);
                progressPath.arcTo(progressOval, startAngle, viewAngle);
                progressPath.close();

                // If the old progress equals the new one, the method returns here without clipping
                // or redrawing.
                if (lastProgress == this.progress) {
                    return;
                }
                // This intersection changes arrowPath in place. With unchanged bounds, repeating
                // it on later updates leaves the shape as it was. The wedge is then cut to the
                // frame so that only the frame area is recoloured.
                arrowPath.op(clipPath, Path.Op.INTERSECT);
                progressPath.op(arrowPath, Path.Op.INTERSECT);
                // Recording the applied value lets the first check skip a later request for the
                // same value.
                lastProgress = this.progress;
                invalidate();
            });
        });
    }
}
