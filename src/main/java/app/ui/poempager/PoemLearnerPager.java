/*
 * Lists other users' study recordings for a poem, page by page, in a pull-to-refresh list.
 * pageIndex holds the page for the next request: refresh and reload reset it to 1, and load-more
 * increments it. Each LearnerCallback captures the page it was created for, so a failure can roll
 * pageIndex back. Page 1 results replace the list and drive the loaded, empty or error state,
 * while later pages append and only finish the load-more indicator. Tapping an item opens the
 * recording player for that entry.
 */
package app.ui.poempager;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LearnerAdapter;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.storage.UserSession;
import app.util.RecyclerViewUtil;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.unit.useplay.UserPlayActivity;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class PoemLearnerPager extends PoemPager {
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView listView;

    private LearnerAdapter adapter;
    /**
     * Page number of the next request, starting at 1; after a failure it is moved back one, so a
     * retry asks for the same page.
     */
    private int pageIndex = 1;

    public PoemLearnerPager(Context context, String name, int poemId) {
        super(context, name, poemId);
    }

    private void onRefresh(RefreshLayout layout) {
        pageIndex = 1;
        loadPage();
    }

    private void onLoadMore(RefreshLayout layout) {
        // With nothing loaded there is no page to follow, so the indicator is stopped and paging
        // restarts at 1 instead of requesting page 2.
        if (adapter.getData().size() == 0) {
            pageIndex = 1;
            refreshLayout.finishLoadMore();
            return;
        }
        // Incremented before loadPage so the new callback captures the page being requested, for
        // example 2 once page 1 is shown.
        pageIndex++;
        loadPage();
    }

    private void onReloadClick(View v) {
        showState(1);
        loadPage();
    }

    private void onItemClick(int position) {
        UserInfo data = adapter.getItem(position);
        // A null item ends the click without navigating.
        if (data == null) {
            return;
        }
        Intent intent = new Intent(activity, UserPlayActivity.class);
        intent.putExtra("restartPlay", 0);
        intent.putExtra("reciteId", data.getStudysound_id());
        activity.startActivity(intent);
    }

    private void loadPage() {
        String url = null;
        // Uses the session URL when a user is signed in and the plain URL otherwise; both target
        // the same endpoint.
        if (UserSession.getUserInfo() == null) url = NetworkUtils.buildBaseUrl("api/otheruserstudytangshi_list/");
        else url = NetworkUtils.buildSessionUrl("api/otheruserstudytangshi_list/");

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(poemId));
        params.put("page", String.valueOf(pageIndex));

        // The callback uses the page sent, not the current pageIndex, to decide
        // between replacing and appending.
        HttpClient.getInstance().getWithParams(url, params, new LearnerCallback());
    }

    @Override
    public void reset() {
        showState(0);
        // Back to page 1 with no rows, so the next onShow starts from the first page.
        pageIndex = 1;
        if (adapter != null) {
            adapter.clearData();
        }
    }

    @Override
    public void onShow() {
        if (state == 0 || state == 3) {
            showState(1);
            loadPage();
        }
    }

    @Override
    public void bindListeners() {
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));
        reloadButton.setOnClickListener((v) -> onReloadClick(v));
        adapter.setOnLearnerClickListener((position -> onItemClick(position)));
    }

    @Override
    public void initViews() {
        super.initViews();

        rootView = View.inflate(activity, R.layout.pager_poem_learner, null);
        loadingView = rootView.findViewById(R.id.load_ing);
        successView = rootView.findViewById(R.id.load_success);
        refreshLayout = rootView.findViewById(R.id.rfl_poem_learner);
        listView = rootView.findViewById(R.id.rv_poem_learner);
        errorView = rootView.findViewById(R.id.load_error);
        reloadButton = rootView.findViewById(R.id.btn_reloading);
        emptyView = rootView.findViewById(R.id.load_empty);

        showState(0);

        RecyclerViewUtil.setVerticalList(activity, listView);
        // The adapter is created here, so it already exists when the base constructor calls
        // bindListeners next.
        adapter = new LearnerAdapter(activity, null);
        listView.setAdapter(adapter);
    }

    @Override
    public void reload() {
        showState(1);
        pageIndex = 1;
        loadPage();
    }

    private class LearnerCallback implements HttpClient.JsonCallback {
        /**
         * Initialised when loadPage creates the callback, capturing pageIndex at request time;
         * later refreshes or load-mores do not change it.
         */
        private final int page = pageIndex;

        @Override
        public void onError(Throwable e, boolean isOnCallback) {
            // A failed later page restores pageIndex to the last page shown: if page 3 fails, it
            // goes back to 2, so the next load-more requests 3 again. A failed first page shows
            // the error state.
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                pageIndex = page - 1;
            } else {
                showState(3);
                refreshLayout.finishRefresh(false);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                pageIndex = page - 1;
            } else {
                showState(3);
                refreshLayout.finishRefresh(false);
            }
        }

        @Override
        public void onSuccess(String result) {
            List<UserInfo> temp = null;
            // parseArray is outside any try, so a malformed body throws out of onSuccess instead
            // of showing the error state.
            temp = JSON.parseArray(result, UserInfo.class);
            if (temp != null) {
                if (temp.size() > 0) {
                    if (page > 1) {
                        adapter.addData(temp);
                        refreshLayout.finishLoadMore(true);
                    } else {
                        showState(2);
                        adapter.setNewData(temp);
                        refreshLayout.finishRefresh(true);
                    }

                } else {
                    if (page > 1) {
                        // An empty later page ends load-more with no more data and rolls pageIndex
                        // back, since that page added nothing.
                        refreshLayout.finishLoadMore(0, true, true);
                        pageIndex = page - 1;
                    } else {
                        // An empty first page shows the empty state, clears any old rows and
                        // blocks further load-more.
                        showState(4);
                        adapter.setNewData(temp);
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else {
                if (page > 1) {
                    refreshLayout.finishLoadMore(false);
                    pageIndex = page - 1;
                } else {
                    showState(3);
                    refreshLayout.finishRefresh(false);
                }
            }
        }
    }
}
