/*
 * Each click toggles one language option. It flips the option's isSelect flag, restyles its label,
 * and adds or removes its code in the selectedCodes list passed in. The confirm button is enabled
 * only while that list is non-empty.
 */
package app.ui.listener;

import android.view.View;
import android.widget.TextView;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.fragment.LanguageFragment;
import app.data.model.dto.LanguageSettings.LanguageOption;

import java.util.List;

public class LanguageClickListener implements View.OnClickListener {
    public final TextView labelView;
    public final LanguageOption languageItem;
    /**
     * This is a raw List of language codes, changed in place. Every listener built with the same
     * list therefore sees the others' changes.
     */
    public final List selectedCodes;
    public final TextView confirmButton;
    public final LanguageFragment fragment;

    public LanguageClickListener(LanguageFragment fragment, LanguageOption languageItem, TextView labelView, List selectedCodes, TextView confirmButton) {
        this.fragment = fragment;
        this.languageItem = languageItem;
        this.labelView = labelView;
        this.selectedCodes = selectedCodes;
        this.confirmButton = confirmButton;
    }

    @Override
    public void onClick(View v) {
        // The style is chosen from the state before the flip: a selected option is restyled as
        // unselected and its code removed.
        if (languageItem.isSelect) {
            labelView.setBackground(fragment.getResources().getDrawable(R.drawable.shape_gray_border));
            labelView.setTextColor(fragment.getResources().getColor(R.color.channel_color));
            selectedCodes.remove(languageItem.code);
        } else {
            labelView.setBackground(fragment.getResources().getDrawable(R.drawable.shape_yellow_border));
            labelView.setTextColor(fragment.getResources().getColor(R.color.invite_color));
            // The guard keeps a code that is already in the list from being added a second time.
            if (!selectedCodes.contains(languageItem.code)) {
                selectedCodes.add(languageItem.code);
            }
        }
        // The flag is flipped only after the list is updated, so isSelect and the code's
        // membership agree after each click.
        languageItem.isSelect = !languageItem.isSelect;
        // With two codes selected, deselecting one leaves size 1 and the button stays enabled.
        // Deselecting the last gives 0 and disables it.
        if (selectedCodes.size() == 0) {
            confirmButton.setEnabled(false);
            confirmButton.setBackground(fragment.getResources().getDrawable(R.drawable.permission_bg));
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setBackground(fragment.getResources().getDrawable(R.drawable.grad_bg));
        }
    }
}
