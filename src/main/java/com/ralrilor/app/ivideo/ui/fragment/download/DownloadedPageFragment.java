/*
 * Lists finished downloads in a RecyclerView backed by DownloadAdapter and supports a selection
 * mode for sending several files. refreshList reads the videos from VideoRepository, deletes the
 * records whose file no longer exists and gives the rest to the adapter. The selection lives in
 * adapter.selectedIds, and updateSelectCount and updateSelectAll derive the count label and the
 * select-all state from it. Sending copies the selected ids into a long array and starts
 * SendActivity. Each row's popup menu offers detail, delete, send and share, and deletions report
 * back to the parent DownloadFragment so its header buttons stay in step.
 */
package com.ralrilor.app.ivideo.ui.fragment.download;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.config.DownloadConfig;
import app.cache.event.ProgressEvent;
import app.download.task.Analytics;
import app.media.util.MediaUtils;
import app.media.util.VideoRepository;
import app.ui.adapter.DownloadAdapter;
import app.ui.listener.download.DownloadedItemListener;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.base.BaseFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadedPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The select-all bar and the send bar are shown only in selection mode, as set by
     * setSelectMode.
     */
    public View selectAllLayout;
    public ImageView emptyImage;
    public RecyclerView recyclerView;
    public FrameLayout sendLayout;
    public TextView sendText;
    public LinearLayout selectAllButton;
    public DownloadAdapter adapter;
    /**
     * Mirrors whether every row is selected, and decides whether the next select-all tap selects
     * or clears.
     */
    public boolean isAllSelected;
    public TextView selectNumText;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void initView(View view) {
        recyclerView = (RecyclerView) findView(R.id.rl_list_content);
        emptyImage = (ImageView) findView(R.id.iv_blank_place);
        selectAllLayout = findView(R.id.layout_select_all);
        selectAllButton = (LinearLayout) findView(R.id.ll_select_all);
        selectNumText = (TextView) findView(R.id.tv_select_num);
        sendLayout = (FrameLayout) findView(R.id.fl_send);
        sendText = (TextView) findView(R.id.tv_send);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DownloadAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        selectAllButton.setOnClickListener(this);
        sendText.setOnClickListener(this);
        adapter.listener = new DownloadedItemListener(this);
    }

    @Override
    public void initData() {
        // The list is loaded before counting, so updateSelectAll compares against the current item
        // count.
        refreshList();
        updateSelectCount();
    }

    public final void updateSelectCount() {
        // Without a selection list, nothing can be counted, so only the flag is reset and the
        // label is left as it was.
        if (adapter == null || adapter.selectedIds == null) {
            isAllSelected = false;
            return;
        }
        updateSelectAll();
        String format = String.format(getResources().getString(R.string.select_num_str), adapter.selectedIds.size());
        selectNumText.setText(format);
    }

    /**
     * Entering and leaving selection mode both clear the selection, uncheck select-all and reset
     * the label to zero; notifyDataSetChanged then rebinds every row under the new mode.
     */
    public void setSelectMode(boolean selectMode) {
        if (adapter != null) {
            if (adapter.selectedIds != null) {
                adapter.selectedIds.clear();
                isAllSelected = false;
                selectAllButton.setSelected(false);
                String format = String.format(getResources().getString(R.string.select_num_str), 0);
                selectNumText.setText(format);
            }
            int visible = selectMode ? View.VISIBLE : View.GONE;
            selectAllLayout.setVisibility(visible);
            sendLayout.setVisibility(visible);
            adapter.selectionMode = selectMode;
            adapter.notifyDataSetChanged();
        }
    }

    public final void updateSelectAll() {
        // Callers must ensure adapter and selectedIds are non-null. The check is equality of
        // counts, so an empty list with nothing selected counts as all selected.
        isAllSelected = (adapter.selectedIds.size() == adapter.getItemCount());
        selectAllButton.setSelected(isAllSelected);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_all:
                if (adapter != null) {
                    // A tap selects every row when not all are selected, and clears them
                    // otherwise.
                    adapter.selectAll(!isAllSelected);
                    updateSelectCount();
                }
                break;
            case R.id.tv_send:
                if (getActivity() == null || adapter == null || adapter.selectedIds == null) {
                    return;
                }
                if (adapter.selectedIds.size() > 0) {
                    // The array keeps the selection order; a null id is stored as 0.
                    long[] selectIdList = new long[adapter.selectedIds.size()];
                    for (int i = 0; i < adapter.selectedIds.size(); i++) {
                        Long id = adapter.selectedIds.get(i);
                        if (id != null) {
                            selectIdList[i] = id;
                        } else {
                            selectIdList[i] = 0;
                        }
                    }
                    startSendActivity(selectIdList);
                    Analytics.logSendEvent(getActivity(), "multi");
                } else {
                    // Sending with nothing selected only shows a prompt.
                    ToastUtils.showLong(R.string.select_one_str);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static, so it works through the fragment passed in; position is the row index used to remove
     * the row from the adapter.
     */
    public static void showItemMenu(DownloadedPageFragment fragment, final VideoInfo downloadInfo, View anchorView, int position) {
        if (fragment.getActivity() != null) {
            PopupMenu menuHelper = new PopupMenu(fragment.getActivity(), anchorView);
            menuHelper.getMenuInflater().inflate(R.menu.download_menu, menuHelper.getMenu());
            // The detail and share entries stay visible only for file types 0 and 1.
            if (downloadInfo.fileType != 0 && downloadInfo.fileType != 1) {
                menuHelper.getMenu().findItem(R.id.download_detail).setVisible(false);
                menuHelper.getMenu().findItem(R.id.download_share).setVisible(false);
            }
            menuHelper.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.download_detail:
                        // The shared current video is set before the activity is asked to show its
                        // detail.
                        DownloadConfig.currentVideo = downloadInfo;
                        if (fragment.getActivity() instanceof MainActivity2) {
                            ((MainActivity2) fragment.getActivity()).showDetail(downloadInfo);
                        }
                        Analytics.logEvent(fragment.getActivity(), "download_ui_enter_detail");
                        break;
                    case R.id.download_delete:
                        // When the last row goes, the placeholder is shown and the parent's send
                        // buttons are hidden.
                        fragment.adapter.removeItem(position);
                        if (fragment.adapter.getItemCount() == 0) {
                            if (fragment.emptyImage != null) {
                                fragment.emptyImage.setVisibility(View.VISIBLE);
                            }
                            if (fragment.getParentFragment() instanceof DownloadFragment) {
                                ((DownloadFragment) fragment.getParentFragment()).updateSendButtons(false);
                            }
                        }
                        // Long.valueOf selects remove(Object), so the deleted video's id leaves
                        // the selection and no longer counts.
                        fragment.adapter.selectedIds.remove(Long.valueOf(downloadInfo.id));
                        fragment.updateSelectCount();
                        // On the finished page, a false refresh hides both header buttons in the
                        // parent.
                        if (fragment.getParentFragment() instanceof DownloadFragment) {
                            ((DownloadFragment) fragment.getParentFragment()).updateSendButtons(false);
                        }
                        // Posts a progress event of 100 for this video's id on the default
                        // EventBus.
                        EventBus.getDefault().post(new ProgressEvent(downloadInfo, downloadInfo.id, 100));
                        Analytics.logEvent(fragment.getActivity(), "download_ui_delete_video");
                        break;
                    case R.id.download_send:
                        fragment.startSendActivity(new long[]{downloadInfo.id});
                        Analytics.logSendEvent(fragment.getActivity(), "single");
                        break;
                    case R.id.download_share:
                        // Sharing is attempted only while the activity is alive.
                        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
                            try {
                                // Without a page URL, nothing is shared. The text is the formatted
                                // description, then "#" and a newline, then the download URL
                                // prefix with the URL-encoded page URL appended; any exception is
                                // swallowed and no share sheet opens.
                                if (!TextUtils.isEmpty(downloadInfo.pageUrl)) {
                                    String downloadString = String.format(fragment.getActivity().getResources().getString(R.string.share_description),
                                            "iFunDownloader");
                                    String str = downloadString + "#\n" + DownloadConfig.onlineDownloadUrl +
                                            URLEncoder.encode(downloadInfo.pageUrl);
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, str);
                                    fragment.getActivity().startActivity(Intent.createChooser(intent, ""));
                                    Analytics.logEvent(fragment.getActivity(), "download_ui_share");
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                }
                return false;
            });
            // The popup width is adjusted before it is shown.
            MediaUtils.setPopupWidth(menuHelper);
            menuHelper.show();
        }
    }

    public void refreshList() {
        List<VideoInfo> list = VideoRepository.getVideosInTypes(2);
        if (adapter != null && list != null) {
            List<VideoInfo> current = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Records whose file is gone are deleted from the repository; with 3 records and
                // the middle file missing, the adapter gets 2 rows and the middle record is
                // removed.
                boolean exist = FileUtils.isFileExists(list.get(i).path);
                if (exist) {
                    current.add(list.get(i));
                } else {
                    VideoRepository.deleteVideo(list.get(i));
                }
            }
            adapter.setVideos(current);
            // Select-all is recomputed because the item count may have changed.
            updateSelectAll();
        }
        // The placeholder is chosen from the list returned by the repository, before the file
        // check.
        if (list == null || list.size() <= 0) {
            if (emptyImage != null) {
                emptyImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyImage != null) {
                emptyImage.setVisibility(View.GONE);
            }
        }
    }

    public final void startSendActivity(long[] selectIdList) {
        Intent intent = new Intent(getActivity(), SendActivity.class);
        // SendActivity receives the fixed type 2 and the selected ids under "selectIdList".
        intent.putExtra("type", 2);
        intent.putExtra("selectIdList", selectIdList);
        startActivity(intent);
    }
}
