/*
 * Selects or deselects every photo in the grid at once, based on the fragment's allSelected flag.
 * Each FileInfo, the SendActivity's selectedFiles list, the adapter and the selection count are
 * updated together.
 */
package app.ui.listener;

import android.view.View;

import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.fragment.PhotoFragment;

import java.util.List;

public class SelectAllClickListener implements View.OnClickListener {
    public final ImageLoadTask task;

    public SelectAllClickListener(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        if (task.fragment.getActivity() != null && task.fragment.adapter != null && task.fragment.adapter.fileList != null) {
            List<FileInfo> selectedFiles = ((SendActivity) task.fragment.getActivity()).selectedFiles;
            FileInfo fi;
            for (int i = 0; i < task.fragment.adapter.fileList.size(); i++) {
                fi = task.fragment.adapter.fileList.get(i);
                // Every item is set to the opposite of allSelected, so a click selects everything
                // unless everything is already selected.
                fi.isSelected = !task.fragment.allSelected;
                if (!task.fragment.allSelected) {
                    // The contains check avoids adding again a file that was picked one at a time.
                    if (selectedFiles != null && !selectedFiles.contains(fi)) {
                        selectedFiles.add(fi);
                    }
                } else {
                    if (selectedFiles != null) {
                        selectedFiles.remove(fi);
                    }
                }
            }
            task.fragment.adapter.notifyDataSetChanged();
            // The count follows the new state: 0 after clearing, or the list size after selecting,
            // so 12 photos give 12.
            task.fragment.fragmentType = task.fragment.allSelected ? 0 : task.fragment.adapter.fileList.size();
            PhotoFragment.updateSelectState(task.fragment, task.fragment.fragmentType);
        }
    }
}
