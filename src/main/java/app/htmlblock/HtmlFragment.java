/*
 * Shows a block's HTML in a WebView and sends link taps to other apps. newInstance puts a
 * serializable FragmentState in the arguments, onCreate reads it from the saved state if there is
 * one and otherwise from the arguments, and onSaveInstanceState writes it back. The state must
 * therefore be set before onCreateView builds the WebView from state.block. The web client keeps
 * the page on the supplied HTML by reloading a remembered url whenever a blank page starts.
 */
package app.htmlblock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

public class HtmlFragment extends Fragment {
    private WebView webView;

    private FragmentState state;

    /**
     * JavaScript is enabled and the cache is cleared and disabled, so each view creation renders
     * the current htmlCode. The HTML is encoded to base64 without padding and loaded with the
     * "base64" encoding; any failure, such as a null block, is only logged and leaves the WebView
     * empty.
     */
    private void setupWebView(View rootView) {
        try {
            webView = rootView.findViewById(ViewIds.web_view);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.clearCache(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.setWebViewClient(new HtmlWebViewClient());
            String webViewData = Base64.encodeToString(state.block.getHtmlCode().getBytes(), Base64.NO_PADDING);
            webView.loadData(webViewData, "text/html", "base64");
        }catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public static HtmlFragment newInstance(FragmentState state) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("state", state);
        HtmlFragment calendarFragment = new HtmlFragment();
        calendarFragment.setArguments(bundle);
        return calendarFragment;
    }

    private void restoreState(Bundle savedInstanceState) {
        state = (FragmentState) savedInstanceState.getSerializable("state");

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a fragment recreated by the system keeps the
        // state it last saved.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout parameters from the container are
        // not applied.
        View v = inflater.inflate(LayoutIds2.fragment_html, null);
        setupWebView(v);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    /**
     * Must be serializable because it travels in the fragment's Bundle under the key "state".
     */
    public static class FragmentState implements Serializable {
        final long startMillis;
        final long endMillis;
        final HtmlBlock block;

        public FragmentState(long startMillis, long endMillis, HtmlBlock block) {
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            this.block = block;
        }
    }

    private class HtmlWebViewClient extends WebViewClient {

        // Remembers the last loaded url and reloads it when the page turns blank
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The view's tag holds the url of the last page start that was not blank; when
            // about:blank starts and a tag exists, that url is loaded instead.
            if (url.contains("about:blank") && view.getTag() != null) {
                view.loadUrl(view.getTag().toString());
            } else {
                view.setTag(url);
            }
        }


        // Links are opened outside the web view
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Any url other than about:blank is opened with an ACTION_VIEW intent, and
                // returning true keeps the WebView from navigating; if starting the activity
                // throws, the error is logged and false lets the WebView load the url itself.
                if (!url.contains("about:blank")) {
                    Intent showCustomTabIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(showCustomTabIntent);
                    return true;
                }

                return false;
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            return false;
        }

    }

}
