/*
 * Shows a list of FileEntry rows in a RecyclerView, using a folder layout or a file layout
 * depending on each entry's isFile flag. setFiles copies the given entries into the adapter's own
 * list and redraws every row. Binding then fills each row and, while selectionMode is on, shows a
 * checkbox whose selected state depends on whether the entry's fPath is in selectedPaths. Both
 * fields are public and only read during binding, so changing them has no visible effect until the
 * affected rows are bound again. Row clicks go to the listener, which must also implement
 * FileSelectCallback because the click handler casts it to that type.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.dto.FileEntry;
import app.media.util.MediaUtils;
import app.ui.listener.FileSelectCallback;

import com.ifun.download.video.R;

import java.util.ArrayList;
import java.util.List;

public class FileBrowserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnFileSelectListener{}

    public Context context;
    public List<FileEntry> files = new ArrayList<>();
    public LayoutInflater inflater;
    /**
     * When false, updateCheckbox hides every checkbox; when true, it shows them and marks those
     * whose path is in selectedPaths.
     */
    public boolean selectionMode;
    /**
     * Must also implement FileSelectCallback: the row click handler casts it to that type before
     * calling onFileSelected.
     */
    public OnFileSelectListener listener;
    /**
     * Matched with List.contains, so a path counts as selected only on exact string equality; a
     * duplicate entry does not change the result.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();

    public FileBrowserAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list is ignored and leaves the current rows in place; otherwise the entries are added
     * to this adapter's own list, so later changes to the caller's list do not appear until
     * setFiles is called again.
     */
    public void setFiles(List<FileEntry> files) {
        if(files == null) {
            return;
        }
        if(this.files != null) {
            this.files.clear();
        } else {
            this.files = new ArrayList<>();
        }
        this.files.addAll(files);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Folders get view type 1 and files type 2; onCreateViewHolder uses the same numbers to
        // pick the layout.
        return files.get(position).isFile ? 2 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.item_folder_path, parent, false);
                return new FolderViewHolder(view);
            case 2:
                view = inflater.inflate(R.layout.item_file_path, parent, false);
                return new FileViewHolder(view);
            default:
                return null;
        }
    }

    /**
     * Used by both row types. Visibility and selected state are set in every branch because
     * recycled rows would otherwise keep the checkbox state of the entry they showed before.
     */
    public final void updateCheckbox(String path, ImageView checkBox) {
        if(selectionMode) {
            checkBox.setVisibility(View.VISIBLE);
            if(selectedPaths.contains(path)){
                checkBox.setSelected(true);
            } else {
                checkBox.setSelected(false);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // An out-of-range position or a null entry skips binding, leaving the recycled row's old
        // content and click listener.
        if (files != null && position < files.size() && files.get(position) != null) {
            FileEntry file = files.get(position);
            if(holder instanceof FolderViewHolder) {
                final String path = file.fPath;
                updateCheckbox(path, ((FolderViewHolder)holder).folderCheckbox);
                ((FolderViewHolder)holder).folderName.setText(file.fName);
                // The total label is the nape_count string followed by fTotal in parentheses, so a
                // total of 7 ends in "(7)".
                String nape_count = context.getResources().getString(R.string.nape_count);
                String nape_count_tem = nape_count + "(";
                StringBuilder napeCount = new StringBuilder(nape_count_tem);
                napeCount.append(file.fTotal);
                napeCount.append(")");
                ((FolderViewHolder)holder).folderTotal.setText(napeCount.toString());
            } else if (holder instanceof FileViewHolder) {
                final String path = file.fPath;
                final ImageView checkBox = ((FileViewHolder)holder).fileCheckbox;
                updateCheckbox(path, checkBox);
                ((FileViewHolder)holder).fileIcon.setImageDrawable(null);
                if(!TextUtils.isEmpty(file.extension)) {
                    // Extensions compare case-sensitively, so "MP4" gets no match. Unmatched types
                    // show no icon.
                    switch (file.extension) {
                        case "mp4":
                        case "webm":
                        case "m4a":
                        case "opus":
                            ((FileViewHolder)holder).fileIcon.setImageResource(R.drawable.icon_video);
                            break;
                        case "png":
                        case "jpeg":
                        case "jpg":
                        case "gif":
                            ((FileViewHolder)holder).fileIcon.setImageResource(R.drawable.icon_picture);
                            break;
                        case "apk":
                            ((FileViewHolder)holder).fileIcon.setImageResource(R.drawable.icon_apk);
                            break;
                        case "txt":
                            ((FileViewHolder)holder).fileIcon.setImageResource(R.drawable.icon_txt);
                            break;
                    }
                }
                ((FileViewHolder)holder).fileName.setText(file.fName);
                ((FileViewHolder)holder).fileSize.setText(MediaUtils.formatSize(file.size));
            }
            // The listener field is read at click time, so setting it after binding still takes
            // effect; it receives the current selectionMode, the entry captured at bind time and
            // that row's checkbox view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        if(holder instanceof FolderViewHolder) {
                            ((FileSelectCallback)listener).onFileSelected(selectionMode, file, ((FolderViewHolder)holder).folderCheckbox);
                        } else if (holder instanceof FileViewHolder) {
                            ((FileSelectCallback)listener).onFileSelected(selectionMode, file, ((FileViewHolder)holder).fileCheckbox);
                        }
                    }
                }
            });
        }
    }

    /**
     * Folder row views are looked up once here and reused each time the holder is rebound.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView folderCheckbox;
        public TextView folderName;
        public TextView folderTotal;
        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            folderName = itemView.findViewById(R.id.tv_name);
            folderTotal = itemView.findViewById(R.id.tv_total);
            folderCheckbox = itemView.findViewById(R.id.iv_directory_checkbox);
        }
    }

    /**
     * File row views are looked up once here; fileIcon is cleared and refilled on every bind.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder{
        public ImageView fileIcon;
        public TextView fileName;
        public TextView fileSize;
        public ImageView fileCheckbox;
        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            fileIcon = itemView.findViewById(R.id.iv_file_type);
            fileName = itemView.findViewById(R.id.tv_file_name);
            fileSize = itemView.findViewById(R.id.tv_file_size);
            fileCheckbox = itemView.findViewById(R.id.iv_file_checkbox);
        }
    }
}
