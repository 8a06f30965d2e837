/*
 * Shows one news item: its id and title come from the intent, its HTML body is fetched by id and
 * rendered in a `WebView` with JavaScript enabled. The request is sent from `setListeners` and
 * uses `newsId`, so `readIntentExtras` must have run first, or the id stays 0. Link taps load
 * inside the same `WebView`, and the back key first steps back through its history before leaving
 * the page.
 */
package cn.pelvibex.ximo.activity;

import app.http.HttpClient;
import app.http.NetworkUtils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.entity.NewsDetailInfo;
import cn.pelvibex.ximo.frame.base.BaseActivity;

import com.alibaba.fastjson.JSON;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_news_detail)
public class NewsDetailActivity extends BaseActivity {

    /** 消息的id */
    private Integer newsId = 0;
    /** 消息详情 */
    private NewsDetailInfo detail = null;
    /** 标题 */
    private String title;

    @ViewInject(R.id.wv_newsdetail_content)
    private WebView webView;

    @Override
    protected void setListeners() {
        // 获取消息详情
        String path = String.format("api/news/%s/", newsId);
        // Uses the base URL builder, unlike the session-URL lists, with the id placed in the path
        // and no query parameters.
        String newsDetailUrl = NetworkUtils.buildBaseUrl(path);
        HttpClient.getInstance().getWithParams(newsDetailUrl, null, new ContentCallback());
    }

    

    @Override
    protected void initData() {
        // Both `shouldOverrideUrlLoading` variants load the link in this view and return true, so
        // links never leave the page. The request-based one needs API 21, where
        // `WebResourceRequest` exists.
        webView.setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        newsId = intent.getIntExtra("id", 0);
        title = intent.getStringExtra("name");
    }

    

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText(TextUtils.isEmpty(title) ? "详情" : title);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops `WebView` history first; only when there is none does the default handling
        // close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class ContentCallback implements HttpClient.JsonCallback {

        @Override
        public void onSuccess(String result) {
            detail = JSON.parseObject(result, NewsDetailInfo.class);

            if (detail != null) {
                // Every `<img` tag gets an inline style capping width at 100% with auto height, so
                // images scale to the view width. The HTML is loaded with no base URL.
                String content = detail.getContent().replace("<img", "<img style='max-width:100%;height:auto;'");
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {}

        @Override
        public void onFailure(int code, String message) {}
    }
}
