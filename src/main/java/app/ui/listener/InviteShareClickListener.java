/*
 * The invite dialog's share button opens the system share chooser with a plain-text invite link,
 * logs the share, then dismisses the dialog.
 */
package app.ui.listener;

import android.content.Intent;
import android.view.View;

import app.download.task.Analytics;
import app.dialog.DialogHelper;

import com.ralrilor.app.ivideo.ui.fragment.LocalFileFragment;

public class InviteShareClickListener implements View.OnClickListener {
    public final LocalFileFragment fragment;
    public final DialogHelper callback;

    public InviteShareClickListener(LocalFileFragment fragment, DialogHelper callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // With no attached activity nothing is shared, but the dialog below is still dismissed, so
        // a click always closes it.
        if (fragment.getActivity() != null) {
            Intent it = new Intent(Intent.ACTION_SEND);
            it.setType("text/plain");
            it.putExtra(Intent.EXTRA_TEXT,
                    "https://www.share-site.example/?utm_source=shareapp&utm_medium=qr&utm_campaign=invite");
            // Wrapping the intent in createChooser always shows the app picker rather than going
            // straight to a default share target.
            fragment.getActivity().startActivity(Intent.createChooser(it, ""));
            Analytics.logEvent(fragment.getActivity(), "send_file_invite_share");
        }
        callback.dismiss();
    }
}
