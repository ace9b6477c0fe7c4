/*
 * Binds a list of FileInfo records into rows that show a rounded thumbnail, a display name and a
 * formatted duration, and reports row taps to an optional FileItemClickListener. The constructor
 * keeps the caller's list by reference, so contents changed there appear on the next bind.
 * Thumbnails load through Glide as bitmaps, from fileInfo.thumbnail when it is set and otherwise
 * from the local file at sendFilePath.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.util.MediaUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.ifun.download.video.R;
import com.ralrilor.app.common.filetransfer.model.FileInfo;

import java.io.File;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<FileInfo> files;
    public LayoutInflater inflater;

    public interface FileItemClickListener {
        void onItemClick(View v, FileInfo file, int position);
    }

    public FileItemClickListener itemClickListener;

    public FileListAdapter(Context context, List<FileInfo> files) {
        this.context = context;
        // The adapter keeps the caller's list itself, not a copy; a null list gives zero rows.
        this.files = files;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(FileItemClickListener l) {
        itemClickListener = l;
    }

    @Override
    public int getItemCount() {
        return null == files ? 0 : files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        view = inflater.inflate(R.layout.item_send_downloaded, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the end of the list, or null entries, are skipped and leave the recycled
        // row as it was.
        if (null != files && position < files.size() && files.get(position) != null) {
            final FileInfo fileInfo = files.get(position);
            // Selection is set from FileInfo.isSelected on every bind, so a recycled row never
            // keeps the selected state of a file it showed before.
            if (fileInfo.isSelected) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            ImageView thumbView = ((FileViewHolder) holder).thumbnail;
            // A thumbnail URL or path takes precedence over the file itself. The fallback turns
            // sendFilePath into a file Uri so Glide can decode a frame or image from local
            // storage.
            if (!TextUtils.isEmpty(fileInfo.thumbnail)) {
                RequestBuilder<Bitmap> thumbBuilder = Glide.with(context).asBitmap();
                thumbBuilder = thumbBuilder.load(fileInfo.thumbnail);
                thumbBuilder.centerCrop().into(new RoundedBitmapTarget(this, thumbView, thumbView));
            } else if (!TextUtils.isEmpty(fileInfo.sendFilePath)) {
                Uri uri = Uri.fromFile(new File(fileInfo.sendFilePath));
                RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
                builder = builder.load(uri);
                builder.centerCrop().into(new RoundedThumbnailTarget(this, thumbView, thumbView));
            }
            // An empty name is shown as "--" instead of a blank cell.
            if (TextUtils.isEmpty(fileInfo.displayFileName)) {
                ((FileViewHolder) holder).nameView.setText("--");
            } else {
                ((FileViewHolder) holder).nameView.setText(fileInfo.displayFileName);
            }
            // A missing or "0" duration leaves the field blank. Otherwise any fractional part is
            // cut off before parsing, so "125.7" becomes 125L, which is then passed to
            // MediaUtils.formatDuration.
            if (TextUtils.isEmpty(fileInfo.duration) || "0".equals(fileInfo.duration)) {
                ((FileViewHolder) holder).durationView.setText("");
            } else {
                if (fileInfo.duration.contains(".")) {
                    ((FileViewHolder) holder).durationView.setText(MediaUtils.formatDuration(Long.parseLong(fileInfo.duration.substring(0, fileInfo.duration.indexOf(".")))));
                } else {
                    ((FileViewHolder) holder).durationView.setText(MediaUtils.formatDuration(Long.parseLong(fileInfo.duration)));
                }
            }
            // The listener is read at tap time, so setItemClickListener can also be called after
            // rows are bound. The position passed on is the one captured when this row was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(view, fileInfo, position);
                }
            });
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView nameView, durationView;

        public FileViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_thumbnail);
            durationView = view.findViewById(R.id.tv_video_duration);
            nameView = view.findViewById(R.id.tv_video_name);
        }
    }

}
