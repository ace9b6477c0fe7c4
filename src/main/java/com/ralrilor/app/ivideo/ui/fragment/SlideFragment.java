/*
 * Drawer menu screen, built from the fragment_slide layout. initView fills a version and date
 * label and routes taps on every menu entry to onClick. onClick opens settings, about or feedback,
 * shares or opens the site URL, or opens a social page. For the favourites and history entries, it
 * closes MainActivity2's drawer and adds a CollectFragment or HistoryFragment into that activity's
 * container. lastUpdateClickTime throttles update checks, and most entries also log an analytics
 * event.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.cache.config.DownloadConfig;
import app.download.task.Analytics;
import app.media.util.UpdateChecker;

import com.blankj.utilcode.util.AppUtils;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.AboutActivity;
import com.ralrilor.app.ivideo.ui.activity.FeedbackActivity;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.activity.SettingActivity;
import com.ralrilor.app.ivideo.ui.base.BaseFragment;
import com.ralrilor.app.ivideo.ui.fragment.collect.CollectFragment;
import com.ralrilor.app.ivideo.ui.fragment.history.HistoryFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SlideFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until initView runs; setGuideVisible checks for that.
     */
    public View guideView;
    /**
     * Time in milliseconds of the last accepted update tap; it starts at 0, so the first tap
     * always passes.
     */
    public long lastUpdateClickTime;

    @Override
    public void initView(View view) {
        guideView = view.findViewById(R.id.view_guide);
        TextView tvDate = view.findViewById(R.id.tv_date);
        // Formats today's date, not a build date, as year.month.day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        // The label is "v", the app version name, then that date in parentheses.
        tvDate.setText("v" + AppUtils.getAppVersionName() + " (" + sdf.format(new Date()) + ")");

        TextView officialWebsiteView = view.findViewById(R.id.tv_official_website);
        // The text is only set while the activity is alive; otherwise the layout's own text stays.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            officialWebsiteView.setText(getActivity().getResources().getString(R.string.offcial_website_str));
        }

        TextView updateBtn = view.findViewById(R.id.tv_application_update);
        updateBtn.setVisibility(View.VISIBLE);
        updateBtn.setOnClickListener(this);

        view.findViewById(R.id.tv_about).setOnClickListener(this);
        view.findViewById(R.id.tv_history).setOnClickListener(this);
        view.findViewById(R.id.ll_collect).setOnClickListener(this);
        view.findViewById(R.id.tv_feedback).setOnClickListener(this);
        view.findViewById(R.id.tv_setting).setOnClickListener(this);
        view.findViewById(R.id.tv_share).setOnClickListener(this);
        view.findViewById(R.id.tv_official_website).setOnClickListener(this);
        view.findViewById(R.id.tv_like_us).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_slide;
    }

    public void setGuideVisible(boolean guideVisible) {
        if (guideView != null) {
            // INVISIBLE keeps the guide's layout space when hidden.
            guideView.setVisibility(guideVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_setting:
                intent = new Intent(getContext(), SettingActivity.class);
                // Request code 1 for settings and 2 for feedback tell the two results apart.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_about:
                intent = new Intent(getContext(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_share:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, DownloadConfig.siteUrl);
                // Wrapping in a chooser with an empty title makes the system show the app picker.
                intent = Intent.createChooser(intent, "");
                startActivity(intent);
                break;
            case R.id.tv_feedback:
                intent = new Intent(getContext(), FeedbackActivity.class);
                startActivityForResult(intent, 2);
                Analytics.logEvent(getContext(), "button_feedback_clicked");
                break;
            case R.id.tv_application_update:
                // Ignore repeated taps within two seconds
                if ((System.currentTimeMillis() - lastUpdateClickTime) > 2000) {
                    UpdateChecker.getInstance().checkUpdate(getContext(), true);
                    Analytics.logEvent(getContext(), "check_update_apk");
                    // The time is stored only when a check runs, so ignored taps do not extend the
                    // window: after an accepted tap at T, a tap at T+1500 ms is ignored and one at
                    // T+2500 ms runs.
                    lastUpdateClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.tv_official_website:
                Uri uri = Uri.parse(DownloadConfig.siteUrl);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.tv_like_us:
                // Any failure to start the viewer, such as no app able to open the link, is caught
                // and ignored.
                try {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://social.example/app-page/"));
                    startActivity(intent);
                } catch (Exception ignored) {

                }
                break;
            case R.id.ll_collect:
                if (getActivity() == null) {
                    // Returns rather than breaks, so no analytics event is logged when the
                    // fragment is detached.
                    return;
                }
                // Only under MainActivity2 is the drawer closed and the fragment added; the
                // analytics event is logged either way.
                if (getActivity() instanceof MainActivity2) {
                    ((MainActivity2) getActivity()).closeDrawer();
                    addChildFragmentSlide(((MainActivity2) getActivity()).getContainerId(), CollectFragment.newInstance(), CollectFragment.TAG);
                }
                Analytics.logEvent(getActivity(), "settings_click_favorite");
                break;
            case R.id.tv_history:
                if (getActivity() == null) {
                    return;
                }
                if (getActivity() instanceof MainActivity2) {
                    ((MainActivity2) getActivity()).closeDrawer();
                    addChildFragmentSlide(((MainActivity2) getActivity()).getContainerId(), HistoryFragment.newInstance(), HistoryFragment.TAG);
                }
                Analytics.logEvent(getActivity(), "settings_click_history");
                break;
        }
    }
}
