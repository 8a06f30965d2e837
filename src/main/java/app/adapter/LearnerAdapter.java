/*
 * Binds UserInfo records for other learners to rows showing avatar, name, a short date, a rounded
 * score, play count, praise state and count, and comment count. A row tap is forwarded by adapter
 * position to the LearnerClickListener the host sets, which can map it back to a record with
 * getItem. The list is held by reference: addData and clearData change it in place, setNewData
 * replaces it, and each redraws every row.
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
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.util.TimeUtil;

import java.util.List;

import config.AppConfig;
import app.http.HttpClient;

// 其他学习者列表
public class LearnerAdapter extends RecyclerView.Adapter<LearnerAdapter.LearnerViewHolder> {
    private List<UserInfo> data;
    private Context context;
    private LearnerClickListener listener;

    public LearnerAdapter(Context context, List<UserInfo> list) {
        this.context = context;
        this.data = list;
    }

    /**
     * Adopts the given list object when none is held; otherwise appends its items.
     */
    public void addData(List<UserInfo> list) {
        if (data == null) {
            data = list;
        } else {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the held list in place and redraws. With no list held, nothing happens, not even a
     * redraw.
     */
    public void clearData() {
        if (data != null) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null instead of throwing when the list is empty or the index is outside 0..size-1,
     * so a click handler may pass any position.
     */
    public UserInfo getItem(int index) {
        if (data != null && data.size() > 0 && index >= 0 && index < data.size()) {
            return data.get(index);
        }
        return null;
    }

    @Override
    public LearnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_other_learner, parent, false);
        return new LearnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LearnerViewHolder holder, int position) {
        UserInfo info = data.get(position);
        // 头像
        String avatarUrl = AppConfig.imageBaseUrl + info.getUserpic();
        HttpClient.getInstance().loadImage(avatarUrl, R.mipmap.default_header, holder.avatarView);
        // 昵称
        String nickName = info.getName();
        holder.nameView.setText(nickName);
        // 日期
        String learnerDate = TimeUtil.formatShortDate(info.getEnd_time());
        holder.timeView.setText(learnerDate);
        // 分数
        String avgScore = info.getScore();
        double score = Double.parseDouble(avgScore);
        int s = (int) (score + 0.5);
        String finalScore = s + "分";
        holder.scoreView.setText(finalScore);
        // 播放次数
        int learnerNum = info.getLearing_sound_looks();
        holder.playCountView.setText(String.valueOf(learnerNum));
        // 是否点赞
        boolean isPraise = info.isHas_zan();
        // A praised row gets the filled praise icon, and any other row gets the empty one.
        if (isPraise)
            holder.praiseIcon.setImageResource(R.mipmap.ico_dzan_txqdt);
        else
            holder.praiseIcon.setImageResource(R.mipmap.ico_wzan_dtxq);
        // 点赞数
        int praiseNum = info.getZan_nums();
        holder.praiseCountView.setText(String.valueOf(praiseNum));
        // 评论数
        int commentNum = info.getComment_nums();
        holder.commentCountView.setText(String.valueOf(commentNum));
    }

    public void setOnLearnerClickListener(LearnerClickListener listener) {
        this.listener = listener;
    }

    public interface LearnerClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Finds the row's views once on inflation and makes the whole row clickable.
     */
    class LearnerViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private TextView scoreView;
        private TextView playCountView;
        private ImageView praiseIcon;
        private TextView praiseCountView;
        private TextView commentCountView;

        private LearnerViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_learner_pic);
            nameView = itemView.findViewById(R.id.tv_learner_name);
            timeView = itemView.findViewById(R.id.tv_learner_time);
            scoreView = itemView.findViewById(R.id.tv_learner_score);
            playCountView = itemView.findViewById(R.id.tv_play_count);
            praiseIcon = itemView.findViewById(R.id.iv_has_praise);
            praiseCountView = itemView.findViewById(R.id.tv_praise_count);
            commentCountView = itemView.findViewById(R.id.tv_comment_count);
            itemView.setOnClickListener(v -> onItemClicked(v));
        }

        /**
         * Forwards the adapter position at tap time, and nothing happens without a listener.
         */
        private void onItemClicked(View view) {
            int position = getAdapterPosition();
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    }

    public List<UserInfo> getData() {
        return data;
    }

    public void setNewData(List<UserInfo> list) {
        this.data = list;
        notifyDataSetChanged();
    }
}
