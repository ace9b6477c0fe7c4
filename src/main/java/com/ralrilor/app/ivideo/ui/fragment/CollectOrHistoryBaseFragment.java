/*
 * Provides the shared behaviour of the saved-item and history list screens: each subclass supplies
 * its adapter and the id of its RecyclerView, and initView binds the views and attaches that
 * adapter. A long-press style popup on an item offers share, play and delete, with the menu
 * resource picked by the concrete subclass. In batch mode, taps toggle an item's icon and add or
 * remove its position in the adapter's selectedPositions, after which updateSelectCount refreshes
 * the "n selected" label and the select-all state.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.widget.PopupMenu;

import app.cache.config.DownloadConfig;
import app.download.task.Analytics;
import app.ui.adapter.CollectHistoryAdapter;

import com.blankj.utilcode.util.Utils;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.MainActivity2;
import com.ralrilor.app.ivideo.ui.base.BaseFragment;
import com.ralrilor.app.ivideo.ui.fragment.collect.CollectFragment;
import com.ralrilor.app.ivideo.ui.fragment.history.HistoryFragment;

import java.net.URLEncoder;

public abstract class CollectOrHistoryBaseFragment extends BaseFragment {
    /**
     * True only when the number of selected positions equals the adapter's item count;
     * updateSelectCount forces it to false when there is no adapter or selection list.
     */
    public boolean allSelected;
    /**
     * Created in initView by createAdapter, so it is null before initView runs; the delete path
     * checks for that.
     */
    public CollectHistoryAdapter adapter;
    public ImageView backButton;
    public ImageView blankImage;
    public TextView deleteText;
    public FrameLayout deleteLayout;
    public RecyclerView recyclerView;
    public TextView moreButton;
    public View selectAllView;
    public LinearLayout selectAllLayout;
    public TextView selectNumText;

    /**
     * Called once from initView; the returned adapter owns the item list and the selectedPositions
     * list used for batch mode.
     */
    public abstract CollectHistoryAdapter createAdapter();

    /**
     * Layout id of the RecyclerView inside the subclass's layout, looked up in initView.
     */
    public abstract int getRecyclerViewId();

    /**
     * The pos passed in is the adapter position when the menu opened and is the one removed by
     * delete, even if the list changed while the popup was showing.
     */
    public void showItemMenu(CollectOrHistoryInfo item, View anchor, int pos) {
        PopupMenu popupWrapper= new PopupMenu(getContext(), anchor);
        // A subclass that is neither HistoryFragment nor CollectFragment gets a popup with no
        // items.
        if (this instanceof HistoryFragment){
            popupWrapper.getMenuInflater().inflate(R.menu.history_menu, popupWrapper.getMenu());
        } else if (this instanceof CollectFragment){
            popupWrapper.getMenuInflater().inflate(R.menu.collect_menu, popupWrapper.getMenu());
        }
        popupWrapper.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()){
                case R.id.download_share:
                    // Share and delete do nothing while the fragment is removing or detached.
                    if (!isRemoving() && !isDetached()) {
                        if (getContext() == null){
                            return false;
                        }
                        try {
                            // Items with an empty pageUrl are not shared. The shared text is the
                            // formatted description, then "#" and a newline, then
                            // DownloadConfig.onlineDownloadUrl followed by the URL-encoded page
                            // URL; any exception while building or starting the share is ignored.
                            if (!TextUtils.isEmpty(item.pageUrl)) {
                                String msg = String.format(getResources().getString(R.string.share_description), "iFunDownloader") + "#\n" +
                                    DownloadConfig.onlineDownloadUrl + URLEncoder.encode(item.pageUrl);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, msg);
                                startActivity(Intent.createChooser(intent, ""));
                                Analytics.logEvent(Utils.getApp(), "download_ui_share");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                case R.id.download_video:
                    playVideo(Analytics.toVideoInfo(item));
                    break;
                // Saved-item and history menus use different ids for delete but share one path.
                case R.id.delete_collect:
                case R.id.delete_record:
                    if (!isRemoving() && !isDetached()) {
                        if (getContext() == null){
                            return false;
                        }
                        if (adapter == null){
                            return false;
                        }
                        adapter.removeItem(pos);
                        // When the last item is removed, the blank placeholder is shown and the
                        // more button hidden while keeping its space in the layout.
                        if (adapter.getItemCount() == 0){
                            if (blankImage != null){
                                blankImage.setVisibility(View.VISIBLE);
                            }
                            if (moreButton != null){
                                moreButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    break;
            }
            // Every menu item returns false, including the ones that were handled.
            return false;
        });
        popupWrapper.show();
    }

    public void playVideo(VideoInfo videoInfo){
        if (getActivity() instanceof MainActivity2){
            ((MainActivity2)getActivity()).showDownloadDialog(videoInfo, null,null);
        }
    }

    /**
     * Outside batch mode a tap opens the item's details and records it as
     * DownloadConfig.currentVideo; in batch mode it toggles selection on the passed icon.
     */
    public void onItemSelected(int position, boolean isChooser, CollectOrHistoryInfo collectInfo, ImageView iconSelect){
        if (!isChooser){
            VideoInfo videoInfo = Analytics.toVideoInfo(collectInfo);
            DownloadConfig.currentVideo = videoInfo;
            if (getActivity() instanceof MainActivity2){
                ((MainActivity2)getActivity()).showDetail(videoInfo);
            }

        } else {//批量操作
            if (iconSelect.isSelected()){
                iconSelect.setSelected(false);
                // The Integer cast removes the position value itself, not the element stored at
                // that index.
                adapter.selectedPositions.remove((Integer)position);
            } else {
                iconSelect.setSelected(true);
                // The contains check keeps a position from being added twice, which would break
                // the all-selected count comparison.
                if (!adapter.selectedPositions.contains(position)){
                    adapter.selectedPositions.add(position);
                }
            }
            updateSelectCount();
        }
    }

    @Override
    public void initView(View view) {
        backButton = findViewById(R.id.ll_back_download);
        moreButton = findViewById(R.id.iv_send_more);
        selectNumText = findViewById(R.id.tv_select_num);
        selectAllLayout = findViewById(R.id.ll_select_all);
        recyclerView = findViewById(getRecyclerViewId());
        deleteText = findViewById(R.id.tv_delete);
        selectAllView = findViewById(R.id.layout_select_all);
        deleteLayout = findViewById(R.id.fl_delete);
        blankImage = findViewById(R.id.iv_blank_place);

        // The adapter is created only after the views are found, so createAdapter may use them.
        adapter = createAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public void updateSelectCount(){
        // Without an adapter or selection list the label is left unchanged.
        if (adapter == null || adapter.selectedPositions == null){
            allSelected = false;
            return;
        }
        updateSelectAllState();
        String text = String.format(getResources().getString(R.string.select_num_str), adapter.selectedPositions.size());
        selectNumText.setText(text);
    }

    public void updateSelectAllState(){
        // For example, 3 selected out of 3 items gives true; an empty list with nothing selected
        // also gives 0 == 0, so true.
        allSelected = adapter.selectedPositions.size() == adapter.getItemCount();
        selectAllLayout.setSelected(allSelected);
    }
}
