/*
 * Loads videos from the device's external media store on a background thread, skipping any whose
 * path is already among the fragment's video infos. onSuccess appends the results to
 * videoFragment.fileInfos rather than replacing it, then rebuilds the adapter over the whole list.
 * It also attaches the item and select-all listeners, which reach the fragment through this task.
 * Both methods check that the fragment is still added and its activity alive.
 */
package app.ui.listener;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ThreadUtils;
import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.data.VideoInfo;
import com.ralrilor.app.ivideo.ui.fragment.VideoFragment;
import app.ui.adapter.FileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Background task that loads device videos into the fragment's list. doInBackground() runs off the main thread
 * and its result is handed to onSuccess(Object), which updates the views.
 */
public class VideoLoadTask extends ThreadUtils.Task<Object> {
    public final VideoFragment videoFragment;

    public VideoLoadTask(VideoFragment videoFragment) {
        this.videoFragment = videoFragment;
    }

    @Override
    public void onSuccess(Object result) {
        List<FileInfo> fileList = (List<FileInfo>) result;
        if (videoFragment.getActivity() != null && !videoFragment.getActivity().isDestroyed() && !videoFragment.getActivity().isFinishing() && videoFragment.isAdded()) {
            videoFragment.loadingLayout.setVisibility(View.INVISIBLE);
            // A null or empty result adds nothing. The placeholder appears only if the whole list
            // is empty, so entries already loaded stay on screen.
            if (fileList != null && fileList.size() > 0) {
                videoFragment.fileInfos.addAll(fileList);
            }
            // For example, 3 entries already in fileInfos plus 2 new results give an adapter over
            // 5 items.
            if (videoFragment.fileInfos != null && videoFragment.fileInfos.size() > 0) {
                VideoFragment.getPlaceHolderLayout(videoFragment).setVisibility(View.INVISIBLE);
                // The select-all state is reset to zero before the rebuilt adapter is attached.
                videoFragment.updateSelectAll(0);
                VideoFragment.getVideoList(videoFragment).setLayoutManager(new LinearLayoutManager(videoFragment.getActivity()));
                videoFragment.adapter = new FileListAdapter(videoFragment.getActivity(), videoFragment.fileInfos);
                VideoFragment.getVideoList(videoFragment).setAdapter(videoFragment.adapter);
                videoFragment.adapter.setItemClickListener(new VideoSelectListener(this));
                videoFragment.selectAllLayout.setOnClickListener(new VideoSelectAllClickListener(this));
            } else {
                VideoFragment.getPlaceHolderLayout(videoFragment).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public Object doInBackground() {
        String DISPLAY_NAME = MediaStore.Video.VideoColumns.DISPLAY_NAME;
        String SIZE = MediaStore.Video.VideoColumns.SIZE;
        Context ctx = videoFragment.getContext();
        // ctx is checked here, but the query below calls getContext() again instead of using it.
        if (ctx != null && videoFragment.getActivity() != null && videoFragment.isAdded()
                && !videoFragment.getActivity().isFinishing() && !videoFragment.getActivity().isDestroyed()) {
            List<FileInfo> tFileInfos = new ArrayList<>();
            String sortOrder = MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc";
            String[] columns = {MediaStore.Video.VideoColumns.DATA, DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION, SIZE};
            String[] types = {"video/mp4", "video/3gp", "video/aiv", "video/rmvb", "video/vob",
                    "video/flv", "video/mkv", "video/mov", "video/mpg", "video/webm"};
            // No projection or selection is passed, so every video row and column comes back,
            // newest first by DATE_MODIFIED.
            Cursor cursor = videoFragment.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FileInfo fi = new FileInfo();
                    fi.displayFileName = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                    fi.sendFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    // The size is read from the file on disk; a missing file gives 0 and is
                    // dropped by the length check below.
                    fi.length = (new File(fi.sendFilePath)).length();
                    // DURATION is in milliseconds and is divided by 1000 with integer division, so
                    // 95500 becomes "95".
                    fi.duration = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)) / 1000);
                    // skip videos whose path is already among the fragment's video infos
                    if (VideoFragment.getVideoInfos(videoFragment).size() > 0) {
                        boolean isSame = false;
                        for (VideoInfo info : (List<VideoInfo>) VideoFragment.getVideoInfos(videoFragment)) {
                            if (!TextUtils.isEmpty(info.path) && !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)))
                                    && info.path.equals(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)))) {
                                isSame = true;
                                break;
                            }
                        }
                        // A matching video is skipped before its type is set or it is added.
                        if (isSame) continue;
                    }
                    fi.type = 2;
                    // Only files with a non-zero size on disk are kept.
                    if (fi.length > 0) {
                        tFileInfos.add(fi);
                    }
                }
                cursor.close();
                return tFileInfos;
            }
        }
        return null;
    }

    /**
     * Failure and cancellation leave the loading layout visible and the list unchanged.
     */
    @Override
    public void onFail(Throwable t) {
    }

    @Override
    public void onCancel() {
    }
}
