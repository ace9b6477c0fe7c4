/*
 * Loads JPEG and PNG images from the device's external media store on a background thread, then
 * shows them in the photo fragment's grid, or a placeholder when there are none. doInBackground
 * returns a list of FileInfo or null, and ThreadUtils hands that to onSuccess. onSuccess builds
 * the grid adapter and attaches the item-click and select-all listeners, which both reach the
 * fragment through this task. Both methods check that the fragment is still added and its activity
 * alive, because the fragment can leave the screen while the query runs.
 */
package app.ui.listener;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import com.blankj.utilcode.util.ThreadUtils;
import com.ralrilor.app.common.filetransfer.model.FileInfo;
import com.ralrilor.app.ivideo.ui.fragment.PhotoFragment;
import app.ui.adapter.PhotoGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageLoadTask extends ThreadUtils.Task<Object> {
    public final PhotoFragment fragment;

    public ImageLoadTask(PhotoFragment fragment) {
        this.fragment= fragment;
    }

    @Override
    public void onSuccess(Object result) {
        List<FileInfo> fileList = (List<FileInfo>) result;
        // A null result (a detached fragment or a null cursor) takes the same path as an empty
        // list and shows the placeholder.
        if (fragment.getActivity() != null && !fragment.getActivity().isDestroyed() && !fragment.getActivity().isFinishing() && fragment.isAdded()) {
            fragment.loadingLayout.setVisibility(View.INVISIBLE);
            if (fileList == null || fileList.size() <= 0) {
                PhotoFragment.getPlaceHolderLayout(fragment).setVisibility(View.VISIBLE);
            } else {
                PhotoFragment.getPlaceHolderLayout(fragment).setVisibility(View.INVISIBLE);
                PhotoFragment.updateSelectState(fragment, 0);
                fragment.adapter = new PhotoGridAdapter(fragment.getActivity(), fileList);
                PhotoFragment.getPhotoGrid(fragment).setAdapter(fragment.adapter);
                PhotoFragment.getPhotoGrid(fragment).setOnItemClickListener(new PhotoItemClickListener(ImageLoadTask.this));
                fragment.selectAllLayout.setOnClickListener(new SelectAllClickListener(ImageLoadTask.this));
            }
        }
    }

    @Override
    public Object doInBackground() {
        String DISPLAY_NAME = MediaStore.Images.ImageColumns.DISPLAY_NAME;
        String SIZE = MediaStore.Images.ImageColumns.SIZE;
        Context ctx = fragment.getContext();
        // When the fragment has no context or its activity is gone, the method returns null
        // without querying.
        if (ctx != null && fragment.getActivity() != null && fragment.isAdded()
                && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
            List<FileInfo> tFileInfos = new ArrayList<>();
            String sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc";
            String[] columns = {MediaStore.Files.FileColumns.DATA, DISPLAY_NAME, SIZE};
            StringBuilder selection = new StringBuilder(MediaStore.Images.ImageColumns.MIME_TYPE + "=?");
            String[] selectionArgs;
            String[] types = {"image/jpeg", "image/png", "image/jpg"};
            // This appends one " or MIME_TYPE=?" for each type after the first, so three types
            // give exactly three placeholders, matching selectionArgs.
            for (int i = 0; i < types.length - 1; i++) {
                selection.append(" or " + MediaStore.Images.ImageColumns.MIME_TYPE + "=?");
            }
            // Rows come newest first by DATE_MODIFIED; the assignment inside the call sets
            // selectionArgs to types.
            Cursor cursor = fragment.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection.toString(), selectionArgs = types, sortOrder);
            if (cursor != null) {
                FileInfo fi;
                while (cursor.moveToNext()) {
                    fi = new FileInfo();
                    fi.displayFileName = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                    fi.sendFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    // The size is read from the file on disk, not the SIZE column. File.length()
                    // returns 0 for a missing file, so the check below drops rows whose file no
                    // longer exists.
                    fi.length = (new File(fi.sendFilePath)).length();
                    fi.type = 3;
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
     * Failure and cancellation do nothing, so the loading layout stays as it was.
     */
    @Override
    public void onFail(Throwable t) {
    }

    @Override
    public void onCancel() {
    }
}
