/*
 * Shows one avatar image full screen. Its URL arrives in the "head_url" extra that
 * MediaUtils.openPreview puts in the intent. The BaseActivity hooks run in order: read the extra,
 * set up a transparent title bar below a transparent status bar, wire the back button and image
 * taps to close, then start the load. setListeners therefore relies on headUrl already being set
 * by readIntentExtras. Closing plays the shared-element return on API 21 and later, and a
 * scale-fade exit animation below that.
 */
package cn.pelvibex.ximo.frame.media;

import app.http.HttpClient;
import app.statusbar.StatusBarHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 头像预览页面
 *
 */
@ContentView(R.layout.activity_head_preview)
@SuppressLint("NonConstantResourceId")
public class HeadPreviewActivity extends BaseActivity {
    @ViewInject(R.id.iv_head_preview)
    private TouchImageView headImageView;

    /**
     * Null when the intent has no "head_url" extra; it is handed to the loader unchanged.
     */
    private String headUrl;

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        headUrl = intent.getStringExtra("head_url");
    }

    @Override
    protected void initView() {
        StatusBarHelper.setTransparentStatusBar(self, false);
        showBackButton(true);
        setTitleBarColor(ContextCompat.getColor(self, R.color.transparent));
        // 标题栏下移状态栏的高度，避免被状态栏遮挡
        int statusBarHeight = StatusBarHelper.getStatusBarHeight(self);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        // Pushes the title bar down by exactly the status bar height, because the transparent
        // status bar now draws over the top of the content.
        layoutParams.topMargin = statusBarHeight;
        titleBar.setLayoutParams(layoutParams);
        // 共享元素过渡动画需要设置目标视图的transitionName
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Must equal the "headPreview" name set in MediaUtils.openPreview, or the
            // shared-element transition has no target to animate to.
            headImageView.setTransitionName("headPreview");
        }
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this::onBackClick);
        headImageView.setOnClickListener(this::onImageClick);
    }

    private void onImageClick(View view) {
        // Tapping the image closes the screen the same way the back button does.
        finishWithTransition();
    }

    private void onBackClick(View view) {
        finishWithTransition();
    }

    private void finishWithTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // finishAfterTransition plays the reverse shared-element transition back to the
            // launching view before the activity goes away.
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    protected void setListeners() {
        // Runs after readIntentExtras, so headUrl holds the extra here. R.mipmap.default_header is
        // passed to the loader together with the URL.
        HttpClient.getInstance().loadImageSimple(headUrl, R.mipmap.default_header, headImageView);
    }

    @Override
    public void finish() {
        super.finish();
        // From API 21 the return transition already animates the exit, so only older versions swap
        // in the fade-out. It pairs with the fade-in set in openPreview.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(0, R.anim.anim_scale_fade_out);
        }
    }
}
