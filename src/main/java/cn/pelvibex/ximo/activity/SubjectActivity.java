/*
 * Shows a paged list of subjects fetched from the api/subject/list/ endpoint and opens
 * SubjectDetailActivity for a tapped item. loadData, the reload button and both refresh-layout
 * listeners all go through loadSubjects, which posts the shared page counter. SubjectListCallback
 * then replaces the adapter data for page 1 or appends it for later pages. When a later page comes
 * back empty, null or failed, the callback winds page back by one so the next request asks for the
 * same page again.
 */
package cn.pelvibex.ximo.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.adapter.SubjectAdapter;
import cn.pelvibex.ximo.entity.SubjectInfo;
import cn.pelvibex.ximo.common.HttpClient;
import cn.pelvibex.ximo.common.util.ApiUrls;
import cn.pelvibex.ximo.common.util.RecyclerViewUtil;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.b.d;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_subject_list)
public class SubjectActivity extends BaseActivity {
    @ViewInject(R.id.rfl_subject_list)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.rv_subject_list)
    private RecyclerView recyclerView;

    private SubjectAdapter adapter;

    /**
     * Next page to request, starting at 1; raised before a request for more and lowered again when
     * that request brings nothing.
     */
    private int page = 1;
    @Override
    protected void initView() {
        setState(STATE_HOME);
        setTitleText("专辑");

        findLoadViews();
        RecyclerViewUtil.init(recyclerView);
        // The adapter starts with no data, and setListeners registers its item click listener, so
        // initView has to run first.
        adapter = new SubjectAdapter(context, null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        // The first listener starts over from page 1, so its result replaces whatever the adapter
        // holds.
        refreshLayout.a((d) layout -> {
            page = 1;
            loadSubjects();
        });
        refreshLayout.a((com.scwang.smartrefresh.layout.b.b) layout -> {
            // With an empty list there is nothing to continue from, so page is reset to 1 and no
            // request is sent.
            if (adapter.getData().size()==0){
                page = 1;
                refreshLayout.a();
                return;
            }
            page += 1;
            loadSubjects();
        });

        reloadButton.setOnClickListener(v -> {
            showLoadState(1);
            loadSubjects();
        });

        adapter.setOnItemClickListener((position, item) -> {
            Intent intent = new Intent(context, SubjectDetailActivity.class);
            // The detail screen receives the subject's name, image and id under these extra keys.
            intent.putExtra("name", item.getName());
            intent.putExtra("subject_image", item.getImage());
            intent.putExtra("subject_id", item.getId());
            startActivity(intent);
        });
    }

    @Override
    protected void loadData() {
        showLoadState(1);
        loadSubjects();
    }

    private void loadSubjects(){
        String apiUrl = ApiUrls.getUrl("api/subject/list/");
        Map<String, String> params = new HashMap<>();
        // The page goes as a string form field, e.g. "2" after one request for more.
        params.put("page", String.valueOf(page));

        HttpClient.getInstance().post(apiUrl, params, new SubjectListCallback());
    }

    private class SubjectListCallback implements HttpClient.HttpCallback{

        @Override
        public void onSuccess(String response) {
            List<SubjectInfo> subjects = JSON.parseArray(response, SubjectInfo.class);
            if(subjects!=null){
                if(subjects.size()>0){
                    // page, not the list size, decides between append and replace: page 2 with 10
                    // items appends them after page 1.
                    if(page>1){
                        adapter.addData(subjects);
                        refreshLayout.e(true);
                    }else {
                        showLoadState(2);
                        adapter.setNewData(subjects);
                        refreshLayout.f(true);
                    }
                }else {
                    // An empty later page adds nothing, so page drops back, e.g. from 4 to 3, to
                    // match what is shown.
                    if (page>1){
                        refreshLayout.a(0, true, true);
                        page -= 1;
                    }else {
                        showLoadState(4);
                        adapter.setNewData(subjects);
                        refreshLayout.f(true);
                        refreshLayout.c();
                    }
                }
            }else {
                // A null parse result is handled the same way as a failed request.
                if (page>1){
                    refreshLayout.e(false);
                    page -= 1;
                }else {
                    showLoadState(3);
                    refreshLayout.f(false);
                }
            }
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            // Same rollback as for a null result: page 3 failing returns page to 2.
            if (page>1){
                refreshLayout.e(false);
                page -= 1;
            }else {
                showLoadState(3);
                refreshLayout.f(false);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (page>1){
                refreshLayout.e(false);
                page -= 1;
            }else {
                showLoadState(3);
                refreshLayout.f(false);
            }
        }
    }
}
