/*
 * Tapping a grid item toggles that photo's selection. The item's activated state, the
 * SendActivity's selectedFiles list and the fragment's selection counter are updated together,
 * then the select state display is refreshed. The listener reaches the fragment through the
 * ImageLoadTask that created it.
 */
package app.ui.listener;

import android.view.View;
import android.widget.AdapterView;

import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.ui.activity.SendActivity;
import com.ralrilor.app.ivideo.ui.fragment.PhotoFragment;

import java.util.List;

public class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    public final ImageLoadTask task;

    public PhotoItemClickListener(ImageLoadTask task){
        this.task = task;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (task.fragment.getActivity() == null) {
            return;
        }
        // This assumes the host activity is a SendActivity; the cast throws otherwise.
        List<FileInfo> selectedFiles = ((SendActivity) task.fragment.getActivity()).selectedFiles;
        FileInfo fileInfo = task.fragment.adapter.fileList == null ? null : task.fragment.adapter.fileList.get(position);
        fileInfo.isSelected = !fileInfo.isSelected;
        view.setActivated(fileInfo.isSelected);
        if (fileInfo.isSelected) {
            // fragmentType serves as the count of selected photos: plus one on select and minus
            // one on deselect, then passed to updateSelectState.
            task.fragment.fragmentType++;
            // The contains check keeps the list free of duplicates when the file was already
            // added, for example by select-all.
            if(selectedFiles != null && !selectedFiles.contains(fileInfo)) {
                selectedFiles.add(fileInfo);
            }
        } else {
            task.fragment.fragmentType--;
            if(selectedFiles != null) {
                selectedFiles.remove(fileInfo);
            }
        }
        PhotoFragment.updateSelectState(task.fragment, task.fragment.fragmentType);
    }
}
