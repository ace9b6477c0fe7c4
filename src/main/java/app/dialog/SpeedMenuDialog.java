/*
 * Manages a playback-speed bottom sheet and a few menu actions. showSpeedDialog builds the speed
 * CustomDialog once and reuses it, highlights the current speed, and closes the separate menu
 * dialog. Picking a speed runs it past speedListener before highlighting it and closing the sheet.
 * The feedback, share and cancel actions each do their work and then close the menu dialog.
 * inflater must be set before the first showSpeedDialog call.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.download.task.Analytics;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.FeedbackActivity;
import com.ralrilor.common.videoplayer.controller.PlaySpeed;

public class SpeedMenuDialog {
    public CustomDialog dialog;
    public View speedView;
    public CustomDialog speedDialog;
    public LayoutInflater inflater;

    public TextView doubleSpeedText;
    public TextView halfSpeedText;
    public TextView normalSpeedText;
    public TextView threeQuarterSpeedText;

    public final void updateSpeedSelection(PlaySpeed speed) {
        // Each text is selected only when its speed matches, so at most one option is highlighted.
        // halfSpeedText stands for ONE_AND_HALF_SPEED.
        doubleSpeedText.setSelected(speed.equals(PlaySpeed.DOUBLE_SPEED));
        halfSpeedText.setSelected(speed.equals(PlaySpeed.ONE_AND_HALF_SPEED));
        normalSpeedText.setSelected(speed.equals(PlaySpeed.NORMAL_SPEED));
        threeQuarterSpeedText.setSelected(speed.equals(PlaySpeed.THREE_QUARTERS_SPEED));
    }

    public final void onSpeedSelected(PlaySpeed speed) {
        // With no filter, every speed is accepted. A rejected speed leaves the highlight unchanged
        // and the sheet open.
        if(speedListener == null || speedListener.accept(speed)) {
            updateSpeedSelection(speed);
            speedDialog.dismiss();
        }
    }

    public void showSpeedDialog(Context context, PlaySpeed selectedSpeed, View view) {
        // Built only on the first call. Later calls reuse the same view and dialog, so the context
        // and listeners from that first call stay in effect.
        if (speedDialog == null) {
            speedView = inflater.inflate(R.layout.dialog_video_play_select_speed, null);
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.contentView = speedView;
            builder.setTheme(R.style.AlertDialogStyle);
            builder.gravity = Gravity.BOTTOM;
            // Listeners are added after contentView is set, because setOnClickListener2 looks the
            // ids up inside it.
            builder.setOnClickListener2(R.id.tv_speed_double, v -> onSpeedSelected(PlaySpeed.DOUBLE_SPEED))
                    .setOnClickListener2(R.id.tv_speed_one_half, v -> onSpeedSelected(PlaySpeed.ONE_AND_HALF_SPEED))
                    .setOnClickListener2(R.id.tv_speed_one, v -> onSpeedSelected(PlaySpeed.NORMAL_SPEED))
                    .setOnClickListener2(R.id.tv_speed_three_quarter, v -> onSpeedSelected(PlaySpeed.THREE_QUARTERS_SPEED));
            builder.cancelableOnTouchOutside = true;
            speedDialog = new CustomDialog(builder);
        }

        // These lookups return the same views every time, since speedView is reused.
        doubleSpeedText = speedView.findViewById(R.id.tv_speed_double);
        halfSpeedText = speedView.findViewById(R.id.tv_speed_one_half);
        normalSpeedText = speedView.findViewById(R.id.tv_speed_one);
        threeQuarterSpeedText = speedView.findViewById(R.id.tv_speed_three_quarter);
        updateSpeedSelection(selectedSpeed);
        speedDialog.show();
        Analytics.logEvent(Utils.getApp(), "click_video_player_switch_speed");
        // Closes the menu dialog so that only the speed sheet remains visible.
        dismissDialog();
    }


    public void dismissDialog(){
        if(this.dialog != null && this.dialog.isShowing()){
            this.dialog.dismiss();
        }
    }

    public interface SpeedFilter{
        boolean accept(PlaySpeed speed);
    }

    public SpeedFilter speedListener;

    public void onFeedback(Context context, View view){
        FeedbackActivity.start(context);
        Analytics.logEvent(Utils.getApp(), "click_video_player_feed_back");
        dismissDialog();
    }

    public void onShare(Context context, VideoInfo currentInfo, View view) {
        Analytics.share(context, currentInfo.pageUrl);
        Analytics.logEvent(Utils.getApp(), "click_video_player_share");
        dismissDialog();
    }

    public void onCancel(View view) {
        dismissDialog();
    }




}
