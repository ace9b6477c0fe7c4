/*
 * Lists suggestion words in a RecyclerView and colors each occurrence of the current keyword
 * inside every word. setWords stores the keyword and copies the words into the adapter's own list,
 * and clearWords empties that list; both redraw all rows. A tap reports the tapped word and its
 * current index to OnWordClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ifun.download.video.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchSuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public LayoutInflater inflater;
    public OnWordClickListener listener;
    public List<String> words = new ArrayList<>();
    /**
     * Kept across clearWords; only setWords with a non-null list replaces it.
     */
    public String keyword;

    public SearchSuggestionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void clearWords() {
        if(words != null) {
            words.clear();
        } else {
            words = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored entirely, so neither the words nor the keyword change.
     */
    public void setWords(List<String> words, String keyword) {
        if(words == null) {
            return;
        }
        this.keyword = keyword;
        if(this.words != null) {
            this.words.clear();
        } else {
            this.words = new ArrayList<>();
        }
        this.words.addAll(words);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return words == null ? 0 : words.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(words != null && position < words.size() && words.get(position) != null) {
            String word = words.get(position);
            // A null or empty keyword shows the word as plain text.
            if(TextUtils.isEmpty(this.keyword)) {
                ((WordViewHolder)holder).wordView.setText(word);
            } else {
                SpannableString s = new SpannableString(word);
                // Any exception keeps the spans already added, and the text is still set below.
                try {
                    // Pattern.quote makes the keyword match literally, so characters such as '.'
                    // or '*' are not regex syntax; matching is case-sensitive. With keyword "cat",
                    // the word "cat catalog" gets color spans on 0 to 3 and 4 to 7.
                    Pattern p = Pattern.compile(Pattern.quote("" + keyword));
                    Matcher m = p.matcher(s);
                    // Each non-overlapping match gets its own span, and the color resource is
                    // looked up again for every match.
                    while(m.find()) {
                        int start = m.start();
                        int end = m.end();
                        s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_y4)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (Exception e) {}
                ((WordViewHolder)holder).wordView.setText(s);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if(listener != null && pos != RecyclerView.NO_POSITION && words != null && pos < words.size()) {
                        // Reads words at click time with the current adapter position; clicks
                        // while the list is changed and not yet laid out are ignored.
                        listener.onWordClick(words.get(pos), pos);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        View view = inflater.inflate(R.layout.item_yb_screen, parent, false);
        return new WordViewHolder(view);
    }

    public class WordViewHolder extends RecyclerView.ViewHolder {
        public TextView wordView;
        public WordViewHolder(@NonNull View view) {
            super(view);
            wordView = view.findViewById(R.id.tv_yb_words);
        }
    }

    public interface OnWordClickListener {
        void onWordClick(String word, int index);
    }
}
