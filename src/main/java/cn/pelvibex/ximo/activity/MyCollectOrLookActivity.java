/*
 * Lists either collected poems or browsed poems, chosen by the "type" intent extra, with paging,
 * tap-to-open and long-press delete. `page` drives `loadList`, and `ListCallback` replaces or
 * appends rows and rolls the page back when a later page fails or is empty. A confirmed delete
 * shows a loading dialog, posts the delete, removes the row and broadcasts a change.
 * `CollectChangeReceiver` reloads the list on any such broadcast not tagged with this class's
 * name. Hooks must run in order: `readIntentExtras` sets `listType` and the dialog, `initView`
 * reads `listType` and creates the adapter, and `setListeners` uses that adapter.
 */
package cn.pelvibex.ximo.activity;

import app.util.BroadcastUtil;
import app.util.LoadingDialogUtil;
import app.util.LoginUtil;
import app.util.RecyclerViewUtil;
import app.util.ToastUtil;
import app.adapter.CollectAdapter;
import app.http.HttpClient;
import app.http.NetworkUtils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.CollectAndLooksInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_my_collect_look)
public class MyCollectOrLookActivity extends BaseActivity {

    @ViewInject(R.id.rfl_my_collect_look)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.rv_my_collect_look)
    private RecyclerView recyclerView;

    /** 当前页码 */
    private int page = 1;
    /** 类型 1：收藏，其余：浏览 */
    private int listType;
    /** 适配器 */
    private CollectAdapter adapter;
    /** 收藏添加或取消广播接收器 */
    private CollectChangeReceiver collectChangeReceiver;
    /** 加载对话框 */
    private AlertDialog loadingDialog;

    @Override
    protected void initData() {
        showPageState(1);
        loadList();
    }

    

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshListener(ref -> onRefresh(ref));
        refreshLayout.setOnLoadMoreListener(ref -> onLoadMore(ref));
        adapter.setOnItemLongClickListener(i -> confirmDelete(i));
        adapter.setOnItemClickListener(i -> openPoemDetail(i));
        // Registered once per activity for the collect-change action and unregistered in
        // `onDestroy`; the null check prevents a second registration.
        if (collectChangeReceiver == null) {
            collectChangeReceiver = new CollectChangeReceiver();
            BroadcastUtil.registerReceiverForAction(self, collectChangeReceiver, "pelvibex.intent.action.ACTION_COLLECT_CHANGE");
        }
    }

    

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        loadingDialog = LoadingDialogUtil.createLoadingDialog(self);
        listType = intent.getIntExtra("type", -1);
    }

    

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        if (listType == 1) setTitleText("我的收藏");
        else setTitleText("我的浏览");
        findStateViews();

        RecyclerViewUtil.setVerticalList(self, recyclerView);
        adapter = new CollectAdapter(self, null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (collectChangeReceiver != null) {
            BroadcastUtil.unregisterReceiver(self, collectChangeReceiver);
            collectChangeReceiver = null;
        }
    }

    private void onRefresh(RefreshLayout ref) {
        page = 1;
        loadList();
    }

    private void onLoadMore(RefreshLayout ref) {
        // Increments before requesting; `ListCallback` decrements again if that page is empty or
        // fails.
        page++;
        loadList();
    }

    /** 确认是否删除 */
    private void confirmDelete(int position) {
        // The row is captured when the dialog opens, so the confirm button deletes the item that
        // was long-pressed.
        CollectAndLooksInfo info = adapter.getItem(position);

        new AlertDialog.Builder(self)
                .setMessage("确认删除吗？")
                .setNegativeButton("取消", (dialog, which) -> onCancelDelete(dialog, which))
                .setPositiveButton("确认", (dialog, which) -> onConfirmDelete(info, dialog, which))
                .show();
    }

    private static void onCancelDelete(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onConfirmDelete(CollectAndLooksInfo info, DialogInterface dialog, int which) {
        dialog.dismiss();
        loadingDialog.show();
        deleteCollect(info);
    }

    /** 打开唐诗信息 */
    private void openPoemDetail(int position) {
        CollectAndLooksInfo info = adapter.getItem(position);
        Intent intent = new Intent(this, PoemDetailActivity.class);
        intent.putExtra("id", info.getTangshiid());
        startActivity(intent);
    }

    /** 加载列表数据 */
    private void loadList() {
        // The same list endpoint serves both list kinds; only the "type" and "page" parameters
        // differ.
        String listUrl = NetworkUtils.buildSessionUrl(String.format("api/%s/", "collection_list"));
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(listType));
        params.put("page", String.valueOf(page));
        HttpClient.getInstance().getWithParams(listUrl, params, new ListCallback());
    }

    private class ListCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String result) {
            List<CollectAndLooksInfo> list = JSON.parseArray(result, CollectAndLooksInfo.class);
            if (list != null) {
                if (list.size() > 0) {
                    // Page 1 replaces the rows and shows state 2; later pages append. An empty
                    // later page closes load-more as having no more data and rolls the page back.
                    if (page > 1) {
                        adapter.addData(list);
                        refreshLayout.finishLoadMore(true);
                    } else {
                        showPageState(2);
                        adapter.setNewData(list);
                        refreshLayout.finishRefresh(true);
                    }
                } else {
                    if (page > 1) {
                        refreshLayout.finishLoadMore(0, true, true);
                        page--;
                    } else {
                        // An empty first page shows state 4, clears the rows and disables
                        // load-more.
                        showPageState(4);
                        adapter.setNewData(list);
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else {
                // A null parse result is treated like a failed request.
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
        public void onError(Throwable ex, boolean isOnCallback) {
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                showPageState(3);
                refreshLayout.finishRefresh(false);
            }
        }

        @Override
        public void onFailure(int code, String message) {
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                showPageState(3);
                refreshLayout.finishRefresh(false);
            }
            // Code 2 runs the login helper's expiry handling and closes the page.
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
                finish();
            }
        }
    }

    /** 删除 */
    public void deleteCollect(CollectAndLooksInfo info) {
        String deleteUrl = NetworkUtils.buildSessionUrl(String.format("api/%s/", "mytangshi_del"));
        Map<String, Object> params = new HashMap<>();
        params.put("tangshiid", info.getId());
        HttpClient.getInstance().postJson(deleteUrl, params, new DeleteCallback(info));
    }

    private class DeleteCallback implements HttpClient.JsonCallback {
        CollectAndLooksInfo info;

        DeleteCallback(CollectAndLooksInfo info) {
            this.info = info;
        }

        @Override
        public void onSuccess(String result) {
            loadingDialog.dismiss();
            // Any non-empty response body counts as a successful delete; an empty body shows the
            // retry toast and keeps the row.
            if (!TextUtils.isEmpty(result)) {
                adapter.removeItem(info);
                ToastUtil.showToast("删除成功！");

                // 发送删除成功的广播
                Intent intent = new Intent();
                intent.setAction("pelvibex.intent.action.ACTION_COLLECT_CHANGE");
                // The sender tags the broadcast with its own class name so `CollectChangeReceiver`
                // in this class skips the reload; the row was already removed locally.
                intent.putExtra("self_action", self.getClass().getSimpleName());
                BroadcastUtil.sendBroadcast(self, intent);
            } else {
                ToastUtil.showToast("删除失败，请重试");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            ToastUtil.showToast("删除失败，请重试");
        }

        @Override
        public void onFailure(int code, String msg) {
            loadingDialog.dismiss();
            // Code 2 runs the expiry handling without closing the page, and code 0 shows no toast.
            // Any other code shows the retry message.
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
            } else if (code != 0) {
                ToastUtil.showToast("删除失败，请重试");
            }
        }
    }

    /** 收藏添加或取消广播接收器 */
    private class CollectChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String selfAction = intent.getStringExtra("self_action");
            String selfName = self.getClass().getSimpleName();
            // Matching is by simple class name. A broadcast from another sender, or one with no
            // tag, returns the page to state 1 and reloads from the current page.
            if (!TextUtils.equals(selfAction, selfName)) {
                showPageState(1);
                loadList();
            }
        }
    }
}
