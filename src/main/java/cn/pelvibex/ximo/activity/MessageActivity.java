/*
 * Shows the user's paged message list from api/event/list/ and opens the target of a tapped
 * message. Without a cached user the screen opens login and closes. A tap on an unread message
 * marks it read on screen and sends a read request whose result is ignored. It then routes by
 * type: NEWS opens the news detail, ALBUM first loads the subject details, and ZAN or COMMENT
 * first load the recite record before opening the player. Paging follows a page counter that
 * refresh resets to 1, load-more raises, and the list callback lowers again when a later page is
 * empty or fails.
 */
package cn.pelvibex.ximo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.MessageInfo;
import cn.pelvibex.ximo.entity.ReciteInfo;
import cn.pelvibex.ximo.entity.SubjectInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.unit.login.LoginActivity;
import cn.pelvibex.ximo.frame.unit.useplay.UserPlayActivity;

import app.adapter.MessageAdapter;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.storage.UserSession;
import app.util.ActivityUtil;
import app.util.LoginUtil;
import app.util.RecyclerViewUtil;
import app.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息列表界面
 */
@ContentView(value = R.layout.activity_message)
@SuppressLint("NonConstantResourceId")
public class MessageActivity extends BaseActivity {

    @ViewInject(value = R.id.rv_message)
    private RecyclerView recyclerView;

    @ViewInject(value = R.id.rfl_message)
    private SmartRefreshLayout refreshLayout;

    private MessageAdapter adapter;
    /**
     * One-based page of the list request in flight or last loaded.
     */
    private int page = 1;

    @Override
    protected void readIntentExtras() {
        // No cached user means no session, so login opens and this screen closes.
        if (UserSession.getUserInfo() == null) {
            ActivityUtil.startActivity(self, LoginActivity.class);
            finish();
        }
    }

    @Override
    protected void initData() {
        // 1:加载中 2:有数据 3:加载失败 4:无数据
        showPageState(1);
        // Starts at the current page, which is 1 on first entry.
        requestMessageList();
    }

    @Override
    protected void setListeners() {
        // Retries the current page; this is 1 whenever the failure panel is showing.
        reloadButton.setOnClickListener(view -> {
            //1.页面进入加载状态
            showPageState(1);
            //2.请求消息列表数据
            requestMessageList();
        });

        // A refresh always restarts at page 1, and its result replaces the list.
        refreshLayout.setOnRefreshListener(layout -> {
            page = 1;
            requestMessageList();
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            // An empty list has nothing to page from, so the footer closes without a request.
            if (adapter.getData().size() == 0) {
                page = 1;
                refreshLayout.finishLoadMore();
            } else {
                page++;
                requestMessageList();
            }
        });

        // Messages with the type text "系统通知" are read-only: they are neither marked read nor
        // opened.
        adapter.setOnItemClickListener(position -> {
            MessageInfo messageInfo = adapter.getItem(position);
            if ("系统通知".equals(messageInfo.getType_text())) {
                //只读信息
                return;
            }

            // The read flag is set locally before the server answers; EmptyCallback ignores the
            // result, so the item stays marked read even if the request fails.
            if (!messageInfo.isIs_read()) {
                messageInfo.setIs_read(true);
                adapter.notifyDataSetChanged();

                final String url = NetworkUtils.buildSessionUrl("api/event/read/");
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(messageInfo.getId()));
                HttpClient.getInstance().getWithParams(url, params, new EmptyCallback());
            }

            // A switch on a String throws NullPointerException when getType_str() returns null;
            // any type not listed here only gets the read marking.
            switch (messageInfo.getType_str()) {
                case "NEWS":
                    // The type text is shown as the detail page title, and target_id is passed as
                    // the news id.
                    Intent intent = new Intent(self, NewsDetailActivity.class);
                    intent.putExtra("name", messageInfo.getType_text());
                    intent.putExtra("id", messageInfo.getTarget_id());
                    startActivity(intent);
                    break;
                case "ALBUM":
                    // For ALBUM, target_id is the subject id used in the detail path.
                    requestSubjectDetail(messageInfo.getTarget_id());
                    break;
                case "ZAN":
                case "COMMENT":
                    // ZAN and COMMENT both point at a recite record and share one path.
                    requestReciteInfo(messageInfo.getTarget_id());
                    break;
            }
        });
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("消息");
        findStateViews();

        initAdapter();
    }

    /**
     * 初始化消息列表适配器
     */
    private void initAdapter() {
        RecyclerViewUtil.setVerticalList(self, recyclerView);

        // Starts empty; the first successful page 1 response fills it.
        adapter = new MessageAdapter(self, null);
        recyclerView.setAdapter(adapter);
    }


    private void requestMessageList() {
        final String url = NetworkUtils.buildSessionUrl("api/event/list/");
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        HttpClient.getInstance().getWithParams(url, params, new MessageListCallback());
    }

    /**
     * Applies the shared paging rules: page 1 sets the state panel and replaces the list, and a
     * later page appends rows or rolls page back by one.
     */
    private class MessageListCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String t) {
            // A body that does not parse as an array gives null and takes the failure branch.
            List<MessageInfo> messages = JSON.parseArray(t, MessageInfo.class);
            if (messages != null) {
                //加载完成
                if (messages.size() > 0) {
                    if (page > 1) {
                        adapter.addData(messages);

                        refreshLayout.finishLoadMore(true);
                    } else {
                        showPageState(2);
                        adapter.setNewData(messages);

                        refreshLayout.finishRefresh(true);
                    }
                } else {
                    if (page > 1) {
                        // An empty later page ends with the no-more-data footer; for example, a
                        // page 4 with no rows sets page back to 3.
                        refreshLayout.finishLoadMore(0, true, true);
                        page--;
                    } else {
                        // An empty first page shows the empty state and locks the footer in the
                        // no-more-data state.
                        showPageState(4);
                        adapter.setNewData(messages);

                        refreshLayout.finishRefresh(true);
                        // 设置 Footer 为 没有更多数据状态
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else {
                if (page > 1) {
                    refreshLayout.finishLoadMore(false);
                    page--;
                } else {
                    showPageState(3);
                    refreshLayout.finishRefresh(false);
                }
            }

        }

        @Override
        public void onFailure(int code, String errorMessage) {
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                showPageState(3);
                refreshLayout.finishRefresh(false);
            }
            // Logout on code 2 happens only while a user is cached; with no user, readIntentExtras
            // has already sent the user to login.
            if (UserSession.getUserInfo() != null) {
                if (code == 2) {
                    //未登录
                    LoginUtil.logoutOnAuthExpired(self);
                    finish();
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (page > 1) {
                refreshLayout.finishLoadMore(false);
                page--;
            } else {
                showPageState(3);
                refreshLayout.finishRefresh(false);
            }
        }
    }

    /**
     * Used for the mark-as-read request, whose outcome is not used.
     */
    private class EmptyCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String t) {

        }

        @Override
        public void onFailure(int code, String errorMessage) {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }
    }

    /**
     * 加载课程套餐详情
     */
    private void requestSubjectDetail(int resourceId) {
        // The id is put into the path; for example, 42 gives "api/subject/42/detail/".
        String url = NetworkUtils.buildSessionUrl(String.format("api/subject/%s/detail/", resourceId));
        HttpClient.getInstance().getWithParams(url, null, new SubjectDetailCallback());
    }

    private class SubjectDetailCallback implements HttpClient.JsonCallback {
        @Override
        public void onSuccess(String t) {
            // A successful parse opens the subject page with its name, image and id; null shows a
            // load-failure toast.
            SubjectInfo album = JSON.parseObject(t, SubjectInfo.class);
            if (album != null) {
                Intent intent = new Intent(self, SubjectDetailActivity.class);
                intent.putExtra("name", album.getName());
                intent.putExtra("subject_image", album.getImage());
                intent.putExtra("subject_id", album.getId());
                startActivity(intent);
            } else {
                ToastUtil.showToast("加载数据失败");
            }
        }

        @Override
        public void onFailure(int code, String errorMessage) {
            // Only code 2 has an effect: logout and close; other failure codes are silent.
            if (code == 2) {
                //未登录
                LoginUtil.logoutOnAuthExpired(self);
                finish();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ToastUtil.showToast("加载数据失败");
        }
    }

    /**
     * 加载朗诵info
     */
    private void requestReciteInfo(int messageId) {
        String url = NetworkUtils.buildSessionUrl("api/mystudyfinish_info/");
        Map<String, String> params = new HashMap<>();
        // The value sent as id is the message's target_id, not the message id.
        params.put("id", String.valueOf(messageId));
        HttpClient.getInstance().getWithParams(url, params, new ReciteDetailCallback());
    }

    private class ReciteDetailCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String t) {
            ReciteInfo reciteInfo = JSON.parseObject(t, ReciteInfo.class);
            if (reciteInfo != null) {
                // The player is opened with the recite record's studysound_id and a restartPlay
                // flag of 0.
                Intent intent = new Intent(self, UserPlayActivity.class);
                intent.putExtra("restartPlay", 0);
                intent.putExtra("reciteId", reciteInfo.getStudysound_id());
                startActivity(intent);
            } else {
                ToastUtil.showToast("加载数据失败");
            }
        }

        @Override
        public void onFailure(int code, String errorMessage) {
            // Code 2 logs the user out and closes the list; other codes do nothing.
            if (code == 2) {
                //未登录
                LoginUtil.logoutOnAuthExpired(self);
                finish();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A transport or parse error shows the same toast as a null result.
            ToastUtil.showToast("加载数据失败");
        }
    }
}
