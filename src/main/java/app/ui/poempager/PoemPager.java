/*
 * Base for the pages of the poem detail screen, holding the shared state and the four state views
 * that subclasses assign in initViews. The constructor requires the context to be a
 * PoemDetailActivity, since the cast fails otherwise. It then calls initViews and bindListeners,
 * both overridable, so subclasses run them before their own constructor bodies. showState makes at
 * most one state view visible and records state, which subclasses read in onShow to decide whether
 * to fetch.
 */
package app.ui.poempager;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;

public class PoemPager {
    protected int state;
    protected String name;
    protected int poemId;
    protected PoemDetailActivity activity;

    protected View rootView;
    protected View loadingView;
    protected View successView;
    protected View errorView;
    protected View emptyView;

    protected Button reloadButton;

    PoemPager(Context context, String name, int poemId) {
        this.activity = (PoemDetailActivity) context;
        this.name = name;
        this.poemId = poemId;
        initViews();
        bindListeners();
    }

    public void initViews() {

    }

    public String getName() {
        return name;
    }

    public View getRootView() {
        return rootView;
    }

    public void bindListeners() {

    }

    public void reset() {

    }

    public void reload() {

    }

    public void onShow() {

    }

    // 0: not loaded, 1: loading, 2: loaded, 3: error, 4: empty
    public void showState(int state) {
        // All four views are hidden first, so state 0, or any value outside 1–4, leaves them all
        // hidden.
        loadingView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        switch (state) {
            case 1:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 2:
                successView.setVisibility(View.VISIBLE);
                break;
            case 3:
                errorView.setVisibility(View.VISIBLE);
                break;
            case 4:
                emptyView.setVisibility(View.VISIBLE);
                break;
        }
        this.state = state;
    }
}
