/*
 * Holds word-cloud settings given from Java and exposes font, word string and parent size to
 * JavaScript; the getters marked @JavascriptInterface can be called from a WebView page once this
 * object is added to it, so setParams has to run before the page reads them.
 */
package net.alhazmy13.wordcloud;

import android.content.Context;
import android.webkit.JavascriptInterface;

class CloudParams {

    private String cloudText;

    private String cloudString;

    private String cloudFont;

    private int parentHeight;

    private int parentWidth;

    private Context context;

    CloudParams(Context context) {
        this.context = context;
    }

    /**
     * Width is passed before height here.
     */
    public void setParams(String cloudText, String cloudString,
                          String cloudFont, int parentWidth, int parentHeight) {
        this.cloudText = cloudText;
        this.cloudString = cloudString;
        this.cloudFont = cloudFont;
        this.parentHeight = parentHeight;
        this.parentWidth = parentWidth;
    }

    @JavascriptInterface
    public String getCloudFont() {
        return cloudFont;
    }

    @JavascriptInterface
    public String getCloudString() {
        return cloudString;
    }

    @JavascriptInterface
    public int getParentHeight() {
        return parentHeight;
    }

    @JavascriptInterface
    public int getParentWidth() {
        return parentWidth;
    }
}
