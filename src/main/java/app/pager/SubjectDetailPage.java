/*
 * Shows one subject's poems as a paged list with loading, content, error and empty views, plus a
 * learned-progress bar and an "unlearned only" switch. Refresh, load-more, reload, the switch and
 * refreshIfNeeded set the shared page counter and unlearn filter, then call loadList. loadList
 * makes a new SubjectListCallback the current one, and any response from an older callback is
 * dropped. LearnsInfoCallback fills the progress bar, and a global-layout listener slides the
 * progress label along the filled part.
 */
package app.pager;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.LearnsInfo;
import cn.pelvibex.ximo.entity.TangShiInfo;
import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.SubjectDetailAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.storage.UserSession;
import app.util.RecyclerViewUtil;

/**
 * 专题详情列表
 */
public class SubjectDetailPage {

    private final Context context;

    private final String title;
    /**
     * Last value given to showState; initViews sets it to 0 so the first refreshIfNeeded loads.
     */
    protected int state;
    private final int subjectId;
    private int page = 1;
    /**
     * Callback of the latest list request; responses to earlier requests are ignored.
     */
    private SubjectListCallback currentCallback;
    private SubjectDetailAdapter adapter;

    /**
     * Sent as the unlearn parameter: "1" while the switch is on, empty while it is off.
     */
    private String unlearnFilter = "";

    private View rootView;
    protected View loadingView;
    protected View successView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    protected View errorView;
    protected Button reloadButton;
    protected View emptyView;
    private SwitchCompat unlearnedSwitch;
    private ProgressBar progressBar;
    private TextView progressText;

    public SubjectDetailPage(Context context, String pageTitle, int pageId) {
        this.context = context;
        title = pageTitle;
        subjectId = pageId;
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        // Runs on every layout pass, so the label follows both the bar's width and its progress.
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateProgressMargin());
        
        refreshLayout.setOnRefreshListener(event -> onRefresh(event));
        refreshLayout.setOnLoadMoreListener(event -> onLoadMore(event));
        reloadButton.setOnClickListener(v -> onReloadClick(v));
        adapter.setOnItemClickListener((position, tangShiInfo) -> onItemClick(position, tangShiInfo));
        
        // Set unchecked before the listener is attached, so this initial state does not start a
        // request.
        unlearnedSwitch.setChecked(false);
        unlearnedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    unlearnFilter = "1";
                } else {
                    unlearnFilter = "";
                }
                // Toggling restarts at page 1 without showing the loading view. The new request
                // becomes current, so a response still pending for the old filter is ignored.
                page = 1;
                loadList();
            }
        });
    }

    private void initViews() {
        rootView = View.inflate(context, R.layout.pager_subject_detail, null);
        loadingView = rootView.findViewById(R.id.load_ing);
        successView = rootView.findViewById(R.id.load_success);
        refreshLayout = rootView.findViewById(R.id.rfl_subject_detail);
        recyclerView = rootView.findViewById(R.id.rv_subject_detail);
        errorView = rootView.findViewById(R.id.load_error);
        reloadButton = rootView.findViewById(R.id.btn_reloading);
        emptyView = rootView.findViewById(R.id.load_empty);
        unlearnedSwitch = rootView.findViewById(R.id.switch_yixue);
        progressBar = rootView.findViewById(R.id.pb_progress);
        progressText = rootView.findViewById(R.id.tv_progress);

        // Hides all four state views and records state 0 so refreshIfNeeded knows nothing has
        // loaded yet.
        showState(0);
        //设置带分割线的垂直列表
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        RecyclerViewUtil.setVerticalList(context, recyclerView);

        adapter = new SubjectDetailAdapter(context, null);
        recyclerView.setAdapter(adapter);
    }

    private void updateProgressMargin() {
        // Places the label's right edge 5dp inside the filled end. For example, max 20, progress
        // 10 and bar width 400 px give a filled width of 200. With label width 80 and 5dp = 10 px,
        // 200 > 100, so leftMargin = 200 − 80 − 10 = 110.
        int max = progressBar.getMax();
        int progress = progressBar.getProgress();
        // Skipped when the subject has no poems or none is learned, which also avoids dividing by
        // zero.
        if (max > 0 && progress > 0) {
            int progressWidth = (int) (progress * 1f / max * progressBar.getWidth());
            int width = progressText.getWidth();
            int dp5px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
            // The label moves only when the filled part is wider than the label plus 5dp on each
            // side; otherwise it keeps its previous margin.
            if (progressWidth > width + 2 * dp5px) {
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) progressText.getLayoutParams();
                // Set only on a change: setLayoutParams lays out again, which calls this again.
                if (flp.leftMargin != progressWidth - width - dp5px) {
                    flp.leftMargin = progressWidth - width - dp5px;
                    progressText.setLayoutParams(flp);
                }
            }
        }
    }

    private void onRefresh(RefreshLayout event) {
        page = 1;
        loadList();
    }

    private void onLoadMore(RefreshLayout event) {
        if (adapter.getData().size() == 0) {
            page = 1;
            refreshLayout.finishLoadMore();
        } else {
            page++;
            loadList();
        }
    }

    public String getTitle() {
        return title;
    }

    public View getRootView() {
        return rootView;
    }

    public void refreshIfNeeded() {
        // Only the very first call loads. After an error the reload button recovers, but it
        // reloads only the list, not the progress.
        if (state == 0) {
            showState(1);
            loadList();
            // Progress is requested only here, once per page.
            loadLearnInfo(subjectId);
        }
    }

    private void onReloadClick(View v) {
        showState(1);
        loadList();
    }

    /**
     * Only the poem passed by the adapter is used; position is ignored.
     */
    private void onItemClick(int position, TangShiInfo tangShiInfo) {
        Intent intent = new Intent(context, PoemDetailActivity.class);
        intent.putExtra("id", tangShiInfo.getPoetry_id());
        context.startActivity(intent);
    }

    private void loadLearnInfo(int subjectId) {
        // Always uses the session URL and sends no parameters.
        String url = NetworkUtils.buildSessionUrl(String.format("api/subject/%s/learninfo/", subjectId));
        Map<String, String> params = null;
        HttpClient.getInstance().getWithParams(url, params, new LearnsInfoCallback());
    }

    private void loadList() {
        String urlPath = String.format("api/subject/%s/info/", subjectId);
        // Signed-out users get the base URL and signed-in users get the session URL, for the same
        // path.
        String url = UserSession.getUserInfo() == null ? NetworkUtils.buildBaseUrl(urlPath) : NetworkUtils.buildSessionUrl(urlPath);
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("unlearn", String.valueOf(unlearnFilter));

        // Replaced before the request is sent, so callbacks of every earlier request become stale.
        currentCallback = new SubjectListCallback();
        HttpClient.getInstance().getWithParams(url, params, currentCallback);
    }

    /**
     * 切换不同状态
     *
     * @param state 0 初始, 1 加载中, 2 成功, 3 出错, 4 无数据
     */
    public void showState(int state) {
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

    private class SubjectListCallback implements HttpClient.JsonCallback {
        /**
         * Captures page when the callback is created, which is after the caller has set the new
         * page.
         */
        private final int requestPage = page;

        /**
         * Stale callbacks change nothing except the footer. For example, if a page-3 load-more is
         * pending and the user toggles the switch (page becomes 1), the late page-3 response stops
         * the footer's spinner.
         */
        private boolean isStale() {
            if (this == currentCallback) {
                return false;
            }
            if (requestPage > 1 && page == 1) {
                refreshLayout.finishLoadMore(false);
            }
            return true;
        }

        @Override
        public void onSuccess(String result) {
            if (isStale()) {
                return;
            }
            List<TangShiInfo> data = JSON.parseArray(result, TangShiInfo.class);
            if (data != null) {
                if (data.size() > 0) {
                    // Branches on the current page. Later pages append, and page 1 replaces the
                    // data and shows the content view.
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
                        // No delay, success and no more data. The page steps back so an empty
                        // later page is not skipped.
                        refreshLayout.finishLoadMore(0, true, true);
                        page--;
                    } else {
                        // An empty first page shows the empty view, clears the adapter and
                        // disables load-more.
                        showState(4);
                        adapter.setNewData(data);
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
                    showState(3);
                    refreshLayout.finishRefresh(false);
                }
            }
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            if (isStale()) {
                return;
            }
            // A failed load-more keeps the shown rows and steps the page back; a failed first page
            // shows the error view.
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                showState(3);
                refreshLayout.finishRefresh(false);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (isStale()) {
                return;
            }
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                showState(3);
                refreshLayout.finishRefresh(false);
            }
        }
    }

    /**
     * Failures and errors are ignored, so the bar and label keep their previous values.
     */
    private class LearnsInfoCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String result) {
            LearnsInfo learnInfo = JSON.parseObject(result, LearnsInfo.class);
            if (learnInfo != null) {
                int pNum = learnInfo.getPoetry_num();
                int lNum = learnInfo.getLearned_num();
                // The max is set before the progress because ProgressBar clamps progress to the
                // current max. With the default max of 100, setting 150 first would be clipped to
                // 100 before the max became 200.
                progressBar.setMax(pNum);
                progressBar.setProgress(lNum);
                // For example, 3 learned of 20 gives "已完成3/20". updateProgressMargin reads these
                // values on the next layout pass.
                String progressTxt = "已完成" + lNum + "/" + pNum;
                progressText.setText(progressTxt);
            }

        }

        @Override
        public void onFailure(int errCode, String errMsg) {
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }
    }

}
