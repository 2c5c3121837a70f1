package core.schoox.players;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.discussion2.LectureProgress;
import app.discussion2.EndStepSyncTask;
import app.discussion2.DelayedProgress;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class WebsiteViewLollipopPreventFF extends SchooxActivity {
    private WebView webView;
    private RelativeLayout rootLayout;
    private ProgressBar progressBar;
    private Activity activity;
    private String url;
    private String noLecture;
    private String noLectureFallback;
    private int lectureId;
    private int courseId;
    private int maxTime;
    private String lectureType;
    private int previousTime;
    private int currentTime;
    private int duration;
    private SharedPreferences prefs;
    private String script;
    Handler handler;

    public WebsiteViewLollipopPreventFF() {}
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        prefs = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
        setContentView(LayoutIds2.websiteView);
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        if (savedInstanceState == null) {
            url = getIntent().getExtras().getString("url");
            courseId = getIntent().getExtras().getInt("course_id");
            lectureId = getIntent().getExtras().getInt("lecture_id");
            noLecture = getIntent().getExtras().getString("nolecture");
            maxTime = getIntent().getExtras().getInt("progress");
            lectureType = getIntent().getExtras().getString("lecture_type");
            noLectureFallback = getIntent().getExtras().getString("nolecture");
        } else {
            url = savedInstanceState.getString("url");
            courseId = savedInstanceState.getInt("course_id");
            lectureId = savedInstanceState.getInt("lecture_id");
            noLecture = savedInstanceState.getString("nolecture");
            maxTime = savedInstanceState.getInt("progress");
            lectureType = savedInstanceState.getString("lecture_type");
            noLectureFallback = savedInstanceState.getString("nolecture");
        }

        setupToolbar(noLectureFallback);

        if (lectureType != null) {
            if (lectureType.equals("brightcove") || lectureType.equals("limelight") || lectureType.equals("youtube")) {
                AppUtils.log("lecture video 3rd party");
            } else if (lectureType.equals("scorm")) {
                AppUtils.log("lecture scorm");
            } else if (lectureType.equals("website") || lectureType.equals("vimeo") || lectureType.equals("ted")) {
                AppUtils.log("lecture website");
            } else if (lectureType.equals("document")) {
                AppUtils.log("lecture document");
            }
        } else {
            AppUtils.log("lecture_type is null");
        }


        AppUtils.log("max time:" + maxTime);


        script = "function limelightPlayerCallback(playerId, eventName, data) {" +
                "var id = \"limelight_player_156792\";" +
                "if (eventName == 'onPlayerLoad' && (LimelightPlayer.getPlayers() == null || LimelightPlayer.getPlayers().length == 0))" +
                "{LimelightPlayer.registerPlayer(id);}" +
                "switch (eventName)" +
                "{" +
                "case 'onMediaLoad':" +
                "Android.handleMessage(\"duration:\"+LimelightPlayer.doGetCurrentMedia().durationInMilliseconds);" +
                "doOnMediaLoad(data);" +
                "break;" +
                "case 'onPlayStateChanged':" +
                "doOnPlayStateChanged(data);" +
                "break;" +
                "case 'onPlayheadUpdate':" +
                "Android.handleMessage(\"time:\"+LimelightPlayer.doGetPlayheadPositionInMilliseconds());" +
                "break;" +
                "}" +
                "}" +
                "function check() {" +
                "Android.handleMessage(\"check\");" +
                "if(ajax_finished) return 'true';" +
                "setTimeout(check,1000);" +
                "}";
        if (maxTime > 0) {
            script += "try{ LimelightPlayer.doSeekToSecond(" + maxTime / 1000 + "); }catch(_schoox_err8){}";
        }


        rootLayout = findViewById(ViewIds.rootLayout);
        progressBar = findViewById(ViewIds.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        webView = findViewById(ViewIds.webView);
    }


    @Override
    public void onDestroy() {
        AppUtils.log("ON DESTROY");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backCallback.setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("url", url);
        bundle.putInt("lecture_id", lectureId);
        bundle.putInt("course_id", courseId);
        bundle.putString("nolecture", noLecture);
        bundle.putInt("progress", maxTime);
        bundle.putString("lecture_type", lectureType);
    }


    @Override
    public void onStart() {
        super.onStart();
        webView.getSettings().setJavaScriptEnabled(true);
        // Enable Zoom
        webView.getSettings().setBuiltInZoomControls(true);
        //To show the normal websize
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Allow the window.open functionality from javascript
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Hide the + - zoom controls
        try {
            webView.getSettings().setDisplayZoomControls(false);
        } catch (NoSuchMethodError ex) {
            AppUtils.log(ex.toString());
        }

        webView.setWebViewClient(new LectureWebViewClient());
        webView.addJavascriptInterface(new JsBridge(this), "Android");


        //	Load
        AppUtils.log(url);
        webView.loadUrl(url, ApiService.getWebViewHeaders(activity));
    }


    @Override
    public void onPause() {
        AppUtils.log("on pause load");
        saveProgress(maxTime, duration);
        runJavascript(pauseScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                AppUtils.log("received value:" + value);
                DelayedProgress.setProgressDelayed(courseId);
            }
        });
        super.onPause();
    }

    @Override
    public void onStop() {
        AppUtils.log("on STOP");
        saveProgress(maxTime, duration);
        runJavascript(pauseScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                AppUtils.log("received value:" + value);
                DelayedProgress.setProgressDelayed(courseId);
                webView.loadUrl("about:blank");
                try {
                    webView.stopLoading();
                    rootLayout.removeView(webView);
                    webView.removeAllViews();
                    webView.destroy();
                } catch (NullPointerException npe) {

                }

                if (lectureId == 0 || courseId == 0) return;
                new EndStepSyncTask(activity, courseId, lectureId).execute();


            }
        });


        super.onStop();
    }


    private void runJavascript(String code, ValueCallback<String> valueCallback) {
        webView.evaluateJavascript(code, valueCallback);
    }

    /**
     * WebViewClient that hides the progress bar and injects the player script when the page finishes loading.
     */
    private class LectureWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            progressBar.setVisibility(View.GONE);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            AppUtils.log("received:" + value);
                            AppUtils.log("Did execute FIRST JS");
                        }

                    });
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            view.loadUrl(url, ApiService.getWebViewHeaders(activity));
            return true;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            AppUtils.log("challenge accepted!!");
            AppUtils.showMessage(activity, AppUtils.translate("This page requires authentication"));
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(View.GONE);
        }
    }


    String pauseScript = "javascript: alert(\"ajax:\"+iPad_Back());";

    @JavascriptInterface
    public void handleJS(String s) {
        AppUtils.log(s);
        if (s.startsWith("ajax:")) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.log("ipad back returned");
                    DelayedProgress.setProgressDelayed(courseId);
                    webView.loadUrl("about:blank");
                }
            }, 2000);
            return;
        }
        if (s.startsWith("time")) {
            currentTime = (int) Double.parseDouble(s.split(":")[1]);
        } else if (s.startsWith("duration")) {
            duration = (int) Double.parseDouble(s.split(":")[1]);
        }
        AppUtils.log("time:" + currentTime + " previous:" + previousTime + " max:" + maxTime);
        // Jumping ahead of the furthest watched position seeks the player back
        if (currentTime > maxTime + 2500) {
            AppUtils.log("do seek to:" + maxTime / 1000);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runJavascript("try{ LimelightPlayer.doSeekToSecond(" + maxTime / 1000 + "); }catch(_schoox_err8){}", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            AppUtils.log("received:" + value);
                        }
                    });
                }
            });
        }
        if (currentTime > maxTime && currentTime < maxTime + 2500) {
            maxTime = currentTime;
        }
        if (maxTime + 1500 > duration) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runJavascript("updateProgress('ended'," + (duration / 1000.0) + ");", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            AppUtils.log("received:" + value);
                        }
                    });
                }
            });
        }
        previousTime = currentTime;
    }


    private class JsBridge {

        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void handleMessage(String msg) {
            handleJS(msg);
        }
    }


    private void saveProgress(double elapsed, double durationMs) {
        AppUtils.log("time:" + elapsed + " duration:" + durationMs);
        if (elapsed > 0 && durationMs > 0 && durationMs >= elapsed + 2000) {
            double percentage = elapsed * 1.0 / (durationMs * 1.0) * 100.0;

            percentage = percentage < 0 ? 0 : percentage;
            percentage = percentage > 100 ? 100 : percentage;
            new ProgressSyncTask().execute(AppUtils.baseUrl + "mobile/course_card.php",
                    "?action=set_lecture_progress"
                            + "&lectureId=" + lectureId
                            + "&courseId=" + courseId
                            + "&time=" + (elapsed / (1000.0 * 1.0))
                            + "&duration=" + (durationMs / (1000.0 * 1.0))
                            + "&percentage=" + percentage
                            + "&real_time=0");
        }
    }

    private class ProgressSyncTask extends AsyncTask<String, Void, LectureProgress> {

        @Override
        protected LectureProgress doInBackground(String... params) {
            return syncProgress(params);
        }

        @Override
        protected void onPostExecute(LectureProgress result) {
            handleResult(result);
        }

        protected LectureProgress syncProgress(String... params) {
            LectureProgress tempRes = null;
            ApiService apiService = ApiService.INSTANCE;

            LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(new Intent("start-sync"));


            try {
                String url = params[0] + params[1];
                String response = apiService.doGetRequest(url, true);
                AppUtils.log("RESPONSE:" + response);

                LectureProgress progress = LectureProgress.parse(response);
                tempRes = progress;
            } catch (NullPointerException e) {
                AppUtils.logException(e);
            }
            return tempRes;
        }

        protected void handleResult(LectureProgress progress) {
            if (progress == null) {
                AppUtils.showError(activity);
            } else {
                LocalBroadcastManager.getInstance(activity)
                        .sendBroadcast(new Intent("end-sync"));


                Intent notifInt = new Intent("update-lecture");
                notifInt.putExtra("progressObject", progress);
                LocalBroadcastManager.getInstance(activity)
                        .sendBroadcast(notifInt);
            }
        }

    }


}
