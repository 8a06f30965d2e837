/*
 * Shows one of three paged poem-listening lists (favourites, unfinished, finished) and keeps the
 * shared ListenPoemPlayer singleton's playlist in step with it. Pull-to-refresh, load-more, the
 * reload button and visibility changes all go through requestList, and its ListCallback hands the
 * parsed page to onListLoaded. onListLoaded then picks showPage, showEmpty or showLoadFailed, and
 * each of these acts on whether page is above 1. The inherited loadStatus value 1 marks a request
 * in flight and blocks overlapping requests. The page counter is raised before a load-more request
 * and lowered again when that page comes back empty or fails.
 */
package app.poem.listen;

import app.base.LoadStatusFragment;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.storage.UserSession;
import app.util.LoginUtil;
import app.util.RecyclerViewUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.ListenInfo;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.frame.play.palyer.listenpoem.ListenPoemPlayer;
import cn.pelvibex.ximo.frame.unit.main.listen.ListenPoemPlayActivity;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 听诗列表页面
 * 加载状态：0 未加载，1 加载中，2 有数据，3 加载失败，4 无数据
 */
public class ListenPoemListFragment extends LoadStatusFragment {
    // View
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    // 数据
    private ListenInfoAdapter adapter;
    /** 当前类型：0 收藏，1 未学完，2 已学完 */
    private int listType;
    /** 当前页码 */
    private int page = 1;


    /**
     * 获取当前类型
     */
    public int getListType() {
        return listType;
    }


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        refreshLayout = view.findViewById(R.id.rfl_list);
        recyclerView = view.findViewById(R.id.rv_list);
        return view;
    }

    @Override
    protected void onViewInitialized() {
        findStatusViews();
        // 列表
        RecyclerViewUtil.setVerticalList(activity, recyclerView);
        adapter = new ListenInfoAdapter(activity, null);
        // The mode is copied only here, so setListType must run before the view is initialized;
        // setListType only stores the field and never updates the adapter.
        adapter.setMode(listType);
        recyclerView.setAdapter(adapter);
        // 状态提示
        showLoadStatus(0);
    }

    @Override
    protected void onViewReady() {
        // 刷新加载回调
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        reloadButton.setOnClickListener(this::onReloadClick);
        // 点击事件
        adapter.setOnItemSelectListener(new ListenInfoAdapter.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position, boolean requestPlay) {
                        playItem(position, requestPlay);
                    }

                    @Override
                    public void onItemReselected(int position) {
                        // Tapping the item already selected only toggles the player and leaves its
                        // playlist as it is.
                        ListenPoemPlayer.getInstance().playOrPause();
                    }
                }
        );
    }

    /**
     * 同步到播放器列表
     */
    private void syncPlayList(List<ListenInfo> list) {
        int playType = ListenPoemPlayer.getInstance().getPlayType();
        // 只有播放列表和当前请求列表为同一列表，才同步信息
        if (listType == playType) {
            List<PoemInfo> collector = ListenPoemPlayer.getInstance().getPoemInfoList();
            for (ListenInfo info : list) {
                PoemInfo poemInfo = toPoemInfo(info);
                // Whether an item already in the playlist is skipped rests on PoemInfo's equality,
                // which indexOf uses.
                if (collector.indexOf(poemInfo) < 0) {
                    collector.add(poemInfo);
                }
            }
            // 同步列表状态
            int playIndex = ListenPoemPlayer.getInstance().getPlayPosition();
            // A track still preparing counts as playing, so the item shows as active before audio
            // starts.
            boolean playing = ListenPoemPlayer.getInstance().isPlaying() || ListenPoemPlayer.getInstance().isPreparing();
            // The player's position is applied as the adapter selection, so the highlight follows
            // playback.
            adapter.updateSelection(playIndex, playing);
        }
    }

    /**
     * 转换
     */
    private PoemInfo toPoemInfo(ListenInfo info) {
        PoemInfo poemInfo = new PoemInfo();
        poemInfo.setPoemId(info.getTangshiid());
        poemInfo.setPoemTitle(info.getTitle());
        poemInfo.setPoemPic(info.getPic());
        // The favourites response uses other field names than the study lists: type 0 takes
        // times/author/sound, while types 1 and 2 take author_times/author_text/tangshi_sound.
        if (listType == 0) {
            poemInfo.setPoemDynasty(info.getTimes());
            poemInfo.setPoemAuthor(info.getAuthor());
            poemInfo.setAudioPath(info.getSound());
        } else {
            poemInfo.setPoemDynasty(info.getAuthor_times());
            poemInfo.setPoemAuthor(info.getAuthor_text());
            poemInfo.setAudioPath(info.getTangshi_sound());
        }
        return poemInfo;
    }

    /**
     * 开始播放
     */
    private void playItem(int position, boolean requestPlay) {
        // 选中诗句
        PoemInfo poemInfo = toPoemInfo(adapter.getItem(position));
        // 构建诗句合集列表
        int playType = ListenPoemPlayer.getInstance().getPlayType();
        // When the player holds another type's list, it is rebuilt from every item loaded so far.
        // When the type matches, the list syncPlayList built is kept.
        if (listType != playType) {
            List<PoemInfo> collector = ListenPoemPlayer.getInstance().getPoemInfoList();
            collector.clear();
            for (ListenInfo item : adapter.getData()) {
                collector.add(toPoemInfo(item));
            }
        }
        // 播放选中诗句
        ListenPoemPlayer.getInstance().setPlayType(listType);
        ListenPoemPlayer.getInstance().addAndPlay(poemInfo);
        // 跳转到播放器页面
        if (requestPlay) {
            Intent intent = new Intent(activity, ListenPoemPlayActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 刷新
     */
    private void onRefresh(RefreshLayout event) {
        // While a request is in flight, a second pull only closes the refresh indicator.
        if (loadStatus != 1) {
            loadStatus = 1;
            page = 1;
            requestList();
        } else {
            event.finishRefresh();
        }
    }

    /**
     * 加载更多
     */
    private void onLoadMore(RefreshLayout event) {
        if (loadStatus != 1) {
            List<ListenInfo> list = adapter.getData();
            // With nothing loaded yet there is nothing to continue, so the counter is reset to the
            // first page and no request is sent.
            if (list == null || list.size() == 0) {
                page = 1;
                event.finishLoadMore();
                return;
            }
            loadStatus = 1;
            // The page is raised before the request. An empty or failed result lowers it again;
            // for example, an empty page 3 leaves page at 2.
            page++;
            requestList();
        } else {
            event.finishLoadMore();
        }
    }

    private void onReloadClick(View v) {
        page = 1;
        showLoadStatus(1);
        requestList();
    }

    @Override
    protected void onVisible() {
        // 未登录不用获取数据
        if (UserSession.getUserInfo() == null) {
            return;
        }
        // 首次加载或加载失败，自动开始加载
        if (loadStatus == 0 || (loadStatus == 3 && page == 1)) {
            needLazyLoad = false;
            showLoadStatus(1);
            requestList();
        }
    }

    @Override
    protected void onInvisible() {
        // 未登录不用获取数据
        if (UserSession.getUserInfo() == null) {
            return;
        }
        // 立刻刷新
        if (loadStatus != 1) {
            page = 1;
            showLoadStatus(1);
            requestList();
        } else {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    protected void onLazyLoad() {
        // This returns the list to status 0, the state onVisible treats as a first load, and drops
        // all items.
        page = 1;
        showLoadStatus(0);
        adapter.clearData();
    }

    /**
     * 请求列表数据
     */
    private void requestList() {
        String suffix;
        // Each list type has its own endpoint, and only the favourites request adds type=1.
        if (listType == 0) {
            suffix = String.format("api/%s/", "collection_list");
        } else if (listType == 1) {
            suffix = String.format("api/%s/", "mystudynofinish_list");
        } else {
            suffix = String.format("api/%s/", "mystudyfinish_list");
        }
        String url = NetworkUtils.buildSessionUrl(suffix);
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        if (listType == 0) {
            map.put("type", "1");
        }
        HttpClient.getInstance().getWithParams(url, map, new ListCallback());
    }

    /**
     * 列表数据请求回调
     */
    private class ListCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            showLoadFailed();
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            showLoadFailed();
            // 2: 登录失效
            if (errorCode == 2) {
                LoginUtil.logoutOnAuthExpired(activity);
            }
        }

        @Override
        public void onSuccess(String data) {
            // A null parse result is handled in onListLoaded as a failed load.
            List<ListenInfo> list = JSON.parseArray(data, ListenInfo.class);
            onListLoaded(list);
        }
    }

    /**
     * 列表数据请求/刷新/加载结果处理
     */
    private void onListLoaded(List<ListenInfo> list) {
        // 获取数据失败
        if (list == null) {
            showLoadFailed();
            return;
        }
        // 数据为空
        if (list.size() <= 0) {
            // 第一页显示空视图，否则回退页码并提示没有更多数据
            showEmpty();
            return;
        }
        // 显示数据
        showPage(list);
        // 同步到播放器
        syncPlayList(list);
    }

    /**
     * 显示空
     */
    private void showEmpty() {
        // An empty later page keeps the items already shown, marks load-more as having no more
        // data and undoes the page increment.
        if (page > 1) {
            // 没有更多数据，回退页码
            loadStatus = 4;
            refreshLayout.finishLoadMore(0, true, true);
            page--;
        } else {
            // 空视图
            showLoadStatus(4);
            // An empty first page clears any previous items and also disables further load-more.
            adapter.setData(null);
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * 数据加载/刷新失败
     */
    private void showLoadFailed() {
        // A failed later page keeps the shown items and undoes the increment. A failed first page
        // switches to the error view. The message appears in both cases.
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

    /**
     * 显示数据
     */
    private void showPage(List<ListenInfo> list) {
        // Later pages are appended to the list; page 1 replaces it, as on refresh or reload.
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

    /**
     * 释放适配器的选中状态
     */
    public void releaseAdapter() {
        // The adapter exists only after onViewInitialized, so callers may reach this earlier
        // without error.
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * 设置列表类型
     */
    public void setListType(int listType) {
        this.listType = listType;
    }

    /**
     * 更新播放状态
     */
    public void updatePlayState(int selectedIndex, boolean playing) {
        if (adapter != null) {
            adapter.updateSelection(selectedIndex, playing);
        }
    }

}
