/*
 * Base class for one tab page of UserPlayActivity. The constructor inflates a layout holding
 * loading, content, error and empty areas plus a refreshable list, then calls the overridable
 * initViews and bindListeners. setViewState shows at most one area and stores the state in
 * viewState, which subclasses read to decide whether to load. The context passed in must be a
 * UserPlayActivity, or the cast throws.
 */
package torvovio;

import app.util.RecyclerViewUtil;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.unit.useplay.UserPlayActivity;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class BasePager {
    protected UserPlayActivity activity;
    protected String label;
    protected int targetId;
    protected View rootView;
    //加载状态，加载中、加载成功、加载失败、空数据状态
    protected View loadingView;
    protected View successView;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;

    protected View errorView;
    protected Button retryButton;

    protected View emptyView;
    /**
     * 0 initial with all areas hidden, 1 loading, 2 content, 3 error, 4 empty.
     */
    protected int viewState;

    public BasePager(Context context, String label, int targetId) {
        this.activity = (UserPlayActivity) context;
        this.label = label;
        this.targetId = targetId;

        // Called from the constructor, so subclass overrides run before the subclass's own field
        // initializers; a field set in initViews survives only if its declaration has no
        // initializer.
        initViews();
        bindListeners();
    }

    /**
     * Hook run once after initViews, so the views already exist when subclasses attach listeners.
     */
    public void bindListeners() {
    }

    public void initViews() {
        rootView = View.inflate(this.activity, R.layout.pager_user_play, null);

        loadingView = rootView.findViewById(R.id.load_ing);            //加载中视图
        successView = rootView.findViewById(R.id.load_success);        //加载完成视图
        refreshLayout = rootView.findViewById(R.id.rfl_user_play);
        recyclerView = rootView.findViewById(R.id.rv_user_play);

        errorView = rootView.findViewById(R.id.load_error);            //加载失败视图
        retryButton = rootView.findViewById(R.id.btn_reloading);       //重新加载按钮

        emptyView = rootView.findViewById(R.id.load_empty);            //加载为空视图

        // State 0 hides all four areas until a subclass loads data.
        setViewState(0);
        RecyclerViewUtil.setVerticalList(this.activity, recyclerView);
    }

    public void onRelease() {
    }

    public void onVisible() {

    }

    public void onReload() {

    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Every area is hidden first, so a state outside 1 to 4, such as 0, leaves all hidden but is
     * still stored.
     */
    public void setViewState(int state) {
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

        this.viewState = state;
    }
}
