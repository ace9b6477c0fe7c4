package com.ralrilor.app.ivideo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.cache.config.DownloadConfig;
import app.data.model.dto.LanguageSettings;
import app.ui.listener.LanguageClickListener;
import app.ui.listener.LanguageContinueClickListener;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.MainActivity;
import com.ralrilor.app.ivideo.ui.custom.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one or more languages. Selections collect in a list that is shared with the
 * continue button's listener.
 */
public class LanguageFragment extends Fragment {

    public View rootView;
    public FlowLayout chooseLayout;

    @Override
    public void a(Bundle savedInstanceState) {
        F = true;
        List<LanguageSettings.LanguageOption> languages = DownloadConfig.languages;
        // With no languages configured, this screen is skipped and the main activity opens
        // directly.
        if (languages == null || languages.size() == 0) {
            if (j() == null || j().isFinishing() || j().isDestroyed()) return;
            a(new Intent(j(), MainActivity.class));
            j().finish();
            return;
        }
        final ArrayList<String> selectCodes = new ArrayList<>();
        int margin = (int) D().getDimension(R.dimen.base20dp);
        int paddingX = (int) D().getDimension(R.dimen.base20dp);
        int paddingY = (int) D().getDimension(R.dimen.base9dp);
        chooseLayout = rootView.findViewById(R.id.fl_choose_language);

        final TextView selectContinue = rootView.findViewById(R.id.tv_select_ok);
        selectContinue.setOnClickListener(new LanguageContinueClickListener(this,selectCodes));

        for (int i = 0; i < DownloadConfig.languages.size(); i++) {
            final LanguageSettings.LanguageOption languageOption = DownloadConfig.languages.get(i);
            TextView textView = new TextView(j());
            // -2 is WRAP_CONTENT for both width and height. Only the right and bottom margins are
            // set, giving the flow layout its spacing between chips.
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(-2, -2);
            marginLayoutParams.setMargins(0, 0, margin, margin);
            textView.setMaxLines(1);
            textView.setTextSize(14);
            textView.setBackground(D().getDrawable(R.drawable.shape_gray_border));
            textView.setTextColor(D().getColor(R.color.channel_color));
            textView.setPadding(paddingX, paddingY, paddingX, paddingY);
            textView.setText(languageOption.name);
            textView.setLayoutParams(marginLayoutParams);
            textView.setOnClickListener(new LanguageClickListener(this, languageOption, textView,selectCodes, selectContinue));
            chooseLayout.addView(textView);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_language, container, false);
        return rootView;
    }

}
