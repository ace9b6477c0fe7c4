/*
 * Click handler that logs "dis_clean_open", opens DisCleanupActivity from the stored context, and
 * then dismisses the owning popup's snackbar. The screen is launched before the snackbar goes
 * away.
 */
package app.media.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.download.task.Analytics;

import com.ralrilor.app.ivideo.ui.activity.DisCleanupActivity;

public class DisCleanupOpenListener implements View.OnClickListener {

    public final DisCleanupPopup owner;
    public final Context context;

    public DisCleanupOpenListener(DisCleanupPopup owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Analytics.logEvent(context, "dis_clean_open");
        Intent intent = new Intent(context, DisCleanupActivity.class);
        context.startActivity(intent);
        owner.snackbar.dismiss();
    }
}
