/*
 * Renders a list of categories in which only one is selected at a time. The selection is kept in
 * two places, each CategoryInfo's selected flag and the adapter's selectedPosition index, and
 * onBindViewHolder draws from the flags alone. A tap on a row and a call to selectCategory run the
 * same steps: clear the old flag, set the new one, store the index, redraw every row, then tell
 * the listener. Choosing the index that is already selected changes nothing and only fires
 * onCategoryReselected.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.CategoryInfo;

import java.util.List;

public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryHolder> {

    private Context context;
    private List<CategoryInfo> categories;
    private OnCategoryListener listener;
    /**
     * Starts at -1, meaning nothing is selected yet, whatever the items' own flags say, so the
     * first selection clears no earlier flag.
     */
    private int selectedPosition = -1;

    public CategoryAdapter2(Context context, List<CategoryInfo> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        // Both branches below set visibility and colour, because a recycled holder would otherwise
        // keep the highlight of the row it showed before.
        CategoryInfo category = categories.get(position);
        // 分类名称
        holder.nameText.setText(category.getName());
        // 分类是否被选中
        if (category.isSelected()) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            holder.indicator.setVisibility(View.INVISIBLE);
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.text_default));
        }
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        return new CategoryHolder(view);
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        private View indicator;
        private TextView nameText;

        CategoryHolder(View view) {
            super(view);
            indicator = view.findViewById(R.id.v_category_indicator);
            nameText = view.findViewById(R.id.tv_category_name);
            // 设置监听
            view.setOnClickListener(this::handleClick);
        }

        private void handleClick(View view) {
            // 首先获取当前点击项的索引
            int position = getAdapterPosition();
            // The holder can report NO_POSITION while it is being removed or the data is pending
            // layout; returning here keeps categories.get(-1) from being called.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // 判断当前项是否就选中项
            if (position != selectedPosition) {
                // 取消上一次选中项
                if (selectedPosition != -1) {
                    // Clearing the old flag first means only the new item is drawn highlighted
                    // after the redraw.
                    categories.get(selectedPosition).setSelected(false);
                }
                categories.get(position).setSelected(true);
                // The index is stored before notifyDataSetChanged rebinds all rows, which redraws
                // both the old and the new item. With 2 selected, a tap on 5 clears item 2, flags
                // item 5, stores 5 and calls onCategorySelected(5); a second tap on 5 calls only
                // onCategoryReselected(5).
                selectedPosition = position;
                // 通知数据改变
                notifyDataSetChanged();
                // 调用回调接口
                if (listener != null) {
                    listener.onCategorySelected(selectedPosition);
                }
            } else {
                // 直接调用回调接口
                if (listener != null) {
                    listener.onCategoryReselected(selectedPosition);
                }
            }
        }
    }

    public void setOnCategoryListener(OnCategoryListener onCategoryListener) {
        listener = onCategoryListener;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of throwing.
        return categories == null ? 0 : categories.size();
    }

    /**
     * Accepts only 0 to size-1. With four items, position 4 or -1 returns at once without any
     * callback. A valid call fires the same listener callbacks as a tap.
     */
    public void selectCategory(int position) {
        // 首先判断传递过来的位置是否在集合内
        if (categories == null || categories.size() <= 0 || position < 0 || position > categories.size() - 1) {
            return;
        }
        // 判断选中项是否和当前选中项相同
        if (position != selectedPosition) {
            // 取消上一次选中项
            if (selectedPosition != -1) {
                categories.get(selectedPosition).setSelected(false);
            }
            // 更新当前选中项
            categories.get(position).setSelected(true);
            selectedPosition = position;
            // 通知数据改变
            notifyDataSetChanged();
            // 调用回调接口
            if (listener != null) {
                listener.onCategorySelected(selectedPosition);
            }
        } else {
            // 直接调用回调接口
            if (listener != null) {
                listener.onCategoryReselected(selectedPosition);
            }
        }
    }

    /**
     * onCategorySelected receives the new index after the flags are updated and the redraw is
     * requested; onCategoryReselected receives the index that was already selected.
     */
    public interface OnCategoryListener {

        void onCategorySelected(int position);

        void onCategoryReselected(int position);
    }
}
