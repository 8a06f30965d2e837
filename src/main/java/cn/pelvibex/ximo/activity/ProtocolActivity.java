/*
 * Shows an HTML article from the server in a WebView, chosen by a title passed in the intent, with
 * a loading dialog shown while it loads. readIntentExtras builds the dialog and reads the extras,
 * and setListeners shows the dialog and sends the POST request. Every callback path dismisses the
 * dialog. On success the JSON "content" field is changed so images fit the page width, then loaded
 * into the WebView. Empty or unparsable content leaves the page blank.
 */
package cn.pelvibex.ximo.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import app.http.HttpClient;
import app.http.NetworkUtils;
import app.util.LoadingDialogUtil;

import cn.pelvibex.ximo.R;
import cn.pelvibex.ximo.frame.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_protocol)
@SuppressLint("NonConstantResourceId")
public class ProtocolActivity extends BaseActivity {

    @ViewInject(R.id.wv_protocol)
    private WebView webView;

    private String title;
    private String caption;

    private AlertDialog alertDialog;

    @Override
    protected void readIntentExtras() {
        // Every callback path dismisses this dialog, so it must exist before loadArticle sends the
        // request.
        alertDialog = LoadingDialogUtil.createLoadingDialog(self);
        caption = getIntent().getStringExtra("caption");
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void initView() {
        setPageStyle(pageStyleBack);
        setTitleText(caption);
        enableJavaScript();
    }

    @Override
    protected void setListeners() {
        alertDialog.show();
        loadArticle();
    }

    @SuppressLint("setJavaScriptEnabled")
    private void enableJavaScript() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
    }

    private void loadArticle() {
        Map<String, Object> params = new HashMap<>();
        // The server picks the article by this key; SetActivity sends "about" and the splash
        // privacy link sends the policy name.
        params.put("title", title);

        String url = NetworkUtils.buildBaseUrl("api/news/single/");
        HttpClient.getInstance().postJson(
                url,
                params,
                new ProtocolCallback()
        );
    }

    private class ProtocolCallback implements HttpClient.JsonCallback {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            alertDialog.dismiss();
        }

        @Override
        public void onFailure(int code, String message) {
            alertDialog.dismiss();
        }

        @Override
        public void onSuccess(String result) {
            String content;
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString throws when the key is absent, so a missing field ends in the catch
                // and leaves content null.
                content = jsonObject.getString("content");
            } catch (Exception e) {
                LogUtil.e(e.toString());
                content = null;
            }

            alertDialog.dismiss();
            // Null or empty content skips loading, so the WebView stays blank while the dialog is
            // already gone.
            if(!TextUtils.isEmpty(content)) {
                // 设置图片最大宽度
                content = content.replace("<img", "<img style='max-width:100%;height:auto;'");

                // No base URL is given, so the page is built only from this HTML string.
                webView.loadDataWithBaseURL(null,content,
                        "text/html", "utf-8", null);
            }
        }
    }

}
