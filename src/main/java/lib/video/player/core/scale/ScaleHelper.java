/*
 * Turns a parent's measure specs into exact specs for a video view, sized by scaleType from the
 * video's width, height and rotation. Callers set the public fields first; measure reads them and
 * returns a two-element array of EXACTLY specs, width spec first.
 */
package lib.video.player.core.scale;

import android.view.View;

/**
 * Works out the measure specs of a video view for a scale type: 1001 fit (default), 1002 16:9,
 * 1003 4:3, 1004 fill the parent, 1005 original size, 1006 centre crop, 1007 fit.
 */
public class ScaleHelper {
    public int scaleType = 1001;
    public int videoWidth;
    public int videoHeight;
    public int videoRotation;

    public int[] measure(int widthSpec, int heightSpec) {
        // For a quarter-turn rotation the two specs are swapped so the video's sides are measured
        // against the sides they will fill once turned; the returned pair keeps that swapped
        // order.
        if (videoRotation == 90 || videoRotation == 270) {
            int tmp = widthSpec;
            widthSpec = heightSpec;
            heightSpec = tmp;
        }
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        // Until both video sizes are non-zero, every scale type passes the parent's sizes through
        // unchanged, which also keeps the divisions below from dividing by zero.
        if (videoWidth != 0 && videoHeight != 0) {
            switch (scaleType) {
                case 1002:
                    // Integer division truncates before the multiply: width 1000 gives 1000/16*9 =
                    // 62*9 = 558, not 562. A taller box is cut to that height; otherwise the width
                    // is narrowed to match the height.
                    if (height > width / 16 * 9) height = width / 16 * 9;
                    else width = height / 9 * 16;
                    break;
                case 1003:
                    if (height > width / 4 * 3) height = width / 4 * 3;
                    else width = height / 3 * 4;
                    break;
                case 1004:
                    break;
                case 1005:
                    // Original size ignores the parent's limits, so the view may come out larger
                    // than the space offered.
                    width = videoWidth;
                    height = videoHeight;
                    break;
                case 1006:
                    // Centre crop grows one side so the video covers the box: 1920x1080 in
                    // 1000x1000 compares 1920000 with 1080000, so width becomes 1000*1920/1080 =
                    // 1777, spilling past the parent.
                    if (videoWidth * height > width * videoHeight) width = height * videoWidth / videoHeight;
                    else height = width * videoHeight / videoWidth;
                    break;
                default:
                    // Fit, and any unlisted type, shrinks one side so the video fits inside: the
                    // same 1920x1080 in 1000x1000 gives height 1000*1080/1920 = 562, while equal
                    // ratios leave both sizes as they are.
                    if (videoWidth * height < width * videoHeight) width = height * videoWidth / videoHeight;
                    else if (videoWidth * height > width * videoHeight) height = width * videoHeight / videoWidth;
                    break;
            }
        }
        return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
    }
}
