package core.schoox.settings;

import android.os.Bundle;
import android.webkit.WebView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/**
 * Legal texts opened from the settings list. The "type" extra picks the text: "open" shows the
 * notices of the third-party (open-source) libraries the app ships with; any other type shows the
 * terms of use page of the server the app is signed in to.
 */
public class Activity_Terms extends SchooxActivity {

    /** Library, licence: the libraries packaged with the app. */
    private static final String[][] THIRD_PARTY = {
            {"AndroidX (AppCompat, Core, Fragment, Lifecycle, RecyclerView, Room, ...)", "Apache License 2.0"},
            {"Material Components for Android", "Apache License 2.0"},
            {"OkHttp, Okio", "Apache License 2.0"},
            {"Picasso", "Apache License 2.0"},
            {"ZXing, ZXing Android Embedded", "Apache License 2.0"},
            {"Spyglass", "Apache License 2.0"},
            {"TapTargetView", "Apache License 2.0"},
            {"Material Calendar View", "MIT License"},
            {"ThreeTen Backport", "BSD 3-Clause License"},
            {"Kotlin Standard Library", "Apache License 2.0"},
    };

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        Bundle extras = getIntent().getExtras();
        String type = extras == null ? null : extras.getString("type");
        if ("open".equals(type)) {
            setToolbarTitle(AppUtils.translate("Third-Party licenses"));
            webView.loadDataWithBaseURL(null, licensesPage(), "text/html", "UTF-8", null);
        } else {
            setToolbarTitle(AppUtils.translate("Terms of Use"));
            webView.loadUrl(AppUtils.baseUrl + "terms.php");
        }
    }

    static String licensesPage() {
        StringBuilder html = new StringBuilder("<html><body><h3>")
                .append(AppUtils.translate("Third-Party licenses")).append("</h3><ul>");
        for (String[] library : THIRD_PARTY) {
            html.append("<li><b>").append(library[0]).append("</b><br/>").append(library[1]).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }
}
