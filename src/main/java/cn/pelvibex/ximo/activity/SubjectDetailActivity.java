/*
 * Detail page for one subject: a header image and title above a tab strip with one page for each
 * category. Intent extras give the id, name and first image. initView sizes the app bar to a third
 * of the screen height and loads that image, and setListeners starts two requests. The category
 * callback builds the SubjectDetailPage list shared by the pager adapter and the page-change
 * listener, binds the tab layout and refreshes the first page. The detail callback replaces the
 * header image. Pages are plain views that the adapter adds and removes.
 */
package cn.pelvibex.ximo.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.http.HttpClient;
import app.http.NetworkUtils;
import app.pager.SubjectDetailPage;
import app.util.DeviceInfoUtil;
import app.util.LoginUtil;
import app.statusbar.StatusBarHelper;
import app.util.ToastUtil;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.SubjectInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import config.AppConfig;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_subject_detail)
public class SubjectDetailActivity extends BaseActivity {

    @ViewInject(R.id.abl_subject_detail)
    private AppBarLayout abl;
    @ViewInject(R.id.iv_subject_detail_background)
    private ImageView ivBackground;
    @ViewInject(R.id.iv_subject_detail_back)
    private ImageView ivBack;
    @ViewInject(R.id.tv_subject_detail_title)
    private TextView tvTitle;
    @ViewInject(R.id.tl_subject_detail)
    private SlidingTabLayout tlSubject;
    @ViewInject(R.id.vp_subject_detail)
    private ViewPager vpSubject;

    private int subjectId;
    private String subjectName;
    private String subjectImage;

    private List<SubjectDetailPage> tabFragments;

    private void adjustAppBarHeight() {
        // Index 1 of getScreenSize is used as the height; e.g. 2400 px gives an app bar of 800 px,
        // and integer division drops any remainder.
        final int screenHeight = DeviceInfoUtil.getScreenSize(self)[1];
        ViewGroup.LayoutParams params = abl.getLayoutParams();
        params.height = screenHeight / 3;
        abl.setLayoutParams(params);
    }

    @Override
    protected void setListeners() {
        // The id is formatted into the path, e.g. 12 gives api/subject/category/12/list/; a
        // missing extra sends 0.
        String url = NetworkUtils.buildSessionUrl(String.format("api/subject/category/%s/list/", subjectId));
        HttpClient.getInstance().getWithParams(
                url,
                null,
                new CategoryCallback()
        );

        loadSubjectDetail(subjectId);
    }

    @Override
    protected void initData() {
        ivBack.setOnClickListener(this::onBackClick);
        vpSubject.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) {
                // tabFragments is assigned before the adapter is set, so any page that can be
                // selected has an entry here.
                tabFragments.get(position).refreshIfNeeded();
            }
            @Override
            public void onPageScrollStateChanged(int state) { }

        });
    }

    @Override
    protected void readIntentExtras() {
        StatusBarHelper.setTransparentStatusBar(self, false);

        subjectName = getIntent().getStringExtra("name");
        subjectId = getIntent().getIntExtra("subject_id", 0);
        subjectImage = getIntent().getStringExtra("subject_image");

        // A missing or empty name falls back to a default title.
        if(TextUtils.isEmpty(subjectName)) {
            subjectName = "专辑";
        }
    }

    @Override
    protected void initView() {
        adjustAppBarHeight();

        // The image extra is appended to the configured base URL; the detail request later loads
        // the image again from its own field.
        String url = AppConfig.baseUrl + subjectImage;
        HttpClient.getInstance().loadImageSimple(
                url,
                R.mipmap.bookshelf_layer_center,
                ivBackground
        );

        tvTitle.setText(subjectName);
    }

    private void onBackClick(View view) {
        finish();
    }

    private class CategoryCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) { }
        @Override
        public void onFailure(int code, String message) { }
        @Override
        public void onSuccess(String result) {
            // A null or empty list skips setup and leaves the pager with no adapter and no tabs.
            List<SubjectInfo> infoList = JSON.parseArray(result, SubjectInfo.class);
            if(infoList != null && infoList.size() > 0) {
                tabFragments = new ArrayList<>();
                for(int i = 0; i < infoList.size(); ++ i) {
                    SubjectDetailPage tabFragment = new SubjectDetailPage(
                            self,
                            infoList.get(i).getName(),
                            infoList.get(i).getId()
                    );
                    tabFragments.add(tabFragment);
                }

                SubjectPagerAdapter pagerAdapter = new SubjectPagerAdapter();
                vpSubject.setAdapter(pagerAdapter);

                tlSubject.setViewPager(vpSubject);

                // ViewPager does not call onPageSelected for the first position when the adapter
                // is set, so the first page is refreshed directly.
                tabFragments.get(0).refreshIfNeeded();
            }
        }
    }

    private void loadSubjectDetail(int subjectId) {
        String url = NetworkUtils.buildSessionUrl(String.format("api/subject/%s/detail/", subjectId));
        HttpClient.getInstance().getWithParams(
                url,
                null,
                new SubjectDetailCallback()
        );
    }

    private class SubjectDetailCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ToastUtil.showToast("加载数据失败");
        }

        @Override
        public void onFailure(int code, String message) {
            // Code 2 is handled by logoutOnAuthExpired and closes the page; other codes are
            // ignored.
            if (code == 2) {
                LoginUtil.logoutOnAuthExpired(self);
                finish();
            }
        }

        @Override
        public void onSuccess(String result) {
            SubjectInfo subjectDetail = JSON.parseObject(result, SubjectInfo.class);
            if (subjectDetail != null) {
                // Replaces the header image taken from the intent with the one the server returns.
                String url = AppConfig.baseUrl + subjectDetail.getImage();
                HttpClient.getInstance().loadImageSimple(
                        url,
                        R.mipmap.bookshelf_layer_center,
                        ivBackground
                );
            } else {
                ToastUtil.showToast("加载数据失败");
            }
        }
    }

    private class SubjectPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Zero until the categories arrive, so the adapter has no pages before then.
            return tabFragments == null ? 0 : tabFragments.size();
        }
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the root view itself, so a plain identity check matches it.
            return view == object;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return tabFragments.get(position).getTitle();
        }
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page keeps one root view that is added here and removed in destroyItem, so it
            // is reused rather than rebuilt.
            View rootView = tabFragments.get(position).getRootView();
            container.addView(rootView);

            return rootView;
        }
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }
    }

}
