/*
 * Lists finished downloads from VideoRepository and lets the user open, share, view details of,
 * delete or send each one, or select several and send them together. Entries whose file no longer
 * exists are deleted from the repository while loading. onCreateView binds the view fields, and
 * onActivityCreated then builds the adapter, installs its click callback and loads the list, so
 * those fields must be set first. The selection lives in the adapter's selectIdList, and changes
 * made here are followed by updateSelectionCount, which recomputes allSelected and the count
 * label. Both single and multiple sends end in sendVideoIds, which starts SendActivity with an id
 * array.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.widget.PopupMenu;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import app.cache.config.DownloadConfig;
import app.download.task.Analytics;
import app.ui.adapter.DownloadAdapter;
import app.media.util.MediaUtils;
import app.media.util.VideoRepository;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.DownloadActivity;
import com.ralrilor.app.ivideo.ui.activity.MainActivity;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.activity.VideoPlayActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles taps on the select-all toggle and the send button itself; taps on rows arrive through
 * the adapter's ItemClickListener set up in onActivityCreated.
 */
public class DownloadedFragment  extends Fragment implements View.OnClickListener{

    public RecyclerView recyclerView;
    public ImageView blankPlaceView;
    public DownloadAdapter adapter;

    public View selectAllLayout;
    public LinearLayout selectAllButton;
    public TextView selectNumText;
    public FrameLayout sendLayout;
    public TextView sendText;

    /**
     * True when the number of selected ids equals the number of items; onClick passes its negation
     * to selectAll, so a second tap on select-all clears the selection.
     */
    public boolean allSelected;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the host is finishing, nothing is wired and adapter stays null; isListEmpty,
        // setEditMode and updateSelectionCount all check for that.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;

        selectAllButton.setOnClickListener(this);
        sendText.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new DownloadAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // onSelectionClick handles a plain tap in both modes, and onItemClick opens the per-item
        // popup menu.
        adapter.itemClickListener = new DownloadAdapter.ItemClickListener() {

            @Override
            public void onSelectionClick(boolean selectionMode, VideoInfo info, TextView nameTextView, ImageView selectImage,DownloadAdapter.ViewHolder holder) {
                // isAdded is checked because getResources below throws once the fragment is
                // detached.
                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()
                        || !isAdded()) return;

                //选择删除事件
                if (selectionMode) {
                    // The check mark's selected state decides whether this tap adds or removes the
                    // id.
                    if (selectImage.isSelected()) {
                        selectImage.setSelected(false);
                        // Long.valueOf forces List.remove(Object); a primitive long argument would
                        // not reach the remove(int index) overload either, but boxing makes the
                        // intent explicit.
                        adapter.selectIdList.remove(Long.valueOf(info.id));
                    } else {
                        selectImage.setSelected(true);
                        // Guarding against duplicates keeps selectIdList.size() equal to the
                        // number of checked rows, which the count label and allSelected rely on.
                        if (!adapter.selectIdList.contains(info.id)) {
                            adapter.selectIdList.add(Long.valueOf(info.id));
                        }
                    }
                    notifySelectionChanged();
                } else {
                    // The name styling is reset before the file check, so it changes even when the
                    // file turns out to be missing.
                    nameTextView.setTextColor(DownloadedFragment.this.getResources().getColor(R.color.app_version_color));
                    nameTextView.getPaint().setFakeBoldText(false);
                    //正常状态点击行为
                    if (!FileUtils.isFileExists(info.path)){
                        ToastUtils.showLong(R.string.file_not_exist);
                        return;
                    }

                    // fileType 3 is handed to an external viewer as an image; any other type is
                    // played in VideoPlayActivity, looked up by its id.
                    if(info.fileType==3) {
                        //打开图片
                        File file = new File(info.path);
                        Uri openPictureUri;
                        int currentapiVersion = Build.VERSION.SDK_INT;
                        if (currentapiVersion < 24) {
                            openPictureUri = Uri.fromFile(file);
                        } else {
                            openPictureUri = FileProvider.getUriForFile(getActivity(),getActivity().getPackageName()+".fileprovider", file);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(openPictureUri, "image/*");
                        // The grant flags let the receiving viewer open the content Uri without
                        // its own storage permission.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(intent);
                    }else {

                        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                        intent.putExtra("key_video_id", info.id);
                        startActivity(intent);
                        Analytics.logEvent((Context) getActivity(),"download_ui_play_video");
                    }
                    // Only the first open writes to the repository; later opens skip the write.
                    if (!info.isPlayed) {
                        info.isPlayed = true;
                        VideoRepository.putVideo(info);
                    }
                    holder.container.setBackgroundResource(R.color.white);
                }
            }
            @Override
            public void onItemClick(VideoInfo info, View view, int position) {
                 if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
                // The popup is anchored to the tapped row's view.
                final PopupMenu popupWrapper = new PopupMenu(getActivity(), view);
                popupWrapper.getMenuInflater().inflate(R.menu.download_menu, popupWrapper.getMenu());
                // only video (0) and audio (1) files offer details and sharing
                if (info.fileType != 0 && info.fileType != 1) {
                    popupWrapper.getMenu().findItem(R.id.download_detail).setVisible(false);
                    popupWrapper.getMenu().findItem(R.id.download_share).setVisible(false);
                }
                popupWrapper.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.download_share:
                                try {
                                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed(
                                    )) return false;
                                    if (!TextUtils.isEmpty(info.pageUrl)){
                                        String subject = getActivity().getResources().getString(R.string.share_description);
                                        String announce = String.format(subject,"iFunDownloader");
                                        String name = "#\n" + DownloadConfig.onlineDownloadUrl+URLEncoder.encode(info.pageUrl);
                                        String title = announce + name;
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, title);
                                        Intent intent1 = Intent.createChooser(intent,"");
                                        getActivity().startActivity(intent1);
                                        Analytics.logEvent((Context) getActivity(), "download_ui_share");
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            case R.id.download_detail:
                                // The item is stored in DownloadConfig.currentVideo as well as
                                // being passed to openDetails.
                                DownloadConfig.currentVideo = info;
                                MainActivity.openDetails(getContext(),info);
                                Analytics.logEvent((Context) getActivity(),"download_ui_enter_detail");
                                break;
                            case R.id.download_delete:
                                // position is the adapter position captured when the menu was
                                // built. The host must be a DownloadActivity here, since it is
                                // cast to that type to hide the edit control once the list is
                                // empty.
                                adapter.removeItem(position);
                                if (adapter.getItemCount()==0)
                                {
                                    if (blankPlaceView !=null) {
                                        blankPlaceView.setVisibility(View.VISIBLE);
                                    }
                                    ((DownloadActivity)getActivity()).setEditVisible(false);
                                }
                                // The deleted id is dropped from the selection so a later
                                // multi-send cannot include it, and the count is refreshed.
                                adapter.selectIdList.remove(Long.valueOf(info.id));
                                notifySelectionChanged();
                                Analytics.logEvent((Context) getActivity(),"download_ui_delete_video");
                                ((DownloadActivity)getActivity()).setEditVisible(!isListEmpty());
                                break;
                            case R.id.download_send:
                                // A single item is sent as a one-element id array through the same
                                // path as a multi-send.
                                DownloadedFragment.this.sendSelected(new long[]{info.id});
                                Analytics.logSendEvent(getActivity(),"single");
                                break;
                        }
                        return false;
                    }
                });
               MediaUtils.setPopupWidth(popupWrapper);
                popupWrapper.show();
            }
        };
        // The label is refreshed after loading so it shows the initial count of zero.
        loadVideos();
        notifySelectionChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_select_all:
                if (adapter != null) {
                    this.adapter.selectAll(!allSelected);
                    notifySelectionChanged();
                }
                break;
            case R.id.tv_send:
                if (getActivity() == null) return;
                // Boxed ids are copied into a long[] for the Intent extra; a null entry becomes 0
                // rather than throwing while unboxing.
                if (adapter != null && adapter.selectIdList != null) {
                    if (adapter.selectIdList.size() > 0) {
                        List<Long> longList = adapter.selectIdList;
                        long[] longs = new long[longList.size()];
                        for (int i = 0; i < longList.size(); i++) {
                            Long aLong = longList.get(i);
                            if (aLong != null) {
                                longs[i] = aLong.longValue();
                            } else {
                                longs[i] = 0;
                            }
                        }
                        sendVideoIds(longs);
                        Analytics.logSendEvent(getActivity(),"multi");
                    } else {
                        // Tapping send with nothing selected only shows a toast.
                        ToastUtils.showLong(R.string.select_one_str);
                    }
                }
                break;
        }
    }

    /**
     * A null adapter, meaning onActivityCreated has not finished wiring, counts as empty.
     */
    public boolean isListEmpty(){
        return  adapter == null || adapter.getItemCount() == 0;
    }

    /**
     * Entering or leaving edit mode always starts from an empty selection and a label showing 0.
     * The flag is stored on the adapter, and notifyDataSetChanged redraws every row for the new
     * mode. selectAllButton and selectNumText are used unchecked, so onCreateView must have run.
     */
    public void setEditMode(boolean isVisible) {
        if (adapter != null) {
            if (adapter.selectIdList != null) {
                adapter.selectIdList.clear();
                allSelected = false;
                selectAllButton.setSelected(allSelected);
                String num = String.format(getResources().getString(R.string.select_num_str), 0);
                selectNumText.setText(num);
            }
            selectAllLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            sendLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            adapter.editMode = isVisible;
            adapter.notifyDataSetChanged();
        }
    }


    private void sendSelected(long[] ids) {
        sendVideoIds(ids);
    }

    private void notifySelectionChanged() {
        updateSelectionCount();
    }

    /**
     * Example: with 3 items and 2 selected ids, allSelected becomes false and the label is
     * formatted with 2; with 3 of 3 selected, allSelected becomes true.
     */
    public final void updateSelectionCount() {
        if (adapter != null && adapter.selectIdList != null) {
            updateSelectAllState();
            String num = String.format(getResources().getString(R.string.select_num_str), adapter.selectIdList
                    .size());
            selectNumText.setText(num);
        } else {
            allSelected = false;
        }
    }

    /**
     * Requires a non-null adapter and selectIdList; updateSelectionCount and loadVideos check for
     * them before calling.
     */
    public final void updateSelectAllState() {
        allSelected = adapter.selectIdList.size() == adapter.getItemCount();
        selectAllButton.setSelected(allSelected);
    }

    /**
     * Files that have disappeared from storage are removed from the repository permanently, not
     * just hidden, and only the remaining entries reach the adapter. When adapter is null, only
     * the placeholder visibility is updated.
     */
    public void loadVideos() {
        List<VideoInfo> videos = VideoRepository.getVideosInTypes(2);
        if (adapter != null && videos != null) {
            List<VideoInfo> list = new ArrayList<>();
            for (int i = 0; i < videos.size(); i++) {
                if (!FileUtils.isFileExists(videos.get(i).path)) {
                    VideoRepository.deleteVideo(videos.get(i));
                } else {
                    list.add(videos.get(i));
                }
            }
            adapter.setVideos(list);
            updateSelectAllState();
        }

        if (videos != null && videos.size() > 0) {
            if (blankPlaceView != null) {

                blankPlaceView.setVisibility(View.GONE);
            }
        } else {
            if (blankPlaceView != null) blankPlaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the views that onActivityCreated and the other methods use without null checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = view.findViewById(R.id.rl_list_content);
        blankPlaceView = view.findViewById(R.id.iv_blank_place);

        selectAllLayout = view.findViewById(R.id.layout_select_all);
        selectAllButton = view.findViewById(R.id.ll_select_all);
        selectNumText = view.findViewById(R.id.tv_select_num);
        sendLayout = view.findViewById(R.id.fl_send);
        sendText = view.findViewById(R.id.tv_send);

        return view;
    }

    /**
     * The id array goes in the "selectIdList" extra together with "type" 2, and SendActivity reads
     * both.
     */
    public final void sendVideoIds(long[] ids) {
        Intent intent = new Intent(getActivity(), SendActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("selectIdList", ids);
        startActivity(intent);
    }
}
