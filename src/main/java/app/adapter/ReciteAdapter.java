/*
 * Binds AlumniCircleInfo records to recitation rows showing a poster image, a short date, title,
 * author, a rounded average score, and play, comment and praise counts. Whole-row taps go through
 * the view holder to the ReciteClickListener by adapter position, and getItem maps that position
 * back to a record or null. The list is held by reference: addData appends or adopts, clearData
 * empties it in place, setNewData swaps it, and each redraws all rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.AlumniCircleInfo;
import cn.pelvibex.ximo.util.TimeUtil;

import java.util.List;

import config.AppConfig;
import app.http.HttpClient;

public class ReciteAdapter extends RecyclerView.Adapter<ReciteAdapter.ReciteViewHolder> {
    private List<AlumniCircleInfo> data;
    private Context context;
    private ReciteClickListener listener;


    public ReciteAdapter(Context context, List<AlumniCircleInfo> list) {
        this.context = context;
        this.data = list;
    }

    public void addData(List<AlumniCircleInfo> list) {
        if (data == null) {
            data = list;
        } else {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Always redraws, even with no list held. A held list is emptied in place, so the caller's
     * list empties as well.
     */
    public void clearData() {
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for an empty list or an index outside 0..size-1.
     */
    public AlumniCircleInfo getItem(int index) {
        if (data != null && data.size() > 0 && index >= 0 && index < data.size()) {
            return data.get(index);
        }
        return null;
    }

    @Override
    public ReciteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_other_recite, parent, false);
        return new ReciteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReciteViewHolder holder, int position) {
        AlumniCircleInfo info = data.get(position);
        // 底图
        String url = AppConfig.imageBaseUrl + info.getPic();
        HttpClient.getInstance().loadImageSimple(url, R.mipmap.default_poem, holder.poster);
        // 日期
        String finalDate = TimeUtil.formatShortDate(info.getEnd_time());
        holder.timeView.setText(finalDate);
        // 诗词名
        String poemName = info.getTitle();
        holder.titleView.setText(poemName);
        // 作者
        String authorInfo = info.getAuthor_text();
        holder.authorView.setText(authorInfo);
        // 平均分
        String avgScore = info.getScore();
        double score = Double.parseDouble(avgScore);
        int s = (int) (score + 0.5);
        String finalScore = String.valueOf(s);
        holder.scoreView.setText(finalScore);
        // In this record the play count is a String, unlike the int counts around it, and it is
        // passed through String.valueOf as it is.
        String playCount = info.getLearing_sound_looks();
        holder.playCountView.setText(String.valueOf(playCount));
        int commentCount = info.getComment_nums();
        holder.commentCountView.setText(String.valueOf(commentCount));
        int praiseCount = info.getZan_nums();
        holder.praiseCountView.setText(String.valueOf(praiseCount));
    }

    public void setOnReciteClickListener(ReciteClickListener listener) {
        this.listener = listener;
    }

    public interface ReciteClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Finds the row's eight views once on inflation and makes the whole row clickable.
     */
    class ReciteViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private TextView timeView;
        private TextView titleView;
        private TextView authorView;
        private TextView scoreView;
        private TextView playCountView;
        private TextView commentCountView;
        private TextView praiseCountView;

        ReciteViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.iv_poem_image);
            timeView = itemView.findViewById(R.id.tv_create_time);
            titleView = itemView.findViewById(R.id.tv_poem_name);
            authorView = itemView.findViewById(R.id.tv_poem_author);
            scoreView = itemView.findViewById(R.id.tv_poem_score);
            playCountView = itemView.findViewById(R.id.tv_play_count);
            commentCountView = itemView.findViewById(R.id.tv_comment_count);
            praiseCountView = itemView.findViewById(R.id.tv_praise_count);
            itemView.setOnClickListener(v -> onItemClicked(v));
        }

        /**
         * Forwards the adapter position at tap time, and only when a listener is set.
         */
        private void onItemClicked(View view) {
            int position = getAdapterPosition();
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    }

    public List<AlumniCircleInfo> getData() {
        return data;
    }

    public void setNewData(List<AlumniCircleInfo> list) {
        this.data = list;
        notifyDataSetChanged();
    }
}
