/*
 * Lists SubjectInfo names and highlights each from its own select flag. A selected item gets
 * primary text color, a visible line and a white background; any other item gets gray text, a
 * hidden line and a gray background. One layout is chosen for the whole adapter by the viewType
 * field. The adapter never changes the flags, so the highlight only moves when whoever handles
 * OnSubjectClickListener updates them and the list is redrawn.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.SubjectInfo;

import java.util.List;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {
    private Context context;
    private List<SubjectInfo> data;
    private OnSubjectClickListener listener;
    /**
     * 0 by default and set only by the three-argument constructor. A value of 1 picks the child
     * layout, and any other value picks the standard one.
     */
    private int viewType = 0;

    public SubjectAdapter(Context context, List<SubjectInfo> list) {
        this.context = context;
        this.data = list;
    }

    public void addData(List<SubjectInfo> list) {
        if (data == null) {
            data = list;
        } else {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The viewType parameter is not used. getItemViewType is not overridden here, so the field
        // alone decides the layout for all rows.
        if (this.viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_childsubjecttext_list, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_subjecttext_list, parent, false);
        }
        return new SubjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position) {
        SubjectInfo info = data.get(position);
        // 名称
        holder.nameView.setText(info.getName());
        if (info.isSelect()) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.lineView.setVisibility(View.VISIBLE);
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.lineView.setVisibility(View.GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.colorGray33));
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.score_graycolor));
        }
    }

    public void setOnSubjectClickListener(OnSubjectClickListener listener) {
        this.listener = listener;
    }


    public interface OnSubjectClickListener {
        void onSubjectClick(int position, SubjectInfo info);
    }


    public List<SubjectInfo> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class SubjectViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView lineView;
        LinearLayout container;

        private SubjectViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_subject_list_name);
            lineView = itemView.findViewById(R.id.tv_green_line);
            container = itemView.findViewById(R.id.lin_subject);
            itemView.setOnClickListener(v -> onItemClicked(v));
        }

        /**
         * Passes both the position and its record to the listener.
         */
        private void onItemClicked(View view) {
            int position = getAdapterPosition();
            // NO_POSITION is checked before reading data, so a tap during a list change never
            // indexes with -1.
            if (null != listener && position != RecyclerView.NO_POSITION) {
                listener.onSubjectClick(position, data.get(position));
            }
        }
    }

    /**
     * Holds the given list object without copying it and redraws all rows.
     */
    public void setNewData(List<SubjectInfo> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    /**
     * Works like the two-argument constructor but also fixes the layout choice. It is the only way
     * viewType leaves its default of 0.
     */
    public SubjectAdapter(Context context, List<SubjectInfo> list, int viewType) {
        this.context = context;
        this.data = list;
        this.viewType = viewType;
    }
}
