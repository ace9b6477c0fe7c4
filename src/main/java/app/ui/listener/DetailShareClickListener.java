/*
 * Shares the current video as plain text through the system chooser and then logs an analytics
 * event. The text is the formatted share_description string, then "#" and a newline, then the
 * DownloadConfig download URL prefix followed by the URL-encoded page URL.
 */
package app.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.cache.config.DownloadConfig;
import app.download.task.Analytics;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.fragment.DetailFragment;

import java.net.URLEncoder;

public class DetailShareClickListener implements View.OnClickListener {
    public final DetailFragment fragment;

    public DetailShareClickListener(DetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() ||
                fragment.getActivity().isDestroyed()) {
            return;
        }

        // Any exception raised while building or sending the share, such as one from a null
        // videoInfo, is printed and swallowed, so the click does not crash the screen.
        try {
            if (!TextUtils.isEmpty(fragment.videoInfo.pageUrl) && fragment.getActivity() != null) {
                String share = String.format(fragment.getActivity().getResources().getString(R
                        .string.share_description), "iFunDownloader") +
                        "#\n" +
                        DownloadConfig.onlineDownloadUrl + URLEncoder.encode(fragment.videoInfo.pageUrl);

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, share);
                fragment.getActivity().startActivity(android.content.Intent
                        .createChooser(intent, ""));
                Analytics.logEvent((Context) fragment.getActivity(), "video_detail_share");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
