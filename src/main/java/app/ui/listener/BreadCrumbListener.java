package app.ui.listener;

import app.ui.adapter.BreadCrumbAdapter;

import com.ralrilor.app.ivideo.ui.activity.DownloadPathActivity;

/**
 * Breadcrumb tap target of the folder picker; BreadCrumbAdapter moves the activity to the tapped
 * segment.
 */
public class BreadCrumbListener implements BreadCrumbAdapter.CrumbClickListener {
    /**
     * The folder picker whose browsed path a breadcrumb tap changes.
     */
    public final DownloadPathActivity activity;

    public BreadCrumbListener(DownloadPathActivity activity) {
        this.activity = activity;
    }
}
