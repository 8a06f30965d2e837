/*
 * Shows a two-pane subject browser: a vertical list of top-level subjects and a three-column grid
 * of the selected subject's children. When the top list loads, its first entry is picked and that
 * entry's children are fetched. Tapping a list entry moves the selection and refetches the grid,
 * and tapping a grid entry opens ScreenResultActivity for that child. Both adapters are created in
 * initView and used by the click handlers and both network callbacks, so initData and the
 * callbacks need initView to have run first.
 */
package cn.pelvibex.ximo.activity;

import app.util.RecyclerViewUtil;

import android.annotation.SuppressLint;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.SubjectInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.unit.search.ScreenResultActivity;

import app.adapter.SubjectAdapter;
import app.http.HttpClient;
import app.http.NetworkUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_subject_more)
@SuppressLint({"NonConstantResourceId", "NotifyDataSetChanged"})
public class SubjectMoreActivity extends BaseActivity {

    @ViewInject(R.id.rv_subject_list)
    private RecyclerView subjectListView;

    @ViewInject(R.id.rv_childsubject_list)
    private RecyclerView childSubjectListView;


    private SubjectAdapter subjectAdapter;
    private SubjectAdapter childSubjectAdapter;

    // The child request goes out before the selection flags change, and the grid is replaced later
    // by CategoryCallback when the response arrives. The position argument is not used here.
    // Clearing every item's flag before setting the tapped one leaves exactly one item marked, as
    // long as subjectInfo is one of the adapter's items.
    private void selectSubject(int position, SubjectInfo subjectInfo) {
        loadChildSubjects(subjectInfo.getId());
        List<SubjectInfo> subjects = subjectAdapter.getData();
        for (SubjectInfo subjectItem : subjects) {
            subjectItem.setSelect(false);
        }
        subjectInfo.setSelect(true);
        subjectAdapter.notifyDataSetChanged();
    }

    private void loadChildSubjects(int categoryId) {
        // categoryId is formatted into the path, so id 12 requests api/subject/category/12/list/
        // on the session-based URL, while the top list uses the base URL.
        String url = NetworkUtils.buildSessionUrl(String.format("api/subject/category/%s/list/", categoryId));
        HttpClient.getInstance().getWithParams(url, null, new CategoryCallback());
    }

    private void loadSubjects() {
        String url = NetworkUtils.buildBaseUrl("api/subject/list/");
        HashMap<String, String> data = new HashMap<>();
        HttpClient.getInstance().getWithParams(url, data, new SubjectCallback());
    }

    @Override
    protected void setListeners() {
        // The top-level list is requested from setListeners, and its results arrive through
        // SubjectCallback.
        loadSubjects();
    }

    @Override
    protected void initData() {
        subjectAdapter.setOnSubjectClickListener((position, subjectInfo) -> selectSubject(position,subjectInfo));
        childSubjectAdapter.setOnSubjectClickListener(new SubjectAdapter.OnSubjectClickListener() {
            @Override
            public void onSubjectClick(int position, SubjectInfo subjectInfo) {
                // Passes the tapped child's name and id, with screen_type fixed at -1, to
                // ScreenResultActivity.
                Intent intent = new Intent(self, ScreenResultActivity.class);
                intent.putExtra("screen_type", -1);
                intent.putExtra("screen_name", subjectInfo.getName());
                intent.putExtra("screen_id", subjectInfo.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("更多");

        // 分类列表
        RecyclerViewUtil.setVerticalList(self, subjectListView);
        // Both adapters start with null data and are filled only by the network callbacks.
        subjectAdapter = new SubjectAdapter(self, null);
        subjectListView.setAdapter(subjectAdapter);

        // 子分类列表
        RecyclerViewUtil.setGridLayout(self, childSubjectListView, 3);
        childSubjectAdapter = new SubjectAdapter(self, null, 1);
        childSubjectListView.setAdapter(childSubjectAdapter);
    }

    private class SubjectCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String json) {
            List<SubjectInfo> subjects = JSON.parseArray(json, SubjectInfo.class);
            // Only a non-empty result is used: the first subject is preselected, its children are
            // requested, and the list is appended to the adapter. A null or empty result, like
            // onFailure and onError, leaves both panes empty.
            if (subjects != null && subjects.size() > 0) {
                loadChildSubjects(subjects.get(0).getId());
                // 填充学科列表
                subjects.get(0).setSelect(true);
                subjectAdapter.addData(subjects);
            }
        }

        @Override
        public void onFailure(int code, String errMsg) { }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) { }
    }

    private class CategoryCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String json) {
            List<SubjectInfo> subjects = JSON.parseArray(json, SubjectInfo.class);
            if (subjects != null && subjects.size() > 0) {
                // setNewData replaces the grid. An empty or unparsable result clears the previous
                // category's children from the screen.
                childSubjectAdapter.setNewData(subjects);
            } else {
                childSubjectAdapter.setNewData(new ArrayList<>());
            }
        }

        @Override
        public void onFailure(int code, String errMsg) { }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) { }

    }
}
