/*
 * Renders category tabs from NavInfo items, showing each name. The item whose select flag is true
 * gets the underline view and accent text colour; the others get grey text and no line. Selection
 * lives in the items, so moving the highlight means changing the flags and refreshing the adapter.
 */
package cn.pelvibex.ximo.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.NavInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class HomePoemTypeAdapter extends BaseQuickAdapter<NavInfo, BaseViewHolder> {

    public HomePoemTypeAdapter(int layoutResId, List<NavInfo> mData) {
        super(layoutResId, mData);
    }

    @Override
    protected void convert(BaseViewHolder helper, NavInfo item) {
        LinearLayout linear = helper.getView(R.id.lin_bottom_line);
        TextView textView = helper.getView(R.id.tv_poem_name);
        textView.setText(item.getName());
        // Both branches set the line and the colour so that a recycled row never keeps a previous
        // row's highlight.
        if (item.isSelect()) {
            linear.setVisibility(View.VISIBLE);
            textView.setTextColor(Color.parseColor("#2FCFAF"));
        } else {
            linear.setVisibility(View.GONE);
            textView.setTextColor(Color.parseColor("#999999"));
        }
    }
}
