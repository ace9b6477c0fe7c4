/*
 * Lists the languages held in the shared DownloadConfig.languageList and shows a check mark on
 * selected rows. At bind time a row's check mark follows option.isSelect. A click instead toggles
 * the option's code in the host's selectedCodes collection through the listener, flips the check
 * mark to match, and tells the host that the selection changed.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.config.DownloadConfig;
import app.data.model.dto.LanguageSettings;
import app.ui.activity.LanguageSelectHandler;

import com.ifun.download.video.R;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final LayoutInflater inflater;


    public LanguageAdapter(Context context) {
        inflater = LayoutInflater.from(context);

    }
    /**
     * Declares no methods; the click handler casts the listener to LanguageSelectHandler to reach
     * its host.
     */
    public interface LanguageSelectListener{
    }

    /**
     * Clicks do nothing while this is null; once set it must be a LanguageSelectHandler, or the
     * cast in the click handler throws.
     */
    public LanguageSelectListener listener;

    @Override
    public int getItemCount() {
        // Reads the static list on each call, so changes to DownloadConfig.languageList show up
        // after the adapter is next notified.
        return DownloadConfig.languageList == null ? 0 : DownloadConfig.languageList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (DownloadConfig.languageList != null && position < DownloadConfig.languageList.size() && DownloadConfig.languageList.get(position)!=null){
            LanguageSettings.LanguageOption option = DownloadConfig.languageList.get(position);
            if(option.isSelect){
                ((LanguageViewHolder) holder).checkView.setVisibility(View.VISIBLE);
            }else{
                ((LanguageViewHolder) holder).checkView.setVisibility(View.GONE);
            }
            // Only rows with a non-empty name get their text set and a click listener.
            if (!TextUtils.isEmpty(option.name)) {
                ((LanguageViewHolder) holder).nameView.setText(option.name);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            // toggles the language code in the selection
                            LanguageSelectHandler handler = (LanguageSelectHandler) listener;
                            View check = ((LanguageViewHolder) holder).checkView;
                            // Membership in selectedCodes, not isSelect, decides whether a click
                            // adds or removes the code.
                            if (handler.host.selectedCodes.contains(option.code)) {
                                check.setVisibility(View.GONE);
                                handler.host.selectedCodes.remove(option.code);
                            } else {
                                check.setVisibility(View.VISIBLE);
                                handler.host.selectedCodes.add(option.code);
                            }
                            handler.host.onSelectionChanged();
                        }
                    }

                });
            }
        }
    }

    @Override
    public RecyclerView
            .ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_language, parent, false);
        return new LanguageViewHolder(view);
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final ImageView checkView;

        public LanguageViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_language);
            checkView = view.findViewById(R.id.iv_language);
        }
    }
}
