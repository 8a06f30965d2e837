package app.adapter;

import android.content.Context;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.CategoryInfo;

import java.util.List;

/**
 * Grid of the category screen's volumes, age groups and dynasties: one cell with the name each.
 */
public class VolumeAdapter extends CategoryAdapter {

    public VolumeAdapter(Context context, List<CategoryInfo> data) {
        super(context, data);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_volume_category;
    }
}
