/*
 * Overlay with a percentage label inside a container that can be shifted sideways. It inflates
 * video_brightness and starts hidden. setSide moves the container's right margin between zero and
 * a dpToPx offset, setPercent writes the label, and show and hide use BaseDialog's fades.
 */
package app.player.hud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.media.util.DefaultOptions;
import com.ifun.download.video.R;

public class VolumeOverlay extends BaseDialog {

    public View container;
    public TextView brightnessText;

    public VolumeOverlay(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.video_brightness;
    }

    public void setSide(int side) {
        // Returns at once when side already equals mode, which starts at 1, so margins change only
        // on a real switch.
        if (this.mode == side) return;
        if (side == 1) {
            if (container != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();

                if (layoutParams != null) {
                    layoutParams.rightMargin = 0;
                    container.setLayoutParams(layoutParams);
                }
            }
        } else if (side == 0) {
            if (container != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();

                if (layoutParams != null) {
                    layoutParams.rightMargin = DefaultOptions.dpToPx(DefaultOptions.application, 40.0F);
                    container.setLayoutParams(layoutParams);
                }
            }
        }
        // Side values other than 0 and 1 change no margin but are still stored.
        this.mode = side;
    }

    @Override
    public void bindViews(View view) {
        brightnessText = view.findViewById(R.id.app_video_brightness);
        container = view.findViewById(R.id.content);
        view.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    public void setPercent(int percent) {
        if (brightnessText != null) {
            // A value of 65 shows as 65%; nothing is written if the label was not found in the
            // layout.
            brightnessText.setText(percent + "%");
        }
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
