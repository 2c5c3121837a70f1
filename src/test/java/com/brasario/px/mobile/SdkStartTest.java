package com.brasario.px.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brasario.px.mobile.internal.BrasarioUtils;


import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;

/**
 * Part sdk against stubs/server, SDK product AP-px1001-3 of user 1001 (seed/sdk.json): F1 started
 * with the calls Application_Schoox.refreshBrasarioUser makes (SdkJobsTest runs it through the app
 * once the app's start is in the build): the SDK identifies the user to its back end, fetches the
 * user's guides and shows the one the identify triggers. Then the rules the guides rest on:
 * selection by trigger, session views and throttling, the back end's sync answer, and an invalid
 * product id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkStartTest {

    private static final String PRODUCT = "AP-px1001-3";

    private StubServer server;
    private Application app;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        // INTERNET is granted when the app is installed.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        JSONObject settings;
        try (InputStream in = new URL(server.url() + "/rte/v1/mobile/settings/" + PRODUCT).openStream()) {
            settings = new JSONObject(BrasarioUtils.readStreamToString(in));
        }
        settings.put("overrides", new JSONObject().put("proxyOverride", server.url()));
        settings.put("timestamp", System.currentTimeMillis());
        BrasarioUtils.getSharedPreferences(app, PRODUCT).edit().putString("brasario-settings", settings.toString()).apply();
    }

    /** What Application_Schoox.refreshBrasarioUser does with the user's SDK attributes. */
    private void refreshBrasarioUser() throws Exception {
        JSONObject p = server.store().byId("pxProfiles", 1001);
        BrasarioPX.setSingletonInstance(new BrasarioPX.Builder(app, p.getString("brasario_token")).build());
        BrasarioPX.with().setEnable(true);
        User user = new User("1001");
        user.putSignUpDate(p.getLong("signUpDate"));
        user.putFirstName(p.getString("firstName"));
        user.putLastName(p.getString("lastName"));
        user.putEmail(p.getString("email"));
        user.putRole(p.getString("role"));
        user.put("userId", 1001L);
        user.put("status", p.getString("status"));
        Account account = new Account("501");
        account.put("name", "Example Academy");
        BrasarioPX.with().identify(user, account);
    }

    @After
    public void stop() {
        BrasarioPX.with().shutdown();
        BrasarioPX.singletonInstance = null;
        server.stop();
    }

    @Test
    public void appStartsGuidesAndShowsTheUsersGuide() throws Exception {
        refreshBrasarioUser();
        assertTrue(BrasarioPX.with().invalidMessage, BrasarioPX.with().enabled());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        // The SDK identifies the user; the back end answers with the user's visitor id.
        waitUntil(() -> !server.store().where("pxVisitors", "userId", "1001").isEmpty());
        JSONObject visitor = server.store().where("pxVisitors", "userId", "1001").get(0);
        assertEquals("Alex", visitor.getString("firstName"));
        assertEquals(PRODUCT, visitor.getString("apiKey"));

        // The guides of the visitor are fetched; the one the identify triggers is loaded from the
        // downloaded render bundle into the guide's web view.
        waitUntil(() -> guideWebView() != null && shadowOf(guideWebView()).getLastLoadedUrl() != null);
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

    @Test
    public void selectionFollowsTriggerSessionViewsAndThrottling() throws Exception {
        EngagementMerger merger = new EngagementMerger(new Clock());
        Logger logger = Logger.with(LogLevel.NONE);
        JSONObject data = new JSONObject();
        JSONArray fetched = new JSONArray()
                .put(engagement("a", new JSONObject().put("eventType", "CUSTOM").put("eventName", "course_opened")))
                .put(engagement("b", new JSONObject().put("eventType", "CUSTOM").put("ignoreThrottling", true)));
        merger.merge(logger, fetched, data, null);

        assertEquals("a", merger.select(logger, custom("course_opened"), data, "s1", true));
        // Another name only matches the engagement without a name.
        assertEquals("b", merger.select(logger, custom("other"), data, "s1", true));
        // While throttled only the engagement that ignores throttling may show.
        assertEquals("b", merger.select(logger, custom("course_opened"), data, "s1", false));
        // One view per session by default: a view of "a" in s1 leaves "b".
        data.put("history", new JSONObject().put("a", new JSONObject().put("s1", new JSONArray().put(1L))));
        assertEquals("b", merger.select(logger, custom("course_opened"), data, "s1", true));
        assertEquals("a", merger.select(logger, custom("course_opened"), data, "s2", true));
        // A removed engagement is gone from the triggers as well.
        merger.merge(logger, null, data, new JSONArray().put("b"));
        assertNull(merger.select(logger, custom("other"), data, "s1", true));
    }

    @Test
    public void syncReportsUpdatedAndRetiredGuides() throws Exception {
        server.store().insert("pxVisitors", new JSONObject().put("id", "vis-1").put("apiKey", PRODUCT)
                .put("userId", "1001").put("firstName", "Alex"));
        ApiClient client = new ApiClient(new ApiConfig(server.url()));
        ApiClient.ApiResponse response = client.post("/rte/v1/mobile/engagements/sync", ApiClient.ApiResponse.ApiRequestType.SYNC_ENGAGEMENTS);
        JSONObject body = new JSONObject().put("apiKey", PRODUCT).put("aptrinsicId", "vis-1").put("engagements", new JSONArray()
                .put(new JSONObject().put("id", "eng-welcome").put("version", "2"))
                .put(new JSONObject().put("id", "eng-course-tip").put("version", "1"))
                .put(new JSONObject().put("id", "eng-retired").put("version", "2")));
        response.outputStream.write(body.toString().getBytes("UTF-8"));
        response.close();
        assertEquals(200, response.connection.getResponseCode());
        JSONObject result = new JSONObject(response.body);
        assertEquals(1, result.getJSONArray("updated").length());
        assertEquals("eng-welcome", result.getJSONArray("updated").getJSONObject(0).getString("engagementId"));
        assertEquals("Welcome, Alex", result.getJSONArray("updated").getJSONObject(0)
                .getJSONObject("engagementPayload").getJSONObject("content").getJSONArray("steps").getJSONObject(0).getString("title"));
        assertEquals("eng-retired", result.getJSONArray("removed").getString(0));
    }

    @Test
    public void invalidProductIdGivesAnInvalidClientThatOnlyLogs() {
        BrasarioPX invalid = new BrasarioPX.Builder(app, "AP-px1001-4").tag("invalid-key").build();
        assertFalse(invalid.enabled());
        invalid.identify(new User("1001"));
        invalid.setEnable(true);
        assertFalse(invalid.enabled());
    }

    private static JSONObject engagement(String id, JSONObject trigger) throws Exception {
        return new JSONObject().put("engagementId", id).put("trigger", trigger)
                .put("engagementPayload", new JSONObject().put("engagementId", id));
    }

    private static Event custom(String name) {
        ExperienceAdapter.Builder builder = new ExperienceAdapter.Builder(name);
        return builder.build();
    }

    /** The web view of the guide the SDK shows, attached to a screen or not. */
    private static WebView guideWebView() {
        try {
            Object manager = BrasarioPX.with().plugins.get(1);
            Object controller = field(manager, "activeRenderer");
            Object presenter = controller == null ? null : field(controller, "webViewPresenter");
            Object ref = presenter == null ? null : field(presenter, "webView");
            return ref == null ? null : (WebView) ((java.lang.ref.Reference<?>) ref).get();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static WebView engagementWebView(Activity screen) {
        return find(screen.getWindow().getDecorView(), PxWebView.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The SDK's delayed work (the fetch after an upload) runs as the clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }
}
