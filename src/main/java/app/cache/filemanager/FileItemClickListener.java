/*
 * Handles a tap on a cleanup-page row. While the fragment's adapter is in edit mode, it flips the
 * item's selection and keeps the activity's selectedFiles list and the shown count in step.
 * Otherwise it hands the path and type to BaseFragment.open. Taps that come before the fragment
 * has an activity are ignored.
 */
package app.cache.filemanager;

import android.widget.ImageView;

import com.ralrilor.app.ivideo.filemanager.BaseFragment;

/**
 * Row tap on a cleanup page: in edit mode it toggles the file's selection, otherwise it opens the
 * file.
 */
public class FileItemClickListener {
    public final BaseFragment fragment;

    public FileItemClickListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(FileItem item, ImageView checkBox) {
        if (fragment.activity == null) {
            return;
        }
        if (fragment.adapter.isEditMode) {
            item.selected = !item.selected;
            checkBox.setSelected(item.selected);
            if (item.selected) {
                // The contains check keeps the shared list free of duplicates if an item already
                // in it is selected again.
                if (!fragment.activity.selectedFiles.contains(item))
                    fragment.activity.selectedFiles.add(item);
            } else {
                fragment.activity.selectedFiles.remove(item);
            }
            fragment.updateSelectNum(fragment.activity.selectedFiles.size());
        } else {
            BaseFragment.open(fragment, item.name, item.type);
        }
    }
}
