/*
 * Shows a web page in a dialog: a WebView with a progress bar, a colored title bar and a close
 * button inside an AlertDialog. The factories store url, title and the auth flag in the arguments
 * bundle, and onCreateDialog reads them back. It then passes the WebView to the static
 * configureWebView and loads the URL, adding headers from ApiService when auth is required. The
 * optional close listener is kept only in a field, not in the bundle, and is called only when the
 * page closes its own window.
 */
package app.resources2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import app.R;

public class IntroVideoDialog extends AppCompatDialogFragment {

    private String url;
    private boolean requiresAuth;
    private String title;

    private CloseListener closeListener;

    /**
     * Sets up the WebView for the dialog it is given, so any AppCompatDialogFragment can reuse it.
     * The installed chrome client drives the progress bar and dismisses the dialog when the page
     * closes its window. Optional settings are wrapped in try blocks, so a failure there is only
     * logged and the rest of the setup still runs.
     */
    public static void configureWebView(WebView myWebView, ProgressBar progressBar, AppCompatDialogFragment dialog, CloseListener closeListener){
        myWebView.getSettings().setNeedInitialFocus(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);

        WebChromeClient wvChrome=new WebChromeClient() {
            // The bar follows progress from 0 to 100 and is hidden once it reaches 100; nothing
            // here makes it visible again for later loads.
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                if(newProgress>=100){
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCloseWindow(WebView window)
            {

                if(closeListener != null){
                    closeListener.onClose();
                }
                dialog.dismiss();
                AppUtils.log("on close window");
                super.onCloseWindow(window);
            }
        };
        myWebView.setWebChromeClient(wvChrome);
        myWebView.setWebViewClient(new WebViewClient());

        try {
            // If either call throws, the exception is logged and setup continues with the zoom and
            // cookie settings below.
            myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            myWebView.getSettings().setSupportMultipleWindows(true);
        }catch(Exception e){
            AppUtils.logException(e);
        }

        try{
            // A NoSuchMethodError is logged as plain text, while other exceptions go through
            // logException.
            myWebView.getSettings().setSupportZoom(true);
        }catch(NoSuchMethodError e){
            AppUtils.log(e.toString());
        }catch(Exception e){AppUtils.logException(e);}

        AppUtils.log("SDK greater than 21");

        // Mixed content is blocked; third-party cookies are allowed so embedded players from
        // other hosts can run.
        myWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(myWebView, true);

        try {
            // Both Exception and Error are caught, so a linkage error on this setter is logged
            // rather than ending dialog creation.
            myWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        } catch (Exception e) {
            AppUtils.logException(e);
        } catch (Error error) {
            AppUtils.log(error.toString());
        }
    }

    /**
     * Puts the values under the keys "url", "auth" and "title", which onCreateDialog reads back;
     * the dialog gets no close listener.
     */
    public static IntroVideoDialog newInstance(String url, String title, boolean requiresAuth){
        IntroVideoDialog dialog = new IntroVideoDialog();

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("auth", requiresAuth);
        bundle.putString("title",title);

        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Builds the same bundle as newInstance, but also sets the listener field directly, since the
     * listener is not stored in the arguments.
     */
    public static IntroVideoDialog newInstanceWithListener(String url, String title, boolean requiresAuth, CloseListener closeListener){
        IntroVideoDialog dialog = new IntroVideoDialog();

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("auth", requiresAuth);
        bundle.putString("title",title);

        dialog.setArguments(bundle);
        dialog.closeListener = closeListener;

        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Context context = getContext();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.intro_video_dialog, null);

        AlertDialog d= new AlertDialog.Builder(context, R.style.ThemeDialogCustom).setIcon(R.drawable.transparent).setView(dialogView).create();

        url = getArguments().getString("url");
        title =  getArguments().getString("title","");
        requiresAuth = getArguments().getBoolean("auth", false);

        WebView webView = dialogView.findViewById(R.id.wv);
        IntroVideoDialog.configureWebView(webView,dialogView.findViewById(R.id.pb), this, closeListener);

        // Authenticated pages get the request headers built by ApiService; other pages load with
        // no extra headers.
        if(requiresAuth){
            webView.loadUrl(url, ApiService.getWebViewHeaders(context));
        }else{
            webView.loadUrl(url);
        }

        RelativeLayout title_bar=dialogView.findViewById(R.id.title_bar);
        title_bar.setBackgroundColor(AppUtils.getTitleBarColor());

        TextView titleTv = dialogView.findViewById(R.id.title_text);
        titleTv.setTextColor(AppUtils.getTitleBarTextColor());

        // Titles shorter than two characters, including the empty default, are replaced by the
        // localized "Intro Video". For example, "A" shows "Intro Video", while "Tour" is shown as
        // is.
        if(title.length()<2){
            titleTv.setText(AppUtils.localize("Intro Video"));
        }else{
            titleTv.setText(title);
        }

        ImageButton close=dialogView.findViewById(R.id.close);
        close.setImageDrawable(AppUtils.getCloseIcon());
        // The close button only dismisses the fragment; closeListener is not called on this path.
        dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return d;
    }

    /**
     * Callback run from onCloseWindow just before the dialog is dismissed.
     */
    public interface CloseListener {
        void onClose();
    }

}
