/*
 * Lists poems for one filter taken from the intent: an author, volume, age or dynasty filter
 * (screen_type 0 to 3), a subject (-1) or today's recommendations (-2). requestList builds the URL
 * and query from that filter, two sort flags, the unlearned switch and the page counter, and
 * stores a new callback whose reply is the only one applied. Pull-to-refresh, the sort toggles and
 * the switch each reload page 1; load-more moves forward one page. readIntentExtras must run
 * before requestList and initView, which use the filter fields.
 */
package cn.pelvibex.ximo.frame.unit.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PoemAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.storage.UserSession;
import app.util.RecyclerViewUtil;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.TangShiInfo;
import cn.pelvibex.ximo.entity.TodayRecommendInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;
import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;

import com.alibaba.fastjson.JSON;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 筛选结果
 */
@ContentView(R.layout.activity_screen_result)
@SuppressLint("NonConstantResourceId")
public class ScreenResultActivity extends BaseActivity {
    @ViewInject(R.id.rfl_screen_result)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.rv_screen_result)
    private RecyclerView rvScreenResult;

    @ViewInject(R.id.tv_redu)
    private TextView tvRedu;
    @ViewInject(R.id.tv_cishu)
    private TextView tvCishu;
    @ViewInject(R.id.iv_redu_up)
    private ImageView ivReduUp; //热度排行方向
    @ViewInject(R.id.iv_cishu_up)
    private ImageView ivCishuUp; //使用次数排行方向
    @ViewInject(R.id.switch_yixue)
    private SwitchCompat unlearnedSwitch;
    private PoemAdapter poemAdapter;
    /**
     * Page of the newest request; moved back by one when a load-more page fails or comes back
     * empty.
     */
    private int page = 1;
    /**
     * Callback of the latest list request; responses to earlier requests are ignored.
     */
    private ScreenResultCallback currentCallback;

    /**
     * Sort flags toggle between 0 and 1 and start at 1; 1 pairs with the xia_sx icon and 0 with
     * shang_sx.
     */
    private int sortLooks=1;
    private int sortFinished=1;
    /**
     * 1 while the switch is on, cleared when it is off; always sent as the unlearn parameter.
     */
    private String unlearnFlag ="";

    private String screenName;
    private int screenId;
    private int screenType;
    private class ScreenResultCallback implements HttpClient.JsonCallback {
        /**
         * Captured when the callback is built, just after page was set for this request.
         */
        private final int requestPage = page;

        private boolean isStale() {
            if (this == currentCallback) {
                return false;
            }
            // A load-more reply overtaken by a page-1 reload still ends the footer animation, then
            // is ignored.
            if (requestPage > 1 && page == 1) {
                refreshLayout.finishLoadMore(false);
            }
            return true;
        }

        @Override
        public void onSuccess(String response) {
            if (isStale()) {
                return;
            }
            List<TangShiInfo> poems;
            // Recommendation rows use a different shape and are mapped onto TangShiInfo; both id
            // and poetry_id get the recommendation's poetry id, so onPoemClick opens the right
            // poem without a special case.
            if (screenType == -2) {
                poems = new ArrayList<>();
                List<TodayRecommendInfo> data = JSON.parseArray(response, TodayRecommendInfo.class);
                for (TodayRecommendInfo recommend : data) {
                    TangShiInfo poem = new TangShiInfo();
                    poem.setAuthor_text(recommend.getAuthor_name());
                    poem.setId(recommend.getPoetry_id());
                    poem.setPoetry_id(recommend.getPoetry_id());
                    poem.setTitle(recommend.getPoetry_title());
                    poem.setContent(recommend.getPoetry_content());
                    poem.setThumb_picture(recommend.getPoetry_thumb_picture());
                    poem.setLooks(recommend.getLooks());

                    poems.add(poem);
                }
            } else {
                poems = JSON.parseArray(response, TangShiInfo.class);
            }

            if (poems != null) { //服务器返回数据
                if (poems.size() > 0) { //总数据量不为0
                    if (page > 1) { //加载更多
                        poemAdapter.addData(poems);
                        refreshLayout.finishLoadMore(true);
                    } else { //刷新
                        showPageState(2);
                        poemAdapter.setNewData(poems);
                        refreshLayout.finishRefresh(true);
                    }
                } else { //总数据量为0
                    if (page > 1) { //加载更多
                        // No more rows: marks the end of data and steps page back, so from page 4
                        // it returns to 3.
                        refreshLayout.finishLoadMore(0, true, true);
                        page--;
                    } else { //刷新
                        // State 4 is the one this class shows for an empty first page; the list is
                        // cleared and load-more is switched to no-more-data.
                        showPageState(4);
                        poemAdapter.setNewData(poems);
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else { //数据解析为空
                // A result that parses to null is handled like a request error.
                if (page > 1) { //加载更多
                    refreshLayout.finishLoadMore(false);
                    page--;
                } else { //刷新
                    showPageState(3);
                    refreshLayout.finishRefresh(false);
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (isStale()) {
                return;
            }
            if (page > 1) { //加载更多
                refreshLayout.finishLoadMore(false);
                page--;
            } else { //刷新
                showPageState(3);
                refreshLayout.finishRefresh(false);
            }
        }

        @Override
        public void onFailure(int httpCode, String message) {
            if (isStale()) {
                return;
            }
            if (page > 1) { //加载更多
                refreshLayout.finishLoadMore(false);
                page--;
            } else { //刷新
                showPageState(3);
                refreshLayout.finishRefresh(false);
            }
        }
    }

    //下拉刷新
    private void onRefresh(RefreshLayout event) {
        page = 1;
        requestList();
    }

    //上拉加载
    private void onLoadMore(RefreshLayout event) {
        // Blocks load-more on an empty first page.
        if (poemAdapter.getData().size() == 0) { //首页加载的数据为空，不允许上拉加载
            page = 1;
            refreshLayout.finishLoadMore();
            return;
        }
        page++;
        requestList();
    }

    //列表项点击
    private void onPoemClick(int position) {
        TangShiInfo item = poemAdapter.getItem(position);
        Intent intent = new Intent(this, PoemDetailActivity.class);
        int id = item.getId();
        // Subject rows carry the poem's id in poetry_id, so that is sent instead of the row id.
        if (screenType == -1) {
            //专题下使用诗词id
            id = item.getPoetry_id();
        }
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * 热度排行方向
     */
    private void onReduClick(View view) {
        // Each tap flips the direction and reloads from page 1 without the loading state, so the
        // old rows stay visible until the reply arrives.
        if (sortLooks==0) {
            sortLooks =1;
            ivReduUp.setImageResource(R.mipmap.xia_sx);
        }else {
            sortLooks =0;
            ivReduUp.setImageResource(R.mipmap.shang_sx);
        }
        page = 1;
        requestList();
    }

    /**
     * 使用次数方向
     */
    private void onCishuClick(View view) {
        if (sortFinished==0) {
            sortFinished =1;
            ivCishuUp.setImageResource(R.mipmap.xia_sx);
        }else {
            sortFinished =0;
            ivCishuUp.setImageResource(R.mipmap.shang_sx);
        }
        page = 1;
        requestList();
    }

    /**
     * 显示未学的
     */
    private void onUnlearnChanged(CompoundButton buttonView, boolean isChecked){
        if(isChecked){ //选中时
            // Flipping the switch reloads page 1 with or without the unlearned filter.
            unlearnFlag="1";
        }else {
            unlearnFlag="";
        }
        page = 1;
        requestList();
    }

    /**
     * 请求列表数据
     */
    private void requestList(){
        UserInfo userInfo = UserSession.getUserInfo();
        String url;
        String api;
        //专题
        if (screenType == -1) {
            // A subject id of 12 gives api/subject/12/info/.
            api = String.format("api/subject/%s/info/", screenId);
        } else {
            api = "api/poetry/search/list/";
        }
        //今日推荐
        if (screenType == -2) {
            api = "/api/recommend/poetry/";
        }

        if (userInfo == null) { //用户未登录
            url = NetworkUtils.buildBaseUrl(api);
        } else { //用户已登录
            url = NetworkUtils.buildSessionUrl(api);
        }

        Map<String, String> params = new HashMap<>();
        // Only types 0 to 3 add a filter parameter; the dynasty filter sends the name, the others
        // the id. Types -1 and -2 send only sorting, the unlearned flag and the page.
        if (screenType == 0) { //作者
            params.put("author", String.valueOf(screenId));
        } else if (screenType == 1) { //体裁
            params.put("volume", String.valueOf(screenId));
        } else if (screenType == 2) { //年龄
            params.put("age", String.valueOf(screenId));
        } else if (screenType == 3) { //朝代
            params.put("times", screenName);
        }
        params.put("bylooks", String.valueOf(sortLooks));
        params.put("byfinisheds", String.valueOf(sortFinished));
        params.put("unlearn", String.valueOf(unlearnFlag));
        params.put("page", String.valueOf(page));

        currentCallback = new ScreenResultCallback();
        HttpClient.getInstance().getWithParams(url, params, currentCallback);
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        // A missing screen_type defaults to 0, the author filter; screenName also serves as the
        // page title.
        screenType = intent.getIntExtra("screen_type", 0);
        screenName = intent.getStringExtra("screen_name");
        screenId = intent.getIntExtra("screen_id", 0);
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText(screenName);
        findStateViews();

        RecyclerViewUtil.setGridLayout(self, rvScreenResult, 3);
        poemAdapter = new PoemAdapter(self, null);
        rvScreenResult.setAdapter(poemAdapter);

    }

    @Override
    protected void setListeners() {
        // Shows the loading state and loads page 1 once the views and listeners exist.
        showPageState(1);
        requestList();
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        poemAdapter.setOnItemClickListener(this::onPoemClick);
        //热度排行方向
        tvRedu.setOnClickListener(this::onReduClick);
        //使用次数方向
        tvCishu.setOnClickListener(this::onCishuClick);
        //显示未学的
        unlearnedSwitch.setChecked(false);
        unlearnedSwitch.setOnCheckedChangeListener(this::onUnlearnChanged);
    }
}
