/*
 * Runs a home screen fragment made of two parts: a list header and a three-column poem grid with
 * pages below it. The header holds an ad banner, a navigation grid, a recitation banner, a single
 * "today" poem card and a row of category tabs. A round play button reflects the shared
 * SystemPoemPlayer. Each header section has its own load method, callback and int state field,
 * using the scheme noted on adState, so a section is fetched again only when it is in a given
 * state. The category tab callback chains into loadPoems, and pageNumber is rolled back when a
 * later page fails or comes back empty. Banners and the player listener are active only between
 * onResume and onPause.
 */
package home;

import app.util.RecyclerViewUtil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.LoadStatusFragment;
import app.util.ActivityUtil;
import app.util.LoginUtil;
import app.util.ToastUtil;
import app.http.HttpClient;
import app.http.NetworkUtils;
import app.storage.PrefsUtils;
import app.adapter.NavAdapter;
import app.adapter.RecommendBannerAdapter;
import config.AppConfig;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.activity.AdDetailsActivity;
import cn.pelvibex.ximo.activity.NewsDetailActivity;
import cn.pelvibex.ximo.activity.SubjectDetailActivity;
import cn.pelvibex.ximo.activity.SubjectMoreActivity;
import cn.pelvibex.ximo.adapter.HomeAdapter;
import cn.pelvibex.ximo.adapter.HomePoemTypeAdapter;
import cn.pelvibex.ximo.entity.AdInfo;
import cn.pelvibex.ximo.entity.NavInfo;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.entity.ReciteRecommendInfo;
import cn.pelvibex.ximo.entity.TangShiInfo;
import cn.pelvibex.ximo.entity.TodayRecommendInfo;
import cn.pelvibex.ximo.frame.play.OnPlayerEventListener;
import cn.pelvibex.ximo.frame.play.palyer.systempoem.SystemPoemPlayer;
import cn.pelvibex.ximo.frame.unit.poemdetail.PoemDetailActivity;
import cn.pelvibex.ximo.frame.unit.poemdetail.listen.SystemPoemPlayActivity;
import cn.pelvibex.ximo.frame.unit.rank.RankListActivity;
import cn.pelvibex.ximo.frame.unit.recharge.RechargeActivity;
import cn.pelvibex.ximo.frame.unit.screen.ScreenCategoryActivity;
import cn.pelvibex.ximo.frame.unit.search.PoemSearchActivity;
import cn.pelvibex.ximo.frame.unit.search.ScreenResultActivity;
import cn.pelvibex.ximo.frame.unit.useplay.UserPlayActivity;
import cn.pelvibex.ximo.util.CommonUtil;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity and loadingDialog fields used throughout come from LoadStatusFragment. Each loader
 * shows loadingDialog when called from onVisible, and each callback dismisses it.
 */
public class HomeFragment extends LoadStatusFragment {

    private int adState = 0; // 当前页状态：0-初始化，1-加载中，2-加载成功，3-加载失败，4-数据空
    private List<AdInfo> adList; // 广告数据
    List<ReciteRecommendInfo> reciteList; // 推荐背诵数据
    /**
     * State of the navigation grid, using the same 0 to 4 scheme as adState.
     */
    private int navState = 0;
    private List<NavInfo> navList;
    private int reciteState = 0;
    private int todayState = 0;
    private TodayRecommendInfo todayPoem;
    /**
     * State of the category tab row. While it is 1, tab taps and load-more are ignored.
     */
    private int navTopState = 0;
    /**
     * State of the poem grid request. It is set to 1 by every caller of loadPoems and resolved to
     * 2, 3 or 4 by PoemListCallback.
     */
    private int poemState = 0;
    /**
     * Tab whose id is sent as nav_id. It is null when the tab list came back empty, and loadPoems
     * then sends an empty nav_id.
     */
    private NavInfo selectedNav;
    /**
     * Page number of the poem grid, starting at 1. onLoadMore raises it before requesting, and
     * PoemListCallback lowers it again when that page fails or is empty, so the next load-more
     * asks for the same page.
     */
    private int pageNumber = 1;
    /**
     * Created in onViewReady. It is registered with the player singleton in onResume and removed
     * in onPause, so it only gets events while the fragment is resumed.
     */
    private OnPlayerEventListener playerListener;

    private LinearLayout searchLayout;
    private ImageView classifyButton;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView poemRecycler;
    /**
     * The banner, grid and card views from here down live in the header layout that initHeader
     * inflates, not in the root view from createView.
     */
    private Banner<AdInfo, BannerImageAdapter<AdInfo>> adBanner;
    /**
     * Kept in a field because the callbacks attach it only after they have set a new adapter on
     * the banner.
     */
    private OnBannerListener<AdInfo> adBannerListener;
    private GridView gridNav;
    private Banner<ReciteRecommendInfo, RecommendBannerAdapter> reciteBanner;
    private OnBannerListener<ReciteRecommendInfo> reciteBannerListener;
    private LinearLayout todayLayout;
    private ImageView closeRecommend;
    private TextView morePoem;
    private ImageView poetryThumb;
    private TextView poetryTitle;
    private TextView authorName;
    private TextView poetryContent;
    private TextView looksText;
    private RecyclerView classifyList;
    private ImageView playBackground;
    private ImageView playButton;
    private Animation rotateAnim;

    /**
     * Must exist before initHeader runs, because the header is added to this adapter.
     */
    private HomeAdapter poemAdapter;
    private HomePoemTypeAdapter typeAdapter;

    /**
     * Wires every click, refresh and player listener. It relies on typeAdapter, poemAdapter and
     * the header views already being created by onViewInitialized.
     */
    @Override
    protected void onViewReady() {
        searchLayout.setOnClickListener(this::onSearchClick);
        classifyButton.setOnClickListener(this::onClassifyClick);
        adBannerListener = this::onAdClick;
        gridNav.setOnItemClickListener(this::onNavGridClick);
        reciteBannerListener = this::onReciteClick;
        todayLayout.setOnClickListener(this::onTodayClick);
        closeRecommend.setOnClickListener(this::onCloseTodayClick);
        morePoem.setOnClickListener(this::onMorePoemClick);
        typeAdapter.setOnItemClickListener(this::onTypeClick);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        poemAdapter.setOnItemClickListener(this::onPoemClick);
        // Progress and buffering events are ignored. Only start, pause and poem change affect the
        // cover and the spin.
        playerListener = new OnPlayerEventListener() {
            @Override
            public void onPublish(int progress) {
            }

            @Override
            public void onBufferingUpdate(int percent) {
            }

            @Override
            public void onPlayStart() {
                // Starts the spin only when none is running, so a repeated start event does not
                // restart the rotation from zero.
                if (playButton.getAnimation() == null) {
                    updatePlayAnimation();
                }
            }

            @Override
            public void onPlayPause() {
                updatePlayAnimation();
            }

            @Override
            public void onPlayChange(PoemInfo music) {
                showPlayCover(music);
                updatePlayAnimation();
            }
        };
        playButton.setOnClickListener(this::onPlayButtonClick);
    }

    @Override
    public void onResume() {
        super.onResume();
        adBanner.start();
        reciteBanner.start();
        // Playback can change while the listener is detached, so the cover and spin are refreshed
        // from the player's current state before listening again.
        restorePlayCover();
        SystemPoemPlayer.getInstance().addOnPlayEventListener(playerListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        adBanner.stop();
        reciteBanner.stop();
        SystemPoemPlayer.getInstance().removeOnPlayEventListener(playerListener);
    }

    /**
     * Resets the five header states to 0 so the next onVisible fetches every section. poemState is
     * not reset, because the poem list is reloaded by the tab callback.
     */
    @Override
    protected void onLazyLoad() {
        adState = 0;
        navState = 0;
        reciteState = 0;
        todayState = 0;
        navTopState = 0;
    }

    /**
     * Fetches a section only when its state is 0 (never tried) or 3 (failed). Sections that are
     * loading, loaded or empty are left alone. Every fetch started here shows the loading dialog,
     * which the matching callback dismisses.
     */
    @Override
    protected void onVisible() {
        if (adState == 0 || adState == 3) {
            loadingDialog.show();
            adState = 1;
            loadAds();
        }
        if (navState == 0 || navState == 3) {
            loadingDialog.show();
            navState = 1;
            loadNavGrid();
        }
        if (reciteState == 0 || reciteState == 3) {
            loadingDialog.show();
            reciteState = 1;
            loadRecite();
        }
        // The today card is hidden before a fetch and shown again only when TodayCallback gets a
        // non-empty list. With the preference off (default true), the card stays hidden and is not
        // fetched.
        if (PrefsUtils.getBoolean(activity, "today_recommend_switch", true)) {
            if (todayState == 0 || todayState == 3) {
                todayLayout.setVisibility(View.GONE);
                loadingDialog.show();
                todayState = 1;
                loadToday();
            }
        } else {
            todayLayout.setVisibility(View.GONE);
        }
        if (navTopState == 0 || navTopState == 3) {
            loadingDialog.show();
            navTopState = 1;
            loadNavTop();
        }
    }

    /**
     * Refetches every section that is not already loading, whatever its last result was, and
     * without showing the loading dialog. onRefresh uses this as its pull-to-refresh handler.
     */
    @Override
    protected void onInvisible() {
        if (adState != 1) {
            adState = 1;
            loadAds();
        }
        if (navState != 1) {
            navState = 1;
            loadNavGrid();
        }
        if (reciteState != 1) {
            reciteState = 1;
            loadRecite();
        }
        if (PrefsUtils.getBoolean(activity, "today_recommend_switch", true)) {
            if (todayState != 1) {
                todayLayout.setVisibility(View.GONE);
                todayState = 1;
                loadToday();
            }
        } else {
            todayLayout.setVisibility(View.GONE);
        }
        // Tabs are not reloaded while a poem page is loading, because the tab callback resets
        // pageNumber to 1 and starts another poem request.
        if (navTopState != 1 && poemState != 1) {
            navTopState = 1;
            loadNavTop();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the top-level views are looked up here. The header views come from initHeader.
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        classifyButton = root.findViewById(R.id.iv_classify);
        searchLayout = root.findViewById(R.id.ll_search);
        refreshLayout = root.findViewById(R.id.rfl_main);
        poemRecycler = root.findViewById(R.id.rv_main);
        playBackground = root.findViewById(R.id.iv_play_background);
        playButton = root.findViewById(R.id.iv_system_play);
        return root;
    }

    /**
     * initPoemList must come before initHeader, since initHeader adds its header to poemAdapter.
     */
    @Override
    protected void onViewInitialized() {
        initAnimation();
        initPoemList();
        initHeader();
    }

    /**
     * Ignored while tabs or poems are loading. Otherwise it clears every tab's flag, marks the
     * tapped one and does a full redraw, since at least two rows change. The grid then restarts at
     * page 1. Example: tapping position 2 sets selectedNav to that item and requests page=1 with
     * that item's id as nav_id.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void onTypeClick(BaseQuickAdapter adapter, View view, int position) {
        if (navTopState == 1 || poemState == 1) {
            return;
        }
        for (NavInfo navInfo : typeAdapter.getData()) {
            navInfo.setSelect(false);
        }
        NavInfo info = typeAdapter.getItem(position);
        info.setSelect(true);
        typeAdapter.notifyDataSetChanged();
        selectedNav = info;
        poemState = 1;
        pageNumber = 1;
        loadPoems();
    }

    /**
     * The refresh indicator is finished by NavTopCallback on failure, or by PoemListCallback once
     * the tab result has chained into a page-1 poem request.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        onInvisible();
    }

    /**
     * Finishes at once, without requesting, while tabs or poems are loading. An empty grid resets
     * to page 1 instead of paging. Example: after page 3 has loaded, pageNumber becomes 4; if page
     * 4 is empty, the callback sets it back to 3.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        if (navTopState == 1 || poemState == 1) {
            refreshLayout.finishLoadMore();
            return;
        }
        if (poemAdapter.getData().size() == 0) {
            pageNumber = 1;
            refreshLayout.finishLoadMore();
            return;
        }
        poemState = 1;
        pageNumber = pageNumber + 1;
        loadPoems();
    }

    private void onClassifyClick(View view) {
        ActivityUtil.startActivity(activity, ScreenCategoryActivity.class);
    }

    private void onTodayClick(View view) {
        // todayPoem stays null until TodayCallback receives a non-empty list, so taps before then
        // do nothing.
        if (todayPoem != null) {
            Intent intent = new Intent(activity, PoemDetailActivity.class);
            intent.putExtra("id", todayPoem.getPoetry_id());
            startActivity(intent);
        }
    }

    private void onCloseTodayClick(View view) {
        todayLayout.setVisibility(View.GONE);
    }

    private void onMorePoemClick(View view) {
        Intent intent = new Intent(activity, ScreenResultActivity.class);
        // Fixed extras for the recommended list. Here screen_id is a String, while openNav sends
        // it as an int.
        intent.putExtra("screen_type", -2);
        intent.putExtra("screen_name", "推荐古诗");
        intent.putExtra("screen_id", "0");
        startActivity(intent);
    }

    private void onSearchClick(View view) {
        ActivityUtil.startActivity(activity, PoemSearchActivity.class);
    }

    /**
     * The banner's item is not used. position indexes adList, which is the same filtered list
     * handed to the banner adapter, so the indexes line up.
     */
    private void onAdClick(AdInfo item, int position) {
        if (adList != null && adList.size() > 0) {
            openAd(adList.get(position));
        }
    }

    private void onReciteClick(ReciteRecommendInfo item, int position) {
        if (reciteList != null && reciteList.size() > 0) {
            openRecite(reciteList.get(position));
        }
    }

    /**
     * navList is the same list given to NavAdapter, so grid positions index it directly.
     */
    private void onNavGridClick(AdapterView<?> parent, View view, int position, long id) {
        if (navList != null && navList.size() > 0) {
            openNav(navList.get(position));
        }
    }

    private void onPoemClick(BaseQuickAdapter adapter, View view, int position) {
        TangShiInfo item = poemAdapter.getItem(position);
        if (item != null) {
            Intent intent = new Intent(activity, PoemDetailActivity.class);
            intent.putExtra("id", item.getId());
            startActivity(intent);
        }
    }

    /**
     * The play screen opens only when the player already holds a poem. Otherwise a toast is shown.
     */
    private void onPlayButtonClick(View view) {
        PoemInfo music = SystemPoemPlayer.getInstance().getPlayPoem();
        if (music == null) {
            ToastUtil.showToast("请选择播放的古诗");
            return;
        }
        startActivity(new Intent(activity, SystemPoemPlayActivity.class));
    }

    /**
     * loc is sent as "0", and the URL is built through NetworkUtils.buildSessionUrl.
     */
    private void loadAds() {
        String url = NetworkUtils.buildSessionUrl("api/advert/list/");
        Map<String, String> params = new HashMap<>();
        params.put("loc", "0");
        HttpClient.getInstance().getWithParams(url, params, new AdCallback());
    }

    /**
     * Keeps only ads whose platform list contains 1, then replaces the banner adapter. An ad whose
     * list is null is dropped. The break adds an ad once even if 1 appears several times, so
     * [2,1,1] adds it a single time. A null parse result marks the section failed, an empty
     * filtered list marks it empty.
     */
    private class AdCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String json) {
            loadingDialog.dismiss();
            List<AdInfo> adInfoList = JSON.parseArray(json, AdInfo.class);
            if (adInfoList != null) {
                List<AdInfo> adList = new ArrayList<>();
                for (AdInfo adInfo : adInfoList) {
                    List<Integer> pdata = adInfo.getPlatform_data();
                    if (pdata != null) {
                        for (Integer integer : pdata) {
                            if (integer == 1) {
                                adList.add(adInfo);
                                break;
                            }
                        }
                    }
                }
                HomeFragment.this.adList = adList;
                adBanner.setAdapter(new BannerImageAdapter<AdInfo>(HomeFragment.this.adList) {
                    @Override
                    public void onBindView(BannerImageHolder holder, AdInfo data, int position, int size) {
                        // Each image path is prefixed with AppConfig.adImageUrl, and
                        // R.mipmap.default_poem is passed as the placeholder.
                        HttpClient.getInstance().loadImageSimple(AppConfig.adImageUrl + data.getImage(), R.mipmap.default_poem, holder.imageView);
                    }
                });
                adBanner.setOnBannerListener(adBannerListener);
                if (HomeFragment.this.adList.size() > 0) {
                    adState = 2;
                } else {
                    adState = 4;
                }
            } else {
                adState = 3;
            }
        }

        @Override
        public void onFailure(int statusCode, String msg) {
            loadingDialog.dismiss();
            adState = 3;
        }

        @Override
        public void onError(Throwable throwable, boolean isNetworkErr) {
            loadingDialog.dismiss();
            adState = 3;
        }
    }

    /**
     * Same endpoint as loadNavTop. mode "1" selects the grid entries, and loadNavTop sends "2".
     */
    private void loadNavGrid() {
        String url = NetworkUtils.buildSessionUrl("api/nav/");
        Map<String, String> params = new HashMap<>();
        params.put("mode", "1");
        HttpClient.getInstance().getWithParams(url, params, new NavGridCallback());
    }

    /**
     * Replaces the grid adapter on every successful parse, including an empty list. Only a null
     * parse result marks the grid failed.
     */
    private class NavGridCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String json) {
            loadingDialog.dismiss();
            List<NavInfo> list = JSON.parseArray(json, NavInfo.class);
            if (list != null) {
                HomeFragment.this.navList = list;
                NavAdapter navAdapter = new NavAdapter(activity, list);
                gridNav.setAdapter(navAdapter);
                if (list.size() > 0) {
                    navState = 2;
                } else {
                    navState = 4;
                }
            } else {
                navState = 3;
            }
        }

        @Override
        public void onFailure(int statusCode, String msg) {
            loadingDialog.dismiss();
            navState = 3;
        }

        @Override
        public void onError(Throwable throwable, boolean isNetworkErr) {
            loadingDialog.dismiss();
            navState = 3;
        }
    }

    /**
     * Sends no parameters. The path starts with a slash, unlike the ad and nav paths.
     */
    private void loadRecite() {
        String reciteURL = NetworkUtils.buildSessionUrl("/api/recommend/recite/");
        HashMap<String, String> hashMap = new HashMap<>();
        HttpClient.getInstance().getWithParams(reciteURL, hashMap, new ReciteCallback());
    }

    /**
     * Stores the list for onReciteClick and gives the banner a new adapter and the stored
     * listener.
     */
    private class ReciteCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String json) {
            loadingDialog.dismiss();
            List<ReciteRecommendInfo> infos = JSON.parseArray(json, ReciteRecommendInfo.class);
            if (infos != null) {
                HomeFragment.this.reciteList = infos;
                RecommendBannerAdapter bannerAdapter = new RecommendBannerAdapter(infos);
                reciteBanner.setAdapter(bannerAdapter);
                reciteBanner.setOnBannerListener(reciteBannerListener);
                if (infos.size() > 0) {
                    reciteState = 2;
                } else {
                    reciteState = 4;
                }
            } else {
                reciteState = 3;
            }
        }

        @Override
        public void onFailure(int statusCode, String msg) {
            loadingDialog.dismiss();
            reciteState = 3;
        }

        @Override
        public void onError(Throwable throwable, boolean isNetworkErr) {
            loadingDialog.dismiss();
            reciteState = 3;
        }
    }

    private void loadToday() {
        String todayURL = NetworkUtils.buildSessionUrl("/api/recommend/poetry/");
        HashMap<String, String> hashMap = new HashMap<>();
        HttpClient.getInstance().getWithParams(todayURL, hashMap, new TodayCallback());
    }

    /**
     * A non-empty list shows the card with one randomly chosen poem. An empty list hides the card
     * and clears todayPoem. A null parse result only marks the section failed.
     */
    private class TodayCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String json) {
            loadingDialog.dismiss();
            List<TodayRecommendInfo> infos = JSON.parseArray(json, TodayRecommendInfo.class);
            if (infos != null) {
                if (infos.size() > 0) {
                    todayState = 2;
                    todayLayout.setVisibility(View.VISIBLE);
                    // Math.random() is in [0,1), so the index runs from 0 to size-1. Example: size
                    // 5 and random 0.73 give 3.65, which truncates to 3.
                    int position = (int) (Math.random() * infos.size());
                    TodayRecommendInfo poem = infos.get(position);
                    poetryTitle.setText(poem.getPoetry_title());
                    authorName.setText(poem.getAuthor_times() + "·" + poem.getAuthor_name());
                    looksText.setText(String.valueOf(poem.getLooks()));
                    String dsc = poem.getPoetry_content();
                    // Shows only the text before the first carriage return of the poem content.
                    poetryContent.setText(dsc.split("\r")[0]);
                    HttpClient.getInstance().loadImageSimple(AppConfig.poemImageUrl + poem.getPoetry_thumb_picture(),
                            R.mipmap.default_poem, poetryThumb);
                    todayPoem = poem;
                } else {
                    todayState = 4;
                    todayLayout.setVisibility(View.GONE);
                    todayPoem = null;
                }
            } else {
                todayState = 3;
            }
        }

        @Override
        public void onFailure(int statusCode, String msg) {
            loadingDialog.dismiss();
            todayState = 3;
        }

        @Override
        public void onError(Throwable throwable, boolean isNetworkErr) {
            loadingDialog.dismiss();
            todayState = 3;
        }
    }

    /**
     * Loads the category tabs. Its success path always goes on to load poem page 1 for the chosen
     * tab.
     */
    private void loadNavTop() {
        String url = NetworkUtils.buildSessionUrl("api/nav/");
        Map<String, String> params = new HashMap<>();
        params.put("mode", "2");
        HttpClient.getInstance().getWithParams(url, params, new NavTopCallback());
    }

    /**
     * On any non-null list, tabs are replaced and poems reload from page 1, with the first tab
     * selected or no tab at all when the list is empty. On failure the refresh is finished as
     * failed, and no poem request is made.
     */
    private class NavTopCallback implements HttpClient.JsonCallback {

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onSuccess(String json) {
            loadingDialog.dismiss();
            List<NavInfo> navList = JSON.parseArray(json, NavInfo.class);
            if (navList != null) {
                if (navList.size() > 0) {
                    navTopState = 2;
                    // The flag is set before setNewInstance, so the adapter draws the first tab as
                    // selected.
                    NavInfo info = navList.get(0);
                    info.setSelect(true);
                    selectedNav = info;
                } else {
                    navTopState = 4;
                    selectedNav = null;
                }
                typeAdapter.setNewInstance(navList);
                poemState = 1;
                pageNumber = 1;
                loadPoems();
            } else {
                navTopState = 3;
                refreshLayout.finishRefresh(false);
            }
        }

        @Override
        public void onFailure(int statusCode, String msg) {
            loadingDialog.dismiss();
            navTopState = 3;
            refreshLayout.finishRefresh(false);
        }

        @Override
        public void onError(Throwable throwable, boolean isNetworkErr) {
            loadingDialog.dismiss();
            navTopState = 3;
            refreshLayout.finishRefresh(false);
        }
    }

    /**
     * Callers must set poemState to 1 and pageNumber beforehand. The callback reads pageNumber to
     * decide between appending and replacing.
     */
    private void loadPoems() {
        String url = NetworkUtils.buildSessionUrl("api/poetry_list/");
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNumber));
        params.put("nav_id", selectedNav == null ? "" : String.valueOf(selectedNav.getId()));
        HttpClient.getInstance().getWithParams(url, params, new PoemListCallback());
    }

    /**
     * pageNumber greater than 1 means a load-more result, which is appended. Page 1 replaces the
     * list and ends the refresh. Failed or empty later pages lower pageNumber, so the page is
     * requested again next time.
     */
    private class PoemListCallback implements HttpClient.JsonCallback {

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onSuccess(String json) {
            loadingDialog.dismiss();
            List<TangShiInfo> poemList = JSON.parseArray(json, TangShiInfo.class);
            if (poemList != null) {
                if (poemList.size() > 0) {
                    poemState = 2;
                    if (pageNumber > 1) {
                        poemAdapter.addData(poemList);
                        refreshLayout.finishLoadMore(true);
                    } else {
                        poemAdapter.setNewInstance(poemList);
                        refreshLayout.finishRefresh(true);
                    }
                } else {
                    poemState = 4;
                    if (pageNumber > 1) {
                        // SmartRefreshLayout's finishLoadMore(delay, success, noMoreData) is
                        // called with no delay and success, and it marks that there is no more
                        // data.
                        refreshLayout.finishLoadMore(0, true, true);
                        pageNumber = pageNumber - 1;
                    } else {
                        // An empty first page clears the grid and also turns off further
                        // load-more.
                        poemAdapter.setNewInstance(poemList);
                        refreshLayout.finishRefresh(true);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else {
                poemState = 3;
                if (pageNumber > 1) {
                    refreshLayout.finishLoadMore(false);
                    pageNumber = pageNumber - 1;
                } else {
                    refreshLayout.finishRefresh(false);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, String msg) {
            loadingDialog.dismiss();
            poemState = 3;
            if (pageNumber > 1) {
                refreshLayout.finishLoadMore(false);
                pageNumber = pageNumber - 1;
            } else {
                refreshLayout.finishRefresh(false);
            }
            // A status code of 2 additionally calls LoginUtil.logoutOnAuthExpired, after the
            // refresh state has been finished.
            if (statusCode == 2) {
                LoginUtil.logoutOnAuthExpired(activity);
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isNetworkErr) {
            loadingDialog.dismiss();
            poemState = 3;
            if (pageNumber > 1) {
                refreshLayout.finishLoadMore(false);
                pageNumber = pageNumber - 1;
            } else {
                refreshLayout.finishRefresh(false);
            }
        }
    }

    /**
     * Dispatches on the ad type. Type 0 opens a news detail when object is numeric, and otherwise
     * an ad detail screen with the raw object. Types 1 and 2 parse object with Integer.parseInt,
     * so it must be numeric, and non-numeric text throws NumberFormatException. Type 3 opens
     * recharge. Any other type does nothing.
     */
    private void openAd(AdInfo adInfo) {
        if (adInfo != null) {
            switch (adInfo.getType()) {
                case 0:
                    if (CommonUtil.isNumeric(adInfo.getObject())) {
                        Intent intent = new Intent(activity, NewsDetailActivity.class);
                        intent.putExtra("name", adInfo.getName());
                        intent.putExtra("id", Integer.parseInt(adInfo.getObject()));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, AdDetailsActivity.class);
                        intent.putExtra("name", adInfo.getName());
                        intent.putExtra("object", adInfo.getObject());
                        startActivity(intent);
                    }
                    break;
                case 1:
                    Intent intent = new Intent(activity, PoemDetailActivity.class);
                    intent.putExtra("id", Integer.parseInt(adInfo.getObject()));
                    startActivity(intent);
                    break;
                case 2:
                    Intent tempIntent = new Intent();
                    tempIntent.putExtra("name", adInfo.getName());
                    tempIntent.putExtra("subject_image", adInfo.getImage());
                    tempIntent.putExtra("subject_id", Integer.parseInt(adInfo.getObject()));
                    tempIntent.setClass(activity, SubjectDetailActivity.class);
                    startActivity(tempIntent);
                    break;
                case 3:
                    ActivityUtil.startActivity(activity, RechargeActivity.class);
                    break;
            }
        }
    }

    /**
     * Opens the play screen with restartPlay set to 0 and the item's id as reciteId.
     */
    private void openRecite(ReciteRecommendInfo info) {
        Intent intent = new Intent(activity, UserPlayActivity.class);
        intent.putExtra("restartPlay", 0);
        intent.putExtra("reciteId", info.getId());
        startActivity(intent);
    }

    /**
     * Dispatches on the nav type; types outside 0 to 6 do nothing. Types 0 and 2 use the nav id.
     * Types 1, 3 and 4 parse content as an int, so it must be numeric. Type 6 sends content as the
     * name and the id as screen_id. Type 4 with one exact name opens the subject list instead of a
     * single subject.
     */
    private void openNav(NavInfo nav) {
        if (nav != null) {
            switch (nav.getType()) {
                case 0:
                    Intent intent = new Intent(activity, NewsDetailActivity.class);
                    intent.putExtra("name", nav.getName());
                    intent.putExtra("id", nav.getId());
                    startActivity(intent);
                    break;
                case 1:
                    Intent tempIntent = new Intent(activity, ScreenResultActivity.class);
                    tempIntent.putExtra("screen_type", 0);
                    tempIntent.putExtra("screen_name", nav.getName());
                    tempIntent.putExtra("screen_id", Integer.parseInt(nav.getContent()));
                    startActivity(tempIntent);
                    break;
                case 2:
                    Intent poemIntent = new Intent(activity, PoemDetailActivity.class);
                    poemIntent.putExtra("id", nav.getId());
                    startActivity(poemIntent);
                    break;
                case 3:
                    Intent authorIntent = new Intent(activity, ScreenResultActivity.class);
                    authorIntent.putExtra("screen_type", 1);
                    authorIntent.putExtra("screen_name", nav.getName());
                    authorIntent.putExtra("screen_id", Integer.parseInt(nav.getContent()));
                    startActivity(authorIntent);
                    break;
                case 4:
                    if (nav.getName().equals("更多专辑")) {
                        ActivityUtil.startActivity(activity, SubjectMoreActivity.class);
                    } else {
                        Intent subjectIntent = new Intent(activity, SubjectDetailActivity.class);
                        subjectIntent.putExtra("name", nav.getName());
                        subjectIntent.putExtra("subject_image", nav.getPic());
                        subjectIntent.putExtra("subject_id", Integer.parseInt(nav.getContent()));
                        startActivity(subjectIntent);
                    }
                    break;
                case 5:
                    ActivityUtil.startActivity(activity, RankListActivity.class);
                    break;
                case 6:
                    Intent labelIntent = new Intent(activity, ScreenResultActivity.class);
                    labelIntent.putExtra("screen_type", 3);
                    labelIntent.putExtra("screen_name", nav.getContent());
                    labelIntent.putExtra("screen_id", nav.getId());
                    startActivity(labelIntent);
                    break;
            }
        }
    }

    /**
     * One full turn about the view's center every 5000 ms, repeated forever. The linear
     * interpolator keeps the speed constant, and fillAfter keeps the last frame when it ends.
     */
    private void initAnimation() {
        rotateAnim = new RotateAnimation(
                0,
                360,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        rotateAnim.setDuration(5000);
        rotateAnim.setFillAfter(true);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
    }

    /**
     * Spins while the player is playing or preparing, and stops otherwise. The single rotateAnim
     * instance is shared by every start.
     */
    private void updatePlayAnimation() {
        if (SystemPoemPlayer.getInstance().isPlaying() || SystemPoemPlayer.getInstance().isPreparing()) {
            playButton.startAnimation(rotateAnim);
        } else {
            playButton.clearAnimation();
        }
    }

    private void showPlayCover(PoemInfo music) {
        // The cover path is prefixed with AppConfig.poemImageUrl and loaded into the background
        // behind the play button.
        HttpClient.getInstance().loadImage(AppConfig.poemImageUrl + music.getPoemPic(), R.mipmap.default_poem, playBackground);
    }

    /**
     * Any exception from the player or image loading is caught and printed, so onResume always
     * goes on to register the listener.
     */
    private void restorePlayCover() {
        try {
            PoemInfo music = SystemPoemPlayer.getInstance().getPlayPoem();
            if (music != null) {
                showPlayCover(music);
                updatePlayAnimation();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initPoemList() {
        // Three-column grid. The adapter starts with null data until the first poem page arrives.
        RecyclerViewUtil.setGridLayout(activity, poemRecycler, 3);
        poemAdapter = new HomeAdapter(R.layout.item_poem, null);
        poemRecycler.setAdapter(poemAdapter);
    }

    private void initHeader() {
        // Inflated with a null parent, which is why the lint warning is suppressed. It is attached
        // later as the poem adapter's header.
        @SuppressLint("InflateParams") View header = LayoutInflater.from(activity).inflate(R.layout.fragment_home_head, null);
        adBanner = header.findViewById(R.id.ban_main);
        adBanner.setIndicator(new CircleIndicator(activity));
        // The ad banner gets a circle indicator and a 1000 ms scroll time, and the recitation
        // banner below gets 2000 ms.
        adBanner.setScrollTime(1000);
        gridNav = header.findViewById(R.id.gv_nav_main);
        reciteBanner = header.findViewById(R.id.ban_second);
        reciteBanner.setScrollTime(2000);
        todayLayout = header.findViewById(R.id.ll_today_recommend);
        closeRecommend = header.findViewById(R.id.iv_close_recommend);
        morePoem = header.findViewById(R.id.tv_more_poem);
        poetryThumb = header.findViewById(R.id.iv_poetry_thumb_picture);
        poetryTitle = header.findViewById(R.id.tv_poetry_title);
        authorName = header.findViewById(R.id.tv_author_name);
        poetryContent = header.findViewById(R.id.tv_poetry_content);
        looksText = header.findViewById(R.id.tv_looks);
        classifyList = header.findViewById(R.id.rv_poem_classify);
        RecyclerViewUtil.setList(activity, classifyList, true);
        typeAdapter = new HomePoemTypeAdapter(R.layout.item_home_tangshi_type, null);
        classifyList.setAdapter(typeAdapter);
        // Adds the header to the poem grid's adapter, so the whole home header scrolls with the
        // poem list.
        poemAdapter.addHeaderView(header);
    }
}
