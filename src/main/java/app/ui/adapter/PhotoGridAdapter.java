/*
 * Fills a photo grid from a list of FileInfo, one cell per entry, using a view-holder kept in each
 * view's tag so recycled cells skip findViewById. Each cell loads the file at sendFilePath as a
 * center-cropped thumbnail through Glide. The cell is marked activated when the entry's isSelected
 * flag is set. The list is stored as given, not copied, so changes the caller makes to it show up
 * on the next refresh.
 */
package app.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ifun.download.video.R;
import com.ralrilor.app.common.filetransfer.model.FileInfo;

import java.io.File;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    public List<FileInfo> fileList;
    public Context context;

    public PhotoGridAdapter(Context context, List<FileInfo> list) {
        this.context = context;
        this.fileList = list;
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid rather than an error.
        return fileList == null ? 0 : fileList.size();
    }

    @Override
    public Object getItem(int position) {
        // An index outside the list is passed straight to List.get, which throws.
        return fileList == null ? null : fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell entries apart.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_photo, null);
            holder = new PhotoViewHolder();
            holder.itemLayout = convertView.findViewById(R.id.rl_photo);
            holder.thumbnailView = convertView.findViewById(R.id.iv_thumbnail);
            ImageView checkView = convertView.findViewById(R.id.iv_check);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        // When the entry is missing, the recycled view is returned as it is, still showing
        // whatever it last displayed.
        if (fileList == null || position >= fileList.size() || fileList.get(position) == null) return convertView;

        FileInfo fileInfo = fileList.get(position);
        String photoPath = fileInfo.sendFilePath;
        ImageView imageView = holder.thumbnailView;
        // An empty path skips the load, so a recycled cell keeps its previous thumbnail.
        if (!TextUtils.isEmpty(photoPath)) {
            Uri imageUri = Uri.fromFile(new File(photoPath));
            Glide.with(context)
                    .load(imageUri)
                    .centerCrop()
                    .into(imageView);
        }

        // The activated state is set in both branches, so a recycled cell never carries over the
        // selection of the entry it showed before.
        if (fileInfo.isSelected) {
            holder.itemLayout.setActivated(true);
        } else {
            holder.itemLayout.setActivated(false);
        }
        return convertView;
    }

    public class PhotoViewHolder {
        public RelativeLayout itemLayout;
        public ImageView thumbnailView;
    }
}
