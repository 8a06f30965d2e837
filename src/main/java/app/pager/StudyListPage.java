/*
 * Shows one paged list of the user's study records inside MyStudyActivity, with loading, content,
 * error and empty views. Refresh, load-more, reload and refreshIfNeeded all set the shared page
 * counter and call loadList. StudyListCallback reads that counter when the response arrives: page
 * 1 replaces the list and picks the visible view, later pages append or step back. Clicking an
 * item either opens the poem directly or first fetches the recital detail, whose callback builds
 * the intent for the results screen.
 */
package app.pager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.ReciteInfo;
import cn.pelvibex.ximo.entity.SpanHangInfo;
import cn.pelvibex.ximo.entity.StudyListInfo;
import cn.pelvibex.ximo.frame.unit.mystudy.MyStudyActivity;
import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;
import cn.pelvibex.ximo.frame.unit.poemdetail.recite.EvaluationResultsActivity;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.StudyListAdapter;
import config.AppConfig;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.util.LoginUtil;
import app.util.ToastUtil;

/**
 * 学习列表
 */
public class StudyListPage {

    private View rootView;
    /**
     * Last value given to showState. It starts at 0 because this class never calls showState(0),
     * so the first refreshIfNeeded always loads.
     */
    private int state;

    private MyStudyActivity activity;
    /**
     * Used both as the API path segment (for example "mystudynofinish_list" requests
     * api/mystudynofinish_list/) and to decide what an item click opens.
     */
    private String listType;
    private String studyId;
    /**
     * 1-based page of the latest list request. Callbacks read it when the response arrives and
     * decrement it after a failed or empty load-more, so the next load-more asks for the same page
     * again.
     */
    private int page = 1;

    private StudyListAdapter adapter;
    private View loadingView;
    private View successView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View errorView;
    private Button reloadButton;
    private View emptyView;

    /**
     * The context must be a MyStudyActivity, or the cast throws. Views are built before listeners
     * are bound, because bindListeners uses the adapter and views created in initViews.
     */
    public StudyListPage(Context context, String studyId, String listType) {
        this.activity = (MyStudyActivity) context;
        this.studyId = studyId;
        this.listType = listType;
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(event -> onRefresh(event));
        refreshLayout.setOnLoadMoreListener(event -> onLoadMore(event));
        reloadButton.setOnClickListener(v -> onReloadClick(v));
        adapter.setOnItemClickListener(position -> onItemClick(position));
    }

    private void initViews() {
        rootView = View.inflate(activity, R.layout.pager_study_list, null);
        loadingView = rootView.findViewById(R.id.load_ing);
        successView = rootView.findViewById(R.id.load_success);
        refreshLayout = rootView.findViewById(R.id.rfl_tang_shi_study);
        recyclerView = rootView.findViewById(R.id.rv_tang_shi_study);
        errorView = rootView.findViewById(R.id.load_error);
        reloadButton = rootView.findViewById(R.id.btn_reloading);
        emptyView = rootView.findViewById(R.id.load_empty);
        //设置列表
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(llm);
        // The adapter starts with no data; listType is passed on, so the same adapter serves every
        // list kind.
        adapter = new StudyListAdapter(activity, listType, null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Pull-to-refresh restarts from page 1 without showing the loading view; the callback then
     * replaces the adapter data.
     */
    private void onRefresh(RefreshLayout event) {
        page = 1;
        loadList();
    }

    /**
     * With an empty list there is nothing to page after, so the footer is just closed. Otherwise
     * the page advances; for example, from page 2 it requests page 3, and if page 3 comes back
     * empty the page goes back to 2.
     */
    private void onLoadMore(RefreshLayout event) {
        if (adapter.getData().size() == 0) {
            page = 1;
            refreshLayout.finishLoadMore();
        } else {
            page++;
            loadList();
        }

    }

    /**
     * Shows the loading view, then reloads the current page. Only page-1 results show the error
     * view, so the reload targets the first page.
     */
    private void onReloadClick(View v) {
        showState(1);
        loadList();
    }

    /**
     * A null item is ignored. On the unfinished list a click opens the poem detail by its poem id;
     * on other lists the recital record is fetched first, and its callback opens the results
     * screen.
     */
    private void onItemClick(int position) {
        StudyListInfo studyInfo = adapter.getItem(position);
        if (studyInfo == null) {
            return;
        }
        if (listType.equals("mystudynofinish_list")) {
            Intent intent = new Intent(activity, PoemDetailActivity.class);
            intent.putExtra("id", studyInfo.getTangshiid());
            activity.startActivity(intent);
        } else {
            fetchStudyDetail(studyInfo.getId(), studyInfo);
        }
    }

    /**
     * 获取用户背诵学习详情
     *
     * @param studyInfo 用户背诵信息
     */
    private void fetchStudyDetail(int studyId, StudyListInfo studyInfo) {
        // Sends the study record's own id, not the poem id. The row itself goes into the callback
        // so its poem fields can fill the intent.
        String url = NetworkUtils.buildSessionUrl("api/mystudyfinish_info/");

        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(studyId));

        HttpClient.getInstance().getWithParams(url, params, new ReciteResultCallback(studyInfo));
    }

    /**
     * 获取指定学习(背诵)列表
     */
    private void loadList() {
        // The list type becomes the path, and only the page number is sent as a query parameter.
        String url = NetworkUtils.buildSessionUrl(String.format("api/%s/", listType));

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        HttpClient.getInstance().getWithParams(url, params, new StudyListCallback());
    }

    /**
     * 切换不同状态
     *
     * @param state 0 初始, 1 加载中, 2 成功, 3 出错, 4 无数据
     */
    private void showState(int state) {
        // All four views are hidden first so exactly one is visible afterwards. A state outside
        // 1–4, such as 0, leaves all four hidden.
        loadingView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        switch (state) {
            case 1:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 2:
                successView.setVisibility(View.VISIBLE);
                break;
            case 3:
                errorView.setVisibility(View.VISIBLE);
                break;
            case 4:
                emptyView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        this.state = state;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 尚未加载或加载出错时,重新加载数据
     */
    public void refreshIfNeeded() {
        // Loads only before the first load (0) or after a page-1 error (3). Loading, content and
        // empty states (1, 2, 4) are left alone, so showing the page again does not refetch.
        if (state == 0 || state == 3) {
            showState(1);
            loadList();
        }
    }

    private class StudyListCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String result) {
            // A null parse result is handled like a failed request in the final else branch.
            List<StudyListInfo> data = JSON.parseArray(result, StudyListInfo.class);
            if (data != null) {
                if (data.size() > 0) {
                    // Later pages append and close the footer. Page 1 replaces the data and
                    // switches to the content view.
                    if (page > 1) {
                        adapter.addData(data);
                        refreshLayout.finishLoadMore(true);
                    } else {
                        showState(2);
                        adapter.setNewData(data);
                        refreshLayout.finishRefresh(true);
                    }
                } else {
                    if (page > 1) {
                        // Arguments are no delay, success and no more data, so the footer stops
                        // offering load-more. The page steps back so it is not skipped; for
                        // example, an empty page 4 leaves page at 3.
                        refreshLayout.finishLoadMore(0, true, true);
                        page--;
                    } else {
                        // An empty first page shows the empty view, clears the adapter and also
                        // disables load-more.
                        showState(4);
                        adapter.setNewData(data);
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else {
                if (page > 1) {
                    refreshLayout.finishLoadMore(false);
                    page--;
                } else {
                    showState(3);
                    refreshLayout.finishRefresh(false);
                }
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            // The same rollback as a null parse: a failed load-more keeps the shown rows and steps
            // the page back, while a failed first page shows the error view.
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                showState(3);
                refreshLayout.finishRefresh(false);
            }
            if (errCode == 2) { // 认证过期或无效
                // Runs after the refresh state is settled, so the layout is not left spinning when
                // the activity closes.
                LoginUtil.logoutOnAuthExpired(activity);
                activity.finish();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Transport errors are handled like failures but never trigger logout.
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                showState(3);
                refreshLayout.finishRefresh(false);
            }
        }

    }

    private class ReciteResultCallback implements HttpClient.JsonCallback {

        /**
         * The list row that was clicked; it supplies every extra except the poem text and the
         * recital result.
         */
        private final StudyListInfo studyInfo;

        public ReciteResultCallback(StudyListInfo studyInfo) {
            this.studyInfo = studyInfo;
        }

        @Override
        public void onSuccess(String result) {
            ReciteInfo reciteInfo = JSON.parseObject(result, ReciteInfo.class);
            // A null detail shows a toast and does not navigate.
            if (reciteInfo != null) {
                Intent intent = new Intent(activity, EvaluationResultsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("study_id", studyInfo.getId());
                intent.putExtra("poem_id", studyInfo.getTangshiid());
                intent.putExtra("poem_name", studyInfo.getTitle());
                intent.putExtra("poem_dynasty", studyInfo.getAuthor_times());
                intent.putExtra("poem_author", studyInfo.getAuthor_text());
                intent.putExtra("poem_content", reciteInfo.getPoetry_content());
                intent.putExtra("poem_image", studyInfo.getPic());
                intent.putExtra("poem_sound", studyInfo.getTangshi_sound());
                // Always sent empty from this screen.
                intent.putExtra("poem_lyric", "");
                String text = reciteInfo.getXunfeitxt();
                intent.putExtra("recite_result", text);
                // A member's recital is stored as its marked lines, a JSON list of SpanHangInfo.
                if (text != null && text.startsWith("[")) {
                    intent.putExtra("engine_type", 1);
                    // Copied into an ArrayList so the Serializable overload of putExtra is chosen.
                    intent.putExtra("vip_recite_result", new ArrayList<>(JSON.parseArray(text, SpanHangInfo.class)));
                }
                // Adding 0.5 and truncating rounds half up for non-negative scores: 86.5 gives 87,
                // 86.4 gives 86.
                intent.putExtra("fen_shu", (int) (studyInfo.getFenshu() + 0.5));
                // The record's sound path is appended to the configured sound base URL.
                intent.putExtra("sound_path", AppConfig.soundBaseUrl + studyInfo.getSound());
                intent.putExtra("user_name", studyInfo.getUsername());
                activity.startActivity(intent);
            } else {
                ToastUtil.showToast("加载数据失败");
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            // Other failure codes are silently ignored, and no toast is shown.
            if (errCode == 2) { // 认证过期或无效
                LoginUtil.logoutOnAuthExpired(activity);
                activity.finish();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ToastUtil.showToast("加载数据失败");
        }
    }
}
