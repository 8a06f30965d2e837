/*
 * Shows a paged list of followed users with pull-to-refresh and load-more. Opening a row starts
 * that user's page. `currentPage` is shared between the refresh and load-more handlers and the
 * request callback. A handler sets the page before calling `loadAttentionList`, and
 * `AttentionCallback` either replaces the list (page 1) or appends to it, moving the page back by
 * one whenever a later page brings nothing or fails. `setListeners` uses the adapter created in
 * `initView`, so `initView` must run first.
 */
package cn.pelvibex.ximo.activity;

import app.adapter.AttentionAdapter;
import app.util.RecyclerViewUtil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.http.HttpClient;
import app.http.NetworkUtils;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.unit.userpager.UserPagerActivity;

import app.util.LoginUtil;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_my_attention)
public class MyAttentionActivity extends BaseActivity {

    @ViewInject(R.id.rfl_my_attention)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.rv_my_attention)
    private RecyclerView recyclerView;

    /** 适配器 */
    private AttentionAdapter adapter;
    /** 当前页码 */
    private int currentPage = 1;

    @Override
    protected void initData() {
        showPageState(1);
        loadAttentionList();
    }

    

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshListener(ref -> onRefresh(ref));
        refreshLayout.setOnLoadMoreListener(ref -> onLoadMore(ref));
        reloadButton.setOnClickListener(view -> onRetryClick(view));
        adapter.setOnUserClickListener((position, data) -> openUserPage(position, data));
    }

    

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("我的关注");
        findStateViews();

        RecyclerViewUtil.setVerticalList(self, recyclerView);
        // Created empty; the first successful response fills it through `setNewData`.
        adapter = new AttentionAdapter(self, null);
        recyclerView.setAdapter(adapter);
    }

    private void onRefresh(RefreshLayout ref) {
        currentPage = 1;
        loadAttentionList();
    }

    private void onLoadMore(RefreshLayout ref) {
        List<UserInfo> dataList = adapter.getData();
        // With nothing loaded yet there is no next page to fetch, so the page resets to 1 and the
        // load-more spinner is closed without a request.
        if (dataList.size() == 0) {
            currentPage = 1;
            refreshLayout.finishLoadMore();
        } else {
            currentPage++;
            loadAttentionList();
        }
    }

    private void onRetryClick(View ref) {
        showPageState(1);
        loadAttentionList();
    }

    private void openUserPage(int position, UserInfo userInfo) {
        Intent intent = new Intent(self, UserPagerActivity.class);
        // The target page receives both the followed user's name and id taken from the row's
        // nested object.
        intent.putExtra("user_name", userInfo.getObject().getName());
        intent.putExtra("user_id", userInfo.getObject().getId());
        startActivity(intent);
    }

    /** 加载关注列表 */
    private void loadAttentionList() {
        String sessionUrl = NetworkUtils.buildSessionUrl("api/member/collection/list/");
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(currentPage));
        HttpClient.getInstance().getWithParams(sessionUrl, params, new AttentionCallback());
    }

    private class AttentionCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String result) {
            List<UserInfo> list = JSON.parseArray(result, UserInfo.class);
            if (list != null) {
                // Page 1 replaces the adapter data and shows state 2. Later pages append and only
                // close the load-more spinner.
                if (list.size() > 0) {
                    if (currentPage > 1) {
                        adapter.addData(list);
                        refreshLayout.finishLoadMore(true);
                    } else {
                        showPageState(2);
                        adapter.setNewData(list);
                        refreshLayout.finishRefresh(true);
                    }
                } else {
                    if (currentPage > 1) {
                        // Closes load-more with no delay, success and no more data, then undoes
                        // the increment made by `onLoadMore`.
                        refreshLayout.finishLoadMore(0, true, true);
                        currentPage--;
                    } else {
                        // An empty first page shows state 4, clears the adapter with the empty
                        // list and disables further load-more.
                        showPageState(4);
                        adapter.setNewData(list);
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else {
                // A null parse result is handled like a failed request: roll back on later pages,
                // or show state 3 on page 1.
                if (currentPage > 1) {
                    refreshLayout.finishLoadMore(false);
                    currentPage--;
                } else {
                    showPageState(3);
                    refreshLayout.finishRefresh(false);
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (currentPage > 1) {
                refreshLayout.finishLoadMore(false);
                currentPage--;
            } else {
                showPageState(3);
                refreshLayout.finishRefresh(false);
            }
        }

        @Override
        public void onFailure(int code, String message) {
            if (currentPage > 1) {
                refreshLayout.finishLoadMore(false);
                currentPage--;
            } else {
                showPageState(3);
                refreshLayout.finishRefresh(false);
            }
            // Code 2 runs the login helper's expiry handling and closes this page after the usual
            // rollback.
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
                finish();
            }
        }
    }
}
