/*
 * Shows the live progress and the final result of a file transfer on the send and receive screens.
 * An integer state chooses what is shown: 5 and 6 show the receiving or sending layout and start a
 * one-second counter, 0 and 1 show completion, 2 and 3 an interruption, and 4 a failure. The host
 * passes task details through setTaskInfo and state changes through setConnectState, while
 * DownloadRecord events received over EventBus, only while the fragment is started, update
 * progress, speed and remaining time or mark completion. Leaving a live state runs finishTransfer,
 * which turns the counted seconds and the summed task sizes into the duration and average speed in
 * the result text.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.media.util.MediaUtils;
import app.download.task.Analytics;
import app.transfer.server.FileReceiver;

import transfer.send.SendState;

import app.cache.record.DownloadRecord;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.activity.ReceiveActivity;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.custom.ConnectingProgressView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;

public class ConnectStateFragment extends Fragment implements View.OnClickListener {

    public RelativeLayout layoutConnectState;
    public RelativeLayout layoutConnectingState;
    public ImageView ivConnectState;
    public TextView tvConnectState;
    public TextView tvTipsOne, tvTipsTwo;
    public TextView btnBackConnect;
    public ImageView llBackConnect;
    public TextView tvConnectTitle;
    public ConnectingProgressView progressBar;
    public TextView tvSpeedValue;
    public TextView tvSpeedUnit;
    public TextView tvConnectTimeValue;
    public TextView tvConnectTimeUnit;
    public TextView tvTaskValue;
    public TextView tvTaskUnit;
    public TextView tvConnectCurrentFile;

    /**
     * 0 receive completed, 1 send completed, 2 receive interrupted, 3 send interrupted, 4 failed,
     * 5 receiving, 6 sending; set from the CONNECT_STATE argument and later by setConnectState.
     */
    public int connectState;
    /**
     * Size of the current task only; each setTaskInfo overwrites it, and it is the total used for
     * the remaining-time estimate.
     */
    public long totalSize;
    public String currentFileName;
    public String taskName;
    /**
     * currentTaskIndex is zero-based, as updateTaskText adds one for display.
     */
    public int currentTaskIndex, fileCount;
    /**
     * Percent given to the progress bar when the live layout is shown; live updates go to the bar
     * directly instead.
     */
    public int progress = 0;
    /**
     * Shown through MediaUtils.formatDuration when the live layout appears.
     */
    public long connectTime;

    /**
     * Average speed text for the result screen; it stays "0" and "MB/s" until finishTransfer
     * computes real values.
     */
    public String speedStr = "0", speedUnit = "MB/s";
    /**
     * Elapsed time split by finishTransfer for the result text.
     */
    public int seconds = 0, minutes;
    /**
     * Counts elapsed seconds, not a start timestamp: the timer adds one every second on its own
     * thread, and cancelTimer resets it to 0.
     */
    public long startTime = 0;
    public Timer timer;
    /**
     * Wall-clock millis at which onPause stopped a running timer, or 0; onResume reads and clears
     * it.
     */
    private long pausedAt;

    /**
     * Sum of totalSize over all setTaskInfo calls; finishTransfer divides it by the elapsed
     * seconds.
     */
    public long totalReceiveSize;

    /**
     * Set when the user interrupts a live transfer with the bottom button.
     */
    public boolean isCancel;
    /**
     * Text shown in state 4; null shows an empty line.
     */
    public String errorMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_state, container, false);
        Bundle bundle = getArguments();
        // Without this argument connectState stays 0, so the fragment opens on the
        // receive-completed screen.
        if (bundle != null && bundle.containsKey("CONNECT_STATE")) {
            connectState = bundle.getInt("CONNECT_STATE");
        }
        layoutConnectState = view.findViewById(R.id.layout_connect_state);
        ivConnectState = view.findViewById(R.id.iv_connect_state);
        tvConnectState = view.findViewById(R.id.tv_connect_state);
        tvTipsOne = view.findViewById(R.id.tv_tips_one);
        tvTipsTwo = view.findViewById(R.id.tv_tips_two);
        btnBackConnect = view.findViewById(R.id.btn_return_back);

        layoutConnectingState = view.findViewById(R.id.layout_connecting_state);
        llBackConnect = view.findViewById(R.id.ll_back_connect);
        tvConnectTitle = view.findViewById(R.id.tv_title_connect);
        progressBar = view.findViewById(R.id.connect_progress);
        tvSpeedValue = view.findViewById(R.id.tv_speed_value);
        tvSpeedUnit = view.findViewById(R.id.tv_speed_unit);
        tvConnectTimeValue = view.findViewById(R.id.tv_connect_time_value);
        tvConnectTimeUnit = view.findViewById(R.id.tv_connect_time_unit);
        tvTaskValue = view.findViewById(R.id.tv_task_value);
        tvTaskUnit = view.findViewById(R.id.tv_task_unit);
        tvConnectCurrentFile = view.findViewById(R.id.tv_connect_current_file);

        btnBackConnect.setOnClickListener(this);
        // Applied directly rather than through setConnectState, so its activity check is skipped;
        // states 5 and 6 start the counter here.
        updateViewForState(connectState);
        llBackConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back arrow defers to the host: SendActivity handles its own back
                // press, and any other host is cast to ReceiveActivity.
                if (getActivity() == null) return;
                if (getActivity() instanceof SendActivity) {
                    ((SendActivity) getActivity()).handleBackPress();
                } else {
                    ((ReceiveActivity)getActivity()).handleBackAction();
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancelTimer zeroes startTime, so the count is saved before it and put back after; the
        // pause moment is kept only if a timer was running.
        boolean running = timer != null;
        long elapsed = startTime;
        cancelTimer();
        if (running) {
            startTime = elapsed;
            pausedAt = System.currentTimeMillis();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counter restarts only in the live states 5 and 6, and the time spent paused is added
        // in whole seconds. For example, 40 counted seconds and a 12,500 ms pause give 40 + 12 =
        // 52. Because timer is null here, startTimer's call to cancelTimer does not reset that
        // value.
        if (timer == null && (connectState == 5 || connectState == 6)) {
            if (pausedAt > 0) {
                startTime += (System.currentTimeMillis() - pausedAt) / 1000;
            }
            startTimer();
        }
        // Cleared on every resume so an old pause is never added twice.
        pausedAt = 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Registration is paired with onStart, so transfer events arrive only while the fragment
        // is started.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateView(DownloadRecord downloadRecord) {
        // Type 1 carries progress, type 2 marks the end; other types are ignored. The end maps
        // receiving (5) to receive completed (0) and any other state to send completed (1).
        switch (downloadRecord.type) {
            case 1:
                updateSpeedAndTime(downloadRecord.downloaded, downloadRecord.status);
                break;
            case 2:
                setConnectState(connectState == 5 ? 0 : 1);
                break;
        }
    }

    /**
     * status is a percent, and downloaded is used as a rate in bytes per second: it divides
     * remaining bytes and is shown with a "/s" unit. A status of 0 leaves the bar unchanged.
     */
    public void updateSpeedAndTime(long downloaded, int status) {
        if (status > 0) {
            progressBar.setProgressPercent(status);
        }
        if (downloaded > 0) {
            if (totalSize > 0) {
                //剩余时间
                long time = totalSize * (100 - status) / 100 / downloaded;
                String remainingTime;
                if (time <= 0) {
                    // downloaded is always above 0 here, so a zero estimate shows "00:00:00".
                    remainingTime = downloaded > 0 ? "00:00:00" : "--:--:--";
                } else {
                    int time1 = (int) (time / 60);
                    int minute;
                    int second;
                    // Under an hour: 6 seconds gives time1 = 0 and "00:00:06".
                    if (time1 < 60) {
                        minute = time1;
                        second = (int) (time % 60);
                        remainingTime = "00:" + MediaUtils.formatTwoDigits(minute) + ":" + MediaUtils.formatTwoDigits(second);
                    } else {
                        int h = time1 / 60;
                        // Estimates over 99 hours are capped at "99:59:59".
                        if (h > 99) {
                            remainingTime = "99:59:59";
                        } else {
                            minute = time1 % 60;
                            // For example, 3725 seconds gives time1 = 62, so h = 1, minute = 2,
                            // second = 3725 − 3600 − 120 = 5, shown as "01:02:05".
                            second = (int) (time - h * 3600 - minute * 60);
                            remainingTime = MediaUtils.formatTwoDigits(h) + ":" + MediaUtils.formatTwoDigits(minute) + ":" +MediaUtils.formatTwoDigits(second);
                        }
                    }
                }
                tvConnectTimeValue.setText(remainingTime);
            }

        }
        // A negative rate leaves the speed text unchanged; zero shows "0" B/s.
        if (downloaded < 0) {
            return;
        }
        // Thresholds are binary: 1,572,864 B/s shows "1.50" MB/s, and 2048 B/s shows "2.00" KB/s.
        if (downloaded >= 1048576L) {
            tvSpeedValue.setText(String.format("%.2f", (float)downloaded/1048576f));
            tvSpeedUnit.setText("MB/s");
        } else if (downloaded >= 1024L) {
            tvSpeedValue.setText(String.format("%.2f", (float)downloaded/1024f));
            tvSpeedUnit.setText("KB/s");
        } else {
            tvSpeedValue.setText(String.valueOf(downloaded));
            tvSpeedUnit.setText("B/s");
        }

    }

    /**
     * The state goes in the fragment arguments, which onCreateView reads, so it also applies if
     * the fragment is recreated.
     */
    public static ConnectStateFragment newInstance(int connectState) {
        Bundle args = new Bundle();
        args.putInt("CONNECT_STATE", connectState);
        ConnectStateFragment fragment = new ConnectStateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // The bottom button acts on the current state. In states 0 to 4 it leaves the screen, and
        // 0 first opens the download screen (MainActivity2, type 2). In 5 and 6 it cancels the transfer and
        // switches to the matching interrupted state.
        switch (connectState) {
            case 0:
                if (getActivity() == null) return;
                Intent intent = new Intent(getActivity(), MainActivity2.class);
                intent.putExtra("type", 2);
                getActivity().startActivity(intent);
                getActivity().finish();
                Analytics.logEvent((Context) getActivity(), "receive_file_check_result");
                break;
            case 1:
                if (getActivity() == null) return;
                getActivity().finish();
                break;
            case 2:
                if (getActivity() == null) return;
                getActivity().finish();
                break;
            case 3:
                if (getActivity() == null) return;
                getActivity().finish();
                break;
            case 4:
                if (getActivity() == null) return;
                getActivity().finish();
                break;
            case 5:
                isCancel = true;
                if (getActivity() instanceof ReceiveActivity) {
                    // The receive server is stopped only when the host has a transferHelper;
                    // either way the screen moves to receive-interrupted.
                    if (((ReceiveActivity)getActivity()).transferHelper != null) {
                        FileReceiver.stopServer();
                        Analytics.logEvent((Context) getActivity(), "receive_file_transport_canceled");
                    }

                }
                // State 2 runs finishTransfer, so the duration and average speed are computed
                // before the counter stops.
                setConnectState(2);
                break;
            case 6:
                isCancel = true;
                if (getActivity() instanceof SendActivity) {
                    SendState.cancelAll();
                    Analytics.logEvent((Context) getActivity(), "send_file_transport_canceled");
                }

                setConnectState(3);
                break;
        }
    }

    /**
     * A null timer is what onPause and onResume take to mean no counter is running.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            // Resetting the counter discards the elapsed time counted so far (onPause keeps it).
            startTime = 0;
        }
    }

    /**
     * Any running timer is replaced and its count discarded. Because the first run has no delay,
     * the count becomes 1 at once and then rises by one every 1000 ms.
     */
    public void startTimer() {
        cancelTimer();
        timer = new Timer("waitTime");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startTime ++;
            }
        }, 0, 1000);
    }

    /**
     * Meant to be called once per task: the size is added to totalReceiveSize each time, so
     * calling again for the same task counts it twice.
     */
    public void setTaskInfo(long totalSize, int currentTaskIndex, int fileCount, String fileName, String taskName) {
        this.totalSize = totalSize;
        this.currentTaskIndex = currentTaskIndex;
        this.fileCount = fileCount;
        this.taskName = taskName;
        this.currentFileName = fileName;
        totalReceiveSize += totalSize;
    }

    public void setConnectState(int connectState) {
        // Ignored once the host is gone or finishing, so late events do not change views or state.
        if (getActivity() == null || getActivity().isFinishing()) return;
        this.connectState = connectState;
        updateViewForState(connectState);
    }
    public final void updateViewForState(int connectState) {
        switch (connectState) {
            case 0:
                // finishTransfer runs before the text is built so minutes, seconds and speed are
                // current. The button is set to the check text after showResultLayout, which would
                // otherwise leave the default return text.
                finishTransfer();
                showResultLayout();
                btnBackConnect.setText(R.string.check_str);
                ivConnectState.setImageResource(R.drawable.icon_connect_completed);
                tvConnectState.setText(R.string.receive_completed);
                // The file count and current file name fill the message, and currentTaskIndex is
                // the number passed for highlighting.
                tvTipsOne.setText(String.format(getString(R.string.receive_files_from_other), fileCount, currentFileName));
                Analytics.highlightCount(tvTipsOne, currentTaskIndex);
                tvTipsTwo.setText(String.format(getString(R.string.receive_files_from_other_speed), minutes, seconds, speedStr, speedUnit));
                break;
            case 1:
                finishTransfer();
                showResultLayout();
                ivConnectState.setImageResource(R.drawable.icon_connect_completed);
                tvConnectState.setText(R.string.send_completed);
                tvTipsOne.setText(String.format(getString(R.string.send_files_to_other), fileCount, currentFileName));
                Analytics.highlightCount(tvTipsOne, currentTaskIndex);
                tvTipsTwo.setText(String.format(getString(R.string.receive_files_from_other_speed), minutes, seconds, speedStr, speedUnit));
                break;
            case 2:
                finishTransfer();
                showResultLayout();
                ivConnectState.setImageResource(R.drawable.icon_connect_interrupt);
                tvConnectState.setText(R.string.connect_interruption);
                // The message shows the finished and remaining counts: with 5 files and index 2,
                // it shows 2 done and 5 − 2 = 3 left, and both numbers are highlighted.
                tvTipsOne.setText(String.format(getResources().getString(R.string.receive_files_from_other_interruption), currentTaskIndex, currentFileName, fileCount - currentTaskIndex));
                Analytics.highlightCounts(tvTipsOne, currentTaskIndex, fileCount - currentTaskIndex);
                tvTipsTwo.setText(String.format(getResources().getString(R.string.receive_files_from_other_speed), minutes, seconds, speedStr, speedUnit));
                break;
            case 3:
                finishTransfer();
                showResultLayout();
                ivConnectState.setImageResource(R.drawable.icon_connect_interrupt);
                tvConnectState.setText(R.string.connect_interruption);
                tvTipsOne.setText(String.format(getResources().getString(R.string.send_files_to_other_interruption), currentTaskIndex, currentFileName, fileCount - currentTaskIndex));
                Analytics.highlightCounts(tvTipsOne, currentTaskIndex, fileCount - currentTaskIndex);
                tvTipsTwo.setText(String.format(getResources().getString(R.string.receive_files_from_other_speed), minutes, seconds, speedStr, speedUnit));
                break;
            case 4:
                // Failure only stops the counter, so no duration or speed is computed and the
                // second tip line is not set here.
                cancelTimer();
                showResultLayout();
                ivConnectState.setImageResource(R.drawable.icon_connect_failed);
                tvConnectState.setText(R.string.connect_failed_str);
                tvTipsOne.setText(errorMessage == null? "" : errorMessage);
                break;
            case 5:
                // Entering a live state replaces any running counter, discarding its count.
                startTimer();
                showConnectingLayout(true);
                break;
            case 6:
                startTimer();
                showConnectingLayout(false);
                break;
        }
    }

    public final void showConnectingLayout(boolean isReceive) {
        // Switches to the live layout and fills it from the stored progress, speed, time and task
        // fields.
        layoutConnectState.setVisibility(View.GONE);
        layoutConnectingState.setVisibility(View.VISIBLE);
        tvConnectTitle.setText(isReceive ? R.string.receive_title_str : R.string.send_title_str);
        progressBar.setProgressPercent(progress);
        tvSpeedValue.setText(speedStr);
        tvConnectTimeValue.setText(MediaUtils.formatDuration(connectTime));
        tvConnectTimeUnit.setText(R.string.Time);
        tvTaskUnit.setText(R.string.Task);
        updateTaskText(isReceive);
        btnBackConnect.setText(R.string.Interrupt);
    }

    public final void showResultLayout() {
        // Sets the default button text; state 0 changes it afterwards.
        layoutConnectState.setVisibility(View.VISIBLE);
        layoutConnectingState.setVisibility(View.GONE);
        btnBackConnect.setText(R.string.return_back);
    }

    public void updateTaskText(boolean isReceive) {
        // Receiving shows only the task name; sending shows the task name and the current file.
        tvConnectCurrentFile.setText(isReceive ? String.format(getString(R.string.connect_task_receive_name), taskName) :
                String.format(getString(R.string.connect_current_task_dec), taskName, currentFileName));
        // Shown one-based: index 0 of 3 files gives "1/3".
        tvTaskValue.setText(((currentTaskIndex + 1) + "/" + fileCount));
    }

    /** 计算传输用时和平均速度，并停止计时 */
    public void finishTransfer() {
        // Both values must be positive to avoid dividing by zero; otherwise the earlier minutes,
        // seconds and speed (initially 0 and "0 MB/s") are kept.
        if (startTime > 0 && totalReceiveSize > 0) {
            // For example, 125 seconds and 262,144,000 bytes give 2 minutes, 5 seconds and
            // 2,097,152 B/s, shown as "2.00" MB/s.
            minutes = (int) (startTime / 60);
            seconds = (int) (startTime % 60);
            long averageSpeed = totalReceiveSize / startTime;
            if (averageSpeed >= 1048576L) {
                speedStr = String.format("%.2f", (float)averageSpeed/1048576f);
                speedUnit = "MB/s";
            } else if (averageSpeed >= 1024L) {
                speedStr = String.format("%.2f", (float)averageSpeed/1024f);
                speedUnit = "KB/s";
            } else {
                speedStr = String.valueOf(averageSpeed);
                speedUnit = "B/s";
            }
        }
        // The counter is stopped only after the result is computed, because cancelTimer resets
        // startTime to 0.
        cancelTimer();
    }
}
