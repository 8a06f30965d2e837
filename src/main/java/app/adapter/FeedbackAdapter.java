/*
 * Shows a user's feedback entries, each with submit time, content, reply time and reply text, and
 * puts a waiting notice in place of the reply when no reply text is present. The list is held by
 * reference: addData appends to it, or adopts the given list when none is held, and setNewData
 * replaces it. Each change redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.FeedbackInfo;

import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.FeedbackViewHolder> {
    private Context context;
    private List<FeedbackInfo> data;

    public FeedbackAdapter(Context context, List<FeedbackInfo> list) {
        this.context = context;
        this.data = list;
    }

    public void addData(List<FeedbackInfo> list) {
        if (data == null) {
            data = list;
        } else {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_feedback_list, parent, false);
        return new FeedbackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeedbackViewHolder holder, int position) {
        FeedbackInfo info = data.get(position);
        // 提交日期
        holder.submitTimeView.setText(info.getCreate_time());
        // 反馈内容
        holder.submitContentView.setText(info.getContent());
        // 回复日期
        holder.replyTimeView.setText(info.getReply_time());
        // An empty or null reply shows the fixed notice, while the reply time is still set from
        // the record.
        if (TextUtils.isEmpty(info.getReply_content())) {
            holder.replyContentView.setText("平台未回复，请耐心等待!");
        } else {
            holder.replyContentView.setText(info.getReply_content());
        }
    }

    public List<FeedbackInfo> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Holds one row's four text views, found once when the row is inflated. Rows have no click
     * handling.
     */
    class FeedbackViewHolder extends RecyclerView.ViewHolder {
        private TextView submitTimeView, submitContentView, replyTimeView, replyContentView;

        private FeedbackViewHolder(View itemView) {
            super(itemView);
            submitTimeView = itemView.findViewById(R.id.tv_feedback_submit_date);
            submitContentView = itemView.findViewById(R.id.tv_feedback_submit_content);
            replyTimeView = itemView.findViewById(R.id.tv_feedback_reply_date);
            replyContentView = itemView.findViewById(R.id.tv_feedback_reply_content);
        }
    }

    /**
     * Holds the given list object without copying it, so the caller's later changes to it appear
     * once the rows are redrawn.
     */
    public void setNewData(List<FeedbackInfo> list) {
        this.data = list;
        notifyDataSetChanged();
    }
}
