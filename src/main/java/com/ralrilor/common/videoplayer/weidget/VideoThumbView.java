/*
 * An image view that can size itself like a video surface. Once the player reports a non-zero
 * video size, onMeasure passes the measure specs to ScaleHelper and measures with the pair it
 * returns. The scale type comes from the videoScaleType attribute and can be changed later through
 * setScreenScaleType.
 */
package com.ralrilor.common.videoplayer.weidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import player.listener.PlayerEventCallback;
import lib.video.player.core.scale.ScaleHelper;
import com.ifun.download.video.R;

public class VideoThumbView extends AppCompatImageView implements PlayerEventCallback {
    public int scaleType ;
    public ScaleHelper scaleHelper ;
    public boolean hasVideoSize ;

    public VideoThumbView(Context context) {
        this(context, null);
    }

    public VideoThumbView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VideoThumbView);
        // 1001 is the scale type used when the layout does not set videoScaleType.
        scaleType = a.getInt(R.styleable.VideoThumbView_videoScaleType, 1001) ;
        a.recycle();
        scaleHelper = new ScaleHelper();
        scaleHelper.scaleType = scaleType;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until both video dimensions are non-zero, plain ImageView measuring applies.
        if (hasVideoSize) {
            int[] measureSize = scaleHelper.measure(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(measureSize[0], measureSize[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void onError(Throwable e, int what, int extra) {

    }

    @Override
    public void onInfo(int what, int extra) {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onVideoSizeChanged(int percent, int percent2) {
        // The first argument is stored as the video width and the second as the height. No layout
        // is requested here, so they take effect at the next measure pass.
        hasVideoSize = (percent != 0 && percent2 != 0);
        scaleHelper.videoHeight = percent2;
        scaleHelper.videoWidth = percent;
    }

    @Override
    public void onCompletion() {

    }

    public void setScreenScaleType(int scaleType) {
        this.scaleType = scaleType;
        scaleHelper.scaleType = scaleType;
        // Requests layout so onMeasure runs again with the new scale type.
        requestLayout();
    }
}
