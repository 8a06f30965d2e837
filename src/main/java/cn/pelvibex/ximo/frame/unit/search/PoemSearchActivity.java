/*
 * Runs a poem search screen: typing in the search box asks the server for title hints, shown in a
 * list that fills the space above the soft keyboard while it is open. Submitting, tapping the
 * action button or picking a hint starts a paged poem list request. Pull-to-refresh and load-more
 * drive the shared page counter. Each list request gets a new callback stored in
 * currentPoemCallback, and replies from older callbacks are dropped. A login-change broadcast
 * reloads page 1, and the keyboard height listener is attached only between onResume and onPause.
 */
package cn.pelvibex.ximo.frame.unit.search;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HintAdapter;
import app.adapter.PoemAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.http.HttpClient;
import app.http.NetworkUtils;
import keyboard.HeightListener;
import keyboard.KeyboardWatcher;
import androidx.core.content.ContextCompat;
import app.storage.UserSession;
import app.util.BroadcastUtil;
import app.util.RecyclerViewUtil;
import app.util.SearchViewUtil;
import app.statusbar.StatusBarHelper;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.TangShiInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 诗词搜索
 */
@ContentView(R.layout.activity_poem_search)
@SuppressLint("NonConstantResourceId")
public class PoemSearchActivity extends BaseActivity {
    @ViewInject(R.id.ll_root)
    private LinearLayout rootLayout;
    @ViewInject(R.id.ll_search_input)
    private LinearLayout searchInputLayout;
    @ViewInject(R.id.sv_search_input)
    private SearchView searchView;
    @ViewInject(R.id.tv_search_go)
    private TextView searchButton;

    @ViewInject(R.id.rv_hint)
    private RecyclerView hintList;

    @ViewInject(R.id.rfl_poem_list)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.rv_poem_list)
    private RecyclerView rvPoemList;
    private PoemAdapter poemAdapter;

    /**
     * Page of the newest list request; moved back by one when a load-more page fails or comes back
     * empty, so the next load-more asks for the same page again.
     */
    private int page=1;
    private String query;
    /**
     * Tracks only hint requests; list requests are told apart by callback identity instead.
     */
    private Callback.Cancelable pendingRequest;
    /**
     * Callback of the latest poem list request; responses to earlier requests are ignored.
     */
    private PoemListCallback currentPoemCallback;

    /**
     * 登录成功后更新数据
     */
    private LoginChangeReceiver loginReceiver;

    private class LoginChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from page 1, since the results can differ by login state.
            page = 1;
            showPageState(1);
            requestPoemList();
        }
    }
    /**
     * 键盘高度
     */
    private KeyboardWatcher keyboardWatcher;
    private HeightListener heightListener;
    /**
     * 联想提示
     */
    private HintAdapter hintAdapter;

    private class AssociationCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String response) {
            List<String> data = JSON.parseArray(response, String.class);
            hintAdapter.setData(data);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onFailure(int httpCode, String message) {
        }
    }

    private class PoemListCallback implements HttpClient.JsonCallback {
        /**
         * Captured when the callback is built, just after page was set for this request.
         */
        private final int requestPage = page;

        private boolean isStale() {
            if (this == currentPoemCallback) {
                return false;
            }
            // A load-more reply that a page-1 reload has overtaken still has to end the footer
            // animation. Example: page 3 is loading and the user pulls to refresh; page becomes 1,
            // and when the page-3 reply arrives it stops the footer with failure and is otherwise
            // ignored.
            if (requestPage > 1 && page == 1) {
                refreshLayout.finishLoadMore(false);
            }
            return true;
        }

        @Override
        public void onSuccess(String response) {
            if (isStale()) {
                return;
            }
            List<TangShiInfo> data = JSON.parseArray(response, TangShiInfo.class);
            if (data != null) { //服务器返回数据
                if (data.size() > 0) { //总数据量不为0
                    if (page > 1) { //加载更多
                        poemAdapter.addData(data);
                        refreshLayout.finishLoadMore(true);
                    } else { //刷新
                        showPageState(2);
                        poemAdapter.setNewData(data);
                        refreshLayout.finishRefresh(true);
                    }
                } else { //总数据量为0
                    if (page > 1) { //加载更多
                        // No more rows: marks the end of data and steps page back, so from page 4
                        // it returns to 3.
                        refreshLayout.finishLoadMore(0, true, true);
                        page--;
                    } else { //刷新
                        // State 4 is the one this class shows for an empty first page; the list is
                        // cleared and load-more is switched to no-more-data.
                        showPageState(4);
                        poemAdapter.setNewData(data);
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else { //数据解析为空
                if (page > 1) { //加载更多
                    refreshLayout.finishLoadMore(false);
                    page--;
                } else { //刷新
                    // A reply that parses to null is handled like a request error.
                    showPageState(3);
                    refreshLayout.finishRefresh(false);
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (isStale()) {
                return;
            }
            if (page > 1) { //加载更多
                refreshLayout.finishLoadMore(false);
                page--;
            } else { //刷新
                showPageState(3);
                refreshLayout.finishRefresh(false);
            }
        }

        @Override
        public void onFailure(int httpCode, String message) {
            if (isStale()) {
                return;
            }
            if (page > 1) { //加载更多
                refreshLayout.finishLoadMore(false);
                page--;
            } else { //刷新
                showPageState(3);
                refreshLayout.finishRefresh(false);
            }
        }
    }

    private void initPoemList() {
        //古诗
        RecyclerViewUtil.setGridLayout(self, rvPoemList, 3);
        poemAdapter = new PoemAdapter(self, null);
        rvPoemList.setAdapter(poemAdapter);
        //联想列表
        RecyclerViewUtil.setVerticalList(self, hintList);
        hintAdapter = new HintAdapter(self, null);
        hintList.setAdapter(hintAdapter);
    }

    /**
     * 调整联想列表的高度
     */
    private void adjustHintHeight(int keyboardHeight, int offset) {
        if (keyboardHeight > 0) { //键盘弹出
            hintList.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = hintList.getLayoutParams();
            // Fills the space between the search bar and the keyboard; a 2000 px root, a 150 px
            // search bar and an 800 px keyboard give 1050 px.
            layoutParams.height = rootLayout.getHeight() - searchInputLayout.getHeight() - keyboardHeight; //计算高度
            hintList.setLayoutParams(layoutParams);

            //请求联想数据
            query = searchView.getQuery().toString().trim();
            requestAssociations();
        } else { //键盘收起
            hintList.setVisibility(View.GONE);
        }
    }

    private void startKeyboardWatch() {
        keyboardWatcher.startWatch();
    }

    //联想选中
    private void onHintSelected(int position) {
        //收起键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        //填入内容
        query = hintAdapter.getItem(position);
        // Passing true makes SearchView call onQueryTextSubmit, which starts the page-1 list
        // search for the hint text.
        searchView.setQuery(query, true); //搜索按钮样式会在回调中刷新
    }

    //搜索、取消
    private void onSearchClick(View v) {
        //收起键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }

        query = searchView.getQuery().toString().trim();
        // The button reads 取消 exactly when the trimmed query is empty, as set in
        // onQueryTextChange, so the same button closes the screen.
        if (TextUtils.isEmpty(query)) { //按钮为“取消”
            finish();
        } else { //按钮为“搜索”
            //请求诗词列表
            page = 1;
            showPageState(1);
            requestPoemList();
        }
    }

    //重新加载
    private void onSearchButtonClick(View v) {
        //请求诗词列表
        page = 1;
        showPageState(1);
        requestPoemList();
    }

    //下拉刷新
    private void onRefresh(RefreshLayout e) {
        page = 1;
        requestPoemList();
    }

    //上拉加载
    private void onLoadMore(RefreshLayout e) {
        // Blocks load-more on an empty first page, which would otherwise ask for page 2 of
        // nothing.
        if (poemAdapter.getData().size() == 0) { //首页加载的数据为空，不允许上拉加载
            page = 1;
            refreshLayout.finishLoadMore();
            return;
        }
        page++;
        requestPoemList();
    }

    //列表项点击
    private void onPoemClick(int position) {
        TangShiInfo item = poemAdapter.getItem(position);
        Intent intent = new Intent(self, PoemDetailActivity.class);
        intent.putExtra("id", item.getId());
        startActivity(intent);
    }

    /**
     * 请求联想数据
     */
    private void requestAssociations() {
        //取消上一次的请求
        if (pendingRequest!=null && !pendingRequest.isCancelled()) {
            pendingRequest.cancel();
        }

        //请求参数
        String url;
        // Logged-out users get the base URL, logged-in users the session URL; the list request
        // always uses the session URL.
        if (UserSession.getUserInfo() == null) { //用户未登录
            url = NetworkUtils.buildBaseUrl("api/associations/");
        } else {//用户已登录
            url = NetworkUtils.buildSessionUrl("api/associations/");
        }
        Map<String, String> params = new HashMap<>();
        params.put("title", query);
        //发送请求
        pendingRequest = HttpClient.getInstance().getWithParams(url, params, new AssociationCallback());
    }

    //请求诗词列表
    private void requestPoemList() {
        String url = NetworkUtils.buildSessionUrl("api/poetry_list/");
        Map<String, String> params = new HashMap<>();
        params.put("title", query);
        params.put("page", String.valueOf(page));
        // Replacing the stored callback before sending makes every earlier list callback stale.
        currentPoemCallback = new PoemListCallback();
        HttpClient.getInstance().getWithParams(url, params, currentPoemCallback);
    }

    @Override
    protected void readIntentExtras() {
        // No extras are read here; the hook only sets a white status bar.
        StatusBarHelper.setStatusBarColor(self, ContextCompat.getColor(self, R.color.white), true);
    }

    @Override
    protected void initView() {
        findStateViews();
        // State 0 is shown before any search has run.
        showPageState(0);
        SearchViewUtil.styleSearchText(self, searchView);
        initPoemList();
    }

    @Override
    protected void initData() {
        //键盘高度变化监听
        keyboardWatcher = new KeyboardWatcher(this);
        heightListener = PoemSearchActivity.this::adjustHintHeight;
        //根布局完成布局后开始监听
        rootLayout.post(PoemSearchActivity.this::startKeyboardWatch);

        //联想列表
        hintAdapter.setOnItemClickListener(PoemSearchActivity.this::onHintSelected);

        //搜索框
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke: updates the button label and color and fetches hints,
                // each new hint request cancelling the last.
                query = newText.trim();
                if (TextUtils.isEmpty(query)) {
                    searchButton.setText("取消");
                    searchButton.setTextColor(ContextCompat.getColor(self, R.color.text_default));
                } else {
                    searchButton.setText("搜索");
                    searchButton.setTextColor(ContextCompat.getColor(self, R.color.colorPrimary));
                }
                requestAssociations();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) { //点击键盘搜索按钮
                // The parameter hides the field, so the field is set through the outer instance.
                PoemSearchActivity.this.query = query.trim();
                page = 1;
                showPageState(1);
                requestPoemList();
                return false;
            }
        });
        //操作按钮
        searchButton.setOnClickListener(PoemSearchActivity.this::onSearchClick);
        reloadButton.setOnClickListener(PoemSearchActivity.this::onSearchButtonClick);

        //诗词列表
        refreshLayout.setOnRefreshListener(PoemSearchActivity.this::onRefresh);
        refreshLayout.setOnLoadMoreListener(PoemSearchActivity.this::onLoadMore);
        poemAdapter.setOnItemClickListener(PoemSearchActivity.this::onPoemClick);

        //用户登录和登出更新数据
        if (loginReceiver == null) {
            loginReceiver = new LoginChangeReceiver();
            BroadcastUtil.registerReceiverForAction(self, loginReceiver, "pelvibex.intent.action.ACTION_LOGIN_CHANGE_SUCCESS");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //恢复高度监听
        keyboardWatcher.setHeightListener(heightListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //移除高度监听
        keyboardWatcher.setHeightListener(null);
    }

    //页面销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消广播监听
        if (loginReceiver != null) {
            BroadcastUtil.unregisterReceiver(self, loginReceiver);
            loginReceiver = null;
        }
        //移除键盘监听
        keyboardWatcher.release();
        keyboardWatcher = null;
        heightListener = null;
    }
}
