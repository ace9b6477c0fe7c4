/*
 * Snackbar callback that clears DisCleanupPopup.snackbar when the snackbar is dismissed for any
 * reason.
 */
package app.media.util;

import com.google.android.material.snackbar.Snackbar;

public class DisCleanupSnackbarCallback extends Snackbar.Callback {

    public final DisCleanupPopup owner;

    public DisCleanupSnackbarCallback(DisCleanupPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onDismissed(Snackbar snb, int event) {
        super.onDismissed(snb, event);
        // Clearing the field lets the owner see that no snackbar is showing after any kind of
        // dismissal.
        owner.snackbar = null;
    }
}
