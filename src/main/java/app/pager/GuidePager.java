/*
 * Base for guide pages: getPagerView returns whatever view the subclass builds in initView.
 */
package app.pager;

import android.content.Context;
import android.view.View;

import cn.pelvibex.ximo.activity.GuideActivity;

public class GuidePager {

    protected GuideActivity activity;
    protected View pagerView;

    /**
     * The context must be a GuideActivity or the cast throws. initView runs before bindEvents and
     * before subclass field initializers, so subclass fields set there must have no initializers.
     */
    public GuidePager(Context context) {
        activity = (GuideActivity) context;
        initView();
        bindEvents();
    }

    public View getPagerView() {
        return pagerView;
    }

    public void initView() {
    }

    public void bindEvents() {
    }
}
