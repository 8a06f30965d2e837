/*
 * Shows a paged list of flower spending records from api/finance/list/ in a pull-to-refresh
 * RecyclerView. The page field is shared by the refresh and load-more listeners and the callback.
 * A refresh resets it to 1, a load-more raises it before the request, and the callback lowers it
 * again when a later page comes back empty or fails, so the next load-more asks for the same page.
 * The state panel (1 loading, 2 data, 3 failure, 4 empty) is switched only for page 1; later pages
 * only end the footer animation.
 */
package cn.pelvibex.ximo.activity;

import android.annotation.SuppressLint;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.FlowerInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;

import app.adapter.FlowerChangeAdapter;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.util.LoginUtil;
import app.util.RecyclerViewUtil;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 小红花支出列表界面
 */
@ContentView(value = R.layout.activity_flower_change)
@SuppressLint("NonConstantResourceId")
public class FlowerChangeListActivity extends BaseActivity {

    @ViewInject(value = R.id.rv_flower_change)
    private RecyclerView recyclerView;

    @ViewInject(value = R.id.rfl_flower_change)
    private SmartRefreshLayout refreshLayout;

    private FlowerChangeAdapter adapter;
    /**
     * One-based page number for the next or current request.
     */
    private int page = 1;

    @Override
    protected void setListeners() {

        refreshLayout.setOnRefreshListener(layout -> {
            page = 1;
            requestFinanceList();
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            // With nothing listed there is nothing to continue from, so the footer is closed
            // without a request.
            if (adapter.getData().size() == 0) {
                page = 1;
                refreshLayout.finishLoadMore();
            } else {
                // For example, with page 2 shown, this asks for page 3; if page 3 comes back
                // empty, the callback sets page back to 2.
                page++;
                requestFinanceList();
            }
        });

        //重新加载
        reloadButton.setOnClickListener(view -> {
            // Retries with the current page value, which is 1 whenever the failure panel was
            // shown.
            showPageState(1);
            requestFinanceList();
        });
    }

    @Override
    protected void initData() {
        // 1:加载中 2:有数据 3:加载失败 4:无数据
        showPageState(1);
        requestFinanceList();
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("小红花使用明细");
        findStateViews();

        RecyclerViewUtil.setVerticalList(self, recyclerView);
        // Starts with no data; the first successful response replaces it through setNewData.
        adapter = new FlowerChangeAdapter(self, null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 小红花支出明细数据
     */
    private void requestFinanceList() {
        String url = NetworkUtils.buildSessionUrl("api/finance/list/");

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));

        HttpClient.getInstance().getWithParams(url, params, new FinanceListCallback());
    }

    private class FinanceListCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String t) {
            // A body that does not parse as an array of records gives null and is handled like a
            // failed load.
            List<FlowerInfo> flowerInfoList = JSON.parseArray(t, FlowerInfo.class);
            if (flowerInfoList != null) {

                if (flowerInfoList.size() > 0) {
                    // Later pages are appended; page 1 replaces the list, so a refresh drops the
                    // older pages.
                    if (page > 1) {
                        adapter.addData(flowerInfoList);
                        refreshLayout.finishLoadMore(true);
                    } else {
                        showPageState(2);
                        adapter.setNewData(flowerInfoList);
                        refreshLayout.finishRefresh(true);
                    }
                } else {
                    if (page > 1) {
                        // An empty later page ends loading with the no-more-data footer, and page
                        // goes back to the last page that had rows.
                        refreshLayout.finishLoadMore(0, true, true);
                        page--;
                    } else {
                        // An empty first page shows the empty panel, clears the list and locks the
                        // footer in the no-more-data state.
                        showPageState(4);
                        adapter.setNewData(flowerInfoList);

                        refreshLayout.finishRefresh(true);
                        // 设置 Footer 为 没有更多数据状态
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

            } else {
                // Unparseable data is treated the same as a failed request.
                if (page > 1) {
                    refreshLayout.finishLoadMore(false);
                    page--;
                } else {
                    showPageState(3);
                    refreshLayout.finishRefresh(false);
                }
            }

        }

        @Override
        public void onFailure(int code, String errorMessage) {
            // Same rollback as in onError: page is restored so that a retry asks for the same page
            // again.
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                showPageState(3);
                refreshLayout.finishRefresh(false);
            }
            // Code 2 means the login expired: after the rollback the user is logged out and the
            // screen closes.
            if (code == 2) {
                //未登录
                LoginUtil.logoutOnAuthExpired(self);
                finish();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                showPageState(3);
                refreshLayout.finishRefresh(false);
            }
        }
    }
}
