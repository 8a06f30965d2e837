/*
 * Shows each character of one line as a WordInfo's spelling and character text, in red when the
 * word is marked spell_error and in white otherwise. TangShiAdapter creates one of these for each
 * line it binds. Taps and long presses on an item's container go to two separate, optional
 * listeners along with the position and the word at that position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.WordInfo;

import java.util.List;

public class WordAdapter extends RecyclerView.Adapter<WordAdapter.WordHolder> {

    private List<WordInfo> words;
    private Context context;
    private OnWordClickListener itemClickListener;
    private OnWordLongClickListener itemLongClickListener;

    public WordAdapter(Context context, List<WordInfo> words) {
        this.context = context;
        this.words = words;
    }

    @Override
    public void onBindViewHolder(WordHolder holder, int position) {
        // Both colours are set in each branch, because a recycled holder would otherwise keep the
        // red of an earlier wrong word.
        WordInfo info = words.get(position);
        holder.spellText.setText(info.getSpell());
        holder.contentText.setText(info.getWord());
        // 如果出错，标红显示
        if (info.isSpell_error()) {
            holder.spellText.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.contentText.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            holder.spellText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.contentText.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_poem_sentence, parent, false);
        return new WordHolder(view);
    }

    class WordHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView spellText;
        private TextView contentText;

        private WordHolder(View view) {
            super(view);
            // The listeners are attached once per holder, on the container view, and they read the
            // listener fields only at click time.
            container = view.findViewById(R.id.ll_shi_word);
            spellText = view.findViewById(R.id.tv_shi_word_spell);
            contentText = view.findViewById(R.id.tv_shi_word_content);
            // 设置监听
            container.setOnClickListener(this::handleClick);
            container.setOnLongClickListener(this::handleLongClick);
        }

        private void handleClick(View view) {
            if (WordAdapter.this.itemClickListener != null) {
                // The position is read at click time, and the WordInfo at that index in the
                // current list is passed along with it.
                WordAdapter.this.itemClickListener.onItemClick(getAdapterPosition(), words.get(getAdapterPosition()));
            }
        }

        private boolean handleLongClick(View view) {
            if (WordAdapter.this.itemLongClickListener != null) {
                WordAdapter.this.itemLongClickListener.onItemLongClick(getAdapterPosition(), words.get(getAdapterPosition()));
            }
            // Returning true consumes the long press even when no listener is set, so no ordinary
            // click follows it.
            return true;
        }
    }

    /**
     * Can be set after items are bound, since the handlers read this field only when a click
     * happens.
     */
    public void setOnItemClickListener(OnWordClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnWordLongClickListener onWordLongClickListener) {
        itemLongClickListener = onWordLongClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items.
        return words == null ? 0 : words.size();
    }

    public interface OnWordClickListener {
        void onItemClick(int position, WordInfo word);
    }

    public interface OnWordLongClickListener {
        void onItemLongClick(int position, WordInfo word);
    }
}
