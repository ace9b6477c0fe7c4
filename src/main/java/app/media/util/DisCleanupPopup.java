/*
 * Shows one snackbar that stays up until dismissed. Its default text and action are replaced by an
 * inflated layout with an open button and a close button, and the listeners and callback get this
 * popup and the activity. The shared snackbar field is the guard against stacking popups: show
 * does nothing while it is set, and this method never clears it.
 */
package app.media.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;
import com.ifun.download.video.R;

/**
 * Snackbar offering the storage cleanup screen, shown when storage runs short.
 */
public class DisCleanupPopup {
    public static final DisCleanupPopup INSTANCE = new DisCleanupPopup();
    public Snackbar snackbar;

    public void show(Activity activity) {
        // The check on snackbar makes repeated calls no-ops once a popup exists. Skipping a
        // missing or finishing activity avoids attaching a view to a window that is going away.
        if (snackbar != null || activity == null || activity.isFinishing()) return;
        View root = activity.findViewById(android.R.id.content);
        snackbar = Snackbar.make(root, "", Snackbar.LENGTH_INDEFINITE);
        ViewGroup layout = (ViewGroup) snackbar.getView();
        // Removing the snackbar's own children leaves an empty container, so the empty text given
        // to make() is never seen.
        layout.removeAllViews();
        // Inflating against layout with attachToRoot false gives the content layout params that
        // suit that parent. It is then added explicitly below, after its click listeners are set.
        View content = LayoutInflater.from(activity).inflate(R.layout.layout_dis_clean_snackbar, layout, false);
        content.findViewById(R.id.tv_dis_clean_open).setOnClickListener(new DisCleanupOpenListener(this, activity));
        content.findViewById(R.id.iv_dis_clean_close).setOnClickListener(new DisCleanupCloseListener(this, activity));
        layout.addView(content);
        snackbar.addCallback(new DisCleanupSnackbarCallback(this));
        snackbar.show();
    }
}
