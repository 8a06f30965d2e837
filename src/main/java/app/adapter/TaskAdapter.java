/*
 * Renders task cards with an icon, title and content. The task type decides whether the
 * description and emphasis labels are shown, what they say and what the action button says. The
 * done status is applied last and overrides the button. Row taps go to the base class's item
 * listener and button taps go to OnTaskClickListener, so the two are handled separately.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseRecyclerAdapter;
import config.AppConfig;
import app.http.HttpClient;
import androidx.core.content.ContextCompat;
import app.storage.UserSession;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.PoemDetailTaskInfo;
import cn.pelvibex.ximo.entity.UserInfo;

import java.util.List;

public class TaskAdapter extends BaseRecyclerAdapter<PoemDetailTaskInfo, TaskAdapter.TaskHolder> {

    private OnTaskClickListener clickListener;

    public TaskAdapter(Context context, List<PoemDetailTaskInfo> data) {
        super(context, data);
    }

    @Override
    protected void onBindItem(TaskHolder holder, int position) {
        PoemDetailTaskInfo task = data.get(position);
        // 任务图标
        String taskCover = AppConfig.imageBaseUrl + task.getImage();
        // The cover URL is AppConfig.imageBaseUrl followed by the task's image path.
        HttpClient.getInstance().loadImage(taskCover, R.mipmap.default_header, holder.cover);
        // 任务标题
        holder.title.setText(task.getName());
        // 任务内容
        holder.content.setText(task.getContent());
        // 各种任务描述
        switch (task.getType()) {
            // Each case sets the visibility of both labels explicitly, because a recycled holder
            // may still show labels from another type of task.
            case 1:
                holder.description.setVisibility(View.GONE);
                holder.emphasis.setVisibility(View.GONE);
                holder.emphasis.setText("首充特惠");
                holder.actionButton.setText("去充值");
                break;
            // Type 2 hides both labels, like type 1, and only changes the button text.
            case 2:
                holder.description.setVisibility(View.GONE);
                holder.emphasis.setVisibility(View.GONE);
                holder.actionButton.setText("去绑定");
                break;
            // Type 6 shows the current user's learntime balance from UserSession, or 0 when no
            // user is stored. A balance of 30 gives "(余额：30朵)" in grey at 14sp.
            case 6:
                holder.description.setVisibility(View.VISIBLE);
                holder.emphasis.setVisibility(View.GONE);
                UserInfo userInfo = UserSession.getUserInfo();
                String learnTime = "(余额：" + (userInfo != null ? userInfo.getLearntime() : 0) + "朵)";
                holder.description.setText(learnTime);
                holder.description.setTextColor(ContextCompat.getColor(context, R.color.text_weak_six));
                // setTextSize with one argument uses sp units. Size and colour are set again here
                // and in the default branch because those two branches use different values.
                holder.description.setTextSize(14);
                holder.actionButton.setText("兑换");
                break;
            // Covers type 3, type 7 and any other type. The progress shows as done/limit, so 2
            // done of 5 gives "(2/5)". The emphasis label is shown only for type 7, and the button
            // reads 去签到 for type 3 and 去完成 for the rest.
            default:
                holder.description.setVisibility(View.VISIBLE);
                if (task.getType() == 7) {
                    holder.emphasis.setVisibility(View.VISIBLE);
                    holder.emphasis.setText("新用户专享");
                } else {
                    holder.emphasis.setVisibility(View.GONE);
                }
                String doneText = "(" + task.getDone_num() + "/" + task.getLimit() + ")";
                holder.description.setText(doneText);
                holder.description.setTextColor(ContextCompat.getColor(context, R.color.text_default));
                holder.description.setTextSize(16);
                if (task.getType() == 3) {
                    holder.actionButton.setText("去签到");
                } else {
                    holder.actionButton.setText("去完成");
                }
                break;
        }
        // 任务完成情况
        if (task.getDone_status() == 1) {
            // A finished task replaces the button text chosen above with 已完成, disables the button
            // and removes its background. The else branch restores all three, because a recycled
            // holder may have been disabled.
            holder.actionButton.setEnabled(false);
            holder.actionButton.setText("已完成");
            holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.text_weak_nine));
            holder.actionButton.setBackground(null);
        } else {
            holder.actionButton.setEnabled(true);
            holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.actionButton.setBackgroundResource(R.drawable.tangshi_task_gopay);
        }
    }

    @Override
    protected TaskHolder onCreateItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_task_info, parent, false);
        return new TaskHolder(view);
    }

    class TaskHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView title;
        private final TextView description;
        private final TextView emphasis;
        private final TextView content;
        private final Button actionButton;

        TaskHolder(View view) {
            super(view);
            this.cover = view.findViewById(R.id.iv_image);
            this.title = view.findViewById(R.id.tv_title);
            this.description = view.findViewById(R.id.tv_des);
            this.emphasis = view.findViewById(R.id.tv_emphasize);
            this.content = view.findViewById(R.id.tv_content);
            this.actionButton = view.findViewById(R.id.tv_task);
            // 设置监听
            view.setOnClickListener(this::handleItemClick);
            // The button gets its own listener; as a clickable child it takes its taps, so they do
            // not also reach the row listener.
            actionButton.setOnClickListener(this::handleActionClick);
        }

        private void handleItemClick(View view) {
            if (TaskAdapter.this.listener != null) {
                TaskAdapter.this.listener.onItemClick(getAdapterPosition());
            }
        }

        private void handleActionClick(View view) {
            // The button callback is skipped while the holder has no position.
            int position = getAdapterPosition();
            if (TaskAdapter.this.clickListener != null && position != RecyclerView.NO_POSITION) {
                TaskAdapter.this.clickListener.onTaskClick(position);
            }
        }
    }

    public void setOnTaskClickListener(OnTaskClickListener taskClickListener) {
        this.clickListener = taskClickListener;
    }

    /**
     * Receives the position of the row whose button was tapped. A disabled button on a finished
     * task does not deliver clicks.
     */
    public interface OnTaskClickListener {
        void onTaskClick(int position);
    }
}
