/*
 * Overlay holding a progress bar inside a container that can be shifted sideways. It inflates
 * video_volume_dialog and starts hidden. setSide moves the container's left margin between zero
 * and an offset computed by DefaultOptions.dpToPx, and show and hide use BaseDialog's fades.
 */
package app.player.hud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.media.util.DefaultOptions;
import com.ifun.download.video.R;

public class BrightnessOverlay extends BaseDialog {

    public View container;
    public ProgressBar volumeProgressBar;

    public BrightnessOverlay(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.video_volume_dialog;
    }

    public void setSide(int side) {
        // Calls that repeat the current side do nothing. mode starts at 1, so setSide(1) on a new
        // overlay changes no margin.
        if (this.mode == side) return;
        if (side == 1) {
            if (container != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();

                if (layoutParams != null) {
                    layoutParams.leftMargin = 0;
                    container.setLayoutParams(layoutParams);
                }
            }
        } else if (side == 0) {
            if (container != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();

                if (layoutParams != null) {
                    // Side 0 uses DefaultOptions.dpToPx of 40 on the application context instead
                    // of zero.
                    layoutParams.leftMargin = DefaultOptions.dpToPx(DefaultOptions.application, 40.0F);
                    container.setLayoutParams(layoutParams);
                }
            }
        }
        // Any other side value, or a missing container or missing layout params, still records the
        // new mode.
        this.mode = side;
    }

    @Override
    public void bindViews(View view) {
        volumeProgressBar = view.findViewById(R.id.volume_progressbar);
        container = view.findViewById(R.id.show_container);
        view.setVisibility(View.GONE);
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void show() {
        super.show();
    }
}
