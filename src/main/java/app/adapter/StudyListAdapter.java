/*
 * Binds StudyListInfo records to study-record rows showing a thumbnail, title, name, a rating bar,
 * a date and a score. The listType fixed at construction decides the date and score for every row:
 * the unfinished list shows the creation date with an empty score, and any other type shows the
 * end date with a rounded score. Row taps reach the OnItemClickListener by adapter position. The
 * list is held by reference, extended by addData or replaced by setNewData, and each change
 * redraws all rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.StudyListInfo;
import cn.pelvibex.ximo.util.TimeUtil;

import java.util.List;

import config.AppConfig;
import app.http.HttpClient;

// 学习记录
public class StudyListAdapter extends RecyclerView.Adapter<StudyListAdapter.StudyViewHolder> {
    private List<StudyListInfo> data;
    private final Context context;
    private OnItemClickListener itemClickListener;
    /**
     * onBindViewHolder calls equals on this value, so it must not be null. Only
     * "mystudynofinish_list" has its own branch.
     */
    private final String listType;

    public StudyListAdapter(Context context, String listType, List<StudyListInfo> list) {
        this.context = context;
        this.listType = listType;
        this.data = list;
    }

    /**
     * Adopts the given list object when none is held; otherwise appends its items.
     */
    public void addData(List<StudyListInfo> list) {
        if (data == null) {
            data = list;
        } else {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for an empty list or an index outside 0..size-1.
     */
    public StudyListInfo getItem(int index) {
        if (data != null && data.size() > 0 && index >= 0 && index < data.size()) {
            return data.get(index);
        }
        return null;
    }

    @Override
    public StudyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_study_record, parent, false);
        return new StudyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StudyViewHolder holder, int position) {
        StudyListInfo info = data.get(position);
        // 底图
        String url = AppConfig.imageBaseUrl + info.getThumb_picture();
        HttpClient.getInstance().loadImageSimple(url, R.mipmap.default_poem, holder.poster);
        // 诗词名
        String poemName = info.getTitle();
        holder.titleView.setText(poemName);
        // 作者名
        String authorName = info.getName();
        holder.authorView.setText(authorName);
        // 评级
        holder.ratingBar.setRating(info.getFacility() / 2.0f);
        // 时间：未完成列表显示创建时间，其余显示完成时间
        if (listType.equals("mystudynofinish_list")) {
            String finishDate = TimeUtil.formatShortDate(info.getCreatetime());
            holder.timeView.setText(finishDate);
            holder.scoreView.setText("");
        } else {
            String finishDate = TimeUtil.formatShortDate(info.getEnd_time());
            holder.timeView.setText(finishDate);
            // 分数
            double score = info.getFenshu();
            int s = (int) (score + 0.5);
            String scoreStr = String.valueOf(s);
            holder.scoreView.setText(scoreStr);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public List<StudyListInfo> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Finds the row's six views once on inflation and makes the whole row clickable.
     */
    class StudyViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private TextView titleView;
        private TextView authorView;
        private TextView timeView;
        private TextView scoreView;
        private RatingBar ratingBar;

        private StudyViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.iv_tang_shi_image);
            titleView = itemView.findViewById(R.id.tv_tang_shi_name);
            authorView = itemView.findViewById(R.id.tv_tang_shi_author);
            ratingBar = itemView.findViewById(R.id.rb_tang_shi_dif);
            timeView = itemView.findViewById(R.id.tv_tang_shi_time);
            scoreView = itemView.findViewById(R.id.tv_tangs_heat_score);
            itemView.setOnClickListener(v -> onItemClicked(v));
        }

        /**
         * Forwards the adapter position at tap time, and only when a listener is set.
         */
        private void onItemClicked(View view) {
            int position = getAdapterPosition();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }
    }

    public void setNewData(List<StudyListInfo> list) {
        this.data = list;
        notifyDataSetChanged();
    }
}
