/*
 * Builds list rows for playback speeds, each labelled with its value followed by "X". A row is
 * marked selected when its value equals selectedSpeed. Recycled rows reuse a view holder stored in
 * the view's tag.
 */
package app.videodetail.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ifun.download.video.R;
import com.ralrilor.common.videoplayer.controller.PlaySpeed;

import java.util.List;

/**
 *  video右侧栏选项adapter
 */

public class PlaySpeedAdapter extends BaseAdapter {
	public final LayoutInflater inflater;

	/**
	 * This list may be null, in which case getCount returns 0 and no rows are requested.
	 */
	public List<PlaySpeed> speeds;
	/**
	 * A change to this value shows only on rows bound after the change.
	 */
	public float selectedSpeed;

	public PlaySpeedAdapter(List<PlaySpeed> speeds, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.speeds = speeds;
	}

	@Override
	public int getCount() {
		return speeds != null ? speeds.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return speeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SpeedViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new SpeedViewHolder();
			convertView = inflater.inflate(R.layout.item_video_right_select, parent, false);
			viewHolder.label = convertView.findViewById(R.id.tv_item_right_options);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SpeedViewHolder) convertView.getTag();
		}
		// Example: a value of 1.5 shows as "1.5X" and 2.0 as "2.0X".
		viewHolder.label.setText(speeds.get(position).value + "X");
		// The comparison is exact, so selectedSpeed must hold the identical numeric value stored
		// in the PlaySpeed.
		viewHolder.label.setSelected(speeds.get(position).value == selectedSpeed);
		return convertView;
	}

	public class SpeedViewHolder {
		public TextView label;
	}
}
