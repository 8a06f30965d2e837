/*
 * Shows a web page whose address comes from the url intent extra, with JavaScript enabled and link
 * taps kept inside the same WebView. readIntentExtras must run before initView, because
 * loadWebPage reads url.
 */
package cn.pelvibex.ximo.activity;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 词条详细页面
 */
@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_word_explain)
public class WordExplainActivity extends BaseActivity {

    @ViewInject(R.id.wv_word_explain)
    private WebView webView;

    private String url = "";
    @SuppressLint("setJavaScriptEnabled")
    private void loadWebPage() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    protected void setListeners() {
        webView.loadUrl(url);
    }

    @Override
    protected void initData() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 下面2行代码表示在当前的webView中加载网页
                view.loadUrl(url);
                // Returning true tells WebView that the navigation is handled here, so the link is
                // not handed to another app.
                return true;
            }
        });
    }


    @Override
    protected void readIntentExtras() {
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText("释义");
        loadWebPage();
    }

}
