/*
 * Shows a folder path as a row of clickable crumbs and, on a click, rebuilds the path up to that
 * crumb and moves the owning DownloadPathActivity to that folder. Callers supply the segments
 * through setPathSegments, and each bind gives the last crumb its own color and appends " > " to
 * the others. Clicks do nothing until pathListener is set, because the click handler reaches the
 * activity only through that field.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.BreadCrumbListener;

import com.ifun.download.video.R;
import com.ralrilor.app.ivideo.ui.activity.DownloadPathActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BreadCrumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<String> pathSegments = new ArrayList<>();
    public Context context;

    public LayoutInflater inflater;

    public BreadCrumbAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A null list leaves the current segments untouched. Otherwise the caller's elements are added
     * into this adapter's own list, so later changes to the caller's list are not seen until this
     * method is called again.
     */
    public void setPathSegments(List<String> list) {
        if (null == list)
            return;
        if (pathSegments != null) {
            pathSegments.clear();
        } else {
            pathSegments = new ArrayList<>();
        }
        pathSegments.addAll(list);
        notifyDataSetChanged();
    }

    public CrumbClickListener pathListener;

    @Override
    public int getItemCount() {
        // A null list is treated as empty and yields zero crumbs.
        return null == pathSegments ? 0 : pathSegments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_bread_crumb, parent, false);
        return new CrumbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (null != pathSegments && position < pathSegments.size() && pathSegments.get(position) != null) {
            // The last segment is the folder being shown, so it gets a different color and no
            // trailing separator; for ["A", "B"] the rows read "A > " and "B".
            if (position == pathSegments.size() - 1){
                ((CrumbViewHolder)holder).pathView.setTextColor(context.getResources().getColor(R.color.invite_color));
                ((CrumbViewHolder)holder).pathView.setText(pathSegments.get(position));
            }
            else{
                ((CrumbViewHolder)holder).pathView.setTextColor(context.getResources().getColor(R.color.radioButton_selector));
                ((CrumbViewHolder)holder).pathView.setText(pathSegments.get(position) + " > ");
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pathListener != null) {
                        StringBuffer stringBuffer = new StringBuffer();
                        // Joins segments 0 to position with File.separator. For example, clicking
                        // position 1 of ["Internal storage", "Movies", "Clips"] gives "Internal
                        // storage/Movies" with Android's "/" separator, and "Clips" is dropped.
                        for (int i = 0; i <= position; i++) {
                            if (i == position){
                                stringBuffer.append(pathSegments.get(i));
                            }
                            else{
                                stringBuffer.append(pathSegments.get(i) + File.separator);
                            }
                        }
                        // Assumes pathListener is a BreadCrumbListener; any other implementation
                        // would throw ClassCastException.
                        BreadCrumbListener listener = (BreadCrumbListener) pathListener;
                        // 将“内部存储”显示名替换为真实根路径
                        String path = stringBuffer.toString().replace(listener.activity.getResources().getString(R.string.internal_storage), listener.activity.rootPath);
                        // The activity receives the rebuilt path three ways, in this order: it is
                        // stored as currentPath, then passed to updateBreadcrumbs, then passed to
                        // listFolders.
                        DownloadPathActivity activity = listener.activity;
                        activity.currentPath = path;
                        activity.updateBreadcrumbs(path);
                        listener.activity.listFolders(path);
                    }
                }
            });
        }
    }

    /**
     * Declares no methods; the click handler uses it only as a holder for a BreadCrumbListener and
     * reads that listener's activity field.
     */
    public interface CrumbClickListener {
    }

    public class CrumbViewHolder extends RecyclerView.ViewHolder {

        public TextView pathView;

        public CrumbViewHolder(View view) {
            super(view);
            pathView = view.findViewById(R.id.tv_current_path);
        }
    }

}
