/*
 * Checks the rules the SDK's guides follow, using a plain Application, the stub server and direct
 * calls on the merger, the API client or the builder. Selection depends on trigger type and event
 * name, on view history per session and on a throttling flag. The sync endpoint receives the
 * versions the client holds and answers with updated and removed guides, and an unknown product id
 * builds a disabled client. Setup stores the settings before any SDK instance exists, and teardown
 * shuts down the singleton and clears it.
 */
package com.brasario.px.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.brasario.px.mobile.internal.BrasarioUtils;


import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part sdk against stubs/server, SDK product AP-px1001-3 of user 1001 (seed/sdk.json). (the app
 * starts the SDK for the signed-in user) is in SdkJobsTest; here the rules the guides rest on:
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
        OpenScreens.track();
        // INTERNET is granted when the app is installed.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // The settings come from the stub's settings endpoint, as a downloaded copy would. They
        // are then pointed at the stub through the proxy override and stamped with the current
        // time before being stored in the product's preferences.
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
        // Clearing the singleton after shutdown keeps this test's instance out of the next test.
        BrasarioPX.singletonInstance = null;
        OpenScreens.close();
        server.stop();
    }

    @Test
    public void selectionFollowsTriggerSessionViewsAndThrottling() throws Exception {
        EngagementMerger merger = new EngagementMerger(new Clock());
        Logger logger = Logger.with(LogLevel.NONE);
        JSONObject data = new JSONObject();
        JSONArray fetched = new JSONArray()
                .put(engagement("a", new JSONObject().put("eventType", "CUSTOM").put("eventName", "course_opened")))
                .put(engagement("b", new JSONObject().put("eventType", "CUSTOM").put("ignoreThrottling", true)));
        // Merges the two fetched engagements into data with nothing removed. "a" fires only on a
        // custom event named course_opened, while "b" fires on any custom event and ignores
        // throttling.
        merger.merge(logger, fetched, data, null);

        // Both triggers match course_opened here, and the named one, "a", is the one chosen.
        assertEquals("a", merger.select(logger, custom("course_opened"), data, "s1", true));
        // Another name only matches the engagement without a name.
        assertEquals("b", merger.select(logger, custom("other"), data, "s1", true));
        // While throttled only the engagement that ignores throttling may show.
        assertEquals("b", merger.select(logger, custom("course_opened"), data, "s1", false));
        // One view per session by default: a view of "a" in s1 leaves "b".
        data.put("history", new JSONObject().put("a", new JSONObject().put("s1", new JSONArray().put(1L))));
        // History maps an engagement, then a session, to a list of views. "a" has one view in s1,
        // so s1 falls back to "b", while s2 still gets "a".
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
        // The body is written to the response's output stream, and close sends it and fills in the
        // answer. That is why the status and body are read only after close.
        ApiClient client = new ApiClient(new ApiConfig(server.url()));
        ApiClient.ApiResponse response = client.post("/rte/v1/mobile/engagements/sync", ApiClient.ApiResponse.ApiRequestType.SYNC_ENGAGEMENTS);
        // The client reports three engagements with versions. The answer lists only eng-welcome as
        // updated, with its title filled from visitor vis-1's first name, and lists eng-retired
        // first among the removed.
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
        // This id differs from the seeded product in its last digit, so the client is built
        // disabled, and neither identify nor setEnable(true) enables it.
        BrasarioPX invalid = new BrasarioPX.Builder(app, "AP-px1001-4").tag("invalid-key").build();
        assertFalse(invalid.enabled());
        invalid.identify(new User("1001"));
        invalid.setEnable(true);
        assertFalse(invalid.enabled());
    }

    /**
     * Builds a fetched item that carries the id both at the top level and inside its payload,
     * along with the given trigger.
     */
    private static JSONObject engagement(String id, JSONObject trigger) throws Exception {
        return new JSONObject().put("engagementId", id).put("trigger", trigger)
                .put("engagementPayload", new JSONObject().put("engagementId", id));
    }

    private static Event custom(String name) {
        ExperienceAdapter.Builder builder = new ExperienceAdapter.Builder(name);
        return builder.build();
    }
}
