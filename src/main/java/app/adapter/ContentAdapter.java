/*
 * Renders a poem as a vertical list of lines, each holding a nested grid whose WordAdapter shows
 * that line's WordInfo characters. Taps and long presses in an inner grid go through
 * notifyWordClick to one of two outer listeners, with the outer holder's current position added as
 * the line index. The lambdas read the listener fields only when a click happens, so listeners set
 * after binding still take effect.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.TangShiHangInfo;
import cn.pelvibex.ximo.entity.WordInfo;

import java.util.List;

/**
 * The poem text, one row per line, each line a grid of characters with their readings. A tap on a
 * character reports its tone word, a long press the character itself; both give the line (hang)
 * and the character's position in it.
 */
public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.LineHolder> {

    private final Context context;
    private List<TangShiHangInfo> lines;
    private OnWordClickListener toneWordClickListener;
    private OnWordClickListener wordClickListener;

    public ContentAdapter(Context context, List<TangShiHangInfo> lines) {
        this.context = context;
        this.lines = lines;
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_poem_content, parent, false);
        return new LineHolder(view);
    }

    @Override
    public void onBindViewHolder(LineHolder holder, int position) {
        List<WordInfo> words = lines.get(position).getWords();
        // One column per character, so every line fills the row width.
        holder.wordList.setLayoutManager(new GridLayoutManager(context, Math.max(1, words.size())));
        // A new inner adapter and layout manager are made on each bind, so a recycled holder never
        // keeps a previous line's words.
        WordAdapter adapter = new WordAdapter(context, words);
        // A short tap goes to the tone-word listener and a long press to the word listener; both
        // pass the inner position and WordInfo through unchanged.
        adapter.setOnItemClickListener((pos, word) -> notifyWordClick(toneWordClickListener, holder, pos, word));
        adapter.setOnItemLongClickListener((pos, word) -> notifyWordClick(wordClickListener, holder, pos, word));
        holder.wordList.setAdapter(adapter);
    }

    private void notifyWordClick(OnWordClickListener l, LineHolder holder, int pos, WordInfo word) {
        if (l != null) {
            // getAdapterPosition is read at click time, so the line index stays right after the
            // list has changed.
            l.onWordClick(holder.getAdapterPosition(), pos, word);
        }
    }

    @Override
    public int getItemCount() {
        return lines == null ? 0 : lines.size();
    }

    public void setNewData(List<TangShiHangInfo> lines) {
        this.lines = lines;
        notifyDataSetChanged();
    }

    /**
     * Empties the very list the adapter holds, which is the caller's own object and not a copy. A
     * null list leaves everything as it is.
     */
    public void clear() {
        if (lines != null) {
            lines.clear();
            notifyDataSetChanged();
        }
    }

    public void setOnToneWordClickListener(OnWordClickListener listener) {
        this.toneWordClickListener = listener;
    }

    public void setOnWordClickListener(OnWordClickListener listener) {
        this.wordClickListener = listener;
    }

    public interface OnWordClickListener {
        void onWordClick(int hang, int pos, WordInfo wordInfo);
    }

    static class LineHolder extends RecyclerView.ViewHolder {
        private final RecyclerView wordList;

        LineHolder(View view) {
            super(view);
            wordList = view.findViewById(R.id.rv_poem_line);
        }
    }
}
