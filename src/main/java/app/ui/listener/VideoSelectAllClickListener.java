/*
 * Toggles select-all on the video list of the send screen, with the fragment's selectedAll flag as
 * the current state. Each file's isSelected is set to the opposite of that flag, the
 * SendActivity's shared selectedFiles list is updated to match, and a SelectVideoEvent is posted
 * for each file. Afterwards the adapter is redrawn, and selectedCount becomes the file count or 0
 * before being passed to updateSelectAll.
 */
package app.ui.listener;

import android.view.View;

import app.cache.event.SelectVideoEvent;

import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class VideoSelectAllClickListener implements View.OnClickListener {
    public final VideoLoadTask holder;

    public VideoSelectAllClickListener(VideoLoadTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.videoFragment.getActivity() == null) {
            return;
        }

        // Without an adapter or a file list there is nothing to toggle, so no events are posted.
        if (holder.videoFragment.adapter == null ||
                holder.videoFragment.adapter.files == null) {
            return;
        }

        List<FileInfo> selectedFiles = ((SendActivity)
                holder.videoFragment.getActivity()).selectedFiles;

        for (int i = 0; i < holder.videoFragment.adapter.files.size(); i++) {
            FileInfo f = holder.videoFragment.adapter.files.get(i);

            // Only files whose state equals the flag are flipped. For example, with selectedAll
            // false, unselected files become selected and files that are already selected stay
            // selected.
            if (f.isSelected == holder.videoFragment.selectedAll) {
                f.isSelected = !holder.videoFragment.selectedAll;
            }

            // When selecting, a file is added only if the same object is not already in the list
            // and the fragment's containsFileInfo check on the list returns true.
            if (!holder.videoFragment.selectedAll) {
                if (selectedFiles != null && !selectedFiles.contains(f)) {
                    if (holder.videoFragment.containsFileInfo(selectedFiles, f)) {
                        selectedFiles.add(f);
                    }
                }
            } else {
                // When deselecting, the same object is removed directly if present; otherwise
                // removal is left to removeFileInfo.
                if (selectedFiles != null) {
                    if (selectedFiles.contains(f)) {
                        selectedFiles.remove(f);
                    } else {
                        holder.videoFragment.removeFileInfo(f, selectedFiles);
                    }
                }
            }
            // An event goes out for every file, including files whose state did not change.
            EventBus.getDefault().post(new SelectVideoEvent(1, f.sendFilePath, f.isSelected));
        }

        holder.videoFragment.adapter.notifyDataSetChanged();

        // selectedAll is not flipped here, and the count is computed from its current value. For
        // example, 12 files with selectedAll false give 12.
        holder.videoFragment.selectedCount = !holder.videoFragment.selectedAll ?
                holder.videoFragment.adapter.files.size() : 0;
        holder.videoFragment.updateSelectAll(holder.videoFragment.selectedCount);
    }
}
