/*
 * Background task that rebuilds a DownloadProgressView's sector path for a new progress value and
 * then triggers postInvalidate when the path changed. It reads and writes the view's fields
 * directly, so viewBounds, clipPath and arcSweepDegrees must already be set before it runs.
 */
package app.widget.progress;

import android.graphics.Path;

import com.blankj.utilcode.util.ThreadUtils;
import com.ralrilor.app.ivideo.widget.DownloadProgressView;

public class DownloadProgressTask extends ThreadUtils.SimpleTask<Object> {
    public final int progress;
    public final DownloadProgressView view;

    public DownloadProgressTask(DownloadProgressView view, int progress) {
        this.view = view;
        this.progress = progress;
    }

    // Rebuilds the progress sector path; a non-null result asks for a redraw.
    @Override
    public Object doInBackground() {
        // When this progress matches pendingValue the task returns null, so no work is done and no
        // redraw is requested.
        if (view.pendingValue == progress) {
            return null;
        }
        view.pendingValue = view.progress;
        view.progress = progress;

        // With arcSweepDegrees at 60, the sector starts at 300 degrees, and a progress of 50
        // sweeps (360 − 60) × 50 / 100 = 150 degrees.
        int startDegrees = 270 + view.arcSweepDegrees / 2;

        float unRunDegrees = 360 - view.arcSweepDegrees;
        float sweepValue = unRunDegrees * 1.0f * progress / 100;

        view.trackPath.reset();
        // A progress of 0 or 1 leaves trackPath empty.
        if (progress > 1) {
            view.trackPath.moveTo(view.viewWidth / 2, view.viewHeight / 2);
            view.trackPath.arcTo(view.viewBounds, startDegrees, sweepValue);
            view.trackPath.close();
        }
        // This is true when the new value differs from the previous progress; the sector is then
        // intersected with arrowPath after arrowPath has been intersected with clipPath.
        if (view.pendingValue != view.progress) {
            // clip the sector to the view's shape
            view.arrowPath.op(view.clipPath, Path.Op.INTERSECT);
            view.trackPath.op(view.arrowPath, Path.Op.INTERSECT);
            view.pendingValue = view.progress;
            return view.lock;
        }
        return null;
    }

    @Override
    public void onSuccess(Object object) {
        if (object != null) {
            view.postInvalidate();
        }
    }
}
