/*
 * Searches poems by title and shows the results page by page in a refreshable list. Every trigger
 * (query submit, the go button, the reload button, both refresh-layout listeners and a login
 * broadcast) sets pageNumber and calls requestPoemList, which sends the shared searchKeyword and
 * pageNumber to the server. Each PoemListCallback takes a fresh number from requestSeq, and only
 * the newest one acts on its response. For page 1 it replaces the list, for later pages it
 * appends, and it steps pageNumber back when a later page fails or comes back empty. setListeners
 * uses poemAdapter, so initRecyclerView must have created it first.
 */
package cn.pelvibex.ximo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.adapter.PoemListAdapter;
import cn.pelvibex.ximo.entity.TangShiInfo;
import cn.pelvibex.ximo.common.HttpClient;
import cn.pelvibex.ximo.common.utils.ApiUrls;
import cn.pelvibex.ximo.common.utils.ReceiverUtils;
import cn.pelvibex.ximo.common.utils.RecyclerViewUtil;
import cn.pelvibex.ximo.common.utils.UserManager;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.b.d;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_poem_search)
public class PoemSearchActivity extends BaseActivity {

    @ViewInject(R.id.sv_search_input)
    private SearchView searchView;

    @ViewInject(R.id.tv_search_go)
    private TextView searchButton;

    @ViewInject(R.id.rfl_poem_list)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.rv_poem_list)
    private RecyclerView poemRecyclerView;

    private PoemListAdapter poemAdapter;

    /**
     * 1-based page sent as the page parameter. Each fresh search or refresh resets it to 1, each
     * load-more adds one, and it drops by one again when that page yields nothing.
     */
    private int pageNumber = 1;

    /**
     * Title filter taken from the last submit or button press. It is null until then, and
     * requestPoemList sends an empty title in that case.
     */
    private String searchKeyword;

    /**
     * Incremented once per request when a PoemListCallback is built. A callback whose number no
     * longer matches belongs to a superseded request and ignores its result.
     */
    private int requestSeq;

    /**
     * Reloads page 1 after a login succeeds, so the next request is built with the authenticated
     * URL that requestPoemList picks for a current user.
     */
    private class UserLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            pageNumber = 1;
            showLoadState(1);
            requestPoemList();
        }
    }

    private UserLoginReceiver loginReceiver;

    @Override
    protected void initView() {
        findLoadViews();
        showLoadState(0);
        initSearchView();
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only once setListeners has run. Clearing the field keeps a later
        // call from unregistering it twice.
        if (loginReceiver != null) {
            ReceiverUtils.unregister(context, loginReceiver);
            loginReceiver = null;
        }
    }

    @Override
    protected void setListeners() {
        //搜索框查询
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // A blank query turns the button into a cancel action, which matches the click
                // handler: it finishes the activity when the box is blank.
                if (TextUtils.isEmpty(newText.trim())) {
                    searchButton.setText("取消");
                    searchButton.setTextColor(ContextCompat.getColor(context, R.color.text_default));
                } else {
                    searchButton.setText("搜索");
                    searchButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchKeyword = query.trim();
                pageNumber = 1;
                showLoadState(1);
                requestPoemList();
                return false;
            }
        });
        //搜索按钮点击
        searchButton.setOnClickListener(view -> {
            // Hides the keyboard before either searching or leaving. getSystemService may return
            // null, so the manager is checked first.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            // Reads the box directly rather than trusting searchKeyword, because text typed but
            // never submitted has not reached that field yet.
            searchKeyword = searchView.getQuery().toString().trim();
            if (TextUtils.isEmpty(searchKeyword)) {
                finish();
            } else {
                pageNumber = 1;
                showLoadState(1);
                requestPoemList();
            }
        });
        //重新加载按钮点击
        reloadButton.setOnClickListener(view -> {
            pageNumber = 1;
            showLoadState(1);
            requestPoemList();
        });
        // Restarts at page 1 without calling showLoadState, so the load state is left as it is
        // while the request runs.
        refreshLayout.a((d) layout -> {
            pageNumber = 1;
            requestPoemList();
        });
        // With an empty list there is nothing to page past, so this resets to page 1 and calls
        // refreshLayout.a() instead of sending a request. Otherwise it advances one page and
        // fetches it.
        refreshLayout.a((com.scwang.smartrefresh.layout.b.b) layout -> {
            if (poemAdapter.getData().size() == 0) {
                pageNumber = 1;
                refreshLayout.a();
            } else {
                pageNumber++;
                requestPoemList();
            }
        });
        //诗词条目点击
        poemAdapter.setOnPoemClickListener(position -> {
            // Opens the detail screen and passes the poem's id under the extra key "id".
            TangShiInfo info = poemAdapter.getPoem(position);
            Intent intent = new Intent(context, TangShiDetailActivity.class);
            intent.putExtra("id", info.getId());
            startActivity(intent);
        });
        //登录状态变化广播
        if (loginReceiver == null) {
            loginReceiver = new UserLoginReceiver();
            ReceiverUtils.register(context, loginReceiver, "ximo.intent.action.USER_LOGIN_SUCCESS");
        }
    }

    private void initRecyclerView() {
        RecyclerViewUtil.setup(poemRecyclerView, 3);
        // The adapter starts without data, and the first page arrives later through setNewData.
        poemAdapter = new PoemListAdapter(context, null);
        poemRecyclerView.setAdapter(poemAdapter);
    }

    private void initSearchView() {
        //修改搜索框字体样式
        TextView tv = (TextView) searchView.findViewById(R.id.search_src_text);
        tv.setTextSize(15);
        tv.setTextColor(ContextCompat.getColor(context, R.color.text_default));
        //修改搜索框的背景颜色
        searchView.findViewById(R.id.search_plate).setBackgroundColor(0);
    }

    //查询诗词列表
    private void requestPoemList() {
        String url;
        // The same endpoint path goes through different URL builders depending on whether a user
        // is logged in.
        if (UserManager.getCurrentUser() == null) {
            url = ApiUrls.getUrl("api/poetry_list/");
        } else {
            url = ApiUrls.getAuthUrl("api/poetry_list/");
        }
        Map<String, String> paramsMap = new HashMap<>();
        // The title can still be null, for example when the login broadcast arrives before any
        // search; an empty string is sent then.
        paramsMap.put("title", searchKeyword == null ? "" : searchKeyword);
        paramsMap.put("page", String.valueOf(pageNumber));
        HttpClient.getInstance().get(url, paramsMap, new PoemListCallback());
    }

    private class PoemListCallback implements HttpClient.HttpCallback {
        /**
         * Evaluated once, when the callback is constructed for each requestPoemList call. If
         * requests 1, 2 and 3 are in flight, only the one holding requestId 3 passes the checks
         * below.
         */
        private final int requestId = ++requestSeq;

        @Override
        public void onSuccess(String rspnCnt) {
            if (requestId != requestSeq) return;
            // A body that fails to parse into a list falls through to the null branch, where it is
            // handled like a failed request.
            List<TangShiInfo> parsedList = JSON.parseArray(rspnCnt, TangShiInfo.class);
            if (parsedList != null) {
                if (parsedList.size() > 0) {
                    // A page number above 1 means a load-more, so the results are appended. Page 1
                    // replaces the data and moves to load state 2.
                    if (pageNumber > 1) {
                        poemAdapter.addPoems(parsedList);
                        refreshLayout.e(true);
                    } else {
                        showLoadState(2);
                        poemAdapter.setNewData(parsedList);
                        refreshLayout.f(true);
                    }
                } else {
                    // An empty later page steps pageNumber back, so the next load-more asks for
                    // that page again. For example, if page 4 comes back empty, pageNumber returns
                    // to 3, and the next load-more requests 4 again.
                    if (pageNumber > 1) {
                        refreshLayout.a(0, true, true);
                        pageNumber--;
                    } else {
                        // An empty first page shows load state 4 and clears any earlier results by
                        // passing the empty list to the adapter.
                        showLoadState(4);
                        poemAdapter.setNewData(parsedList);
                        refreshLayout.f(true);
                        refreshLayout.c();
                    }
                }
            } else {
                if (pageNumber > 1) {
                    refreshLayout.e(false);
                    pageNumber--;
                } else {
                    showLoadState(3);
                    refreshLayout.f(false);
                }
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            if (requestId != requestSeq) return;
            // This rollback matches the empty-page case, so a retried load-more requests the same
            // page number again.
            if (pageNumber > 1) {
                refreshLayout.e(false);
                pageNumber--;
            } else {
                showLoadState(3);
                refreshLayout.f(false);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (requestId != requestSeq) return;
            if (pageNumber > 1) {
                refreshLayout.e(false);
                pageNumber--;
            } else {
                showLoadState(3);
                refreshLayout.f(false);
            }
        }
    }
}
