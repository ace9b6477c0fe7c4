/*
 * Shows the cleanup page's files in a RecyclerView. setData copies the given list into the
 * adapter's own list. Each row shows a type icon, the file's name and its size read from disk, and
 * in edit mode a checkbox that mirrors FileItem.selected. Row taps go to clickListener, which
 * toggles selection or opens the file. isEditMode is read only when rows bind, so after changing
 * it the rows must be bound again before the checkboxes follow.
 */
package app.cache.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media.util.MediaUtils;

import com.ifun.download.video.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File list of a cleanup page; rows show a checkbox in edit mode.
 */
public class FilePathAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<FileItem> items = new ArrayList<>();
    public LayoutInflater inflater;
    public boolean isEditMode;
    public FileItemClickListener clickListener;

    public FilePathAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the rows are replaced by a copy,
     * so later changes to the caller's list reach the adapter only through another setData call.
     */
    public void setData(List<FileItem> items) {
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout.item_file_path, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final FileItem item = items.get(position);
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Both branches set visibility because a recycled holder keeps the state of the row it
        // showed before.
        if (isEditMode) {
            itemHolder.checkBox.setVisibility(View.VISIBLE);
            itemHolder.checkBox.setSelected(item.selected);
        } else {
            itemHolder.checkBox.setVisibility(View.GONE);
        }
        // Audio (2) shares the video icon with video (1); other (5) and any unknown code get the
        // text icon.
        switch (item.type) {
            case 1:
            case 2:
                itemHolder.typeIcon.setImageResource(R.drawable.icon_video);
                break;
            case 3:
                itemHolder.typeIcon.setImageResource(R.drawable.icon_picture);
                break;
            case 4:
                itemHolder.typeIcon.setImageResource(R.drawable.icon_apk);
                break;
            default:
                itemHolder.typeIcon.setImageResource(R.drawable.icon_txt);
                break;
        }
        // item.name holds a full path and the row shows only its last segment. File.length() gives
        // 0 for a missing file, so such a row is given a size of 0.
        File file = new File(item.name);
        itemHolder.nameView.setText(file.getName());
        itemHolder.sizeView.setText(MediaUtils.formatSize(file.length()));
        // The listener is set on every bind so that a recycled view calls back with its current
        // item and checkbox.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(item, itemHolder.checkBox);
                }
            }
        });
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkBox;
        public ImageView typeIcon;
        public TextView nameView;
        public TextView sizeView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.iv_file_checkbox);
            typeIcon = itemView.findViewById(R.id.iv_file_type);
            nameView = itemView.findViewById(R.id.tv_file_name);
            sizeView = itemView.findViewById(R.id.tv_file_size);
        }
    }
}
