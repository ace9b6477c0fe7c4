/*
 * Binds entries flagged as collected or as history into item_collect_list rows of a RecyclerView,
 * filling the title, thumbnail, view count, duration, download marker and collect marker from each
 * CollectOrHistoryInfo. In selection mode, which the caller sets through selectionMode, each row
 * shows a checkbox whose state comes from selectedPositions; selectAll fills or clears that list.
 * Row taps and more-button taps are passed to the ItemActionListener. removeItem drops a row and
 * then updates the stored record in VideoRepository, with the update chosen by whether the hosting
 * fragment is a CollectFragment or a HistoryFragment.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.data.CollectOrHistoryInfo;
import com.ralrilor.app.ivideo.ui.base.BaseFragment;
import com.ralrilor.app.ivideo.ui.fragment.collect.CollectFragment;
import com.ralrilor.app.ivideo.ui.fragment.history.HistoryFragment;

import app.media.util.MediaUtils;
import app.media.util.VideoRepository;

import java.util.ArrayList;
import java.util.List;

public class CollectHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context          context;
    public        List<CollectOrHistoryInfo> items;
    public final LayoutInflater   inflater;
    public BaseFragment            fragment;
    /**
     * Read at bind time and again when a tap happens. When true, rows show the checkbox, hide the
     * top spacer and ignore the more button.
     */
    public  boolean                selectionMode;
    /**
     * Holds the adapter indices of checked rows, which are compared with contains after
     * autoboxing; selectAll keeps duplicates out.
     */
    public  ArrayList<Integer>     selectedPositions = new ArrayList<>();
    public ItemActionListener     listener;

    /**
     * onItemClick receives the row's title, checkbox and holder, so the listener can change the
     * row in place.
     */
    public interface ItemActionListener {
        void onItemClick(int position, boolean actionMode, CollectOrHistoryInfo itemInfo, TextView textView, ImageView iv_checkBox, ItemViewHolder itemViewHolder);
        void onMoreClick(CollectOrHistoryInfo itemInfo, View anchor, int position);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_collect_list, viewGroup, false);
        return new ItemViewHolder(view);
    }

    public CollectHistoryAdapter(Context context) {
        // With a null fragment, removeItem still removes the row, but neither instanceof branch
        // runs, so the repository is left untouched.
        this(context, null);
    }

    public CollectHistoryAdapter(Context context, BaseFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }

    public void clearItems() {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions and null entries are ignored. The range notification makes the
     * following rows rebind, since each click listener holds the position it was bound at. For
     * example, removing position 1 of 5 leaves 4 rows and rebinds positions 1 to 3.
     */
    public void removeItem(int position) {
       if(items == null || items.isEmpty() || position >= items.size()) return;
        CollectOrHistoryInfo titleInfo = items.get(position);
        if(titleInfo == null) return;
            items.remove(titleInfo);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size() - position);

         // A record carries both isCollect and isHistory. On the collect screen it is deleted only
         // if it is not also history; otherwise it is rewritten with isCollect cleared. The
         // history branch mirrors this.
         if (fragment instanceof CollectFragment) {
             if(!titleInfo.isHistory){
                 VideoRepository.deleteCollect(titleInfo);
             }else {
                 titleInfo.isCollect = false;
                 VideoRepository.putCollect(titleInfo);
             }
         } else if (fragment instanceof HistoryFragment){
             if(!titleInfo.isCollect){
                 VideoRepository.deleteCollect(titleInfo);
             }else {
                 titleInfo.isHistory = false;
                 VideoRepository.putCollect(titleInfo);
             }
             ((HistoryFragment) fragment).cachedList = new ArrayList<>(items);
         }


    }


    /**
     * 设置列表数据
     *
     * @param items 数据集合
     */
    public void setItems(List<CollectOrHistoryInfo> items) {
        // A null list is ignored and the current rows stay. Otherwise the rows are replaced by a
        // copy of the given entries.
        if (items == null) {
            return;
        }

        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }

        this.items.addAll(items);
        notifyDataSetChanged();
    }



    /**
     * true adds every index from 0 to size-1 that is missing, so with 3 rows and [1] selected the
     * list becomes [1, 0, 2]; false clears it. All rows are then rebound to refresh their
     * checkboxes.
     */
    public void selectAll(boolean selectAll){
        if(selectAll){
            if(items != null){
                for(int i=0; i<items.size(); i++){
                    if(!selectedPositions.contains(i))
                        selectedPositions.add(i);
                }
            }
        }else {
            if(selectedPositions != null)
                selectedPositions.clear();
        }
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (items == null || position >= items.size() || items.get(position) == null) {
            return;
        }
        final CollectOrHistoryInfo info = items.get(position);
        final String title = info.title;
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        if(selectionMode) {
            itemViewHolder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox is an ImageView, so its checked look comes from the selected state.
            if(selectedPositions.contains(position))
                itemViewHolder.checkBox.setSelected(true);
            else itemViewHolder.checkBox.setSelected(false);
        }else itemViewHolder.checkBox.setVisibility(View.GONE);

        // The spacer view appears only on the first row, and only outside selection mode.
        if(position == 0 && !selectionMode) itemViewHolder.placeView.setVisibility(View.VISIBLE);
        else itemViewHolder.placeView.setVisibility(View.GONE);

        final String url   = info.thumbnail;
        final ImageView imageView = itemViewHolder.thumbnail;
        // With no thumbnail URL, no load starts and the view keeps its current image.
        if(!TextUtils.isEmpty(url)){
            // The same ImageView is passed as both the target view and the thumbnail view, so the
            // rounded drawable replaces the plain bitmap that was just set.
            Glide.with(context).asBitmap().load(url).centerCrop().into(new CollectThumbnailTarget(this, imageView, imageView));
        }
        itemViewHolder.nameView.setText(title);

        if (!TextUtils.isEmpty(info.downloadCnt)) {
            itemViewHolder.browseIcon.setVisibility(View.VISIBLE);
            itemViewHolder.browseCountView.setVisibility(View.VISIBLE);
            itemViewHolder.browseCountView.setText(info.downloadCnt);
        } else {
            itemViewHolder.browseIcon.setVisibility(View.GONE);
            itemViewHolder.browseCountView.setVisibility(View.GONE);
        }

        // The download marker shows when the repository has a video for this page URL. INVISIBLE
        // keeps its space, so the row layout does not shift.
        if(VideoRepository.getVideoByUrl(info.pageUrl) != null){
            itemViewHolder.downloadView.setVisibility(View.VISIBLE);
        }else itemViewHolder.downloadView.setVisibility(View.INVISIBLE);


        // An empty duration or "0" shows nothing. Any fractional part is cut at the first dot
        // before parsing, so "125.8" is formatted as 125. The remaining text must be digits, or
        // parseLong throws.
        if(!TextUtils.isEmpty(info.duration) && !"0".equals(info.duration)){
            itemViewHolder.durationView.setText(MediaUtils.formatDuration(Long.parseLong(info.duration.contains(".")
                    ? info.duration.substring(0, info.duration.indexOf(".")) : info.duration)));
        }else {
            itemViewHolder.durationView.setText("");
        }

       if(info.isCollect){
           itemViewHolder.collectFlag.setVisibility(View.VISIBLE);
       } else itemViewHolder.collectFlag.setVisibility(View.INVISIBLE);

        // position and info are captured when the row is bound, while selectionMode is read when
        // the tap happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(position, selectionMode, info, ((ItemViewHolder) holder).nameView, ((ItemViewHolder) holder).checkBox, (ItemViewHolder) holder);
            }
        });
        ((ItemViewHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the more button do nothing in selection mode.
                if (listener != null && !selectionMode)
                    listener.onMoreClick(info, ((ItemViewHolder) holder).moreButton, position);
            }
        });
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final TextView browseCountView;
        public final ImageView collectFlag;
        public final ImageView moreButton;
        public final ImageView thumbnail;
        public final ImageView checkBox;
        public final ImageView browseIcon;
        public final TextView durationView;
        public final TextView downloadView;
        public final View placeView;

        /**
         * Each child view is looked up once per inflated row, so binding does no further searches.
         */
        public ItemViewHolder(View convertView) {
            super(convertView);
            final RelativeLayout root = convertView.findViewById(R.id.rl_item_download);
            checkBox = convertView.findViewById(R.id.iv_checkbox);
            thumbnail = convertView.findViewById(R.id.iv_thumbnail);
            nameView = convertView.findViewById(R.id.tv_video_name);
            browseIcon = convertView.findViewById(R.id.iv_browse);
            browseCountView = convertView.findViewById(R.id.tv_browse_count);
            downloadView = convertView.findViewById(R.id.tv_download);
            moreButton = convertView.findViewById(R.id.download_more);
            durationView = convertView.findViewById(R.id.tv_download_duration);
            placeView = convertView.findViewById(R.id.view_place);
            collectFlag = convertView.findViewById(R.id.iv_collect_flag);
        }


    }



}
