/*
 * Binds a list of CategoryInfo rows to inflated item views and reports each tap by adapter
 * position. Every bind sets the name. When the row layout has an index view, the letter heading is
 * shown only on a row whose index differs from the row before it, so each letter appears once only
 * if the list is already grouped by index. getItemLayout is the hook for another row layout. With
 * a layout that lacks tv_category_index, findViewById gives null and the heading step is skipped.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.CategoryInfo;

import java.util.List;

/**
 * Author list of the category screen: each row shows the author's name, and the first row of each
 * index letter also shows that letter above it (the list comes sorted by letter).
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {
    protected Context context;
    protected List<CategoryInfo> data;
    private OnItemClickListener listener;

    public CategoryAdapter(Context context, List<CategoryInfo> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Keeps the given list itself rather than a copy and redraws every row, so later edits to that
     * list show only after another notify.
     */
    public void setNewData(List<CategoryInfo> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    public List<CategoryInfo> getData() {
        return data;
    }

    public CategoryInfo getItemInfo(int position) {
        return data.get(position);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 条目布局
     */
    protected int getItemLayout() {
        return R.layout.item_author_category;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(getItemLayout(), parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        CategoryInfo info = data.get(position);
        holder.nameText.setText(info.getName());
        if (holder.indexText != null) {
            // 每组首字母的第一个条目显示字母
            String index = info.getIndex();
            // Example: indexes A, A, B make rows 0 and 2 show their letter and row 1 hide it. A
            // null index always counts as the start of a group.
            boolean first = position == 0 || index == null || !index.equals(data.get(position - 1).getIndex());
            holder.indexText.setText(index);
            // Both states are set on every bind because holders are recycled; GONE rather than
            // INVISIBLE so a row without a heading takes no space.
            holder.indexText.setVisibility(first ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return data == null ? 0 : data.size();
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        TextView indexText;
        TextView nameText;

        CategoryHolder(View view) {
            super(view);
            indexText = view.findViewById(R.id.tv_category_index);
            nameText = view.findViewById(R.id.tv_category_name);
            view.setOnClickListener(v -> onClicked());
        }

        private void onClicked() {
            if (listener != null) {
                // The position is read when the click happens, so it reflects moves made since the
                // row was bound.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
