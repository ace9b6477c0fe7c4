/*
 * List adapter that shows each connected PeerInfo by its address. Rows are recycled: a new row is
 * inflated only when no convertView is given, and its UserViewHolder is kept in the view tag so
 * later binds skip the lookup. The list is assigned directly to connectUsers, and nothing here
 * calls notifyDataSetChanged.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ifun.download.video.R;

import app.transfer.model.PeerInfo;

import java.util.List;

public class ConnectUserAdapter extends BaseAdapter {

    public Context context;
    public List<PeerInfo> connectUsers;

    public ConnectUserAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if(connectUsers == null) return 0;
        return connectUsers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null while no list is set. Otherwise the index must be in range.
        if(connectUsers == null) return null;
        return connectUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder userViewHolder;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_connect_user, null);
            userViewHolder = new UserViewHolder();
            ImageView iv_photo = convertView.findViewById(R.id.iv_photo);
            userViewHolder.nameView = convertView.findViewById(R.id.tv_connect_name);
            convertView.setTag(userViewHolder);
        }else {
            userViewHolder = (UserViewHolder)convertView.getTag();
        }
        // A null address is shown as an empty string. A null entry leaves the row's previous text
        // in place.
        if(connectUsers != null && connectUsers.get(position) != null){
            final PeerInfo user = connectUsers.get(position);
            userViewHolder.nameView.setText(user.address == null ? "" : user.address);
        }

        return convertView;
    }

    public class UserViewHolder {
        public TextView nameView;
    }
}
