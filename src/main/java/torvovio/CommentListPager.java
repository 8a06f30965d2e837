package torvovio;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import app.adapter.CommentAdapter;
import app.http.HttpClient;
import app.http.NetworkUtils;

import audio.AudioPlayer;
import audio.OnPlayListener;

import cn.pelvibex.ximo.entity.CommentInfo;
import cn.pelvibex.ximo.frame.play.palyer.torvovio.TorvoVioPlayer;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import config.AppConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the comments of the recite targetId and plays their voices. page is rolled back when a
 * later page fails or comes back empty.
 */
public class CommentListPager extends BasePager {
    private int page = 1;
    private CommentAdapter adapter;
    /**
     * The callback of the voice now playing. Callbacks of voices already replaced or stopped are
     * ignored, so they cannot reset the row that plays now.
     */
    private VoicePlayCallback playingVoice;

    public CommentListPager(Context context, String label, int targetId) {
        super(context, label, targetId);
    }

    public CommentAdapter getRecyclerAdapter() {
        return adapter;
    }

    private void onRefresh(RefreshLayout event) {
        page = 1;
        loadPage();
    }

    private void onLoadMore(RefreshLayout event) {
        // With no rows loaded, load-more resets to page 1 and sends no request.
        if (adapter.getItemCount() == 0) {
            page = 1;
            refreshLayout.finishLoadMore();
        } else {
            page++;
            loadPage();
        }
    }

    private void loadPage() {
        String url = NetworkUtils.buildSessionUrl(String.format("api/comment/%s/list/", targetId));
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));

        HttpClient.getInstance().getWithParams(url, params, new CommentListCallback());
    }

    private void playVoice(int position) {
        CommentInfo info = adapter.getItem(position);
        // The recite and a comment voice never sound together.
        TorvoVioPlayer.getInstance().pausePlay();
        playingVoice = new VoicePlayCallback();
        AudioPlayer.getInstance().play(activity, Uri.parse(AppConfig.soundBaseUrl + info.getVoice()), playingVoice);
    }

    private void onVoiceToggled(int position, boolean isPlay) {
        if (isPlay) {
            playVoice(position);
        } else {
            playingVoice = null;
            AudioPlayer.getInstance().stopPlay();
        }
    }

    @Override
    public void onRelease() {
        setViewState(0);
        page = 1;

        // 释放资源
        if (playingVoice != null) {
            playingVoice = null;
            AudioPlayer.getInstance().stopPlay();
        }
        if (adapter != null) {
            adapter.stopPlaying();
            adapter.clearData();
        }
    }

    @Override
    public void onVisible() {
        // Loads only on first show (state 0) or after a failed first page (state 3).
        if (viewState == 0 || viewState == 3) {
            onReload();
        }
    }

    @Override
    public void bindListeners() {
        refreshLayout.setOnRefreshListener(event -> onRefresh(event));
        refreshLayout.setOnLoadMoreListener(event -> onLoadMore(event));
        adapter.setOnVoiceListener(new CommentAdapter.CommentVoiceListener() {
            @Override
            public void onVoiceToggled(int position, boolean isPlay) {
                CommentListPager.this.onVoiceToggled(position, isPlay);
            }

            @Override
            public void onVoicePlayRequested(ImageView voiceImage, int position) {
                playVoice(position);
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();

        // Created here, not in a field initializer, because this runs from the base constructor
        // before this class's initializers.
        adapter = new CommentAdapter(activity, null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onReload() {
        setViewState(1);
        page = 1;
        loadPage();
    }

    /**
     * A voice that ends or is stopped by the player puts its row back to the still icon.
     */
    private class VoicePlayCallback implements OnPlayListener {
        @Override
        public void onPlayStart(Uri audioUri) {
        }

        @Override
        public void onPlayStop(Uri audioUri) {
            onPlayComplete(audioUri);
        }

        @Override
        public void onPlayComplete(Uri audioUri) {
            if (playingVoice == this) {
                playingVoice = null;
                adapter.stopPlaying();
            }
        }
    }

    private class CommentListCallback implements HttpClient.JsonCallback {
        /**
         * A failed later page rolls page back and keeps the rows shown; a failed first page shows
         * the error view.
         */
        private void onLoadFailed() {
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                setViewState(3);
                refreshLayout.finishRefresh(false);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            onLoadFailed();
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            onLoadFailed();
        }

        @Override
        public void onSuccess(String jsonBody) {
            List<CommentInfo> list = null;
            try {
                list = JSON.parseArray(jsonBody, CommentInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (list == null) {
                onLoadFailed();
            } else if (page > 1) {
                if (list.isEmpty()) {
                    // An empty later page means there is no more data.
                    refreshLayout.finishLoadMore(0, true, true);
                    page--;
                } else {
                    adapter.addData(list);
                    refreshLayout.finishLoadMore(true);
                }
            } else {
                // An empty first page shows the empty view.
                setViewState(list.isEmpty() ? 4 : 2);
                adapter.setNewData(list);
                refreshLayout.finishRefresh(true);
                if (list.isEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        }
    }
}
