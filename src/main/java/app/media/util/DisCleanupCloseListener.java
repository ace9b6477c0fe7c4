/*
 * Click handler that logs "dis_clean_close" with the stored context, then dismisses the snackbar
 * held by the owning DisCleanupPopup.
 */
package app.media.util;

import android.content.Context;
import android.view.View;

import app.download.task.Analytics;

public class DisCleanupCloseListener implements View.OnClickListener {

    public final DisCleanupPopup owner;
    public final Context context;

    public DisCleanupCloseListener(DisCleanupPopup owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Analytics.logEvent(context, "dis_clean_close");
        owner.snackbar.dismiss();
    }
}
