package lib.media.app.video.ui.main;

import com.google.android.material.snackbar.Snackbar;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;

/**
 * When the download snackbar goes, the detail view gives back the room it made for it.
 */
public class DownloadSnackbarListener extends Snackbar.Callback {
    public final MainActivity2 activity;

    public DownloadSnackbarListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        super.onDismissed(snackbar, event);
        // The detail view may not exist when the snackbar goes; then there is no room to give
        // back.
        if (activity.videoDetailView != null) {
            // The room given back is base112dp, cut to whole pixels by the int cast.
            activity.videoDetailView.onSnackbarHide((int) activity.getResources().getDimension(R.dimen.base112dp));
        }
    }
}
