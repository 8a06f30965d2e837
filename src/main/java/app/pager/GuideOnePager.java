/*
 * Guide page whose view is only the inflated pager_guide_one layout, with no events bound.
 */
package app.pager;

import android.content.Context;
import android.view.View;

import cn.pelvibex.ximo.R;

public class GuideOnePager extends GuidePager {

    public GuideOnePager(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        this.pagerView = View.inflate(activity, R.layout.pager_guide_one, null);
    }
}
