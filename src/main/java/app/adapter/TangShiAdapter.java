/*
 * Shows a poem line by line for study. Each row nests a grid RecyclerView with one column per
 * character, backed by a new WordAdapter, along with a pronunciation score and a play/stop button.
 * Binding gives each TangShiHangInfo its current holder through setHolder, and a tap on the play
 * button passes that line to OnStudyClickListener. displayMode decides whether the play buttons
 * are shown.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.TangShiHangInfo;
import cn.pelvibex.ximo.entity.WordInfo;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.List;

public class TangShiAdapter extends RecyclerView.Adapter<TangShiAdapter.TangShiHolder> {

    private final Context context;
    /**
     * Only the value 1 has an effect, hiding every play button; -1 and any other value show them.
     * The setter does not redraw, so it has to be called before binding or be followed by a
     * notify.
     */
    private int displayMode = -1;
    private List<TangShiHangInfo> items;
    private OnStudyClickListener listener;

    public TangShiAdapter(Context context, List<TangShiHangInfo> items) {
        this.context = context;
        this.items = items;
    }

    public static class TangShiHolder extends RecyclerView.ViewHolder {
        public RecyclerView sentenceList;
        public LinearLayout progressContainer;
        public NumberProgressBar progressBar;
        public TextView scoreText;
        public ImageView playButton;

        private TangShiHolder(View view) {
            super(view);
            sentenceList = view.findViewById(R.id.rv_poem_study_sentence);
            progressContainer = view.findViewById(R.id.ll_poem_study_progress);
            progressBar = view.findViewById(R.id.npb_poem_study_progress);
            scoreText = view.findViewById(R.id.tv_poem_study_score);
            playButton = view.findViewById(R.id.iv_single_study);
        }
    }

    /**
     * Passes the line's data, not its position, to the listener; nothing happens while no listener
     * is set.
     */
    private void notifyStudyClick(TangShiHangInfo data, View view) {
        if (this.listener != null) {
            listener.onStudyClick(data);
        }
    }

    /**
     * The click listener is set again on every bind, with this row's data captured, so a recycled
     * button reports the line it currently shows.
     */
    @Override
    public void onBindViewHolder(TangShiHolder holder, int position) {
        TangShiHangInfo data = items.get(position);
        // Stores the holder on the line so code that has the line can reach its views. Holders are
        // recycled, so the stored holder shows this line only until it is bound to another one.
        data.setHolder(holder);
        List<WordInfo> words = data.getWords();
        // 每一句中的文字
        GridLayoutManager manager = new GridLayoutManager(context, words.size());
        // The span count equals the character count, so the whole line sits in one grid row: seven
        // characters give seven columns. GridLayoutManager rejects a span count below 1, so every
        // line needs at least one word.
        holder.sentenceList.setLayoutManager(manager);
        WordAdapter adapter = new WordAdapter(context, words);
        holder.sentenceList.setAdapter(adapter);
        // 发音得分
        holder.scoreText.setText(String.valueOf(data.getFenshu()));
        // 播放展示
        if (data.isIs_play_show()) {
            // While is_play_show is true the button shows the stop icon, and otherwise the play
            // icon.
            holder.playButton.setImageResource(R.mipmap.stop_study);
        } else {
            holder.playButton.setImageResource(R.mipmap.play_study);
        }
        // 播放单句隐藏
        if (displayMode == 1) {
            // GONE also frees the button's space in the layout.
            holder.playButton.setVisibility(View.GONE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
        }
        // 播放按钮监听
        holder.playButton.setOnClickListener(view -> TangShiAdapter.this.notifyStudyClick(data, view));
    }

    @Override
    public TangShiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tang_shi_study, parent, false);
        return new TangShiHolder(view);
    }

    public void setOnStudyClickListener(OnStudyClickListener studyClickListener) {
        listener = studyClickListener;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public interface OnStudyClickListener {
        void onStudyClick(TangShiHangInfo hangInfo);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Swaps in the new list and redraws every row.
     */
    public void setNewData(List<TangShiHangInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
