/*
 * Builds list rows for string options with the same row layout as the speed list. A null list
 * passed to the constructor becomes an empty one. A row is marked selected when its text equals
 * selectedOption, as compared by TextUtils.equals.
 */
package app.videodetail.player.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ifun.download.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  video右侧栏选项adapter
 */

public class SelectOptionAdapter extends BaseAdapter {

	public final LayoutInflater inflater;
	/**
	 * The field is public and can be replaced later. Setting it to null makes getCount return 0.
	 */
	public List<String> options;
	public String selectedOption;

	public SelectOptionAdapter(List<String> options, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.options = options == null ? new ArrayList<String>() : options;
	}

	@Override
	public int getCount() {
		return options != null ? options.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SelectOptionViewHolder viewHolder;
		// A new row is inflated only when there is no recycled view. Otherwise the holder comes
		// back from the tag.
		if (convertView == null) {
			viewHolder = new SelectOptionViewHolder();
			convertView = inflater.inflate(R.layout.item_video_right_select, parent, false);
			viewHolder.label = convertView.findViewById(R.id.tv_item_right_options);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SelectOptionViewHolder) convertView.getTag();
		}
		viewHolder.label.setText(options.get(position));
		// TextUtils.equals accepts null on either side, so a null selectedOption selects only null
		// entries.
		viewHolder.label.setSelected(TextUtils.equals(options.get(position), selectedOption));
		return convertView;
	}

	public class SelectOptionViewHolder {
		public TextView label;
	}
}
