/*
 * Last guide page: it inflates its layout and wires one button. A click stores true under
 * "three_point_zero", opens MainActivity and finishes the guide activity.
 */
package app.pager;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.main.MainActivity;

import app.storage.PrefsUtils;
import app.util.ActivityUtil;

public class GuideFourPager extends GuidePager {

    private Button goMainButton;

    public GuideFourPager(Context context) {
        super(context);
    }

    /**
     * The flag is written before navigating, and finish() removes the guide activity so Back from
     * MainActivity does not return to it.
     */
    private void onGoMainClick(View v) {
        PrefsUtils.putBoolean(this.activity, "three_point_zero", true);
        ActivityUtil.startActivity(activity, MainActivity.class);
        activity.finish();
    }

    @Override
    public void bindEvents() {
        goMainButton.setOnClickListener(v -> onGoMainClick(v));
    }

    @Override
    public void initView() {
        this.pagerView = View.inflate(activity, R.layout.pager_guide_four, null);
        this.goMainButton = this.pagerView.findViewById(R.id.btn_go_main);
    }
}
