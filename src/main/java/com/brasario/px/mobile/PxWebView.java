package com.brasario.px.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

/**
 * The web view engagements and the editor render in: transparent, JavaScript and DOM storage on,
 * local files readable (the render bundle is unpacked on disk).
 */
class PxWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    PxWebView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
    }

    /** Makes the object's @JavascriptInterface methods callable from the page under the name. */
    @SuppressLint("JavascriptInterface")
    void bindJavascriptInterface(Object bridge, String name) {
        addJavascriptInterface(bridge, name);
    }
}
