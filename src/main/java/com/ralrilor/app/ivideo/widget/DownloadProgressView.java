/*
 * Draws a download icon in three layers: a gray or green arrow bitmap, then an arrowPath outline
 * filled with the icon color, then a trackPath filled with the background color. The constructor
 * resolves every dp dimension once and builds arrowPath from them. onMeasure centres the bitmap's
 * rectangle horizontally and sizes the clip rectangle. setCurrentState switches behavior: state 1
 * bounces the bitmap up and down with an endless ValueAnimator, and any other state stops the
 * bounce. States 3 and 0 also request progress 100 or 1, and setProgress hands that work to a
 * DownloadProgressTask run on a single background thread.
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

import lib.common.util.text.LogBuilder;
import app.widget.progress.DownloadProgressTask;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;

public class DownloadProgressView extends View {
    public static final String TAG = DownloadProgressView.class.getSimpleName();
    public Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint progressPaint;
    public Paint backgroundPaint;
    /**
     * Holds at most one bounce animator: startAnimation cancels any earlier one before replacing
     * it, and resetBounds and onDetachedFromWindow cancel it.
     */
    public ValueAnimator animator;
    /**
     * onDraw reads only left and top, as the bitmap's position; the bounce moves top and bottom.
     */
    public Rect bounds;
    public Bitmap arrowBitmap;
    public Bitmap arrowGreenBitmap;
    /**
     * Last measured size. Both stay 0 until onMeasure runs, and several methods treat 0 as not yet
     * measured.
     */
    public int viewWidth, viewHeight;
    public Path arrowPath,trackPath;
    /**
     * Width that bounds spans around the horizontal centre of the view.
     */
    public float arrowLeftInset;
    /**
     * Height of bounds below its top, kept the same during the bounce.
     */
    public float arrowBottomOffset;
    public float strokeWidth;
    public Object lock = new Object();
    /**
     * Only values 0, 1 and 3 change behavior: 1 animates, 3 and 0 request progress 100 and 1, and
     * 3 also selects the green bitmap.
     */
    public int state = 0;
    /**
     * Points of arrowPath in pixels, resolved from dp resources and visited in the order the
     * constructor connects them.
     */
    public float arrowStartX;
    public float arrowStartY;
    public float arrowTipX;
    public float arrowTipY;
    public float arrowStemX;
    public float arrowStemY;
    public float arrowCornerX;
    public float arrowCornerY;
    public float arrowCorner2X;
    public float arrowCorner2Y;
    public float arrowCorner3X;
    public float arrowCorner3Y;
    public float arrowCorner4X;
    public float arrowCorner4Y;
    public float arrowCorner5X;
    public float arrowCorner5Y;
    public float arrowCorner6X;
    public float arrowCorner6Y;
    public float arrowCorner7X;
    public float arrowCorner7Y;
    public float arrowCorner8X;
    public float arrowCorner8Y;
    public float arrowCorner9X;
    public float arrowCorner9Y;
    public float arrowCorner10X;
    public float arrowCorner10Y;
    public float arrowCorner11X;
    public float arrowCorner11Y;
    public float arrowCorner12X;
    public float arrowCorner12Y;
    public float arrowCorner13X;
    public float arrowCorner13Y;
    public float arrowCorner14X;
    public float arrowCorner14Y;
    public float arrowCorner15X;
    public float arrowCorner15Y;
    public float arrowCorner16X;
    public float arrowCorner16Y;
    public float arrowCorner17X;
    public float arrowCorner17Y;
    public float cornerInsetLeft;
    public float cornerInsetRight;
    public float cornerInsetTop;
    public float cornerInsetBottom;
    public float ringInsetLeft;
    public float ringInsetRight;
    public float ringInsetTop;
    public float ringInsetBottom;
    public float dotInsetLeft;
    public float dotInsetRight;
    public float dotInsetTop;
    public float dotInsetBottom;
    public float ovalInsetLeft;
    public float ovalInsetRight;
    public float ovalInsetTop;
    public float ovalInsetBottom;
    /**
     * Range that bounds.top sweeps during the bounce, symmetric around 0.
     */
    public int animFrom;
    public int animTo;
    /**
     * Bounding ovals for the rounded segments of arrowPath.
     */
    public RectF cornerRectTopLeft;
    public RectF cornerRectTopRight;
    public RectF cornerRectBottomLeft;
    public RectF cornerRectBottomRight;
    public int arcSweepDegrees;
    /**
     * clipPath holds one rectangle, clipBounds, which onMeasure rebuilds to cover the measured
     * view.
     */
    public RectF viewBounds;
    public Path clipPath;
    public RectF clipBounds;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Colors and bitmaps are loaded through Utils.getApp(), the application's resources, not
        // through the context passed in.
        iconPaint.setColor(Utils.getApp().getResources().getColor(R.color.video_detail_icon_color));
        iconPaint.setStyle(Paint.Style.FILL);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.GREEN);
        progressPaint.setStyle(Paint.Style.FILL);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Utils.getApp().getResources().getColor(R.color.download_bg));
        backgroundPaint.setStyle(Paint.Style.FILL);
        // Both bitmaps are decoded once here; onDraw only chooses between them.
        arrowBitmap = BitmapFactory.decodeResource(Utils.getApp().getResources(), R.drawable.icon_download_arrow_down_gray);
        arrowGreenBitmap = BitmapFactory.decodeResource(Utils.getApp().getResources(), R.drawable.icon_download_arrow_down_green);
        LogBuilder.newBuilder("init: \tHeight\t").append(arrowBitmap.getHeight()).append("\tWidth\t").append(arrowBitmap.getWidth()).toString();
        strokeWidth = Utils.getApp().getResources().getDimension(R.dimen.base2dp);
        bounds = new Rect();
        arrowLeftInset = LogBuilder.dimension(R.dimen.base11dp);
        arrowBottomOffset = LogBuilder.dimension(R.dimen.base14dp);
        arrowStartX = LogBuilder.dimension(R.dimen.base1dp);
        arrowStartY = LogBuilder.dimension(R.dimen.base6dp);
        arrowTipX = LogBuilder.dimension(R.dimen.base1dp);
        arrowTipY = LogBuilder.dimension(R.dimen.base18dp);
        arrowStemX = LogBuilder.dimension(R.dimen.base5dp);
        arrowStemY = LogBuilder.dimension(R.dimen.base22dp);
        arrowCornerX = LogBuilder.dimension(R.dimen.base19dp);
        arrowCornerY = LogBuilder.dimension(R.dimen.base22dp);
        arrowCorner2X = LogBuilder.dimension(R.dimen.base23dp);
        arrowCorner2Y = LogBuilder.dimension(R.dimen.base18dp);
        arrowCorner3X = LogBuilder.dimension(R.dimen.base23dp);
        arrowCorner3Y = LogBuilder.dimension(R.dimen.base6dp);
        arrowCorner4X = LogBuilder.dimension(R.dimen.base19dp);
        arrowCorner4Y = LogBuilder.dimension(R.dimen.base2dp);
        arrowCorner5X = LogBuilder.dimension(R.dimen.base18dp);
        arrowCorner5Y = LogBuilder.dimension(R.dimen.base2dp);
        arrowCorner6X = LogBuilder.dimension(R.dimen.base18dp);
        arrowCorner6Y = LogBuilder.dimension(R.dimen.base5dp);
        arrowCorner7X = LogBuilder.dimension(R.dimen.base19dp);
        arrowCorner7Y = LogBuilder.dimension(R.dimen.base5dp);
        arrowCorner8X = LogBuilder.dimension(R.dimen.base20dp);
        arrowCorner8Y = LogBuilder.dimension(R.dimen.base6dp);
        arrowCorner9X = LogBuilder.dimension(R.dimen.base20dp);
        arrowCorner9Y = LogBuilder.dimension(R.dimen.base18dp);
        arrowCorner10X = LogBuilder.dimension(R.dimen.base19dp);
        arrowCorner10Y = LogBuilder.dimension(R.dimen.base19dp);
        arrowCorner11X = LogBuilder.dimension(R.dimen.base5dp);
        arrowCorner11Y = LogBuilder.dimension(R.dimen.base19dp);
        arrowCorner12X = LogBuilder.dimension(R.dimen.base4dp);
        arrowCorner12Y = LogBuilder.dimension(R.dimen.base18dp);
        arrowCorner13X = LogBuilder.dimension(R.dimen.base4dp);
        arrowCorner13Y = LogBuilder.dimension(R.dimen.base6dp);
        arrowCorner14X = LogBuilder.dimension(R.dimen.base5dp);
        arrowCorner14Y = LogBuilder.dimension(R.dimen.base5dp);
        arrowCorner15X = LogBuilder.dimension(R.dimen.base6dp);
        arrowCorner15Y = LogBuilder.dimension(R.dimen.base5dp);
        arrowCorner16X = LogBuilder.dimension(R.dimen.base6dp);
        arrowCorner16Y = LogBuilder.dimension(R.dimen.base2dp);
        arrowCorner17X = LogBuilder.dimension(R.dimen.base5dp);
        arrowCorner17Y = LogBuilder.dimension(R.dimen.base2dp);
        cornerInsetLeft = LogBuilder.dimension(R.dimen.base1dp);
        cornerInsetRight = LogBuilder.dimension(R.dimen.base9dp);
        cornerInsetTop = LogBuilder.dimension(R.dimen.base14dp);
        cornerInsetBottom = LogBuilder.dimension(R.dimen.base22dp);
        ringInsetLeft = LogBuilder.dimension(R.dimen.base15dp);
        ringInsetRight = LogBuilder.dimension(R.dimen.base23dp);
        ringInsetTop =LogBuilder.dimension(R.dimen.base14dp);
        ringInsetBottom = LogBuilder.dimension(R.dimen.base22dp);
        dotInsetLeft = LogBuilder.dimension(R.dimen.base1dp);
        dotInsetRight = LogBuilder.dimension(R.dimen.base9dp);
        dotInsetTop = LogBuilder.dimension(R.dimen.base2dp);
        dotInsetBottom = LogBuilder.dimension(R.dimen.base10dp);
        ovalInsetLeft = LogBuilder.dimension(R.dimen.base15dp);
        ovalInsetRight = LogBuilder.dimension(R.dimen.base23dp);
        ovalInsetTop = LogBuilder.dimension(R.dimen.base2dp);
        ovalInsetBottom = LogBuilder.dimension(R.dimen.base10dp);
        // The bounce range is symmetric: if the dimension resolves to 10 px, top moves from -10 to
        // 10.
        animFrom = (int) -LogBuilder.dimension(R.dimen.base5dp);
        animTo = (int) LogBuilder.dimension(R.dimen.base5dp);
        // RectF takes left, top, right, bottom; each rectangle bounds one arc of arrowPath.
        cornerRectTopLeft = new RectF(cornerInsetLeft, cornerInsetTop, cornerInsetRight, cornerInsetBottom);
        cornerRectTopRight = new RectF(ringInsetLeft, ringInsetTop, ringInsetRight, ringInsetBottom);
        cornerRectBottomLeft = new RectF(dotInsetLeft, dotInsetTop, dotInsetRight, dotInsetBottom);
        cornerRectBottomRight = new RectF(ovalInsetLeft, ovalInsetTop, ovalInsetRight, ovalInsetBottom);
        // Before use, the first half-round oval is narrowed by half a dp on each side, and the
        // second is shifted left by half a dp.
        RectF row2Rect1 = new RectF(LogBuilder.dimension(R.dimen.base4dp)+Utils.getApp().getResources().getDimension(R.dimen.base0_5dp), LogBuilder.dimension(R.dimen.base2dp), LogBuilder.dimension(R.dimen.base8dp)-Utils.getApp().getResources().getDimension(R.dimen.base0_5dp), LogBuilder.dimension(R.dimen.base5dp));
        RectF row2Rect2 = new RectF(LogBuilder.dimension(R.dimen.base17dp)-Utils.getApp().getResources().getDimension(R.dimen.base0_5dp), LogBuilder.dimension(R.dimen.base2dp), LogBuilder.dimension(R.dimen.base20dp)-Utils.getApp().getResources().getDimension(R.dimen.base0_5dp), LogBuilder.dimension(R.dimen.base5dp));
        RectF row3Rect1 = new RectF(LogBuilder.dimension(R.dimen.base4dp), LogBuilder.dimension(R.dimen.base5dp), LogBuilder.dimension(R.dimen.base6dp), LogBuilder.dimension(R.dimen.base7dp));
        RectF row4Rect1 = new RectF(LogBuilder.dimension(R.dimen.base4dp), LogBuilder.dimension(R.dimen.base17dp), LogBuilder.dimension(R.dimen.base6dp), LogBuilder.dimension(R.dimen.base19dp));
        RectF row5Rect1 = new RectF(LogBuilder.dimension(R.dimen.base18dp), LogBuilder.dimension(R.dimen.base17dp), LogBuilder.dimension(R.dimen.base20dp), LogBuilder.dimension(R.dimen.base19dp));
        RectF row6Rect1 = new RectF(LogBuilder.dimension(R.dimen.base18dp), LogBuilder.dimension(R.dimen.base5dp), LogBuilder.dimension(R.dimen.base20dp), LogBuilder.dimension(R.dimen.base7dp));
        // Twice the angle whose tangent is base5dp over base9dp, in degrees, rounded up. With a
        // 5:9 ratio, atan(0.556) ≈ 29.05°, doubled to 58.1, gives 59.
        arcSweepDegrees = (int) Math.ceil(Math.toDegrees(Math.atan(LogBuilder.dimension(R.dimen.base5dp) / Utils.getApp().getResources().getDimension(R.dimen.base9dp))) * 2);
        arrowPath = new Path();
        trackPath = new Path();
        // Each lineTo and arcTo continues from the previous point, and arcTo without forceMoveTo
        // joins the arc's start to the current point with a straight line. The order of these
        // calls therefore defines the outline.
        arrowPath.moveTo(arrowStartX, arrowStartY);
        arrowPath.lineTo(arrowTipX, arrowTipY);
        arrowPath.arcTo(cornerRectTopLeft, 90, 90);
        arrowPath.lineTo(arrowStemX, arrowStemY);
        arrowPath.lineTo(arrowCornerX, arrowCornerY);
        arrowPath.arcTo(cornerRectTopRight, 0, 90);
        arrowPath.lineTo(arrowCorner2X, arrowCorner2Y);
        arrowPath.lineTo(arrowCorner3X, arrowCorner3Y);
        arrowPath.arcTo(cornerRectBottomRight, 270, 90);
        arrowPath.lineTo(arrowCorner4X, arrowCorner4Y);
        arrowPath.lineTo(arrowCorner5X, arrowCorner5Y);
        arrowPath.arcTo(row2Rect2, 90, 180);
        arrowPath.lineTo(arrowCorner6X, arrowCorner6Y);
        arrowPath.lineTo(arrowCorner7X, arrowCorner7Y);
        arrowPath.arcTo(row6Rect1, 270, 90);
        arrowPath.lineTo(arrowCorner8X, arrowCorner8Y);
        arrowPath.lineTo(arrowCorner9X, arrowCorner9Y);
        arrowPath.arcTo(row5Rect1, 0, 90);
        arrowPath.lineTo(arrowCorner10X, arrowCorner10Y);
        arrowPath.lineTo(arrowCorner11X, arrowCorner11Y);
        arrowPath.arcTo(row4Rect1, 90, 90);
        arrowPath.lineTo(arrowCorner12X, arrowCorner12Y);
        arrowPath.lineTo(arrowCorner13X, arrowCorner13Y);
        arrowPath.arcTo(row3Rect1, 180, 90);
        arrowPath.lineTo(arrowCorner14X, arrowCorner14Y);
        arrowPath.lineTo(arrowCorner15X, arrowCorner15Y);
        arrowPath.arcTo(row2Rect1, 270, 180);
        arrowPath.lineTo(arrowCorner16X, arrowCorner16Y);
        arrowPath.lineTo(arrowCorner17X, arrowCorner17Y);
        arrowPath.arcTo(cornerRectBottomLeft, 180, 90);
        // Ends at the starting point, so the outline is one closed loop.
        arrowPath.lineTo(arrowStartX, arrowStartY);
        // viewWidth and viewHeight are still 0 here, so viewBounds starts empty until onMeasure
        // sets it.
        viewBounds = new RectF(0, 0, viewWidth, viewHeight);
        clipPath = new Path();
        clipBounds = new RectF();
        // clipBounds is empty at this point; onMeasure replaces this rectangle with one of the
        // measured size.
        clipPath.addRect(clipBounds, Path.Direction.CW);
        // Requests the same initial progress that state 0 requests; whether it takes effect
        // depends on the size check in setProgress.
        setProgress(1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is green when progress is 100 or state is 3, and gray otherwise. It is drawn
        // at bounds' top-left, with arrowPath and then trackPath painted over it.
        Bitmap bitmap = progress==100||state==3?arrowGreenBitmap:arrowBitmap;
        canvas.drawBitmap(bitmap, bounds.left, bounds.top, progressPaint);
        canvas.drawPath(arrowPath,iconPaint);
        canvas.drawPath(trackPath,backgroundPaint);
    }

    public int pendingValue;
    public int progress;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A zero size in either direction leaves all geometry from the previous measure pass
        // unchanged.
        if (0 != viewWidth && 0 != viewHeight) {
            bounds.top = (int) strokeWidth;
            // Centres a rectangle arrowLeftInset wide: with viewWidth 100 px and arrowLeftInset 22
            // px, left is 39 and right is 61.
            bounds.left = (int) (viewWidth / 2f - arrowLeftInset / 2f);
            bounds.bottom = (int) (strokeWidth + arrowBottomOffset);
            bounds.right = (int) (viewWidth / 2f + arrowLeftInset / 2f);
            viewBounds.top = -viewWidth ;
            viewBounds.left = -viewHeight;
            viewBounds.right = viewWidth * 2 ;
            viewBounds.bottom = viewHeight * 2;
            // reset is needed because addRect appends; without it, each measure pass would add
            // another rectangle to clipPath.
            clipPath.reset();
            clipBounds.top = 0;
            clipBounds.bottom = viewHeight;
            clipBounds.left = 0;
            clipBounds.right = viewWidth;
            clipPath.addRect(clipBounds, Path.Direction.CW);
        }
    }

    public final void resetBounds() {
        // Nothing happens unless an animator has been created, so a view that never bounced keeps
        // its bounds.
        if (null != animator) {
            animator.cancel();
            // A bounds.left of 0 is taken to mean unmeasured, so nothing is restored, although the
            // animator has already been cancelled.
            if (bounds.left == 0) return;
            // Restores the rest position that onMeasure sets; postInvalidate can be called from
            // any thread.
            bounds.top = (int) strokeWidth;
            bounds.left = (int) (viewWidth / 2f - arrowLeftInset / 2f);
            bounds.bottom = (int) (strokeWidth + arrowBottomOffset);
            bounds.right = (int) (viewWidth / 2f + arrowLeftInset / 2f);
            postInvalidate();
        }
    }

    public final void startAnimation() {
        // Skips an unmeasured view, which does not animate until this method is called again.
        if (null == bounds || bounds.left == 0) return;
        if (null != animator) animator.cancel();
        // Moves bounds.top linearly from animFrom to animTo over 1000 ms, then jumps back and
        // repeats without end, with bottom kept arrowBottomOffset below. Unlike the rest position,
        // top here does not include strokeWidth.
        animator = ValueAnimator.ofInt(animFrom, animTo);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addUpdateListener(animation -> {
            bounds.top = (int) animation.getAnimatedValue();
            bounds.bottom = (int) (bounds.top + arrowBottomOffset);
            postInvalidate();
        });
    }

    public void setCurrentState(int state2) {
        // Setting the current state again does nothing, so a bounce already running is not
        // restarted.
        if(state == state2) return;
        state = state2;
        if (state == 1) {
            // Start and reset are posted to the view's message queue, so they run on the UI thread
            // in the order they were requested.
            post(this::startAnimation);
        } else {
            post(this::resetBounds);
            // States other than 0, 1 and 3 only stop the bounce.
            if(state == 3){
                setProgress(100);
            } else if(state == 0){
                setProgress(1);
            }
        }
    }

    public int getCurrentState() {
        return state;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the bounce that onDetachedFromWindow cancelled, if state is still 1.
        if (state == 1) post(this::startAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (null != animator) animator.cancel();
        super.onDetachedFromWindow();
    }

    public void setProgress(final int progress) {
        // The size check happens when the posted runnable runs; if the view is not measured by
        // then, the request is dropped, not retried. Each accepted call creates a new
        // DownloadProgressTask on ThreadUtils' single-thread executor, so tasks run one at a time
        // in submission order.
        post(() -> {
            if(null==trackPath||viewWidth==0||viewHeight==0)return;
            DownloadProgressTask downloadProgressTask = new DownloadProgressTask(this, progress);
            ThreadUtils.executeBySingle(downloadProgressTask);
        });
    }


}
