/*
 * Shows a list of 朵币 balance-change records, each row giving a description, a signed amount, the
 * time and the balance from one FlowerInfo. setNewData swaps in another list and addData appends
 * to the current one, and each of them then redraws every row. getData hands back the list the
 * adapter is drawing from.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.FlowerInfo;

import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class FlowerChangeAdapter extends RecyclerView.Adapter<FlowerChangeAdapter.FlowerChangeHolder> {

    private Context context;
    private List<FlowerInfo> flowers;

    public FlowerChangeAdapter(Context context, List<FlowerInfo> data) {
        this.context = context;
        this.flowers = data;
    }

    /**
     * Each field is read from the same list entry by position. The balance goes through
     * String.valueOf so that setText gets text; a bare int passed to setText would be taken as a
     * string resource id.
     */
    @Override
    public void onBindViewHolder(FlowerChangeHolder holder, int position) {
        // 朵币类型
        holder.typeText.setText(flowers.get(position).getDescription());
        // 朵币变化
        if (flowers.get(position).getType() == 1) {
            // Type 1 is shown with a minus sign and every other type with a plus, so a fee of 20
            // appears as -20 or +20.
            holder.countText.setText("-" + flowers.get(position).getTotal_fee());
        } else {
            holder.countText.setText("+" + flowers.get(position).getTotal_fee());
        }
        // 变化时间
        holder.timeText.setText(flowers.get(position).getCreate_time());
        // 朵币余额
        holder.residueText.setText(String.valueOf(flowers.get(position).getBalance()));
    }

    @Override
    public FlowerChangeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_flower_change, parent, false);
        return new FlowerChangeHolder(view);
    }

    class FlowerChangeHolder extends RecyclerView.ViewHolder {
        private TextView typeText;
        private TextView countText;
        private TextView timeText;
        private TextView residueText;

        private FlowerChangeHolder(View view) {
            super(view);
            typeText = view.findViewById(R.id.tv_flower_change_type);
            countText = view.findViewById(R.id.tv_flower_change_count);
            timeText = view.findViewById(R.id.tv_flower_change_time);
            residueText = view.findViewById(R.id.tv_flower_change_residue);
        }
    }

    @Override
    public int getItemCount() {
        return flowers == null ? 0 : flowers.size();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 其他方法
    ///////////////////////////////////////////////////////////////////////////

    public void setNewData(List<FlowerInfo> data) {
        // Keeps the caller's list object itself, so later edits the caller makes to it show up
        // after the next notify.
        this.flowers = data;
        notifyDataSetChanged();
    }

    public void addData(List<FlowerInfo> list) {
        // When no list is held, the given list becomes the storage, and later addData calls append
        // into that same caller's list. Appending needs a modifiable, non-null list.
        if (flowers == null) {
            flowers = list;
        } else {
            flowers.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list. Edits made through it are not drawn until a notify call.
     */
    public List<FlowerInfo> getData() {
        return flowers;
    }
}
