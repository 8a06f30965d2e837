/*
 * Shows plain hint strings through BaseRecyclerAdapter, which provides the data list, the context
 * and the item listener; a tap on a row reports that row's position to the listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseRecyclerAdapter;
import cn.pelvibex.ximo.R;

import java.util.List;

public class HintAdapter extends BaseRecyclerAdapter<String, HintAdapter.HintHolder> {

    public HintAdapter(Context context, List<String> data) {
        super(context, data);
    }

    @Override
    protected void onBindItem(HintHolder holder, int position) {
        String hint = data.get(position);
        holder.hintText.setText(hint);
    }

    @Override
    protected HintHolder onCreateItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hint_list, parent, false);
        return new HintHolder(view);
    }

    class HintHolder extends RecyclerView.ViewHolder {
        private final TextView hintText;

        HintHolder(View view) {
            super(view);
            this.hintText = view.findViewById(R.id.tv_hint);
            // 设置监听
            view.setOnClickListener(this::handleClick);
        }

        /**
         * Reads the holder's position at click time rather than at bind time, so the reported
         * index stays correct after rows above it are added or removed.
         */
        private void handleClick(View view) {
            if (HintAdapter.this.listener != null) {
                HintAdapter.this.listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
