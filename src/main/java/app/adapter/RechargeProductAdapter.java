/*
 * Lists recharge products as selectable price cards, with at most one product selected at a time.
 * Selection is tracked in two places, selectedPosition and each item's selected flag, and both the
 * tap handler and setSelectedPosition keep them in step. Each clears the old flag, sets the new
 * one, stores the index, rebinds every row and then notifies the listener. Choosing the position
 * that is already selected fires onProductReselected instead. The list, the context and getItem
 * come from BaseRecyclerAdapter.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseRecyclerAdapter;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.RechargeProductInfo;
import cn.pelvibex.ximo.util.NumberFormatUtil;

import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class RechargeProductAdapter extends BaseRecyclerAdapter<RechargeProductInfo, RechargeProductAdapter.ProductViewHolder> {

    /**
     * -1 means nothing is selected yet. Any other value is an index into data whose item has its
     * selected flag set.
     */
    private int selectedPosition = -1;
    private ProductSelectListener productSelectListener;

    public RechargeProductAdapter(Context context, List<RechargeProductInfo> data) {
        super(context, data);
    }

    /**
     * Returns whatever the base getItem gives for selectedPosition, which is still -1 until a
     * product has been picked.
     */
    public RechargeProductInfo getSelectedProduct() {
        return getItem(selectedPosition);
    }

    @Override
    protected ProductViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_recharge_product, parent, false);
        return new ProductViewHolder(itemView);
    }

    @Override
    protected void onBindItem(ProductViewHolder viewHolder, int position) {

        RechargeProductInfo info = data.get(position);
        viewHolder.days.setText(info.getName());

        String mPrice = "¥" + NumberFormatUtil.formatPrice(info.getNow_price());
        viewHolder.nowPrice.setText(mPrice);

        String pPrice = "原价￥" + NumberFormatUtil.formatPrice(info.getOrigin_price());
        viewHolder.originPrice.setText(pPrice);
        // When the current price equals the original, the original price is hidden with INVISIBLE
        // so it keeps its space. For example, a current price of 30 and an original of 50 shows
        // the original struck through.
        if (info.getNow_price() == info.getOrigin_price()) {
            viewHolder.originPrice.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.originPrice.setVisibility(View.VISIBLE);
            // The strike-through flag is OR'd into the existing paint flags, so the text's other
            // paint flags are kept.
            viewHolder.originPrice.setPaintFlags(viewHolder.originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Calling setSelected on the texts and the row lets selector drawables and colours in the
        // layout follow the item's flag.
        viewHolder.days.setSelected(info.isSelected());
        viewHolder.nowPrice.setSelected(info.isSelected());
        viewHolder.originPrice.setSelected(info.isSelected());
        viewHolder.itemView.setSelected(info.isSelected());

        // The tag appears only when first_buy_status is exactly 1; any other value hides it.
        if (info.getFirst_buy_status() == 1) {
            viewHolder.tag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tag.setVisibility(View.GONE);
        }
    }


    class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView days;
        TextView nowPrice;
        TextView originPrice;
        ImageView tag;

        ProductViewHolder(View itemView) {
            super(itemView);

            days = itemView.findViewById(R.id.tv_days);
            nowPrice = itemView.findViewById(R.id.tv_now_price);
            originPrice = itemView.findViewById(R.id.tv_origin_price);
            tag = itemView.findViewById(R.id.iv_poem_tag);

            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {

            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // With selectedPosition at 2 and a tap on row 4: item 2 is cleared, item 4 is flagged,
            // selectedPosition becomes 4, and onProductSelected(4) is called after the rebind.
            if (position != selectedPosition) {

                // The -1 check avoids indexing data before anything has been selected.
                if (selectedPosition != -1) {
                    data.get(selectedPosition).setSelected(false);
                }

                data.get(position).setSelected(true);
                selectedPosition = position;
                notifyDataSetChanged();

                if (productSelectListener != null) {
                    productSelectListener.onProductSelected(selectedPosition);
                }

            } else {

                if (productSelectListener != null) {
                    productSelectListener.onProductReselected(selectedPosition);
                }

            }
        }
    }


    public interface ProductSelectListener {
        void onProductSelected(int position);
        void onProductReselected(int position);
    }

    public void setOnProductSelectListener(ProductSelectListener listener) {
        this.productSelectListener = listener;
    }

    public void setSelectedPosition(int position) {

        // An empty or null list, or any position outside 0..size-1, is ignored silently and no
        // listener is called.
        if (data != null && data.size() > 0 && position >= 0 && position <= data.size() - 1) {
            if (position != selectedPosition) {

                if (selectedPosition != -1) {
                    data.get(selectedPosition).setSelected(false);
                }

                data.get(position).setSelected(true);
                selectedPosition = position;
                notifyDataSetChanged();

                if (productSelectListener != null) {
                    productSelectListener.onProductSelected(selectedPosition);
                }

            } else {

                if (productSelectListener != null) {
                    productSelectListener.onProductReselected(selectedPosition);
                }

            }
        }
    }
}
