/*
 * Handles the result of a format lookup for a FormatSelector. Failures and empty results close the
 * owner's dialog and report through Analytics. A result with formats swaps container for panel and
 * calls setupFormats with the views captured at construction. owner.dialog must be non-null before
 * either callback runs.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.model.VideoDetail;
import app.cache.network.listener.ActionListener;
import app.download.task.Analytics;

import com.ralrilor.app.ivideo.data.VideoInfo;

public class SpeedFormatClickHandler implements ActionListener {

        public final FormatSelector owner;
        public final VideoInfo info;
        public final LinearLayout panel;
        public final RelativeLayout container;
        public final Activity activity;
        public final FormatSelector.Callback callback;
        public final GridView videoGrid;
        public final GridView audioGrid;
        public final TextView videoTitle;
        public final TextView audioTitle;
        public final TextView downloadButton;


        public SpeedFormatClickHandler(FormatSelector owner, FormatSelector.Callback callback, Activity activity, RelativeLayout container, LinearLayout panel,
                                VideoInfo info, GridView videoGrid, GridView audioGrid, TextView videoTitle, TextView audioTitle, TextView downloadButton){
            this.owner = owner;
            this.callback = callback;
            this.activity =  activity;
            this.container = container;
            this.panel = panel;
            this.info = info;
            this.videoGrid = videoGrid;
            this.audioGrid = audioGrid;
            this.videoTitle = videoTitle;
            this.audioTitle = audioTitle;
            this.downloadButton = downloadButton;
        }



        @Override
        public void onStatus(boolean success, String status, String err) {
            // onStatus closes the dialog and reports err whatever the success flag says.
            if(owner.dialog.isShowing()) {
                owner.dialog.dismiss();
            }
            // A non-null callback must be an Analytics.FormatCallback; otherwise the cast throws
            // ClassCastException.
            if(callback != null)
                Analytics.onFormatsUnavailable(((Analytics.FormatCallback) callback).context, err);
        }

        @Override
        public void onResult(VideoDetail res) {
            // Empty means both formats and m_formats are null or empty. In that case the title is
            // reported in place of an error.
            if((res.formats == null || res.formats.size() == 0) && (res.m_formats == null || res.m_formats.size() == 0)){
                if(owner.dialog.isShowing())
                    owner.dialog.dismiss();
                if(callback != null)
                    Analytics.onFormatsUnavailable(((Analytics.FormatCallback) callback).context, res.title);
            }else{
                // Formats are shown only if the dialog is still open and the activity is alive, so
                // a result that arrives after the dialog closed is dropped.
                if(owner.dialog.isShowing() && !activity.isDestroyed() && !activity.isFinishing()) {
                    container.setVisibility(View.GONE);
                    panel.setVisibility(View.VISIBLE);
                    owner.setupFormats(info, res.formats, res.m_formats, activity, videoGrid, audioGrid, videoTitle, audioTitle, downloadButton, callback);
                }
            }

        }
    }
