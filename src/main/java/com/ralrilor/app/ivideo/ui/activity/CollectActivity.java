/*
 * Lists the user's favorite videos from VideoRepository, offers an edit mode for selecting and
 * removing them, and shows a snackbar when a download finishes or fails. onCreate wires the views
 * and adapter and registers with EventBus, and onResume reloads the favorites each time the screen
 * returns. Selection lives in the adapter's selectedPositions, and updateSelectState turns it into
 * allSelected, the select-all button state and the count label. download checks the network and
 * the URL, may warn when off Wi-Fi, and then asks for storage permission before handing the video
 * to Analytics.addDownload. onDestroy posts a FileRecord and unregisters.
 */
package com.ralrilor.app.ivideo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.task.Analytics;
import app.cache.record.FileRecord;
import app.media.util.FloatingVideoManager;
import app.media.util.VideoRepository;
import app.video.core.main.ui.activity.CollectItemListener;
import app.ui.adapter.CollectHistoryAdapter;
import app.dialog.DialogHelper;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.NetworkUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.constant.PermissionConstants;

import com.blankj.utilcode.util.PermissionUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class CollectActivity extends BaseActivity implements View.OnClickListener {

    public TextView editButton;
    public TextView deleteButton;
    public ImageView blankImage;
    public RecyclerView recyclerView;
    public CollectHistoryAdapter adapter;
    public ImageView backButton;
    public TextView selectNumView;
    /**
     * Whether every row is selected. The select-all click passes its inverse to the adapter's
     * setAllSelected.
     */
    public boolean allSelected;
    public LinearLayout selectAllButton;
    public LinearLayout rootLayout;
    public View selectAllLayout;
    public FrameLayout deleteLayout;
    /**
     * Taken from a finished download's FileRecord and used when the play view starts
     * VideoPlayActivity.
     */
    public long videoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_collect);
        rootLayout = (LinearLayout) findViewById(R.id.collect_root);
        backButton = (ImageView) findViewById(R.id.ll_back_download);
        editButton = (TextView) findViewById(R.id.iv_send_more);
        selectNumView = (TextView) findViewById(R.id.tv_select_num);
        selectAllButton = (LinearLayout) findViewById(R.id.ll_select_all);
        recyclerView = (RecyclerView) findViewById(R.id.rcy_collect);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        selectAllLayout = findViewById(R.id.layout_select_all);
        deleteLayout = (FrameLayout) findViewById(R.id.fl_delete);
        blankImage = (ImageView) findViewById(R.id.iv_blank_place);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        adapter = new CollectHistoryAdapter(this);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.listener = new CollectItemListener(this);
        // Registers with EventBus.getDefault() for events; the matching call in onDestroy removes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changes made elsewhere show up. A non-empty list shows the
        // edit button and hides the blank image.
        List<CollectOrHistoryInfo> collectHistoryInfoList = VideoRepository.queryCollects();
        if (collectHistoryInfoList.size() > 0) {
            blankImage.setVisibility(View.INVISIBLE);
            editButton.setVisibility(View.VISIBLE);
            adapter.setData(collectHistoryInfoList);
            updateSelectState();
            // Each item not yet previewed is flagged and written back, so each item is updated at
            // most once.
            for (int i = 0; i < collectHistoryInfoList.size(); i++) {
                CollectOrHistoryInfo collectOrHistoryInfo = collectHistoryInfoList.get(i);
                if (collectOrHistoryInfo != null && !collectOrHistoryInfo.isPreView) {
                    collectOrHistoryInfo.isPreView = true;
                    VideoRepository.update(collectOrHistoryInfo);
                }
            }
        } else {
            blankImage.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.INVISIBLE);
            adapter.clearData();
        }
    }

    @Override
    public void onClick(View v) {
        // eventName stays null in the cases that log nothing, and the default case returns before
        // the logging step.
        String eventName = null;
        switch (v.getId()) {
            case R.id.ll_back_download:
                finish();
                break;
            case R.id.iv_send_more:
                // Edit mode is toggled by the visibility of the select-all row. Leaving hides the
                // row and the delete bar. Entering shows them, clears earlier selections and
                // unselects the button. allSelected is reset either way.
                if (selectAllLayout.getVisibility() == View.VISIBLE) {
                    editButton.setText(getString(R.string.editor_str));
                    selectAllLayout.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.GONE);
                    if (adapter != null && adapter.selectedPositions != null) {
                        adapter.editMode = false;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    editButton.setText(getString(R.string.cancel));
                    selectAllLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.VISIBLE);
                    if (adapter != null && adapter.selectedPositions != null) {
                        adapter.selectedPositions.clear();
                        selectAllButton.setSelected(false);
                        adapter.editMode = true;
                        adapter.notifyDataSetChanged();
                    }
                }
                allSelected = false;
                break;
            case R.id.ll_select_all: {
                if (adapter != null) {
                    adapter.setAllSelected(!allSelected);
                    updateSelectState();
                }
            }
            break;
            case R.id.tv_delete:
                if (adapter == null || adapter.selectedPositions == null)
                    return;
                if (adapter.selectedPositions.size() == 0) {
                    ToastUtils.showShort(getString(R.string.select_one_str));
                    return;
                }
                eventName = "favorite_ui_multiple_delete";
                if (adapter.items != null) {
                    List<CollectOrHistoryInfo> newInfos = new ArrayList<>();
                    // Rows are walked by index. Unselected rows are kept. Selected rows are
                    // dropped from selectedPositions and deleted, or, when a row is also a history
                    // entry, only unmarked as a favorite so that the history entry stays. For
                    // example, with rows 0 to 3 and positions 1 and 3 selected, rows 0 and 2
                    // remain.
                    for (int i = 0; i < adapter.items.size(); i++) {
                        CollectOrHistoryInfo collectOrHistoryInfo = adapter.items.get(i);
                        if (collectOrHistoryInfo != null) {
                            if (!adapter.selectedPositions.contains(i)) {
                                newInfos.add(collectOrHistoryInfo);
                            } else {
                                adapter.selectedPositions.remove(Integer.valueOf(i));
                                if (!collectOrHistoryInfo.isHistory) {
                                    VideoRepository.delete(collectOrHistoryInfo);
                                } else {
                                    collectOrHistoryInfo.isCollect = false;
                                    VideoRepository.update(collectOrHistoryInfo);
                                }
                            }
                        }
                    }
                    adapter.setData(newInfos);
                    // When nothing is left, the edit controls and the edit button are hidden and
                    // the blank image is shown. Otherwise the count and the select-all state are
                    // refreshed.
                    if (newInfos.size() == 0) {
                        editButton.setVisibility(View.INVISIBLE);
                        selectAllLayout.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.GONE);
                        if (blankImage != null) blankImage.setVisibility(View.VISIBLE);
                    } else {
                        updateSelectState();
                    }
                }
                break;
            case R.id.tv_snackbar_play:
                eventName = "popup_download_complete_open_video";
                // Opens the video whose id was stored from the last finished download.
                Intent intent = new Intent(this, VideoPlayActivity.class);
                intent.putExtra("key_video_id", videoId);
                startActivity(intent);
                break;
            default:
                return;
        }
        if (eventName != null) Analytics.logEvent(this, eventName);
    }

    public final void updateSelectState() {
        if (adapter != null && adapter.selectedPositions != null) {
            // allSelected is true when the number of selected positions equals the row count,
            // which also holds for an empty list with nothing selected.
            allSelected = (adapter.selectedPositions.size() == adapter.getItemCount());
            selectAllButton.setSelected(allSelected);
            String selectNumStr =
                    String.format(getResources().getString(R.string.select_num_str), adapter.selectedPositions.size());
            selectNumView.setText(selectNumStr);
        } else
            allSelected = false;
    }

    public void requestStoragePermission(final VideoInfo videoInfo) {
        String[] permission = new String[]{PermissionConstants.STORAGE};
        PermissionUtils pu = PermissionUtils.permission(permission);
        // On grant the video is queued through Analytics.addDownload and its channel is reported.
        // On denial a long toast explains why and the denial is logged.
        pu.callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onDenied() {
                ToastUtils.showLong(R.string.need_storage_permission_tip);
                Analytics.logEvent(CollectActivity.this, "denied_permission");
            }

            @Override
            public void onGranted() {
                Analytics.addDownload(videoInfo, null, null);
                Analytics.reportChannel(CollectActivity.this, videoInfo.channel,
                        videoInfo.channelId);
            }
        });
        pu.request();
    }

    public void download(final VideoInfo info) {
        Analytics.logEvent(this, "click_download");
        // The checks run in order: network, empty URL, bad URL, each with a toast. When NetworkUtils.isWifiConnected() is
        // false, a notice dialog is shown before the permission request.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLong(R.string.bad_network_tip);
            return;
        }
        if (TextUtils.isEmpty(info.pageUrl)) {
            ToastUtils.showLong(R.string.download_input_not_empty);
            return;
        }

        if (!Analytics.isValidUrl(info.pageUrl)) {
            ToastUtils.showLong(R.string.bad_url);
            return;
        }
        if (!NetworkUtils.isWifiConnected()) {
            final DialogHelper dialog = new DialogHelper(this);
            dialog.cancelableOnTouchOutside = true;
            dialog.cancelable = true;
            dialog.setLayout(R.layout.copyright_youtube2);
            TextView statementContent = (TextView) dialog.findView(R.id.tv_describe_dialog);
            TextView knowTextView = (TextView) dialog.findView(R.id.tv_know);
            statementContent.setText(getResources().getString(R.string.judge_wifi_desc));
            knowTextView.setText(getResources().getString(R.string.ok));
            dialog.create();
            // Only tv_know goes on to the permission request; tv_cancel only dismisses the dialog.
            dialog.setOnClickListener3(R.id.tv_know, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestStoragePermission(info);
                    dialog.dismiss();
                }
            });
            dialog.setOnClickListener3(R.id.tv_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            requestStoragePermission(info);
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // This activity is still registered when the record is posted, but it ignores the record
        // because onDownloadCount reacts only to type 2.
        FileRecord fileRecord = new FileRecord();
        fileRecord.type = 4;
        EventBus.getDefault().post(fileRecord);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadCount(FileRecord fileRecord) {
        // Events are ignored once the activity is closing, because the snackbar needs a live
        // layout.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Only type 2 records show a snackbar. Status 1 uses the finished title, the record's
        // name, the finish colors and accessType 2. Status 2 uses the error title and the fail
        // colors, and shows the network error text when the name is empty. Any other status gets
        // empty texts with the fail colors.
        if (fileRecord.type == 2) {
            String title = "";
            String des = "";
            int titleColor = 0;
            int desColor = 0;
            int accessType = 0;
            int icon = 0;
            // status 1: download finished, 2: download failed
            if (fileRecord.status == 1) {
                // For a finished download, the record's size field carries the video id that the
                // play action uses.
                videoId = fileRecord.size;
            }
            if (fileRecord.status == 1) {
                title = getResources().getString(R.string.str_downloaded);
            } else if (fileRecord.status == 2) {
                title = getResources().getString(R.string.text_download_error);
            }
            if (fileRecord.status == 1) {
                des = fileRecord.name;
            } else if (fileRecord.status == 2) {
                if (TextUtils.isEmpty(fileRecord.name)) {
                    des = getResources().getString(R.string.network_error_str);
                } else {
                    des = fileRecord.name;
                }
            }
            if (fileRecord.status == 1) {
                titleColor = getResources().getColor(R.color.main_download_finish_notify_guid_start);
            } else {
                titleColor = getResources().getColor(R.color.main_download_fail_notify_guid);
            }
            if (fileRecord.status == 1) {
                desColor = getResources().getColor(R.color.main_download_finish_notify_guid_end);

            } else {
                desColor = getResources().getColor(R.color.main_download_fail_notify_guid);
            }
            if (fileRecord.status == 1) {
                accessType = 2;
            }
            Analytics.showSnackbar(rootLayout,
                        this, title, des, titleColor, desColor, accessType, icon, this);
            FloatingVideoManager.getInstance().onSnackbarShown();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the key instead of passing it on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
