/*
 * When the invite dialog is dismissed by any means, clears the fragment's inviteDialogShown flag
 * and logs an exit event if an activity is attached.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.download.task.Analytics;

import com.ralrilor.app.ivideo.ui.fragment.LocalFileFragment;

public class InviteDismissListener implements DialogInterface.OnDismissListener {
    public final LocalFileFragment fragment;

    public InviteDismissListener(LocalFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The flag is cleared even with no activity; only the analytics call needs the activity as
        // its context.
        fragment.inviteDialogShown = false;
        if (fragment.getActivity() != null) {
            Analytics.logEvent(fragment.getActivity(), "send_file_invite_exit");
        }
    }
}
