/*
 * Shows a web page in a WebView, taking the address from the "object" extra and the title from the
 * "name" extra. Link taps are loaded in the same WebView instead of being handed to another app.
 * After each page finishes, a JavaScript snippet stretches every image to full width. The back key
 * steps back through the WebView history before it closes the screen.
 */
package cn.pelvibex.ximo.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 广告WebView界面
 */
@ContentView(value = R.layout.activity_ad_details)
@SuppressLint("NonConstantResourceId")
public class AdDetailsActivity extends BaseActivity {

    @ViewInject(value = R.id.wv_addetails)
    private WebView webView;

    /**
     * Read from the intent; stays null when the extra is absent, which initView replaces with a
     * default page.
     */
    private String url = null;

    private String title = null;

    @Override
    protected void initData() {
        // Both shouldOverrideUrlLoading overloads are covered: the request-based one on API 21 and
        // later, the string one on older systems.
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished load, including pages reached by links or by going back.
                injectImageStyle();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                // Returning true after loading it by hand keeps the navigation inside this
                // WebView.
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
        url = intent.getStringExtra("object");
        title = intent.getStringExtra("name");

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        // A null or empty title falls back to the generic heading.
        setTitleText(TextUtils.isEmpty(title) ? "详情" : title);
        //加载需要显示的网页
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置 缓存模式
        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // A missing url extra loads a fixed default address.
        webView.loadUrl(url == null ? "http://www.default.example" : url);
        // The javascript: URL sent by injectImageStyle only runs when this setting is on.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * 用js给img添加一个css样式
     */
    private void injectImageStyle() {
        // Sets width to 100% and height to auto on each img, so wide images fit the view while
        // keeping their aspect ratio.
        String css = "javascript:(function(){"
                + "var objs = document.getElementsByTagName('img'); "
                + "for(var i=0;i<objs.length;i++)  {"
                + "var img = objs[i];"
                + "       img.style.width = '100%';"
                + "       img.style.height = 'auto';"
                + "   }"
                + "})()";
        // Loading a javascript: URL runs the script in the current page and does not navigate
        // away.
        webView.loadUrl(css);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes one step through the page history first; only on the first page does it close
        // the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Other keys keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // At the start of the history the back key closes the activity.
        finish();
        return false;
    }
}
