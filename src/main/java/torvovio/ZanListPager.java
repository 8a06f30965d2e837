/*
 * Paged list of likes for targetId, using the same page and view-state handling as the recitation
 * pager but a base URL. Pull-to-refresh also asks the hosting activity to reload the detail of the
 * poem the player is currently playing. Each response fills the adapter, moves the view state and
 * closes the refresh layout, with page stepped back when a later page fails or is empty.
 */
package torvovio;

import android.content.Context;

import app.adapter.ZanAdapter;
import app.http.HttpClient;
import app.http.NetworkUtils;

import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.entity.ZanInfo;
import cn.pelvibex.ximo.frame.play.palyer.torvovio.TorvoVioPlayer;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class ZanListPager extends BasePager {
    /**
     * Page of the latest request; the callback uses it to tell a first load from a load-more.
     */
    private int page = 1;
    private ZanAdapter adapter;

    public ZanListPager(Context context, String label, int targetId) {
        super(context, label, targetId);
    }

    private void onRefresh(RefreshLayout event) {
        page = 1;
        loadPage();

        // 重新加载当前播放背诵的详情
        PoemInfo poemInfo = TorvoVioPlayer.getInstance().getPlayPoem();
        int reciteId = poemInfo.getReciteId();
        activity.loadReciteDetail(reciteId);
    }

    private void onLoadMore(RefreshLayout event) {
        // With nothing loaded, load-more just closes the footer and resets page instead of asking
        // for page 2.
        if (adapter.getData().size() == 0) {
            page = 1;
            refreshLayout.finishLoadMore();
        } else {
            page++;
            loadPage();
        }
    }

    private void loadPage() {
        // e.g. targetId 7 gives "api/zan/7/list/", completed by buildBaseUrl rather than the
        // session builder.
        String url = NetworkUtils.buildBaseUrl(String.format("api/zan/%s/list/", targetId));
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));

        HttpClient.getInstance().getWithParams(url, params, new ZanListCallback());
    }

    @Override
    public void onRelease() {
        // Back to state 0 so the next onVisible loads from page 1 again.
        setViewState(0);
        page = 1;

        // 释放资源
        if (adapter != null) {
            adapter.clearData();
        }
    }

    @Override
    public void onVisible() {
        // Loads only on first show (0) or after an error (3).
        if (viewState == 0 || viewState == 3) {
            setViewState(1);
            loadPage();
        }
    }

    @Override
    public void bindListeners() {
        refreshLayout.setOnRefreshListener(event -> onRefresh(event));
        refreshLayout.setOnLoadMoreListener(event -> onLoadMore(event));
    }

    @Override
    public void initViews() {
        super.initViews();

        adapter = new ZanAdapter(activity, null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onReload() {
        setViewState(1);
        page = 1;
        loadPage();
    }

    private class ZanListCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A later page that fails only closes the footer and steps page back; page 1 shows the
            // error view.
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                setViewState(3);
                refreshLayout.finishRefresh(false);
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            // Same handling as onError.
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                setViewState(3);
                refreshLayout.finishRefresh(false);
            }
        }

        @Override
        public void onSuccess(String jsonBody) {
            List<ZanInfo> infoList = null;
            try {
                // A parse exception is printed and leaves infoList null, which goes to the failure
                // branch below.
                infoList = JSON.parseArray(jsonBody, ZanInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (infoList != null) {
                List<ZanInfo> list = infoList;
                if (list.size() > 0) {
                    // Later pages append; page 1 replaces the data and shows the content view.
                    if (page > 1) {
                        adapter.addData(list);
                        refreshLayout.finishLoadMore(true);
                    } else {
                        setViewState(2);
                        adapter.setNewData(list);
                        refreshLayout.finishRefresh(true);
                    }
                } else {
                    if (page > 1) {
                        // Closes the footer at once with no more data, and page steps back to the
                        // last page that loaded.
                        refreshLayout.finishLoadMore(0, true, true);

                        page--;
                    } else {
                        // An empty first page shows the empty view and turns off load-more.
                        setViewState(4);
                        adapter.setNewData(list);
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else {
                if (page > 1) {
                    refreshLayout.finishLoadMore(false);

                    page--;
                } else {
                    setViewState(3);
                    refreshLayout.finishRefresh(false);
                }
            }

        }
    }
}
