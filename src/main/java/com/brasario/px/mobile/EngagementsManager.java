/*
 * Keeps an in-memory JSON store of engagements with the keys "metaData", "triggers" and "history",
 * loads it from a per-key file, refreshes it from the server through a one-off fetch and a
 * periodic sync, and saves the whole store back to disk after merges and recorded views. Events
 * are held in a bounded queue until the first successful fetch and are then evaluated on a
 * dedicated handler thread, where the selector may pick an engagement that an EngagementController
 * renders on the UI thread. Configuration updates, posted to the same handler, turn the feature
 * on, set throttling and sync intervals, and download the render bundle when its version changes.
 * The first enabled pass loads saved data and starts fetch and sync. engagementData is guarded by
 * locking on itself, and the newest-first viewRecords list, guarded by viewRecordsLock, throttles
 * how often engagements can be shown.
 */
package com.brasario.px.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.brasario.px.mobile.internal.BrasarioUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EngagementsManager holds the list of active engagements and displays them through an EngagementController.
 */
class EngagementsManager extends BaseFeature implements WebBridge {
    /**
     * Pairs an event with the wall-clock time it was queued, so flushEventQueue can pass that
     * original time to evaluateEngagements, which drops events more than 60 seconds old.
     */
    static final class QueuedEvent {
        final Event payload;
        final long timestamp;

        QueuedEvent(Event evt, long ts) {
            payload = evt;
            timestamp = ts;
        }
    }

    /**
     * One view of an engagement in one session. Its natural order is newest first, so after
     * Collections.sort the head of the list holds the latest views and trimming the tail keeps the
     * newest ones. compareTo casts its argument, so the list must hold only these records.
     */
    static final class EngagementViewRecord implements Comparable {
        final String engagementId;
        final String sessionId;
        final long viewTime;

        EngagementViewRecord(String engagementId, String sessionId, long viewTime) {
            this.engagementId = engagementId;
            this.sessionId = sessionId;
            this.viewTime = viewTime;
        }

        // newest view first
        public int compareViewTime(EngagementViewRecord other) {
            // The arguments are swapped relative to ascending order. For this.viewTime 100 and
            // other.viewTime 200, Long.compare(200, 100) returns 1, so this older record sorts
            // after the newer one.
            return Long.compare(other.viewTime, viewTime);
        }

        @Override
        public int compareTo(Object obj) {
            return compareViewTime((EngagementViewRecord) obj);
        }
    }

    /**
     * Set on the UI thread each time showEngagement displays something, and cleared in onMessage.
     * While it is non-null it receives pause/resume and screen-scope notifications.
     */
    private EngagementController activeRenderer;
    private final String apiKey;
    private final SharedPreferences preferences;
    private final WebBridge outerListener;
    private final Context context;
    private final Handler handler;
    private final ApiClient apiClient;
    private final ExecutorService executor;
    private final SessionProvider sessionProvider;
    /**
     * Final because it doubles as the lock for every read-modify-write of the store. Saved data is
     * copied into this object rather than replacing it. "metaData" maps engagement id to an object
     * whose "engagement" entry is the display payload.
     */
    private final JSONObject engagementData;
    private final String sdkVersion;
    private final EngagementMerger engagementSelector;
    private final Runnable syncRunnable;
    /**
     * Filled by onEvent only while queueingEvents is true, and capped at 20 entries by dropping
     * the oldest.
     */
    private final ConcurrentLinkedQueue eventQueue;
    private final BrasarioPX.EngagementCallback engagementCallback;
    private boolean enabled;
    private String engagementListFileName;
    private File filesDir;
    private File cacheDir;
    private File renderDir;
    private long syncIntervalSec;
    /**
     * Starts true. flushEventQueue flips it to false exactly once, after which onEvent posts
     * events straight to the handler instead of queueing them.
     */
    private boolean queueingEvents;
    /**
     * Delay used by scheduleFetchEngagements; defaults to 1000 ms and can be overridden by the
     * "delayAfterFlushInMillis" setting.
     */
    private long delayAfterFlushMillis;
    private final UIDelegate uiDelegate;
    private String cachedRenderVersion;
    private String cachedRenderEtag;
    private File renderZipFile;
    private File renderIndexFile;
    private final String renderVersionKey;
    private final String renderEtagIntervalKey;
    private final String renderEtagKey;
    /**
     * Sorted newest first and trimmed to throttlingSize entries, so the element at index
     * throttlingSize - 1 is the oldest of the views that count toward throttling.
     */
    private ArrayList viewRecords;
    private final Object viewRecordsLock = new Object();
    /**
     * Number of recent views the throttle window allows. Configuration forces it to at least 1, so
     * the index throttlingSize - 1 used in evaluateEngagements stays valid.
     */
    private int throttlingSize;
    private long throttlingTimeMillis;
    /**
     * Per engagement id, maps each session id to an array of view timestamps, plus
     * "sessionViewsCount" and "engagementCompleted". It stays null until the first enabled
     * configuration pass rebuilds it from the store.
     */
    private JSONObject historyJson;
    private boolean previewMode;

    /**
     * Only sets defaults and wiring here; loading files, reading settings and starting fetch and
     * sync all happen later in the configuration task posted at the end.
     */
    EngagementsManager(Logger logger, ActivityProvider activityProvider, ConfigData configData, Context context, SharedPreferences sharedPreferences, ExecutorService executor, Handler engagementHandler, ApiClient apiClient, EngagementMerger engagementSelector, SessionProvider sessionProvider, WebBridge outerEventListener, String apiKey, UIDelegate uiDelegate, String sdkVersion, boolean previewMode, BrasarioPX.EngagementCallback engagementCallback) {
        super(logger.subLog("engagement"), activityProvider);
        renderVersionKey = "brasario_render_version";
        renderEtagIntervalKey = "brasario_render_ETag_interval";
        renderEtagKey = "brasario_render_ETag";
        // The api key is appended below, so each key gets its own saved engagement list inside
        // filesDir.
        engagementListFileName = File.pathSeparator + "engagementList_";
        filesDir = null;
        cacheDir = null;
        enabled = false;
        delayAfterFlushMillis = 1000L;
        syncIntervalSec = 300L;
        viewRecords = new ArrayList();
        throttlingSize = 1;
        throttlingTimeMillis = 172800L;
        historyJson = null;
        this.uiDelegate = uiDelegate;
        this.handler = engagementHandler;
        this.apiClient = apiClient;
        this.context = context;
        this.executor = executor;
        this.preferences = sharedPreferences;
        this.sessionProvider = sessionProvider;
        this.outerListener = outerEventListener;
        this.apiKey = apiKey;
        this.engagementSelector = engagementSelector;
        this.sdkVersion = sdkVersion;
        this.engagementCallback = engagementCallback;
        this.previewMode = previewMode;
        // A single reusable runnable lets syncEngagements remove any pending copy before posting
        // again, so at most one periodic sync is ever scheduled.
        syncRunnable = new LoggedTask.LoggedRunnable(logger) {
            @Override
            protected String getTaskName() {
                return "EngagementsManager - Sync Engagements";
            }

            @Override
            protected void perform() {
                syncEngagements();
            }
        };
        engagementListFileName += apiKey;
        this.engagementData = new JSONObject();
        this.eventQueue = new ConcurrentLinkedQueue();
        // Events are queued from construction until the first successful fetch drains them, so
        // evaluation does not run against a store that has not been loaded yet.
        this.queueingEvents = true;
        // Posts the initial configuration work to the handler thread, so enabling and file loading
        // happen asynchronously after the constructor returns.
        onConfigurationUpdated(configData, null);
    }

    /**
     * Returns true only when a selected engagement was handed to showEngagement and that call
     * posted it for display. It runs on the handler thread, either from a posted event or from the
     * queue drain.
     */
    private boolean evaluateEngagements(Event event, long timestamp) {
        if (event == null) {
            logger.debug("Evaluate engagements on a null payload");

            return false;
        } else if (!SdkStatus.getInstance().isTemporarilyDisabled()) {
            logger.info("Engagements are temporarily disabled");

            return false;
        } else {
            logger.debug("Evaluate engagements for event: " + event.getType());

            try {
                if (!this.isFeatureEnabled()) {
                    return false;
                }

                // Stale events are ignored. For an event queued at t=1000 and evaluated at
                // t=61000, 1000 + 60000 <= 61000 holds, so it is dropped.
                if (timestamp + 60000L <= System.currentTimeMillis()) {
                    return false;
                } else if (!SdkStatus.getInstance().isTrackingDisabled() && !SdkStatus.getInstance().isSdkPaused()) {
                    logger.debug("Evaluate timestamp is valid");
                    // Eligibility is decided by the throttle. If at least throttlingSize views are
                    // recorded, the oldest counted view must lie outside the window. For
                    // throttlingSize 2 with views 10 seconds and 3 days old, index 1 is 3 days
                    // old, which is past the 2-day default, so the event is eligible.
                    boolean eligible = true;
                    synchronized (this.viewRecordsLock) {
                    if (this.viewRecords.size() >= this.throttlingSize) {
                        EngagementViewRecord oViewRecord = (EngagementViewRecord) this.viewRecords.get(this.throttlingSize - 1);
                        // throttlingTimeMillis is multiplied by 1000 here, so the setting is
                        // treated as seconds despite its name. The default 172800 becomes
                        // 172800000 ms.
                        if (oViewRecord.viewTime + this.throttlingTimeMillis * 1000L < System.currentTimeMillis()) {
                            eligible = true;
                            // Removing the expired record frees its slot, so the list drops below
                            // throttlingSize and the next evaluation is eligible without
                            // rechecking it.
                            this.viewRecords.remove(oViewRecord);
                        } else {
                            eligible = false;
                        }
                    }
                    }

                    String triggeredEngagementId;
                    synchronized (this.engagementData) {
                        // The selector receives the eligibility flag and makes the final choice.
                        // It runs under the store lock because fetch and sync merge into
                        // engagementData from executor threads.
                        triggeredEngagementId = this.engagementSelector.select(logger, event, this.engagementData, this.sessionProvider.getSessionId(), eligible);
                    }

                    if (triggeredEngagementId != null) {
                        logger.debug("event triggered engagement id - " + triggeredEngagementId);
                        // The returned id is resolved under "metaData", and only the nested
                        // "engagement" object is passed to the controller. An unknown id falls
                        // through to false.
                        JSONObject triggeredEngagement = this.engagementData.optJSONObject("metaData");
                        if (triggeredEngagement != null) {
                            triggeredEngagement = triggeredEngagement.optJSONObject(triggeredEngagementId);
                        }

                        if (triggeredEngagement != null) {
                            logger.debug("engagement is ready to display");
                            return this.showEngagement(triggeredEngagement.optJSONObject("engagement"));
                        }
                    }
                } else {
                    return false;
                }
            } catch (Throwable throwable) {
                logger.debug("Event evaluation failed " + throwable.getMessage());
            }

            return false;
        }
    }

    /**
     * Returns true as soon as the display task is posted to the UI thread, not when the engagement
     * is actually shown. It returns false when the feature is off, the payload is null or there is
     * no current activity.
     */
    private boolean showEngagement(final JSONObject payload) {
        if (this.isFeatureEnabled() && payload != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new LoggedTask(this.logger) {
                    @Override
                    protected JSONObject getPayload() {
                        return payload;
                    }

                    @Override
                    public void execute(Object payloadObj) {
                        this.displayEngagement((JSONObject) payloadObj);
                    }

                    @Override
                    protected String getTaskName() {
                        return "EngagementManager - displaying engagements";
                    }

                    public void displayEngagement(JSONObject payload) {
                        // Rechecks the activity because it may have gone away between posting and
                        // running on the UI thread.
                        if (EngagementsManager.this.getActivity() != null) {
                            // Each display creates a new controller that replaces any previous
                            // one. This manager is passed as its WebBridge, so the controller's
                            // messages and bridge events come back through onMessage and dispatch.
                            EngagementsManager.this.activeRenderer = (new EngagementController.EngagementFactory()).createEngagement(EngagementsManager.this, payload, EngagementsManager.this.logger, EngagementsManager.this.uiDelegate, EngagementsManager.this.activityProvider, EngagementsManager.this.cachedRenderVersion, EngagementsManager.this.sdkVersion, EngagementsManager.this.engagementCallback, EngagementsManager.this.previewMode);
                            // The render paths are assigned during the first enabled configuration
                            // pass, which must have run for these files to be set.
                            EngagementsManager.this.activeRenderer.display(EngagementsManager.this.renderDir, EngagementsManager.this.renderZipFile, EngagementsManager.this.renderIndexFile);
                        }
                    }
                });

                return true;
            }
        }
        return false;
    }

    /**
     * Called when the configured render version matches the cached one. The first five calls only
     * bump a counter in preferences. The call that sees a counter of 5 or more requests the render
     * file's headers, and the counter is reset to 0 only on an HTTP 200, so failed checks repeat
     * on every later call.
     */
    private void fetchRenderEtag(final String fileLocation) {
        int iCounter = this.preferences.getInt("brasario_render_ETag_interval", 0);
        if (iCounter >= 5) {
            this.executor.submit(new LoggedTask(this.logger) {
                @Override
                protected String getPayload() {
                    return fileLocation;
                }

                @Override
                public void execute(Object payloadObj) {
                    this.fetchRenderHeaders((String) payloadObj);
                }

                @Override
                protected String getTaskName() {
                    return "EngagementsManager - fetchRenderHeaders";
                }

                public void fetchRenderHeaders(String fileLocationStr) {
                    ApiClient.ApiResponse response = null;

                    try {
                        response = EngagementsManager.this.apiClient.request(fileLocationStr, ApiClient.ApiResponse.ApiRequestType.DOWNLOAD_REMOTE_VERSION);
                        if (response.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            String etag = response.connection.getHeaderField("ETag");
                            EngagementsManager.this.cachedRenderEtag = EngagementsManager.this.preferences.getString("brasario_render_ETag", null);
                            SharedPreferences.Editor editor = EngagementsManager.this.preferences.edit();
                            // A missing or changed ETag clears the stored one. On the next
                            // configuration pass the null ETag resets cachedRenderVersion, which
                            // forces the bundle to be downloaded again.
                            if (etag == null || !etag.equals(EngagementsManager.this.cachedRenderEtag)) {
                                editor.putString("brasario_render_ETag", null).apply();
                            }

                            editor.putInt("brasario_render_ETag_interval", 0).apply();
                            editor.apply();
                        } else {
                            logger.debug("Unable to fetch render ETag from network");
                        }
                    } catch (IOException e) {
                        logger.debug("Unable to fetch render ETag. %s", e);
                    } finally {
                        BrasarioUtils.closeQuietly(response);
                    }

                }
            });
        } else {
            final SharedPreferences.Editor editor = this.preferences.edit();
            // Counter below 5: record one more skipped check and make no request.
            editor.putInt("brasario_render_ETag_interval", iCounter + 1).apply();
        }

    }

    /**
     * Serialises the whole store to the per-key file in filesDir. The JSON text is taken under the
     * store lock so concurrent merges cannot change it mid-serialisation, while the disk write
     * happens outside the lock. IOExceptions are swallowed.
     */
    private void saveEngagementState() {
        ByteArrayInputStream in = null;
        try {
            // Tries to make the directory writable and only logs if that fails, still attempting
            // the write.
            if (!this.filesDir.canWrite() && !this.filesDir.setWritable(true)) {
                this.logger.debug("Un able to get write permission for engagements info");
            }

            File file = new File(this.filesDir, this.engagementListFileName);
            synchronized (this.engagementData) {
                in = new ByteArrayInputStream(this.engagementData.toString().getBytes());
            }
            BrasarioUtils.writeStreamToFile(in, file);
        } catch (IOException e) {
        } finally {
            BrasarioUtils.closeQuietly(in);
        }

    }

    /**
     * Requires the feature to be on and the session provider to report a non-null id. The request,
     * merge and save run on the executor, and the call returns immediately.
     */
    private void fetchEngagements() {
        if (this.isFeatureEnabled() && this.sessionProvider != null && this.sessionProvider.getAptrinsicId() != null) {
            this.executor.submit(new LoggedTask.LoggedRunnable(this.logger) {
                @Override
                protected String getTaskName() {
                    return "EngagementsManager - fetch Engagements";
                }

                @Override
                public void perform() {
                    ApiClient.ApiResponse response = null;

                    try {
                        String aptrinsicId = EngagementsManager.this.sessionProvider.getAptrinsicId();
                        // The query carries the api key, the provider's id and the current session
                        // id.
                        String query = "?p=" + EngagementsManager.this.apiKey + "&ai=" + aptrinsicId + "&s=" + EngagementsManager.this.sessionProvider.getSessionId() + "&msv=" + "1.10.1";
                        response = EngagementsManager.this.apiClient.get("/rte/v1/mobile/engagements/fetch" + query, ApiClient.ApiResponse.ApiRequestType.FETCH_ENGAGEMENTS);
                        if (response.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            String responseStr = BrasarioUtils.readStreamToString(response.stream);
                            JSONArray newEngagements = (new JSONObject(responseStr)).optJSONArray("engagements");
                            if (newEngagements != null && newEngagements.length() > 0) {
                                synchronized (EngagementsManager.this.engagementData) {
                                    // The id captured before the request is compared again under
                                    // the lock. If the identity changed while the request was in
                                    // flight, the response is not merged into the new identity's
                                    // store.
                                    if (aptrinsicId.equals(EngagementsManager.this.sessionProvider.getAptrinsicId())) {
                                        EngagementsManager.this.engagementSelector.merge(logger, newEngagements, EngagementsManager.this.engagementData, null);
                                    }
                                }

                                // Puts historyJson back under "history" before saving, so the file
                                // keeps view history alongside the merged engagements.
                                EngagementsManager.this.engagementData.put("history", EngagementsManager.this.historyJson);
                                EngagementsManager.this.saveEngagementState();
                            }

                            // Any HTTP 200 drains the queue, even when the response lists no
                            // engagements. A non-200 response or an exception leaves events queued
                            // until a later fetch succeeds.
                            EngagementsManager.this.flushEventQueue();
                        }
                    } catch (JSONException | IOException e) {
                        this.logger.error(e, "error while fetching engagements");
                    } finally {
                        BrasarioUtils.closeQuietly(response);
                    }

                }
            });
        }

    }

    /**
     * Each manager gets its own "engagement-evaluation" HandlerThread, whose looper runs every
     * handler post: configuration updates, event evaluation, the queue drain and the periodic
     * sync. Configuration from configHolder is preferred over the passed configData when it is
     * non-empty.
     */
    static FeatureFactory createFactory() {
        return new FeatureFactory() {
            @Override
            public BaseFeature create(ConfigData configData, BrasarioPX brasarioPX, ActivityProvider activityProvider) {
                ValueMap libraryInfo = brasarioPX.config.getValueMap("libraryInfo");
                if (libraryInfo != null) {
                    libraryInfo.getString("bridge");
                }

                // A new thread is started for every create call.
                HandlerThread engagementHandlerThread = new HandlerThread("engagement-evaluation");
                engagementHandlerThread.start();
                Looper looper = engagementHandlerThread.getLooper();
                Handler engagementHandler = new Handler(looper);
                ConfigData lastConfigData = null;

                if (brasarioPX.configHolder != null && !BrasarioUtils.isEmpty(brasarioPX.configHolder.get())) {
                    lastConfigData = brasarioPX.configHolder.get();
                } else {
                    lastConfigData = configData;
                }

                return new EngagementsManager(brasarioPX.logger, activityProvider, lastConfigData, brasarioPX.application, BrasarioUtils.getSharedPreferences(brasarioPX.application, brasarioPX.productId), brasarioPX.executor, engagementHandler, brasarioPX.networkClient, new EngagementMerger(new Clock()), brasarioPX.sessionManager, brasarioPX.clientListener, brasarioPX.tag, brasarioPX.uiDelegateManager, null, brasarioPX.isEditorEnabled, brasarioPX.clientListener);
            }
        };
    }

    /**
     * Used on a Reset config event and when the api key changes. It empties the store, reinstalls
     * empty "metaData" and "triggers" so later lookups find objects instead of null, resets
     * history and view records, and deletes the saved file.
     */
    private void clearEngagements() {
        synchronized (this.engagementData) {
            try {
                Iterator<String> eIter = this.engagementData.keys();
                // Keys are copied out first, because removing entries while walking keys() would
                // modify the map being iterated.
                ArrayList ids = new ArrayList();

                while (eIter.hasNext()) {
                    ids.add(eIter.next());
                }

                Iterator idIter = ids.iterator();

                while (idIter.hasNext()) {
                    String id = (String) idIter.next();
                    this.engagementData.remove(id);
                }

                this.engagementData.put("metaData", new JSONObject());
                this.engagementData.put("triggers", new JSONObject());
            } catch (JSONException e) {
            }
        }

        // The fresh historyJson is not yet stored under "history". A later view event or fetch
        // puts it back into the store.
        this.historyJson = new JSONObject();
        this.viewRecords = new ArrayList();

        try {
            File engagementFile = new File(this.filesDir, this.engagementListFileName);
            // A missing file or failed delete is ignored, since the in-memory store is already
            // empty.
            engagementFile.delete();
        } catch (Exception e) {
        }

    }

    /**
     * Sends the id and version of each known engagement and merges the server's "updated" and
     * "removed" lists. When the feature is on, it always reschedules itself on the handler after
     * syncIntervalSec, whether or not a request was sent. The default of 300 seconds becomes a
     * 300000 ms delay.
     */
    private void syncEngagements() {
        if (this.isFeatureEnabled()) {
            if (this.sessionProvider != null && this.sessionProvider.getAptrinsicId() != null) {
                try {
                    JSONObject metaData = this.engagementData.optJSONObject("metaData");
                    if (metaData != null) {
                        JSONArray metaDataKeys = metaData.names();
                        // With no known engagements no request is made, but the reschedule below
                        // still runs.
                        if (metaDataKeys != null && metaDataKeys.length() > 0) {
                            final JSONObject body = new JSONObject();
                            JSONArray engagementData = new JSONArray();
                            body.put("apiKey", this.apiKey);
                            body.put("aptrinsicId", this.sessionProvider.getAptrinsicId());
                            body.put("sessionId", this.sessionProvider.getSessionId());
                            // The array is attached before it is filled. The body keeps a
                            // reference to it, so entries added in the loop below are sent.
                            body.put("engagements", engagementData);
                            synchronized (this.engagementData) {
                                Iterator<String> keyIter = metaData.keys();

                                while (true) {
                                    if (!keyIter.hasNext()) {
                                        break;
                                    }

                                    String engagementId = keyIter.next();
                                    JSONObject engagement = metaData.optJSONObject(engagementId);
                                    if (engagement != null) {
                                        engagement = engagement.optJSONObject("engagement");
                                    }

                                    if (engagement != null) {
                                        engagement = engagement.optJSONObject("engagementPayload");
                                    }

                                    // Engagements without an "engagementVersion" inside
                                    // "engagementPayload" are left out of the sync request.
                                    String engagementVersion = BrasarioUtils.optString(engagement, "engagementVersion", null);
                                    if (engagementVersion != null) {
                                        JSONObject metaJ = new JSONObject();
                                        metaJ.put("id", engagementId);
                                        metaJ.put("version", engagementVersion);
                                        engagementData.put(metaJ);
                                    }
                                }
                            }

                            this.executor.submit(new LoggedTask.LoggedRunnable(this.logger) {
                                @Override
                                protected String getTaskName() {
                                    return "EngagementsManager - Sync engagements";
                                }

                                @Override
                                public void perform() {
                                    ApiClient.ApiResponse response = null;

                                    try {
                                        response = EngagementsManager.this.apiClient.post("/rte/v1/mobile/engagements/sync", ApiClient.ApiResponse.ApiRequestType.SYNC_ENGAGEMENTS);
                                        OutputStream stream = response.outputStream;
                                        stream.write(body.toString().getBytes("UTF-8"));
                                        stream.close();
                                        response.close();
                                        if (response.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            String responseStr = response.body;
                                            JSONObject syncResultJ = new JSONObject(responseStr);
                                            JSONArray removedIds = syncResultJ.optJSONArray("removed");
                                            JSONArray newEngagements = syncResultJ.optJSONArray("updated");
                                            // Nothing to merge when both lists are missing or
                                            // empty, so the store is not rewritten.
                                            if ((newEngagements == null || newEngagements.length() <= 0) && (removedIds == null || removedIds.length() <= 0)) {
                                                return;
                                            }

                                            synchronized (EngagementsManager.this.engagementData) {
                                                // Same identity guard as fetch, using the id
                                                // captured in the request body, so results for a
                                                // previous identity are discarded.
                                                if (body.optString("aptrinsicId").equals(EngagementsManager.this.sessionProvider.getAptrinsicId())) {
                                                    EngagementsManager.this.engagementSelector.merge(this.logger, newEngagements, EngagementsManager.this.engagementData, removedIds);
                                                }
                                            }

                                            EngagementsManager.this.saveEngagementState();
                                        }
                                    } catch (IOException e) {
                                    } catch (JSONException e) {
                                    } finally {
                                        BrasarioUtils.closeQuietly(response);
                                    }

                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                }
            }

            // Removing first keeps only one pending periodic sync even when this method is called
            // from several places.
            this.handler.removeCallbacks(this.syncRunnable);
            this.handler.postDelayed(this.syncRunnable, this.syncIntervalSec * 1000L);
        }
    }

    /**
     * Works only once: the first call turns queueing off and posts a drain task, and later calls
     * do nothing. The drain polls events oldest first and evaluates each until one shows an
     * engagement. The rest are discarded, so at most one engagement comes out of the backlog.
     */
    void flushEventQueue() {
        if (this.queueingEvents && this.eventQueue != null) {
            // Cleared before posting, so events arriving from now on are posted directly. Because
            // they use the same handler, they run after the drain task.
            this.queueingEvents = false;
            this.handler.post(new LoggedTask.LoggedRunnable(this.logger) {
                protected void onError(Void params, Throwable throwable) {
                    this.handleQueueError(params, throwable);
                }

                @Override
                protected String getTaskName() {
                    return "Evaluate Event Queue events";
                }

                @Override
                public void perform() {
                    if (!EngagementsManager.this.eventQueue.isEmpty()) {
                        logger.debug("Event queue execution started");

                        QueuedEvent queuedEvent;
                        Event evtPayload;
                        do {
                            queuedEvent = (QueuedEvent) EngagementsManager.this.eventQueue.poll();
                            if (queuedEvent == null) {
                                break;
                            }

                            evtPayload = queuedEvent.payload;
                        } while (evtPayload == null || !EngagementsManager.this.evaluateEngagements(evtPayload, queuedEvent.timestamp));

                        // Clears whatever is left after the first event that showed an engagement,
                        // along with anything added during the drain.
                        EngagementsManager.this.eventQueue.clear();
                    }

                }

                // A failure during the drain empties the queue under its lock, so stale events are
                // not evaluated later.
                protected void handleQueueError(Void params, Throwable throwable) {
                    super.onError(params, throwable);
                    this.logger.debug("Event queue execution failed " + throwable.getMessage());
                    synchronized (EngagementsManager.this.eventQueue) {
                        EngagementsManager.this.eventQueue.clear();
                    }
                }
            });
        }

    }

    /**
     * Tells the current controller, if any, that the screen scope changed while the feature is on.
     */
    @Override
    void onScreenEvent(ScreenEventData data) {
        super.onScreenEvent(data);
        if (this.isFeatureEnabled()) {
            if (this.activeRenderer != null) {
                this.activeRenderer.notifyScopeChange();
            }
        }
    }

    /**
     * Forwards the message outward and then drops the reference to the current controller, so
     * later lifecycle and screen events are no longer sent to it.
     */
    @Override
    public void onMessage(String message) {
        if (this.outerListener != null) {
            this.outerListener.onMessage(message);
        }

        this.activeRenderer = null;
    }

    /**
     * Forwards every bridge event to the outer listener first. Then, when tracking is allowed, a
     * viewed event adds to history and the throttle list, and a completed or survey event marks
     * the engagement completed. Each of these updates saves the store.
     */
    @Override
    public void dispatch(JSONObject engagement, WebBridge.BridgeEvent event, JSONObject properties) {
        if (this.outerListener != null) {
            this.logger.verbose("EngagementLog - %s - reportEngagementEvents: event: %s, engagement: %s, properties: %s", this.getClass().getSimpleName(), event, engagement, properties);
            this.outerListener.dispatch(engagement, event, properties);
        }

        String engagementId;
        if (WebBridge.BridgeEvent.ENGAGEMENTVIEWED == event && !SdkStatus.getInstance().isTrackingDisabled()) {
            engagementId = BrasarioUtils.optString(engagement.optJSONObject("engagementPayload"), "engagementId", null);
            EngagementViewRecord currentRecord = new EngagementViewRecord(engagementId, this.sessionProvider.getSessionId(), System.currentTimeMillis());

            try {
                JSONObject engHistoriesJ = this.historyJson.optJSONObject(currentRecord.engagementId);
                if (engHistoriesJ == null) {
                    engHistoriesJ = new JSONObject();
                }

                JSONArray sessionViews = engHistoriesJ.optJSONArray(currentRecord.sessionId);
                if (sessionViews == null) {
                    sessionViews = new JSONArray();
                }

                // Appends this view to the session's timestamp array and increments a
                // per-engagement counter that spans all sessions. For example, a second view in
                // session s1 gives s1: [t1, t2] and sessionViewsCount 2.
                sessionViews.put(currentRecord.viewTime);
                engHistoriesJ.put(currentRecord.sessionId, sessionViews);
                engHistoriesJ.put("sessionViewsCount", engHistoriesJ.optInt("sessionViewsCount", 0) + 1);
                this.historyJson.put(currentRecord.engagementId, engHistoriesJ);
            } catch (JSONException e) {
                this.logger.error(e, "failed to record engagement view event");
            }

            synchronized (this.viewRecordsLock) {
                this.viewRecords.add(currentRecord);
                // Keeps the list invariant: sorted newest first and trimmed to throttlingSize, so
                // the throttle check in evaluateEngagements reads the right record.
                Collections.sort(this.viewRecords);
                if (this.viewRecords.size() > this.throttlingSize) {
                    this.viewRecords.subList(this.throttlingSize, this.viewRecords.size()).clear();
                }
            }

            try {
                // Re-puts history and saves the whole store after every recorded view.
                this.engagementData.put("history", this.historyJson);
                this.saveEngagementState();
            } catch (JSONException e) {
            }
        }

        // Completion is recorded only when a history entry already exists, that is, after at least
        // one view of that engagement has been recorded.
        if (!SdkStatus.getInstance().isTrackingDisabled() && (WebBridge.BridgeEvent.ENGAGEMENTCOMPLETED == event || WebBridge.BridgeEvent.TRACKSURVEY == event)) {
            engagementId = BrasarioUtils.optString(engagement.optJSONObject("engagementPayload"), "engagementId", null);

            try {
                JSONObject engHistoryObj = this.historyJson.optJSONObject(engagementId);
                if (engHistoryObj != null) {
                    engHistoryObj.put("engagementCompleted", true);
                    this.historyJson.put(engagementId, engHistoryObj);
                }
            } catch (JSONException e) {
                this.logger.error(e, "failed to record engagement completed event");
            }

            try {
                this.engagementData.put("history", this.historyJson);
                this.saveEngagementState();
            } catch (JSONException e) {
            }
        }

    }

    /**
     * Drops events when any dependency is missing, when tracking is disabled or the SDK is paused,
     * and for TAP and ENGAGEMENT events. Other events are queued before the first fetch and posted
     * to the handler afterwards.
     */
    @Override
    public void onEvent(Event event) {
        try {
            if (this.handler == null) {
                return;
            }

            if (this.engagementSelector == null) {
                return;
            }

            if (this.engagementData == null) {
                return;
            }

            if (SdkStatus.getInstance().isTrackingDisabled() || SdkStatus.getInstance().isSdkPaused()) {
                return;
            }

            if (event == null) {
                return;
            }

            if (event.getType() == Event.EventType.TAP || event.getType() == Event.EventType.ENGAGEMENT) {
                return;
            }

            this.logger.debug("Event from type " + event.getType() + " happened");
            if (this.queueingEvents && this.eventQueue != null) {
                // Locking the queue makes the size check, eviction and add atomic with respect to
                // the error handler's clear.
                synchronized (this.eventQueue) {
                    // A full queue drops its oldest entry: the 21st event evicts the first, so the
                    // 20 newest are kept.
                    if (this.eventQueue.size() >= 20) {
                        this.eventQueue.remove();
                    }

                    this.eventQueue.add(new QueuedEvent(event, System.currentTimeMillis()));
                    this.logger.debug("Event " + event.getType() + " added to the queue");
                    return;
                }
            }

            this.handler.post(new LoggedTask(this.logger) {
                @Override
                protected com.brasario.px.mobile.Event getPayload() {
                    return event;
                }

                @Override
                public void execute(Object payloadObj) {
                    this.evaluatePayload((com.brasario.px.mobile.Event) payloadObj);
                }

                @Override
                protected String getTaskName() {
                    return "Evaluate Payload";
                }

                public void evaluatePayload(com.brasario.px.mobile.Event event) {
                    // Directly posted events are stamped at evaluation time, so the 60-second age
                    // check only ever rejects queued events.
                    EngagementsManager.this.evaluateEngagements(event, System.currentTimeMillis());
                }
            });
        } catch (Throwable throwable) {
            if (event != null) {
                this.logger.debug("Event " + event.getType() + " failed " + throwable.getMessage());
            } else {
                this.logger.debug("Null payload arrived");
            }
        }
    }

    @Override
    void onConfigEvent(ConfigEvent event) {
        super.onConfigEvent(event);
        switch (event) {
            // Only Reset has an effect. It clears the store, and falling through to the empty
            // default does nothing more.
            case Reset:
                this.clearEngagements();
            default:
        }
    }

    /**
     * Detaches the current engagement view when the activity pauses and reattaches it when it
     * resumes, but only while a controller is active.
     */
    @Override
    void onActivityEvent(ActivityEvent event, Activity activity, Bundle bundle) {
        super.onActivityEvent(event, activity, bundle);
        if (this.isFeatureEnabled()) {
            if (this.activeRenderer != null) {
                switch (event) {
                    case ActivityPaused:
                        this.activeRenderer.detachEngagement();
                        break;
                    case ActivityResumed:
                        this.activeRenderer.attachEngagement();
                }
            }
        }

    }

    /**
     * All work runs on the handler thread, so it is serialised with event evaluation and the
     * periodic sync. Disk loading and starting fetch and sync happen only when the feature goes
     * from off to on.
     */
    @Override
    public void onConfigurationUpdated(final ConfigData configData, BrasarioPX px) {
        if (this.handler != null) {
            this.handler.post(new LoggedTask.LoggedRunnable(this.logger) {
                @Override
                protected String getTaskName() {
                    return "EngagementsManager - onConfigurationUpdated";
                }

                @Override
                public void perform() {
                    // The previous value lets the task detect the off-to-on transition that
                    // triggers the one-time loading below.
                    boolean lastEnabled = enabled;
                    ValueMap engagementSettings = configData == null ? null : configData.getEngagementSettings();
                    if (engagementSettings != null) {
                        // enabled changes only when engagement settings are present. A config
                        // without them keeps the previous state.
                        enabled = configData.isEngagementFeatureEnabled() && engagementSettings.getBoolean("enabled", false);
                    }

                    if (isFeatureEnabled()) {
                        // Both directories are created once under the app's files and cache dirs.
                        // A failure is only logged.
                        if (filesDir == null) {
                            filesDir = new File(context.getFilesDir(), "gpx_eng");
                            if (!filesDir.exists() && !filesDir.mkdir()) {
                                this.logger.debug("unable to create files dir");
                            }
                        }

                        if (cacheDir == null) {
                            cacheDir = new File(context.getCacheDir(), "gpx_eng");
                            if (!cacheDir.exists() && !cacheDir.mkdir()) {
                                this.logger.debug("unable to create cache dir");
                            }
                        }

                        if (engagementSettings != null) {
                            syncIntervalSec = engagementSettings.getLong("syncIntervalInSec", syncIntervalSec);
                            delayAfterFlushMillis = engagementSettings.getLong("delayAfterFlushInMillis", delayAfterFlushMillis);
                            throttlingTimeMillis = engagementSettings.getLong("throttlingTime", throttlingTimeMillis);
                            throttlingSize = engagementSettings.getInt("throttlingSize", throttlingSize);
                            // Values of zero or less become 1, keeping the index throttlingSize -
                            // 1 valid in the throttle check.
                            if (throttlingSize <= 0) {
                                throttlingSize = 1;
                            }

                            // The cached render version and ETag are re-read from preferences on
                            // every pass, so changes made by earlier downloads or ETag checks are
                            // seen.
                            cachedRenderVersion = preferences.getString("brasario_render_version", null);
                            cachedRenderEtag = preferences.getString("brasario_render_ETag", null);
                            ValueMap renderData = engagementSettings.getValueMap("render");
                            if (!BrasarioUtils.isEmpty(renderData)) {
                                final String fileLocation = renderData.getString("fileLocation");
                                final String version = renderData.getString("version");
                                File renderZipFile = new File(filesDir, "zipRender");
                                // A missing zip or a missing stored ETag clears the cached
                                // version, which makes the comparison below fail and forces a
                                // download.
                                if (!renderZipFile.exists()) {
                                    this.logger.debug("render zipped file is missing - downloading it");
                                    cachedRenderVersion = null;
                                }

                                if (cachedRenderEtag == null) {
                                    cachedRenderVersion = null;
                                    this.logger.debug("ETag in shared preferences is null, reset cachedVersion and fetch render");
                                }

                                // A version mismatch downloads the bundle on the executor. A match
                                // only runs the counted ETag check.
                                if (!version.equals(cachedRenderVersion)) {
                                    executor.submit(new LoggedTask.LoggedRunnable(logger) {
                                        @Override
                                        protected String getTaskName() {
                                            return "EngagementsManager - Download Render version";
                                        }

                                        @Override
                                        public void perform() {
                                            boolean success = false;
                                            int attemptCount = 0;
                                            // Up to six attempts, 5 seconds apart. Attempts 1 to 5
                                            // sleep after a failure, and after the sixth failure
                                            // attemptCount is 6, which exceeds 5 and breaks. The
                                            // sleeps block an executor thread.
                                            while (!success) {
                                                ++attemptCount;
                                                ApiClient.ApiResponse response = null;
                                                try {
                                                    response = apiClient.get(fileLocation, ApiClient.ApiResponse.ApiRequestType.DOWNLOAD_REMOTE_VERSION);
                                                    if (response.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                                        final String etag = response.connection.getHeaderField("ETag");
                                                        if (!filesDir.setWritable(true)) {
                                                            this.logger.debug("Unable to get write permission on files dir");
                                                        }

                                                        final File renderZipFile = new File(filesDir, "zipRender");
                                                        BrasarioUtils.writeStreamToFile(response.stream, renderZipFile);
                                                        logger.debug("zipped render file saved successfully");
                                                        // The downloaded zip is moved from filesDir to
                                                        // "render" under cacheDir.
                                                        BrasarioUtils.moveFile(filesDir + File.separator + "zipRender", cacheDir + File.separator + "render");
                                                        success = true;
                                                        // Version, ETag and a zeroed counter are saved only
                                                        // after a successful write and move. A failed
                                                        // download keeps the old values, so the next
                                                        // configuration pass tries again.
                                                        final SharedPreferences.Editor editor = preferences.edit();
                                                        editor.putString("brasario_render_version", version);
                                                        editor.putString("brasario_render_ETag", etag);
                                                        editor.putInt("brasario_render_ETag_interval", 0);
                                                        editor.apply();
                                                    } else {
                                                        this.logger.debug("Unable to fetch render file from network");
                                                    }
                                                } catch (IOException e) {
                                                    this.logger.debug("Unable to fetch render files. %s", e);
                                                } finally {
                                                    BrasarioUtils.closeQuietly(response);
                                                }

                                                if (!success) {
                                                    if (attemptCount <= 5) {
                                                        this.logger.debug("retrying to download render file");

                                                        try {
                                                            Thread.sleep(TimeUnit.SECONDS.toMillis(5L));
                                                        } catch (InterruptedException e) {
                                                        }
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            }

                                        }
                                    });
                                } else {
                                    fetchRenderEtag(fileLocation);
                                }
                            }
                        }

                        // Runs once per off-to-on transition: it sets the render paths, loads the
                        // saved store, starts a fetch and starts the periodic sync loop.
                        if (!lastEnabled) {
                            renderDir = new File(cacheDir, "render");
                            renderZipFile = new File(filesDir, "zipRender");
                            renderIndexFile = new File(renderDir, "index.html");
                            File engagementsFile = new File(filesDir, engagementListFileName);
                            try {
                                String engagements = BrasarioUtils.readFileToString(engagementsFile);
                                JSONObject engagementJ;
                                // Saved keys are copied into the existing final store object, so
                                // code locking on engagementData keeps using the same lock. An
                                // empty or missing file gets empty "metaData" and "triggers"
                                // instead.
                                if (engagements != null && engagements.length() > 0) {
                                    engagementJ = new JSONObject(engagements);
                                    Iterator iter = engagementJ.keys();

                                    while (iter.hasNext()) {
                                        String key = (String) iter.next();
                                        engagementData.put(key, engagementJ.opt(key));
                                    }
                                } else {
                                    engagementData.put("metaData", new JSONObject());
                                    engagementData.put("triggers", new JSONObject());
                                }

                                fetchEngagements();
                            } catch (JSONException e) {
                                this.logger.debug("Unable to load saved engagements " + e.getMessage());
                                fetchEngagements();
                            }

                            syncEngagements();
                        }

                        // History is rebuilt once: it is taken from the store, or created and
                        // stored if absent, then flattened into view records for the throttle.
                        if (historyJson == null) {
                            historyJson = engagementData.optJSONObject("history");
                            if (historyJson == null) {
                                historyJson = new JSONObject();

                                try {
                                    engagementData.put("history", historyJson);
                                } catch (JSONException e) {
                                }
                            }

                            Iterator<String> engIdsIter = historyJson.keys();

                            while (engIdsIter.hasNext()) {
                                String engId = engIdsIter.next();
                                JSONObject sessionViewsJ = historyJson.optJSONObject(engId);
                                if (sessionViewsJ != null) {
                                    Iterator<String> it = sessionViewsJ.keys();

                                    while (it.hasNext()) {
                                        String sessionId = it.next();
                                        // Non-array entries such as "sessionViewsCount" and
                                        // "engagementCompleted" return null here and are skipped.
                                        JSONArray viewTimesArr = sessionViewsJ.optJSONArray(sessionId);
                                        if (viewTimesArr != null) {
                                            for (int i = 0; i < viewTimesArr.length(); ++i) {
                                                viewRecords.add(new EngagementViewRecord(engId, sessionId, viewTimesArr.optLong(i)));
                                            }
                                        }
                                    }
                                }
                            }

                            Collections.sort(viewRecords);
                            // Keeps only the 100 newest views and rebuilds historyJson from them.
                            // The rebuilt history holds only session timestamp arrays, without the
                            // counter or completion flag.
                            if (viewRecords.size() > 100) {
                                viewRecords.subList(100, viewRecords.size()).clear();

                                try {
                                    historyJson = new JSONObject();
                                    Iterator recordIter = viewRecords.iterator();

                                    while (recordIter.hasNext()) {
                                        EngagementViewRecord viewRecord = (EngagementViewRecord) recordIter.next();
                                        JSONObject engHistoryJ = historyJson.optJSONObject(viewRecord.engagementId);
                                        if (engHistoryJ == null) {
                                            engHistoryJ = new JSONObject();
                                        }

                                        JSONArray sessionViews = engHistoryJ.optJSONArray(viewRecord.sessionId);
                                        if (sessionViews == null) {
                                            sessionViews = new JSONArray();
                                        }

                                        sessionViews.put(viewRecord.viewTime);
                                        engHistoryJ.put(viewRecord.sessionId, sessionViews);
                                        historyJson.put(viewRecord.engagementId, engHistoryJ);
                                    }

                                    engagementData.put("history", historyJson);
                                } catch (JSONException e) {
                                }
                            }

                            // Trims to throttlingSize after the 100-record cap, restoring the same
                            // invariant that dispatch keeps.
                            if (viewRecords.size() > throttlingSize) {
                                viewRecords.subList(throttlingSize, viewRecords.size()).clear();
                            }
                        }

                    }
                }
            });
        }

    }

    /**
     * Clears the store only when a previous key existed and differs from the new one. A first key
     * or an unchanged key keeps the data.
     */
    @Override
    void onApiKeyChanged(String oldApiKey, String newApiKey) {
        if (oldApiKey != null && !oldApiKey.equals(newApiKey)) {
            this.clearEngagements();
        }

    }

    /**
     * A payload delivered from outside is shown directly, bypassing the selector and the throttle.
     */
    @Override
    boolean onEngagementPayload(JSONObject payload) {
        return this.showEngagement(payload);
    }

    /**
     * Requires both the base class's enablement and the engagement flag set from configuration
     * settings.
     */
    @Override
    boolean isFeatureEnabled() {
        return super.isFeatureEnabled() && this.enabled;
    }

    /**
     * Posts a fetch after delayAfterFlushMillis on the handler thread. fetchEngagements itself
     * then moves the request onto the executor.
     */
    @Override
    void scheduleFetchEngagements() {
        if (this.isFeatureEnabled() && this.handler != null) {
            this.handler.postDelayed(new LoggedTask.LoggedRunnable(this.logger) {
                @Override
                protected String getTaskName() {
                    return "EngagementsManager - fetch engagements";
                }

                @Override
                protected void perform() {
                    fetchEngagements();
                }
            }, this.delayAfterFlushMillis);
        }

    }
}
