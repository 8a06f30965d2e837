/*
 * Runs the home screen: a paged poem list with an ad banner as its header, a play button that
 * spins while the shared SystemAudioPlayer plays, and one-time startup tasks. initParams builds
 * the loading dialog and initView builds the list, banner and player state. setListeners then
 * wires refresh, load-more, item clicks and the login broadcast, and loadData shows the dialog and
 * requests ads and page one. initParams must run before loadData, and initView before
 * setListeners, because each later step uses objects the earlier one creates. The network
 * callbacks write back into ads, poems, currentPage and the adapter, and three static flags carry
 * startup state across instances for the life of the process.
 */
package cn.pelvibex.ximo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pelvibex.ximo.AppConfig;
import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.adapter.HomeAdapter;
import cn.pelvibex.ximo.entity.AdInfo;
import cn.pelvibex.ximo.entity.PoemInfo;
import cn.pelvibex.ximo.entity.TangShiInfo;
import cn.pelvibex.ximo.entity.UserInfo;
import cn.pelvibex.ximo.frame.version.UpdateChecker;
import cn.pelvibex.ximo.common.HttpClient;
import cn.pelvibex.ximo.common.util.ActivityNavigator;
import cn.pelvibex.ximo.common.util.ApiUrls;
import cn.pelvibex.ximo.common.util.LoadingDialogs;
import cn.pelvibex.ximo.common.util.LoginHelper;
import cn.pelvibex.ximo.common.util.ReceiverUtils;
import cn.pelvibex.ximo.common.util.RecyclerViewUtil;
import cn.pelvibex.ximo.common.util.SharedPrefs;
import cn.pelvibex.ximo.common.util.ToastUtil;
import cn.pelvibex.ximo.common.util.UserDataLoader;
import cn.pelvibex.ximo.common.util.UserManager;
import cn.pelvibex.ximo.play.OnPlayerEventListener;
import cn.pelvibex.ximo.play.system.SystemAudioPlayer;
import cn.pelvibex.ximo.util.CommonUtil;

import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页
 */

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    /**
     * Static, so it outlives each instance: true until the first instance calls
     * UpdateChecker.check, after which every later MainActivity skips the check for the rest of
     * the process.
     */
    private static boolean versionChecked=true;
    /**
     * Same once-per-process pattern as versionChecked, guarding UserDataLoader.load; it only
     * clears when a user is logged in at startup.
     */
    private static boolean profileSynced =true;
    /**
     * Cleared by the sign dialog's dismiss listener; while false, initStartupTasks stops
     * requesting the profile and UserProfileCallback never shows the dialog.
     */
    private static boolean signDialogAllowed=true;
    /** 加载框 */
    private AlertDialog loadingDialog;
    /** banner */
    private ConvenientBanner banner;
    /** 广告列表 */
    private List<AdInfo> ads;
    @ViewInject(R.id.rl_right)
    private RelativeLayout rightLayout;
    @ViewInject(R.id.iv_play_background)
    private ImageView playBackground;
    @ViewInject(R.id.iv_system_play)
    private ImageView systemPlayButton;
    @ViewInject(R.id.rfl_main)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.rv_main)
    private RecyclerView recyclerView;
    /**
     * Created in initRecycler; addBannerHeader, setListeners and PoetryListCallback all
     * dereference it.
     */
    private HomeAdapter adapter;
    /**
     * One-based page index sent as "page". Load-more raises it before requesting, and a failed or
     * empty load-more lowers it again, so it then names the last page that actually loaded.
     */
    private int currentPage = 1;
    /**
     * Holds only the latest response page; the adapter keeps the accumulated rows.
     */
    private List<TangShiInfo> poems;
    /** 旋转动画 */
    private Animation discAnimation;
    /**
     * Added to the SystemAudioPlayer singleton only while null, and removed and nulled in
     * onDestroy, so each instance registers at most one listener.
     */
    private OnPlayerEventListener playerListener;
    /**
     * Built lazily by the first showSignDialog call and reused afterwards with show().
     */
    private AlertDialog signDialog;
    // 用户登录广播接收器
    private MainActivity.UserLoginReceiver loginReceiver;
    /** 恢复播放状态 */
    private void restorePlayback() {
        // 创建旋转动画
        createDiscAnimation();
        // 获取当前播放的古诗
        PoemInfo info = SystemAudioPlayer.getInstance().getPlayPoem();
        // With nothing queued, the background and animation are left as they are until the
        // listener's onChange fills them.
        if (info != null) {
            loadPoemPicture(info);
            updatePlayAnimation();
        }
    }

    /**
     * 初始化列表
     */
    private void initRecycler() {
        RecyclerViewUtil.init(recyclerView, 3);
        // Starts with no data; rows arrive later through setNewData or addData in
        // PoetryListCallback.
        adapter = new HomeAdapter(R.layout.item_poem, null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // 恢复播放状态
        restorePlayback();
        // 设置播放事件监听
        setupPlayerListener();
    }

    /**
     * 加载广告列表
     */
    private void loadAds() {
        String url = ApiUrls.authUrl("api/advert/list/");
        Map<String, String> params = new HashMap<>();
        params.put("loc","0");
        // Handled asynchronously by AdListCallback, which also dismisses the shared loading
        // dialog.
        HttpClient.getInstance().request(url, params, new AdListCallback());
    }

    /**
     * 加载唐诗列表
     */
    private void loadPoems() {
        String url;
        // Login state is checked on every request, so each page uses the URL that matches the user
        // at that moment.
        if (UserManager.getCurrentUser() != null) {
            url = ApiUrls.authUrl("api/poetry_list/");
        } else {
            url = ApiUrls.publicUrl("api/poetry_list/");
        }
        Map<String, String> params = new HashMap<>();
        // Callers set currentPage before calling, so this method never changes the index itself.
        params.put("page",currentPage+"");
        HttpClient.getInstance().request(url, params, new PoetryListCallback());
    }

    /**
     * 读取用户信息
     */
    private void loadUserProfile() {
        String url = ApiUrls.authUrl("api/user_profile/");
        // No parameters are sent; UserProfileCallback decides from the response whether the sign
        // dialog appears.
        HttpClient.getInstance().request(url, null, new UserProfileCallback());
    }

    /**
     * 开始签到 弹窗
     */
    private void showSignDialog() {
        View view = getLayoutInflater().inflate(R.layout.go_sign_dialog, null);
        ImageView closeView = view.findViewById(R.id.iv_go_sign_close);
        CheckBox remindBox =  view.findViewById(R.id.cb_go_sign_remind);
        Button signButton =  view.findViewById(R.id.btn_go_sign);
        signDialog = new AlertDialog.Builder(this).setView(view).create();
        // Only the close icon, the sign button or the back key can dismiss it.
        signDialog.setCanceledOnTouchOutside(false);
        Window window = signDialog.getWindow();
        if (window != null) {
            // A transparent window background lets only the inflated layout's own shape show.
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.transparent)));
            window.setWindowAnimations(R.style.BottomWindowAnimStyle);
        }
        signDialog.show();
        // Every dismissal path clears the static flag, so the dialog is not offered again for the
        // rest of the process.
        signDialog.setOnDismissListener(dialog -> {
            signDialogAllowed =false;
        });
        closeView.setOnClickListener(v -> {
            if (signDialog != null && signDialog.isShowing()){
                signDialog.dismiss();
            }
        });
        // Checking the box means "don't remind", so the inverse is stored under
        // is_sign_dialog_show, which UserProfileCallback reads with a default of true.
        remindBox.setOnCheckedChangeListener((buttonView, isChecked) -> SharedPrefs.putBoolean(context,"is_sign_dialog_show",!isChecked));
        // Opens MineActivity and finishes the home screen; the dismiss that follows also clears
        // signDialogAllowed through the dismiss listener.
        signButton.setOnClickListener(v -> {
            ActivityNavigator.start(context,MineActivity.class);
            finish();
            if (signDialog != null && signDialog.isShowing()){
                signDialog.dismiss();
            }
        });
    }

    @Override
    protected void initView() {
        // initRecycler must run before addBannerHeader, which adds the banner as a header of the
        // adapter that initRecycler creates.
        setState(STATE_HOME);

        setBackVisible(true);
        // The base class's back view is reused as the screening entry, and setListeners opens
        // ScreenCategoryActivity from it.
        backView.setImageResource(R.mipmap.ico_screening_sy);
        showSearchLayout();
        rightLayout.setVisibility(View.GONE);
        // 初始化播放器
        initPlayer();
        // 初始化列表
        initRecycler();
        // 添加广告轮播头部
        addBannerHeader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerListener != null) {
            // 移除播放事件监听器
            SystemAudioPlayer.getInstance().removeOnPlayEventListener(playerListener);
            playerListener = null;
        }
        if (loginReceiver != null) {
            // Pairs with the registration in setListeners; nulling the field keeps a second call
            // from unregistering twice.
            ReceiverUtils.unregister(context, loginReceiver);
            loginReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // banner exists only after addBannerHeader has run from initView; auto-scrolling is
        // stopped while the screen is hidden.
        banner.stopTurning();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guard avoids restarting a banner that is already turning; it flips pages every 3000
        // ms.
        if (!banner.isTurning()) {
            banner.startTurning(3000);
        }
    }

    /** 创建旋转动画，用于播放按钮旋转 */
    private void createDiscAnimation() {
        // Rotates from 0 to 360 degrees around the view's own centre, with both pivots at half its
        // width and height.
        discAnimation = new RotateAnimation(0.0F, 360.0F,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One turn per 5000 ms. With a repeat count of -1 (Animation.INFINITE) and a linear
        // interpolator, the button spins steadily at 360 / 5 = 72 degrees per second.
        discAnimation.setDuration(5000);
        discAnimation.setFillAfter(true);
        // 动画的重复次数
        discAnimation.setRepeatCount(-1);
        // 设置匀速
        discAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * 初始启动任务
     */
    private void initStartupTasks() {
        if (versionChecked) {
            // 如果是启动程序，检查客户端是否需要更新
            UpdateChecker.check(context);
            versionChecked=false;
        }

        // Guests get neither the profile sync nor the sign-in check.
        if (UserManager.getCurrentUser() != null) {
            // 如果是启动程序，加载用户资料
            if (profileSynced) {
                UserDataLoader.load(context);
                profileSynced=false;
            }
            // Unlike the once-only UserDataLoader call, this runs on every loadData until the sign
            // dialog is dismissed.
            if (signDialogAllowed) {
                loadUserProfile();
            }
        }
    }

    /**
     * 添加轮播头
     */
    private void addBannerHeader() {
        //添加适配head
        View view = LayoutInflater.from(this).inflate(R.layout.activity_main_head, null);
        // The banner lives inside the header view, not the activity layout, so it exists only
        // after this method has run.
        banner=view.findViewById(R.id.ban_main);
        adapter.addHeaderView(view);
        //设置指示器
        banner.setPageIndicator(new int[]{R.mipmap.an_notround_zt,R.mipmap.an_round_zt});
        //设置指示器左右位置
        banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
    }

    /** 根据播放状态更新动画 */
    private void updatePlayAnimation() {
        // Preparing counts as playing, so the disc already spins while the audio buffers.
        if (SystemAudioPlayer.getInstance().isPlaying() || SystemAudioPlayer.getInstance().isPreparing()) {
            systemPlayButton.startAnimation(discAnimation);
        } else {
            // clearAnimation returns the button to its unrotated position.
            systemPlayButton.clearAnimation();
        }
    }

    /** 播放音乐监听 */
    private void setupPlayerListener() {
        if (playerListener == null){
            playerListener = new OnPlayerEventListener() {
                @Override
                public void onChange(PoemInfo poemInfo) {
                    // 加载背景图
                    loadPoemPicture(poemInfo);
                    // 更新播放动画
                    updatePlayAnimation();
                }

                @Override
                public void onPublish(int progress) {
                }

                @Override
                public void onBufferingUpdate(int percent) {
                }

                @Override
                public void onPlayerStart() {
                    // startAnimation would restart the spin from 0 degrees, so it is called only
                    // when no animation is attached.
                    if (systemPlayButton.getAnimation() == null){
                        updatePlayAnimation();
                    }
                }

                @Override
                public void onPlayerPause() {
                    updatePlayAnimation();
                }
            };
            // 添加播放事件监听器
            SystemAudioPlayer.getInstance().addOnPlayEventListener(playerListener);
        }
        // Rebound on every call. Without a queued poem the player screen is not opened and a
        // prompt appears instead.
        systemPlayButton.setOnClickListener(view -> {
            if (SystemAudioPlayer.getInstance().getPlayPoem()==null){
                ToastUtil.show("请选择播放的唐诗");
            }else {
                startActivity(new Intent(context, SystemPlayActivity.class));
            }
        });
    }

    @Override
    protected void setListeners() {
        backView.setOnClickListener(view -> {
            ActivityNavigator.start(context, ScreenCategoryActivity.class);
        });
        searchLayout.setOnClickListener(view -> {
            ActivityNavigator.start(context, PoemSearchActivity.class);
        });
        // The first handler is pull-to-refresh: it reloads the banner ads and restarts the list
        // from page 1.
        refreshLayout.a((com.scwang.smartrefresh.layout.b.d) layout -> {
            loadAds();
            // 恢复分页索引
            currentPage = 1;
            loadPoems();
        });
        // The second handler is load-more.
        refreshLayout.a((com.scwang.smartrefresh.layout.b.b) layout -> {
            // With no rows there is nothing to page past, so it resets to page 1 and calls
            // refreshLayout.a() without sending any request.
            if (adapter.getData().size()==0){
                // 恢复分页索引
                currentPage = 1;
                refreshLayout.a();
            }else {
                // 累加分页索引
                currentPage++;
                loadPoems();
            }
        });
        // The lambda's adapter parameter shadows the field, so the field is reached through
        // MainActivity.this.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            TangShiInfo info = MainActivity.this.adapter.getItem(position);
            // A null item opens nothing.
            if (info != null) {
                Intent intent = new Intent(context, TangShiDetailActivity.class);
                intent.putExtra("id", info.getId());
                startActivity(intent);
            }
        });
        if (loginReceiver == null) {
            loginReceiver = new MainActivity.UserLoginReceiver();
            // Registered once per instance and unregistered in onDestroy; a login broadcast
            // reloads the list from page 1.
            ReceiverUtils.register(context, loginReceiver, "ximo.intent.action.USER_LOGIN_SUCCESS");
        }
    }

    @Override
    protected void initParams() {
        // Must run before loadData, which shows this dialog.
        loadingDialog = LoadingDialogs.create(context);
    }

    private void loadPoemPicture(PoemInfo poemInfo){
        // The URL is the fixed POEM_IMAGE_URL prefix followed by the poem's picture path.
        HttpClient.getInstance().loadImage(AppConfig.POEM_IMAGE_URL+poemInfo.getPoemPic(), R.mipmap.test_icon,playBackground);
    }

    @Override
    protected void loadData() {
        // 初始启动任务
        initStartupTasks();
        // One dialog covers both requests, and both AdListCallback and PoetryListCallback dismiss
        // it, so it closes when the first response arrives.
        loadingDialog.show();
        // 加载广告列表
        loadAds();
        // 加载唐诗列表
        loadPoems();
    }
    /**
     * After login, loadPoems picks the authenticated URL. The page index is reset to 1 first, so
     * the list is reloaded from the first page.
     */
    private class UserLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 恢复分页索引
            currentPage = 1;
            // 加载唐诗列表
            loadPoems();
        }
    }
    private class UserProfileCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String result) {
            UserInfo userInfo = null;
            try {
                // A parse failure leaves userInfo null, and the response is then ignored.
                userInfo = JSON.parseObject(result, UserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (userInfo != null){
                // All three must hold: the user has not opted out (the default is true when the
                // key is missing), the dialog has not been dismissed in this process, and today's
                // sign-in is not done.
                if (SharedPrefs.getBoolean(context, "is_sign_dialog_show",true) && signDialogAllowed && !userInfo.isToday_issign()){
                    if (signDialog == null){
                        showSignDialog();
                    }else if (!signDialog.isShowing()){
                        signDialog.show();
                    }
                }
            }
        }

        /**
         * Failures are ignored here; the only effect is that no dialog appears.
         */
        @Override
        public void onFailure(int errorNo, String strMsg) {
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }
    }

    private class PoetryListCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String result) {
            // The result replaces poems on every response, whichever page it belongs to.
            poems = JSON.parseArray(result, TangShiInfo.class);

            // 关闭加载框
            loadingDialog.dismiss();
            if (poems != null){
                if (poems.size() > 0){
                    // Pages after the first are appended to the list; page 1 replaces it.
                    if (currentPage > 1) {
                        adapter.addData(poems);
                        refreshLayout.e(true);
                    } else {
                        adapter.setNewData(poems);
                        refreshLayout.f(true);
                    }
                }else {
                    // Example: an empty page 3 marks the list as having no more data and moves
                    // currentPage back to 2, so the next load-more asks for page 3 again.
                    if (currentPage > 1) {
                        // 没有更多时显示没有更多数据
                        refreshLayout.a(0, true, true);
                        // 没有更多了数据，将索引撤回去
                        currentPage--;
                    } else {
                        // 没有数据时清空列表
                        adapter.setNewData(poems);
                        refreshLayout.f(true);
                        refreshLayout.c();
                    }
                }
            }else {
                // A null result is handled like a failed request: a load-more moves the index
                // back, and a refresh keeps the current rows.
                if (currentPage > 1) {
                    // 加载失败
                    refreshLayout.e(false);
                    // 加载失败，将索引撤回去
                    currentPage--;
                } else {
                    // 刷新失败，停留在原来页面
                    refreshLayout.f(false);
                }
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // 关闭加载框
            loadingDialog.dismiss();
            // Same rollback as the null-result branch above.
            if (currentPage > 1) {
                // 加载失败
                refreshLayout.e(false);
                // 加载失败，将索引撤回去
                currentPage--;
            } else {
                // 刷新失败，停留在原来页面
                refreshLayout.f(false);
            }
            if (errorNo == 2) {
                LoginHelper.goLogin(context);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // 关闭加载框
            loadingDialog.dismiss();
            if (currentPage > 1) {
                // 加载失败
                refreshLayout.e(false);
                // 加载失败，将索引撤回去
                currentPage--;
            } else {
                // 刷新失败，停留在原来页面
                refreshLayout.f(false);
            }
        }
    }
    /**
     * Holds one banner page: initView binds the ImageView from item_ad_image, and updateUI loads
     * AD_IMAGE_URL followed by the ad's image path.
     */
    public class AdImageHolder extends Holder<String>{
        private ImageView imageView;
        AdImageHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void updateUI(String data) {
            HttpClient.getInstance().loadAdImage(AppConfig.AD_IMAGE_URL+data, R.mipmap.test_icon,imageView );
        }

        @Override
        protected void initView(View itemView) {
            imageView = (ImageView) itemView.findViewById(R.id.iv_ad);
        }
    }
    private class AdListCallback implements HttpClient.HttpCallback {
        @Override
        public void onSuccess(String result) {
            try {
                List<AdInfo> parsed = JSON.parseArray(result, AdInfo.class);
                // A null or empty result keeps the previous list, which the banner still shows.
                if (parsed != null && parsed.size() > 0) ads = parsed;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dismissed after parsing, so the loading dialog closes even when the response yields
            // no ads.
            loadingDialog.dismiss();
            // The banner pages are rebuilt from ads on each successful response, whether the list
            // is new or the previous one.
            if (ads != null && ads.size() > 0){
                // Image paths are added in the same order as ads, so a click position indexes ads
                // directly.
                final List<String> images = new ArrayList<String>();
                for (AdInfo ad : ads) {
                    images.add(ad.getImage());
                }

                banner.setPages(new CBViewHolderCreator() {
                    @Override
                    public AdImageHolder createHolder(View itemView) {
                        return new AdImageHolder(itemView);
                    }
                    @Override
                    public int getLayoutId() {
                        return R.layout.item_ad_image;
                    }
                },images);
                // ads is read when the click happens, so the handler always follows the latest
                // list assigned to the field.
                banner.setOnItemClickListener(position -> {
                    switch (ads.get(position).getType()){
                        case 0: //新闻
                            // A numeric object opens the news screen with it as an int id; for
                            // example, "42" passes id 42. Any other value goes to
                            // AdDetailsActivity as a raw string.
                            if (CommonUtil.isNumeric(ads.get(position).getObject())) {
                                Intent intent = new Intent(context, NewsDetailActivity.class);
                                intent.putExtra("name", ads.get(position).getName());
                                intent.putExtra("id",
                                        Integer.parseInt(ads.get(position).getObject()));
                                startActivity(intent);
                                break;
                            }
                            else {
                                Intent intent = new Intent(context, AdDetailsActivity.class);
                                intent.putExtra("name", ads.get(position).getName());
                                intent.putExtra("object", ads.get(position).getObject());
                                startActivity(intent);
                                break;
                            }
                        case 1: //唐诗
                            Intent intent = new Intent(context, TangShiDetailActivity.class);
                            intent.putExtra("id",
                                    Integer.parseInt(ads.get(position).getObject()));
                            startActivity(intent);
                            break;
                        case 2: //专题
                            Intent intents = new Intent();
                            intents.putExtra("name", ads.get(position).getName());
                            intents.putExtra("subject_image", ads.get(position).getImage());
                            intents.putExtra("subject_id",
                                    Integer.parseInt(ads.get(position).getObject()));
                            intents.setClass(context, SubjectDetailActivity.class);
                            startActivity(intents);
                            break;
                        // Any type other than 0 to 3 matches no case, and the click does nothing.
                        case 3: //充值
                            ActivityNavigator.start(context, RechargeActivity.class);
                            break;
                    }
                });
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg) {
            // 关闭加载框
            loadingDialog.dismiss();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // 关闭加载框
            loadingDialog.dismiss();
        }
    }
}
