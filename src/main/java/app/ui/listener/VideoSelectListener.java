/*
 * Toggles one file's selection on the send screen's video list. It flips isSelected and the row
 * view's selected state, adjusts the fragment's selectedCount, and adds or removes the file in the
 * SendActivity's shared selectedFiles list. It then updates the select-all state and posts a
 * SelectVideoEvent with the file path and the new state.
 */
package app.ui.listener;

import android.view.View;

import app.ui.adapter.FileListAdapter;
import app.cache.event.SelectVideoEvent;

import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class VideoSelectListener implements FileListAdapter.FileItemClickListener {
    public final VideoLoadTask holder;

    public VideoSelectListener(VideoLoadTask holder) {
        this.holder = holder;
    }

    @Override
    public void onItemClick(View view, FileInfo fileInfo, int position) {
        if (holder.videoFragment.getActivity() == null) {
            return;
        }

        List<FileInfo> selectedFiles = ((SendActivity) holder.videoFragment.getActivity()).selectedFiles;

        // The flag is flipped first, and the view follows it at once, so the row changes without
        // redrawing the whole adapter.
        fileInfo.isSelected = !fileInfo.isSelected;
        view.setSelected(fileInfo.isSelected);

        // Selecting counts up. The contains check keeps a file from being listed twice.
        if (fileInfo.isSelected) {
            holder.videoFragment.selectedCount++;
            if (selectedFiles != null && !selectedFiles.contains(fileInfo)) {
                selectedFiles.add(fileInfo);
            }
        } else {
            // Deselecting counts down and removes the same object if it is present; otherwise
            // removal is left to removeFileInfo.
            holder.videoFragment.selectedCount--;
            if (selectedFiles != null) {
                if (selectedFiles.contains(fileInfo)) {
                    selectedFiles.remove(fileInfo);
                } else {
                    holder.videoFragment.removeFileInfo(fileInfo, selectedFiles);
                }
            }
        }
        // updateSelectAll receives the new count, so selecting a third file passes 3.
        holder.videoFragment.updateSelectAll(holder.videoFragment.selectedCount);
        EventBus.getDefault().post(new SelectVideoEvent(1, fileInfo.sendFilePath, fileInfo.isSelected));
    }
}
