/*
 * Lists downloaded videos for sending and lets the user toggle them one at a time or all at once,
 * mirroring each choice into the host SendActivity's selectedFiles list. onActivityCreated loads
 * the videos, copies those with a positive size into FileInfo objects and builds a
 * FileListAdapter. The item and select-all listeners flip isSelected flags, adjust selectedCount
 * and post SelectVideoEvent with type 0. Between onCreate and onDestroy the fragment is registered
 * with EventBus and applies incoming type 1 events to items with a matching path. refreshSelection
 * brings the count text and the select-all state up to date after every change; the host must be a
 * SendActivity, since the listeners cast to it.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.util.VideoRepository;
import app.ui.adapter.FileListAdapter;

import app.cache.event.SelectVideoEvent;

import com.ifun.download.video.R;
import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class SendDownloadFragment extends Fragment {
    public View rootView;
    public RecyclerView recyclerView;
    public TextView selectCountText;
    public LinearLayout selectAllLayout;
    public LinearLayout placeHolderLayout;
    public FileListAdapter adapter;
    /**
     * Running number of adapter items marked selected: changed by one per toggle, and set to 0 or
     * the full size by select-all.
     */
    public int selectedCount;
    /**
     * Recomputed only in refreshSelection; the select-all click reads it to decide whether to
     * select or clear everything.
     */
    public boolean allSelected;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        // Loaded with type argument 2; a null or empty result shows the placeholder and returns,
        // leaving adapter null and no listeners attached.
        List<VideoInfo> files = VideoRepository.getVideosInTypes(2);
        if (files == null || files.size() == 0) {
            placeHolderLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Runs before the adapter exists, so allSelected comes out false and the select-all view
        // starts unselected.
        refreshSelection(0);
        List<FileInfo> filesClone = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            VideoInfo videoInfo = files.get(i);
            // Entries with a size of 0 or less are dropped, so the adapter can hold fewer items
            // than the repository returned.
            if (videoInfo.totalSize > 0) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.thumbnail = videoInfo.thumbnail;
                fileInfo.displayFileName = videoInfo.title;
                fileInfo.sendFilePath = videoInfo.path;
                fileInfo.length = videoInfo.totalSize;
                try {
                    // The stored size is replaced by the length on disk; File.length() gives 0 for
                    // a missing file, so such an entry ends with length 0 even though it passed
                    // the size check, and an exception keeps the stored size.
                    long realFileSize = new File(fileInfo.sendFilePath).length();
                    if (fileInfo.length != realFileSize) {
                        fileInfo.length = realFileSize;
                    }
                } catch (Exception e) {
                }
                fileInfo.pageUrl = videoInfo.pageUrl;
                fileInfo.isPlayed = videoInfo.isPlayed;
                fileInfo.isM3u8 = videoInfo.isM3u8;
                fileInfo.duration = videoInfo.duration;
                fileInfo.channelId = videoInfo.channelId;
                fileInfo.description = videoInfo.description;
                fileInfo.type = videoInfo.fileType;
                fileInfo.isVideo = videoInfo.isVideo;
                filesClone.add(fileInfo);
            }
        }

        placeHolderLayout.setVisibility(View.INVISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileListAdapter(getActivity(), filesClone);
        recyclerView.setAdapter(adapter);
        adapter.itemClickListener = new FileListAdapter.FileItemClickListener() {
            @Override
            public void onItemClick(View view, FileInfo fileInfo, int position) {
                if (getActivity() == null) {
                    return;
                }
                // The list belongs to the activity and may be null, in which case only the local
                // flags and count change.
                List<FileInfo> selectedFiles = ((SendActivity) getActivity()).selectedFiles;
                fileInfo.isSelected = !fileInfo.isSelected;
                view.setSelected(fileInfo.isSelected);
                if (fileInfo.isSelected) {
                    selectedCount++;
                    // contains is checked first so the same entry is not added twice.
                    if (selectedFiles != null && !selectedFiles.contains(fileInfo)) {
                        selectedFiles.add(fileInfo);
                    }
                } else {
                    selectedCount--;
                    if (selectedFiles != null) {
                        if (selectedFiles.contains(fileInfo)) {
                            selectedFiles.remove(fileInfo);
                        } else {
                            removeFromList(fileInfo, selectedFiles);
                        }
                    }
                }
                refreshSelection(selectedCount);
                // Posts type 0, which onReceiveSelectEvent ignores, so the fragment does not react
                // to its own events.
                EventBus.getDefault().post(new SelectVideoEvent(0, fileInfo.sendFilePath, fileInfo.isSelected));
            }
        };

        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                if (adapter != null && adapter.files != null) {
                    List<FileInfo> selectedFiles = ((SendActivity) getActivity()).selectedFiles;
                    for (int i = 0; i < adapter.files.size(); i++) {
                        FileInfo fileInfo = adapter.files.get(i);
                        // Only items whose flag equals the current allSelected are flipped, so
                        // each item ends at !allSelected; with allSelected false and three items
                        // of which one is selected, the other two become selected and the third
                        // stays as it is.
                        if (fileInfo.isSelected == allSelected) {
                            fileInfo.isSelected = !allSelected;
                        }
                        if (!allSelected) {
                            if (selectedFiles != null && !selectedFiles.contains(fileInfo)) {
                                // containsFile returns true when no entry shares the path, so the
                                // file is added only if the list holds neither this object nor
                                // another entry with its path.
                                if (containsFile(selectedFiles, fileInfo)) {
                                    selectedFiles.add(fileInfo);
                                }
                            }
                        } else {
                            if (selectedFiles != null) {
                                if (selectedFiles.contains(fileInfo)) {
                                    selectedFiles.remove(fileInfo);
                                } else {
                                    removeFromList(fileInfo, selectedFiles);
                                }
                            }
                        }
                        // An event is posted for every item, including those whose flag was
                        // already at the target.
                        EventBus.getDefault().post(new SelectVideoEvent(0, fileInfo.sendFilePath, fileInfo.isSelected));
                    }
                    adapter.notifyDataSetChanged();
                    // allSelected still holds its value from before the click here;
                    // refreshSelection then recomputes it from the new count.
                    selectedCount = allSelected ? 0 : adapter.files.size();
                    refreshSelection(selectedCount);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveSelectEvent(SelectVideoEvent event) {
        // Only type 1 events are handled; type 0 events are the ones this fragment posts.
        if (event.type != 1) {
            return;
        }
        String selectPath = event.selectPath;
        if (TextUtils.isEmpty(selectPath)) {
            return;
        }
        // The adapter is missing when no videos were found, so such events are ignored.
        if (adapter == null) {
            return;
        }
        List<FileInfo> files = adapter.files;
        // After a change the loop keeps going, so later items with the same path are handled too,
        // while an item already in the requested state ends the method.
        for (int i = 0; i < files.size(); i++) {
            FileInfo fileInfo = files.get(i);
            if (!fileInfo.sendFilePath.equals(selectPath)) {
                continue;
            }
            if (fileInfo.isSelected == event.selected) {
                return;
            }
            fileInfo.isSelected = event.selected;
            if (fileInfo.isSelected) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            // The index is checked against the item count before the row is refreshed.
            if (i < adapter.getItemCount()) {
                adapter.notifyItemChanged(i);
            }
            refreshSelection(selectedCount);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_senfragment, container, false);
        recyclerView = rootView.findViewById(R.id.send_rv);
        selectCountText = rootView.findViewById(R.id.tv_select_num);
        selectAllLayout = rootView.findViewById(R.id.ll_select_all);
        placeHolderLayout = rootView.findViewById(R.id.ll_placeHolder);
        return rootView;
    }

    /**
     * Shows the size of SendActivity's selectedFiles, not selectedCount, so the two numbers come
     * from different sources.
     */
    public void updateSelectCount() {
        if (getActivity() == null) {
            return;
        }
        if (((SendActivity) getActivity()).selectedFiles == null) {
            return;
        }
        if (selectCountText == null) {
            return;
        }
        // The list size is put into the select_num_str resource with String.format.
        String format = String.format(getActivity().getResources().getString(R.string.select_num_str), ((SendActivity) getActivity()).selectedFiles.size());
        selectCountText.setText(format);
    }

    public final void refreshSelection(int selectedCount) {
        updateSelectCount();
        // True only when the count equals the adapter's item count: with three items, a count of 3
        // gives true and 2 gives false; with no adapter it is always false.
        allSelected = adapter != null && selectedCount == adapter.getItemCount();
        selectAllLayout.setSelected(allSelected);
    }

    /**
     * Removes every entry whose send path equals the given file's; entries with an empty path are
     * never removed, and an empty path on the given file removes nothing.
     */
    public final void removeFromList(FileInfo fileInfo, List<FileInfo> fileInfos) {
        for (Iterator<FileInfo> iterator = fileInfos.iterator(); iterator.hasNext(); ) {
            FileInfo f = iterator.next();
            if (TextUtils.isEmpty(f.sendFilePath) || TextUtils.isEmpty(fileInfo.sendFilePath)) {
                continue;
            }
            if (f.sendFilePath.equals(fileInfo.sendFilePath)) {
                iterator.remove();
            }

        }
    }

    // Returns true when no entry of the list has the same send path as the given file.
    public final boolean containsFile(List<FileInfo> fileInfos, FileInfo fileInfo) {
        for (FileInfo file : fileInfos) {
            // Entries with an empty path on either side are skipped.
            if (TextUtils.isEmpty(file.sendFilePath) || TextUtils.isEmpty(fileInfo.sendFilePath)) {
                continue;
            }
            if (file.sendFilePath.equals(fileInfo.sendFilePath)) {
                return false;
            }
        }
        // An empty list, or a file whose own path is empty, also yields true.
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists; events that arrive before onActivityCreated find a
        // null adapter and are dropped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
