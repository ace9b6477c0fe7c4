/*
 * Shows stored videos as selectable files for sending, and keeps the selected count and the
 * select-all toggle in step with selection events. onActivityCreated turns every repository video
 * with a positive size into a FileInfo, then passes the fragment to a VideoLoadTask on an IO
 * thread. The event handler and updateSelectAll both read the adapter field, so it must be set
 * before selection events arrive. The fragment registers with EventBus in onCreate and unregisters
 * in onDestroy, and events are delivered on the main thread.
 */
package com.ralrilor.app.ivideo.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.media.util.VideoRepository;
import app.cache.event.SelectVideoEvent;
import app.ui.adapter.FileListAdapter;
import app.ui.listener.VideoLoadTask;

import com.blankj.utilcode.util.ThreadUtils;
import com.ifun.download.video.R;
import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends Fragment {

    public RecyclerView videoList;
    public TextView selectNumText;
    public LinearLayout selectAllLayout;
    public LinearLayout placeHolderLayout;
    public LinearLayout loadingLayout;
    public View rootView;

    public boolean selectedAll;
    public int selectedCount;
    public List<FileInfo> fileInfos;
    public FileListAdapter adapter;
    public List<VideoInfo> videoInfos;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stops early when the host activity is gone or closing, so no repository read or
        // background task starts for a dead screen.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        if (isAdded()) {
            fileInfos = new ArrayList<>();
            // Only videos matching flag 2 are read; a null result leaves fileInfos empty but still
            // starts the load task.
            videoInfos = VideoRepository.getVideosByFlag(2);
            if (videoInfos != null) {
                for (int i = 0; i < videoInfos.size(); i++) {
                    VideoInfo vi = videoInfos.get(i);
                    // Records with zero or negative size are skipped, so a video whose totalSize
                    // is 0 never becomes a sendable entry.
                    if (vi.totalSize <= 0) {
                        continue;
                    }
                    // sendFilePath takes the stored path. It is the key that selection events and
                    // the remove and contains helpers match on.
                    FileInfo info = new FileInfo();
                    info.thumbnail = vi.thumbnail;
                    info.displayFileName = vi.title;
                    info.sendFilePath = vi.path;
                    info.length = vi.totalSize;
                    info.pageUrl = vi.pageUrl;
                    info.isPlayed = vi.isPlayed;
                    info.isM3u8 = vi.isM3u8;
                    info.duration = vi.duration;
                    info.channelId = vi.channelId;
                    info.description = vi.description;
                    info.type = vi.fileType;
                    info.isVideo = vi.isVideo;
                    fileInfos.add(info);
                }
            }
            // Runs only after fileInfos is fully built, so the task is handed the fragment with
            // the complete list.
            ThreadUtils.executeByIo(new VideoLoadTask(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onActivityCreated and the event handlers use these view fields, and the fragment
        // lifecycle runs this method before them.
        rootView = inflater.inflate(R.layout.item_videofragment, container, false);
        videoList = rootView.findViewById(R.id.videos_rv);
        selectNumText = rootView.findViewById(R.id.tv_select_num);
        selectAllLayout = rootView.findViewById(R.id.ll_select_all);
        placeHolderLayout = rootView.findViewById(R.id.ll_placeHolder);
        loadingLayout = rootView.findViewById(R.id.ll_loading);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check stops a second registration of the same instance, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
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
        // Only type 0 events change the selection; every other type is ignored.
        if (event.type == 0) {
            String path = event.selectPath;
            if (TextUtils.isEmpty(path)) {
                return;
            }

            // Matches against the adapter's own list rather than fileInfos, so the index lines up
            // with the row to refresh.
            List<FileInfo> fileInfoList = adapter.files;
            for (int i = 0; i < fileInfoList.size(); ++i) {
                FileInfo info = fileInfoList.get(i);
                String videoPath = info.sendFilePath;
                if (videoPath.equals(path)) {
                    // An event that repeats the current state ends the handler at once. For
                    // example, two select events for the same path raise the count only once.
                    if (info.isSelected == event.selected) {
                        return;
                    }
                    info.isSelected = event.selected;
                    // The count moves by exactly one per real change; with 3 selected, a deselect
                    // brings it to 2.
                    selectedCount += (info.isSelected ? 1 : -1);
                    // The index is checked against the adapter size before notifying, so a row
                    // outside the shown range is not refreshed.
                    if (i < adapter.getItemCount()) {
                        adapter.notifyItemChanged(i);
                    }
                    // Also refreshes the label, which is built from the activity's selectedFiles
                    // list rather than from this counter.
                    updateSelectAll(selectedCount);
                }
            }
        }
    }

    /**
     * These static accessors let other classes reach the fields; each returns the live object held
     * by the fragment.
     */
    public static List getVideoInfos(VideoFragment fragment) {
        return fragment.videoInfos;
    }

    public static LinearLayout getPlaceHolderLayout(VideoFragment fragment) {
        return fragment.placeHolderLayout;
    }

    public static RecyclerView getVideoList(VideoFragment fragment) {
        return fragment.videoList;
    }

    public void updateSelectNum() {
        // The label shows the size of SendActivity's selectedFiles, not selectedCount; the cast
        // assumes the host is a SendActivity.
        if (getActivity() != null && ((SendActivity) getActivity()).selectedFiles != null) {
            String str = String.format(getActivity().getResources().getString(R.string.select_num_str), ((SendActivity) getActivity()).selectedFiles.size());
            selectNumText.setText(str);
        }
    }

    /**
     * Removes every entry whose sendFilePath equals the given file's. Entries with an empty path
     * never match, and an empty path on removeFile removes nothing. The iterator allows removal
     * during the walk.
     */
    public final void removeFileInfo(FileInfo removeFile, List<FileInfo> files) {
        Iterator<FileInfo> iterator = files.iterator();
        while (iterator.hasNext()) {
            FileInfo file = iterator.next();
            if (!TextUtils.isEmpty(file.sendFilePath) && !TextUtils.isEmpty(removeFile.sendFilePath)
                    && file.sendFilePath.equals(removeFile.sendFilePath)) {
                iterator.remove();
            }
        }
    }

    // Returns false when a file with the same path is already in the list.
    public final boolean containsFileInfo(List<FileInfo> files, FileInfo file) {
        // An empty path on either side never counts as a match, so a file without a path always
        // yields true.
        for (FileInfo info : files) {
            if (!TextUtils.isEmpty(info.sendFilePath) && !TextUtils.isEmpty(file.sendFilePath)
                    && info.sendFilePath.equals(file.sendFilePath)) {
                return false;
            }
        }
        return true;
    }


    public final void updateSelectAll(int selectNum) {
        updateSelectNum();
        // Select-all holds only when the count equals the adapter size, for example 5 of 5;
        // without an adapter it stays false.
        selectedAll = adapter != null && selectNum == adapter.getItemCount();
        selectAllLayout.setSelected(selectedAll);
    }
}
