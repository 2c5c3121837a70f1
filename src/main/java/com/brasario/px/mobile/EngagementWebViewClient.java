/*
 * Drives a WebView page that renders engagement content. When the page finishes loading, it
 * injects the render data into the page's window.ui.render function and tells the listener the
 * view is ready. It also reports load errors to the same listener. Rendering needs both render
 * data and a listener, while error reporting needs only the listener.
 */
package com.brasario.px.mobile;

import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

class EngagementWebViewClient extends WebViewClient {
  private final JSONObject renderData;
  private final Listener listener;

  EngagementWebViewClient(
      JSONObject renderData,
      Listener callback
  ) {
    super();
    this.listener = callback;
    this.renderData = renderData;
  }

  @Override
  public void onPageCommitVisible(WebView view, String url) {
    super.onPageCommitVisible(view, url);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    // Without render data or a listener, nothing is rendered and onReady is not called.
    if (renderData != null && listener != null) {
      // The render data is embedded as a JSON literal argument, and the script's return value is
      // ignored.
      view.evaluateJavascript("window.ui.render(" + renderData.toString() + ");", new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String s) {}
      });
      // evaluateJavascript runs asynchronously, so onReady fires as soon as the script is queued,
      // not after it has finished.
      listener.onReady();
    }
  }

  /**
   * Legacy error callback; the request-based overload below covers newer platform levels and
   * reports main-frame errors only.
   */
  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);
    if (listener != null) {
      listener.onLoadError();
    }
  }

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    if (listener != null && request.isForMainFrame()) {
      listener.onLoadError();
    }
  }

  interface Listener {
    void onReady();
    void onLoadError();
  }
}
