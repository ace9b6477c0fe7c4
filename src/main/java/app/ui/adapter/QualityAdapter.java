/*
 * Lists the download formats of a video in a grid, labeling each either by resolution
 * (resolutionType 1) or by audio bitrate (resolutionType 2). Each cell also shows the container
 * extension and, when known, a formatted file size. The format's selected flag is mirrored onto
 * the cell and all three texts, so a selector can restyle them. Binding also writes resolutionType
 * into each VideoFormat's type field, so formats carry the mode they were last shown in.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.model.VideoDetail;
import app.media.util.MediaUtils;

import com.ifun.download.video.R;

import java.util.List;

public class QualityAdapter extends BaseAdapter {

    public List<VideoDetail.VideoFormat> items;
    public LayoutInflater inflater;
    /**
     * Only 1 and 2 are handled; any other value leaves the label text as the recycled view had it
     * and leaves the format's type untouched.
     */
    public int resolutionType;

    public QualityAdapter(Context context, List<VideoDetail.VideoFormat> list, int type) {
        items = list;
        resolutionType = type;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this has no null guard and relies on List.get for range checks.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QualityViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gridview_quality, parent, false);
            holder = new QualityViewHolder();
            holder.resolutionText = convertView.findViewById(R.id.tv_resolution);
            FrameLayout hdLayout = convertView.findViewById(R.id.fl_ext);
            holder.extText = convertView.findViewById(R.id.tv_ext);
            holder.sizeText = convertView.findViewById(R.id.tv_quality_size);
            holder.container = convertView.findViewById(R.id.ll_container);
            convertView.setTag(holder);
        } else {
            holder = (QualityViewHolder) convertView.getTag();
        }

        // A position past the end or a null entry returns the view without rebinding it.
        if (position >= items.size() || items.get(position) == null) return convertView;

        VideoDetail.VideoFormat qualityItem = items.get(position);
        if (resolutionType == 1) {
            // A resolution of "0p" shows the localized "others" label instead of the raw value.
            if (TextUtils.equals("0p", qualityItem.resolution)) {
                holder.resolutionText.setText(R.string.others);
            } else {
                holder.resolutionText.setText(qualityItem.resolution);
            }
            // Binding writes the mode back into the shared VideoFormat object, not just into the
            // view.
            qualityItem.type = 1;
        } else if (resolutionType == 2) {
            qualityItem.type = 2;
            if (qualityItem.abr != 0) {
                // An abr of 128 shows as "128K"; 0 means the bitrate is unknown and shows
                // "others".
                holder.resolutionText.setText(qualityItem.abr + "K");
            } else {
                holder.resolutionText.setText(R.string.others);
            }
        }
        holder.extText.setText(qualityItem.ext);
        // The same flag goes to the container and all three texts so that every state-based
        // drawable or color flips together.
        holder.container.setSelected(qualityItem.selected);
        holder.resolutionText.setSelected(qualityItem.selected);
        holder.extText.setSelected(qualityItem.selected);
        holder.sizeText.setSelected(qualityItem.selected);
        try {
            // filesize is text: an empty value or "0" hides the size, and INVISIBLE rather than
            // GONE keeps the cell height aligned with its neighbors.
            if (!TextUtils.isEmpty(qualityItem.filesize)
                    && !qualityItem.filesize.equals("0")) {
                holder.sizeText.setVisibility(View.VISIBLE);
                // A non-numeric filesize makes Long.valueOf throw NumberFormatException, which the
                // catch below turns into a hidden size.
                String fileSize = MediaUtils.formatSize(Long.valueOf(qualityItem.filesize));
                holder.sizeText.setText(fileSize);
            } else {
                holder.sizeText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            holder.sizeText.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public class QualityViewHolder {

        public TextView resolutionText;

        public TextView extText;

        public TextView sizeText;

        public LinearLayout container;
    }
}
