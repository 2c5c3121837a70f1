package com.brasario.px.mobile;

import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.brasario.px.mobile.internal.BrasarioUtils;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.FromLauncher;
import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part sdk against stubs/server, signed in as learner@example.com (user 1001, academy 501, SDK
 * product AP-px1001-3): the app starts the engagement-guides SDK for the signed-in user, which
 * identifies the user to its back end, fetches the user's guides and shows the one the identify
 * triggers. The rules the guides rest on are in SdkStartTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    private static final String PRODUCT = "AP-px1001-3";

    /** Each wait moves the main thread's clock on: the SDK's delayed work (the fetch after an upload) runs as it moves. */
    private static final java.time.Duration TICK = java.time.Duration.ofMillis(200);

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        // INTERNET is granted when the app is installed.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());

        // The SDK's settings as an earlier run downloaded them: the product's settings, whose
        // override points the SDK at this back end.
        JSONObject settings;
        try (InputStream in = new URL(server.url() + "/rte/v1/mobile/settings/" + PRODUCT).openStream()) {
            settings = new JSONObject(BrasarioUtils.readStreamToString(in));
        }
        settings.put("overrides", new JSONObject().put("proxyOverride", server.url()));
        settings.put("timestamp", System.currentTimeMillis());
        BrasarioUtils.getSharedPreferences(app, PRODUCT).edit().putString("brasario-settings", settings.toString()).apply();
    }

    @After
    public void stop() {
        BrasarioPX.with().shutdown();
        BrasarioPX.singletonInstance = null;
        OpenScreens.close();
        server.stop();
    }

    @Test
    public void appStartsGuidesAndShowsTheUsersGuide() throws Exception {
        // The user signs in at the launcher: the sign-in starts the guides for the user.
        Activity screen = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        // get_academies carries the SDK attributes of the user (seed/sdk.json "pxProfiles") under
        // "brasarioAttributes", which the app keeps with the user's academies.
        JSONObject academies = new JSONObject(AppUtils.getPrefs(app).getString("newAcademiesJson", ""));
        assertEquals(PRODUCT, academies.getJSONObject("brasarioAttributes").getString("brasario_token"));
        assertTrue(BrasarioPX.with().invalidMessage, BrasarioPX.with().enabled());

        // The SDK identifies the user; the back end answers with the user's visitor id.
        waitUntil(() -> !server.store().where("pxVisitors", "userId", "1001").isEmpty(), TICK, 20000);
        JSONObject visitor = server.store().where("pxVisitors", "userId", "1001").get(0);
        assertEquals("Alex", visitor.getString("firstName"));
        assertEquals(PRODUCT, visitor.getString("apiKey"));

        // The guides of the visitor are fetched; the one the identify triggers is loaded from the
        // downloaded render bundle into the guide's web view.
        waitUntil(() -> guideWebView() != null && shadowOf(guideWebView()).getLastLoadedUrl() != null, TICK, 20000);
        WebView web = guideWebView();
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("render/index.html"));
        assertNull(engagementWebView(screen));
        // The page finishes loading (the browser's part): the SDK hands it the guide and puts
        // the guide on the screen.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engagementWebView(screen) == web);
        String render = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(render, render.startsWith("window.ui.render("));
        JSONObject content = new JSONObject(render.substring("window.ui.render(".length(), render.length() - 2)).getJSONObject("content");
        assertEquals("guide-welcome", content.getString("id"));
        assertEquals("Welcome, Alex", content.getJSONArray("steps").getJSONObject(0).getString("title"));
    }

    /** The web view of the guide the SDK shows, attached to a screen or not. */
    private static WebView guideWebView() {
        Object manager = BrasarioPX.with().plugins.get(1);
        Object controller = fgu.schoox.FromLauncher.field(manager, "activeRenderer");
        Object presenter = controller == null ? null : fgu.schoox.FromLauncher.field(controller, "webViewPresenter");
        Object ref = presenter == null ? null : fgu.schoox.FromLauncher.field(presenter, "webView");
        return ref == null ? null : (WebView) ((java.lang.ref.Reference<?>) ref).get();
    }

    private static WebView engagementWebView(Activity screen) {
        return fgu.schoox.FromLauncher.find(screen.getWindow().getDecorView(), PxWebView.class);
    }
}
