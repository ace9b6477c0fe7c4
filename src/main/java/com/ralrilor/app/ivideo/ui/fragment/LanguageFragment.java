/*
 * Builds one tappable chip per entry of DownloadConfig.languageList inside a FlowLayout. Each
 * chip's LanguageClickListener and the continue button's LanguageContinueClickListener share one
 * selectCodes list, so codes picked on chips are visible to the continue handler. With a null or
 * empty language list, the screen is skipped: it records first_mainactivity, opens MainActivity2
 * and finishes the host. rootView is set in onCreateView and read in onActivityCreated.
 */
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

import com.blankj.utilcode.util.SPUtils;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.custom.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class LanguageFragment extends Fragment {

    public View rootView;
    public FlowLayout chooseLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<LanguageSettings.LanguageOption> languages = DownloadConfig.languageList;
        // This is the same exit the guide takes when no language choice is needed.
        if (languages == null || languages.size() == 0) {
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
            SPUtils.getInstance("iFun_player").put("first_mainactivity", true);
            startActivity(new Intent(getActivity(), MainActivity2.class));
            getActivity().finish();
            return;
        }
        // One list instance is passed to every listener below, which makes it the shared selection
        // state.
        final ArrayList<String> selectCodes = new ArrayList<>();
        // Dimensions are returned in pixels and truncated to int.
        int margin = (int) getResources().getDimension(R.dimen.base20dp);
        int paddingX = (int) getResources().getDimension(R.dimen.base20dp);
        int paddingY = (int) getResources().getDimension(R.dimen.base9dp);
        chooseLayout = rootView.findViewById(R.id.fl_choose_language);

        final TextView selectContinue = rootView.findViewById(R.id.tv_select_ok);
        selectContinue.setOnClickListener(new LanguageContinueClickListener(this,selectCodes));

        // Each chip is a wrap-content TextView showing the option's name, with the same border,
        // colour and padding.
        for (int i = 0; i < DownloadConfig.languageList.size(); i++) {
            final LanguageSettings.LanguageOption languageOption = DownloadConfig.languageList.get(i);
            TextView textView = new TextView(getActivity());
            // -2 is WRAP_CONTENT; margins go only on the right and bottom, which spaces chips
            // apart without indenting the first one.
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(-2, -2);
            marginLayoutParams.setMargins(0, 0, margin, margin);
            textView.setMaxLines(1);
            // setTextSize with a single argument uses sp units.
            textView.setTextSize(14);
            textView.setBackground(getResources().getDrawable(R.drawable.shape_gray_border));
            textView.setTextColor(getResources().getColor(R.color.channel_color));
            textView.setPadding(paddingX, paddingY, paddingX, paddingY);
            textView.setText(languageOption.name);
            textView.setLayoutParams(marginLayoutParams);
            // The listener receives the chip and the continue button, so one tap can update the
            // chip, the shared list and the button together.
            textView.setOnClickListener(new LanguageClickListener(this, languageOption, textView,selectCodes, selectContinue));
            chooseLayout.addView(textView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_language, container, false);
        return rootView;
    }

}
