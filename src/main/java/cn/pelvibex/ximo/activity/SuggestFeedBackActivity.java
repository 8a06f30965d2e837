/*
 * Lets a signed-in user submit feedback text and browse earlier submissions in a paged history
 * list, switching between the two with a two-tab segment control. The page field is shared by the
 * refresh, load-more, tab and submit paths and by FeedbackListCallback. That callback uses page to
 * decide whether a response replaces or extends the list, and rolls page back when a further page
 * fails. A single loading dialog, created in readIntentExtras, is shown before requests and
 * dismissed by the callbacks. An auth failure code of 2 logs the user out and closes the screen.
 */
package cn.pelvibex.ximo.activity;

import app.util.LoadingDialogUtil;
import app.util.LoginUtil;
import app.util.RecyclerViewUtil;
import app.util.ToastUtil;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.FeedbackInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;

import app.adapter.FeedbackAdapter;
import app.http.HttpClient;
import app.http.NetworkUtils;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feed_back)
@SuppressLint("NonConstantResourceId")
public class SuggestFeedBackActivity extends BaseActivity {

    /**
     * Titles for the two tabs. The first entry is overwritten in initView when the intent asks for
     * type 1, so it has to change before initTabs passes the array to the tab layout.
     */
    private String[] tabTitles = new String[]{"意见反馈", "历史"};
    private int page = 1;
    /**
     * Read from the intent extra of the same name; it only changes the first tab title and the
     * screen title.
     */
    private int type = 0;

    @ViewInject(R.id.tl_suggest_indicate)
    SegmentTabLayout typeTabLayout;

    @ViewInject(R.id.ll_feed_back)
    LinearLayout feedbackLayout;

    @ViewInject(R.id.et_feedback)
    EditText contentEdit;

    @ViewInject(R.id.btn_feedback_determine)
    Button submitButton;

    @ViewInject(R.id.rfl_suggest)
    SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.rv_suggest)
    RecyclerView recyclerView;

    private androidx.appcompat.app.AlertDialog loadingDialog;
    private FeedbackAdapter feedbackAdapter;


    private void initRecyclerView() {
        RecyclerViewUtil.setVerticalList(self, recyclerView);
        feedbackAdapter = new FeedbackAdapter(self, null);
        recyclerView.setAdapter(feedbackAdapter);
    }

    private void initTabs() {
        typeTabLayout.setTabData(tabTitles);
    }

    /**
     * The text is trimmed, so whitespace-only input is rejected with a toast and no request is
     * sent. Otherwise the loading dialog stays up until SubmitCallback dismisses it.
     */
    private void onSubmitClick(View view) {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("内容不能为空");
            return;
        }
        loadingDialog.show();
        submitFeedback(content);
    }

    private void onRefresh(RefreshLayout e) {
        page = 1;
        loadFeedbacks();
    }

    /**
     * With an empty list there is nothing to extend, so the spinner is stopped and page is reset
     * to 1 without a request. Otherwise page is advanced before the request, and
     * FeedbackListCallback steps it back if that page fails or comes back empty.
     */
    private void onLoadMore(RefreshLayout e) {
        if (feedbackAdapter.getData().size() == 0) {
            refreshLayout.finishLoadMore();
            page = 1;
            return;
        }
        page++;
        loadFeedbacks();
    }

    private void loadFeedbacks() {
        String loadFeedbacksUrl = NetworkUtils.buildSessionUrl("api/feedback_list/");
        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        HttpClient.getInstance().getWithParams(loadFeedbacksUrl, data, new FeedbackListCallback());
    }

    private void submitFeedback(String content) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("type","1");
        data.put("content", content);
        String submitFeedbackUrl = NetworkUtils.buildSessionUrl("api/feedback_add/");
        HttpClient.getInstance().postJson(submitFeedbackUrl, data, new SubmitCallback());
    }

    @Override
    protected void setListeners() {
        submitButton.setOnClickListener(this::onSubmitClick);
        typeTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) { }

            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        feedbackLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        feedbackLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // History is fetched only when the tab is shown with an empty list; after
                        // that, new data comes from pull-to-refresh or load-more.
                        if (feedbackAdapter.getItemCount() <= 0) {
                            loadingDialog.show();
                            page = 1;
                            loadFeedbacks();
                        }
                        break;
                }
            }
        });
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    }

    @Override
    protected void readIntentExtras() {
        // The dialog is built here, so every later show and dismiss depends on readIntentExtras
        // having run.
        loadingDialog = LoadingDialogUtil.createLoadingDialog(this);
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        type = getIntent().getIntExtra("type", 0);
        if(type == 1) {
            tabTitles[0] = "投诉";
            setTitleText("投诉");
        }else {
            setTitleText("意见反馈");
        }
        initTabs();
        initRecyclerView();
    }

    private class FeedbackListCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String json) {
            List<FeedbackInfo> feedbacks = JSON.parseArray(json, FeedbackInfo.class);
            loadingDialog.dismiss();
            // page decides how a response is applied: above 1 it appends and finishes load-more,
            // and at 1 it replaces the list and finishes refresh. For example, if page 3 returns
            // rows, they are appended. If page 3 returns none, the footer is marked as having no
            // more data and page goes back to 2, so the next load-more asks for 3 again.
            if (feedbacks != null) {
                if (feedbacks.size() > 0) {
                    if (page > 1) {
                        feedbackAdapter.addData(feedbacks);
                        refreshLayout.finishLoadMore(true);
                    } else {
                        feedbackAdapter.setNewData(feedbacks);
                        refreshLayout.finishRefresh(true);
                    }
                } else {
                    if (page > 1) {
                        refreshLayout.finishLoadMore(0, true, true);
                        page--;
                    } else {
                        // An empty first page clears any history already shown and also closes off
                        // load-more.
                        feedbackAdapter.setNewData(feedbacks);
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else {
                // A null parse result is handled like a failed request: the load finishes
                // unsuccessfully and a further page is rolled back.
                if (page > 1) {
                    refreshLayout.finishLoadMore(false);
                    page--;
                } else {
                    refreshLayout.finishRefresh(false);
                }
            }
        }

        @Override
        public void onFailure(int code, String errMsg) {
            loadingDialog.dismiss();
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                refreshLayout.finishRefresh(false);
            }

            // Code 2 is handled as an expired login: the user is logged out and the screen closes,
            // after the refresh state has already been reset.
            if(code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
                finish();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.dismiss();
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                refreshLayout.finishRefresh(false);
            }
        }
    }

    private class SubmitCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String json) {
            loadingDialog.dismiss();
            // Any non-empty response body counts as success. The form is hidden, the history tab
            // is selected and page 1 is reloaded, with the dialog shown again until
            // FeedbackListCallback dismisses it. The typed text stays in the edit box.
            if (!TextUtils.isEmpty(json)) {
                ToastUtil.showToast("提交成功，感谢您的反馈");
                feedbackLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                typeTabLayout.setCurrentTab(1);
                loadingDialog.show();
                page = 1;
                loadFeedbacks();
            } else {
                ToastUtil.showToast("提交失败");
            }
        }

        @Override
        public void onFailure(int code, String errMsg) {
            loadingDialog.dismiss();
            if(code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
                finish();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Only onError and an empty success body show the failure toast; onFailure with a code
            // other than 2 just dismisses the dialog.
            ToastUtil.showToast("提交失败");
            loadingDialog.dismiss();
        }
    }
}
