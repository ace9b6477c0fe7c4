/*
 * Seek overlay showing a progress bar, the current and total time, and a direction icon. It
 * inflates video_progress_dialog, binds the four views and starts hidden; update refreshes all of
 * them in one call.
 */
package app.player.hud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resource2.DrawableIds;
import com.ifun.download.video.R;

public class ProgressOverlay extends BaseDialog {
    public TextView currentText, durationText;
    public ProgressBar progressBar;
    public ImageView iconImage;

    public ProgressOverlay(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.video_progress_dialog;
    }

    @Override
    public void bindViews(View view) {
        currentText = view.findViewById(R.id.tv_current);
        durationText = view.findViewById(R.id.tv_duration);
        progressBar = view.findViewById(R.id.duration_progressbar);
        iconImage = view.findViewById(R.id.duration_image_tip);

        view.setVisibility(View.GONE);
    }

    @Override
    public void hide() {
        super.hide();
    }

    @SuppressLint("SetTextI18n")
    public void update(int percent, String current, String duration, boolean playing) {
        // Only durationText is checked; the other three views are bound in the same bindViews
        // call.
        if (durationText != null) {
            //update progress
            progressBar.setProgress(percent);
            durationText.setText(duration);
            // The trailing slash joins the two labels, so a current time of 01:10 and a duration
            // of 05:00 read as 01:10/05:00.
            currentText.setText(current + "/");
            // When playing is true the forward icon is shown, and when it is false the backward
            // icon.
            iconImage.setImageResource(playing ? DrawableIds.icon_video_forward_icon
                    : DrawableIds.icon_video_backward_icon);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
