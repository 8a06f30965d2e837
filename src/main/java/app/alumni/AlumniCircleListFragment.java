/*
 * Shows one paged list of circle posts, whose list type the parent sets before the page is shown.
 * loadList sends the current page and type to the circle list endpoint, and ResponseCallback
 * parses the JSON array. handleList then routes the result to appendList, handleEmpty or
 * handleError, and each of these picks a refresh or load-more finish depending on whether page is
 * 1 or higher. While loadStatus is 1, refresh and load-more only close their indicator, so
 * overlapping requests are not started. Row taps open the player page for that post, and taps on
 * the user block open that user's page.
 */
package app.alumni;

import app.base.LoadStatusFragment;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.util.RecyclerViewUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.AlumniCircleInfo;
import cn.pelvibex.ximo.frame.unit.useplay.UserPlayActivity;
import cn.pelvibex.ximo.frame.unit.userpager.UserPagerActivity;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * 院友圈/最新/关注/热门 等列表模块
 */
public class AlumniCircleListFragment extends LoadStatusFragment {

    // 加载状态：0 待加载，1 加载中，2 成功，3 失败，4 无数据

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AlumniCircleAdapter adapter;

    /**
     * Sent as the type request parameter and set by the parent through setListType.
     */
    private int listType;
    /**
     * The 1-based page of the current or next request. It is raised before a load-more and rolled
     * back when that load fails or comes back empty.
     */
    private int page = 1;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_list, container, false);
        refreshLayout = contentView.findViewById(R.id.rfl_list);
        recyclerView = contentView.findViewById(R.id.rv_list);
        return contentView;
    }

    @Override
    protected void onViewInitialized() {
        findStatusViews();

        RecyclerViewUtil.setVerticalList(activity, recyclerView);
        // The adapter starts with no list, and onLoadMore treats a null or empty adapter list as
        // nothing to page from.
        adapter = new AlumniCircleAdapter(activity, null);
        recyclerView.setAdapter(adapter);

        showLoadStatus(0);
    }

    @Override
    protected void onViewReady() {
        // 下拉刷新，上拉加载更多
        refreshLayout.setOnRefreshListener(event -> onRefresh(event));
        refreshLayout.setOnLoadMoreListener(event -> onLoadMore(event));
        // 加载重试事件
        reloadButton.setOnClickListener(v -> onRetryClick(v));
        // 点击播放完整记录
        adapter.setOnItemClickListener(index -> openPlayPage(index));
        // 用户动态（点击用户信息进入）
        adapter.setOnUserInfoClickListener(index -> openUserPage(index));
    }

    @Override
    protected void onInvisible() {
        // Unless a load is already running, this restarts the list from page 1 and shows the
        // loading state. During a running load it only closes the refresh header.
        if (loadStatus != 1) {
            page = 1;
            showLoadStatus(1);
            loadList();
        } else {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    protected void onVisible() {
        // Loads only when nothing has been loaded yet or when a load failed with page at 1. For
        // example, after a page-2 load-more fails, handleError drops page back to 1 and leaves
        // status 3, so the next visible event reloads page 1.
        if (loadStatus == 0 || (loadStatus == 3 && page == 1)) {
            needLazyLoad = false;
            showLoadStatus(1);
            loadList();
        }
    }

    @Override
    protected void onLazyLoad() {
        // Returns to the pending state with an empty adapter, so the next onVisible sees status 0
        // and loads page 1 again.
        page = 1;
        showLoadStatus(0);
        adapter.clearData();
    }

    @SuppressWarnings("unused")
    private void onRefresh(RefreshLayout event) {
        if (loadStatus != 1) {
            // A header refresh keeps the current rows in the adapter until appendList or
            // handleEmpty replaces them.
            loadStatus = 1;
            page = 1;
            loadList();
        } else {
            event.finishRefresh();
        }
    }

    @SuppressWarnings("unused")
    private void onLoadMore(RefreshLayout event) {
        if (loadStatus != 1) {
            List<AlumniCircleInfo> oldList = adapter.getData();
            // With no rows there is nothing to page from, so the footer closes without a request
            // and page returns to 1.
            if (oldList == null || oldList.size() == 0) {
                page = 1;
                event.finishLoadMore();
                return;
            }
            loadStatus = 1;
            // page is raised before the request, and handleError and handleEmpty lower it again.
            // For example, a failing request for page 3 leaves page at 2, so the next load-more
            // asks for page 3 again.
            page++;
            loadList();
        } else {
            event.finishLoadMore();
        }
    }

    @SuppressWarnings("unused")
    private void onRetryClick(View v) {
        page = 1;
        showLoadStatus(1);
        loadList();
    }

    private void openPlayPage(int index) {
        AlumniCircleInfo circleInfo = adapter.getItem(index);
        Intent intent = new Intent(activity, UserPlayActivity.class);
        intent.putExtra("restartPlay", 0);
        intent.putExtra("reciteId", circleInfo.getId());
        activity.startActivity(intent);
    }

    private void openUserPage(int index) {
        AlumniCircleInfo circleInfo = adapter.getItem(index);
        Intent intent = new Intent(activity, UserPagerActivity.class);
        intent.putExtra("user_name", circleInfo.getUsername());
        intent.putExtra("user_id", circleInfo.getUserid());
        activity.startActivity(intent);
    }

    private void loadList() {
        // The circle list path goes through buildSessionUrl, and page and type go as request
        // parameters.
        String listUrl = NetworkUtils.buildSessionUrl("api/student/circel/list/");
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("type", String.valueOf(listType));
        HttpClient.getInstance().getWithParams(listUrl, params, new ResponseCallback());
    }

    /**
     * 解析响应内容
     */
    private class ResponseCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String text) {
            // The body must be a JSON array of AlumniCircleInfo; handleList treats a null result
            // as a failure.
            List<AlumniCircleInfo> list = JSON.parseArray(text, AlumniCircleInfo.class);
            handleList(list);
        }

        /**
         * A thrown error and a failure response both take the same handleError path.
         */
        @Override
        public void onError(Throwable e, boolean isOnCallback) {
            handleError();
        }

        @Override
        public void onFailure(int code, String message) {
            handleError();
        }
    }

    private void handleList(List<AlumniCircleInfo> list) {
        if (list != null) {
            if (list.size() > 0) {
                appendList(list);
            } else {
                handleEmpty();
            }
        } else {
            handleError();
        }
    }

    private void handleError() {
        // A failed load-more keeps the rows already shown and only rolls page back. A failed first
        // page switches to the failure status instead.
        if (page > 1) {
            loadStatus = 3;
            refreshLayout.finishLoadMore(false);
            page--;
        } else {
            showLoadStatus(3);
            refreshLayout.finishRefresh(false);
        }
        NetworkUtils.showMessage("获取数据失败");
    }

    private void handleEmpty() {
        if (page > 1) {
            loadStatus = 4;
            // finishLoadMore(0, true, true) closes the footer at once as a success and marks that
            // no more data follows.
            refreshLayout.finishLoadMore(0, true, true);
            page--;
        } else {
            showLoadStatus(4);
            // An empty first page also clears the adapter and turns off further load-more.
            adapter.setData(null);
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void appendList(List<AlumniCircleInfo> list) {
        // Pages after the first are appended, while page 1 replaces the whole list.
        if (page > 1) {
            loadStatus = 2;
            adapter.addData(list);
            refreshLayout.finishLoadMore(true);
        } else {
            showLoadStatus(2);
            adapter.setData(list);
            refreshLayout.finishRefresh(true);
        }
    }

    public void setListType(int type) {
        listType = type;
    }
}
