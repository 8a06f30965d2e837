/*
 * Paged list of another user's poem recitations. onVisible and onReload load page 1,
 * pull-to-refresh reloads page 1, and load-more requests the next page; each is a GET with a page
 * parameter to a session URL built from targetId. The callback fills the adapter, moves the view
 * state, closes the refresh layout and merges each loaded item into the player's poem list.
 * Tapping an item builds a PoemInfo and plays it. page is raised before a request and stepped back
 * when a later page fails or comes back empty.
 */
package torvovio;

import android.content.Context;

import app.adapter.ReciteAdapter;
import app.http.HttpClient;
import app.http.NetworkUtils;

import cn.pelvibex.ximo.entity.AlumniCircleInfo;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.play.palyer.torvovio.TorvoVioPlayer;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class TangshiListPager extends BasePager {
    /**
     * Page of the latest request, starting at 1; the callbacks read it to tell a first load from a
     * load-more.
     */
    private int page = 1;
    private ReciteAdapter adapter;

    public TangshiListPager(Context context, String label, int targetId) {
        super(context, label, targetId);
    }

    private void onRefresh(RefreshLayout event) {
        page = 1;
        loadPage();
    }

    private void onLoadMore(RefreshLayout event) {
        // With nothing loaded there is no next page to ask for, so the footer is closed and page
        // reset instead of requesting page 2.
        if (adapter.getData().size() == 0) {
            page = 1;
            refreshLayout.finishLoadMore();
        } else {
            // Raised before the request; the callback lowers it again on failure or an empty page,
            // so a failed page 3 leaves page at 2 for the next try.
            page++;
            loadPage();
        }
    }

    private void playPoem(int position) {
        AlumniCircleInfo data = adapter.getItem(position);
        if (data == null) {
            return;
        }

        // Copies thirteen fields, the same mapping that mergePoems uses; keep the two in step when
        // changing either.
        PoemInfo poem = new PoemInfo();
        poem.setPoemId(data.getTangshiid());
        poem.setPoemTitle(data.getTitle());
        poem.setPoemPic(data.getPic());
        poem.setPoemAuthor(data.getAuthor_text());
        poem.setPoemContent(data.getPoetry_content());
        poem.setAudioPath(data.getFilepath());
        poem.setLearnId(data.getId());
        poem.setReciteId(data.getStudysound_id());
        poem.setUserId(data.getUserid());
        poem.setUserName(data.getUsername());
        poem.setUserPic(data.getUser_pic());
        poem.setZanCount(data.getZan_nums());
        poem.setCommentCount(data.getComment_nums());

        TorvoVioPlayer.getInstance().addAndPlay(poem);
    }

    private void loadPage() {
        // targetId fills the path, e.g. 42 gives "api/student/circel/other_tangshilist/42/", which
        // buildSessionUrl completes.
        String url = NetworkUtils.buildSessionUrl(String.format("api/student/circel/other_tangshilist/%s/", targetId));
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));

        // Each request gets a new callback, but all of them read this pager's page field as it is
        // when the response arrives.
        HttpClient.getInstance().getWithParams(url, params, new TangshiListCallback());
    }

    @Override
    public void onRelease() {
        // Back to state 0 so the next onVisible loads again from page 1.
        setViewState(0);
        page = 1;

        // 释放资源
        if (adapter != null) {
            adapter.clearData();
        }
    }

    @Override
    public void onVisible() {
        // Only a first show (0) or a failed load (3) starts loading; content, empty or an ongoing
        // load are left alone.
        if (viewState == 0 || viewState == 3) {
            setViewState(1);
            loadPage();
        }
    }

    @Override
    public void bindListeners() {
        refreshLayout.setOnRefreshListener(event -> onRefresh(event));
        refreshLayout.setOnLoadMoreListener(event -> onLoadMore(event));

        // adapter exists here because the base constructor runs initViews before bindListeners.
        adapter.setOnReciteClickListener(position -> playPoem(position));
    }

    @Override
    public void initViews() {
        super.initViews();

        // Starts with null data; the list fills when the first page arrives.
        adapter = new ReciteAdapter(activity, null);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onReload() {
        setViewState(1);
        page = 1;
        loadPage();
    }

    private class TangshiListCallback implements HttpClient.JsonCallback {
        /**
         * Builds a PoemInfo per item and finds it with indexOf, so matching depends on
         * PoemInfo.equals. New poems are appended; for a poem already listed, only the user
         * picture, user name, like count and comment count are refreshed.
         */
        private void mergePoems(List<AlumniCircleInfo> list) {
            // 合并最新返回的背诵至背诵列表
            List<PoemInfo> poemInfoList = TorvoVioPlayer.getInstance().getPoemInfoList();
            for (AlumniCircleInfo info : list) {
                PoemInfo poem = new PoemInfo();
                poem.setPoemId(info.getTangshiid());
                poem.setPoemTitle(info.getTitle());
                poem.setPoemPic(info.getPic());
                poem.setPoemAuthor(info.getAuthor_text());
                poem.setPoemContent(info.getPoetry_content());
                poem.setAudioPath(info.getFilepath());
                poem.setLearnId(info.getId());
                poem.setReciteId(info.getStudysound_id());
                poem.setUserId(info.getUserid());
                poem.setUserName(info.getUsername());
                poem.setUserPic(info.getUser_pic());
                poem.setZanCount(info.getZan_nums());
                poem.setCommentCount(info.getComment_nums());

                int index = poemInfoList.indexOf(poem);
                if (index < 0) {
                    // 不存在相同就追加
                    poemInfoList.add(poem);
                } else {
                    // 存在相同就更新信息
                    PoemInfo poemInfo = poemInfoList.get(index);
                    poemInfo.setUserPic(poem.getUserPic());
                    poemInfo.setUserName(poem.getUserName());
                    poemInfo.setZanCount(poem.getZanCount());
                    poemInfo.setCommentCount(poem.getCommentCount());
                }
            }
        }

        /**
         * A failure on a later page only closes the footer as failed and steps page back; on page
         * 1 the error view shows and the refresh closes as failed.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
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
            // A null result from parseArray is handled below like a failed request.
            List<AlumniCircleInfo> infoList = JSON.parseArray(jsonBody, AlumniCircleInfo.class);

            if (infoList != null) {
                List<AlumniCircleInfo> list = infoList;
                if (list.size() > 0) {
                    // Later pages append; page 1 replaces the data and switches to the content
                    // view.
                    if (page > 1) {
                        adapter.addData(list);
                        refreshLayout.finishLoadMore(true);
                    } else {
                        setViewState(2);
                        adapter.setNewData(list);
                        refreshLayout.finishRefresh(true);
                    }

                    // Runs for first and later pages alike, so the player's list grows with each
                    // page loaded.
                    mergePoems(list);
                } else {
                    if (page > 1) {
                        // An empty later page closes the footer at once with no more data, and
                        // page steps back so a later load-more asks for the same page.
                        refreshLayout.finishLoadMore(0, true, true);

                        page--;
                    } else {
                        // An empty first page shows the empty view, clears the adapter and turns
                        // off further load-more.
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
