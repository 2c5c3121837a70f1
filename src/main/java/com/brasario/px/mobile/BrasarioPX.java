package com.brasario.px.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.brasario.px.mobile.internal.BrasarioUtils;
import com.brasario.px.mobile.tracker.ActivityTracker;
import com.brasario.px.mobile.tracker.ViewTracker;

/**
 * The main class helps to track and associate user's actions/data to users and accounts.
 *
 * <h3>Initialization</h3>
 * <p>Before sending any messages it is important to initialize the library using the {@link Builder}.</p>
 * <pre class="code">
 * <code class="android">
 * // Create a new manager with the builder
 * BrasarioPX pxManager = new BrasarioPX.Builder(this, "YourProductId")
 * .trackApplicationLifecycleEvents(true) // enable installed/updated/opened events
 * .recordScreenViews(true) // enable automatic screen calls
 * .build();
 * </code>
 * </pre>
 * <h3>Accessing the Manager</h3>
 * <p>To allow for easy access throughout the codebase, the manager is also available via a static singleton.</p>
 * <pre class="code">
 * <code class="android">
 * // set the instance as the singleton
 * BrasarioPX.setSingletonInstance(pxManager);
 * </code>
 * </pre>
 *
 * <p>To access the {@link BrasarioPX} instance later on, you call {@link BrasarioPX#with()}.</p>
 *
 * <h3>Usage</h3>
 * <p>Once the singleton {@link BrasarioPX} instance has been set, you can call methods like {@link #identify(User)},
 * {@link #screen(ScreenEventData)}</p>
 *
 * <pre class="code">
 * <code class="android">
 * BrasarioPX.with().identify("user-id");
 * BrasarioPX.with().screen(new ScreenEventData("New Screen Name"));
 * </code>
 * </pre>
 */
public class BrasarioPX {

    public enum PXHost {
        US("https://esp-mobile.px.example"),
        EU("https://esp-mobile-eu.px.example"),
        US2("https://esp-mobile-us2.px.example");

        final String url;

        PXHost(String url) {
            this.url = url;
        }
    }

    private static final long defaultRefreshIntervalSeconds = TimeUnit.MINUTES.toSeconds(10);
    private static final long defaultRetryIntervalSeconds = TimeUnit.MINUTES.toSeconds(1);
    private final static Handler mainThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // This handler only takes posted Runnables. Any message reaching handleMessage signals
            // a programming error.
            throw new AssertionError("Unknown handler message received: " + msg.what);
        }
    };

    /**
     * A callback to get notified when an engagement event is created.
     */
    public interface EngagementCallback {
        boolean onCallback(EngagementMetaData data);
    }

    class ClientListener implements FeatureRegistry.Listener, SessionProvider.Listener, WebBridge, EngagementListener,
            UIDelegate.InteractionReport, EngagementCallback {

        private ClientListener() {
        }

        @Override
        public void onMessage(String message) {
            logger.info("engagement dismiss");
            if (null != plugins) {
                for (BaseFeature plugin : (List<BaseFeature>) plugins) {
                    if (!plugin.isEnabled()) {
                        continue;
                    }
                    try {
                        plugin.onEngagementStatus(2, message);
                    } catch (Throwable t) {
                        // If the responder threw an exception,
                        // that's weird, but we shouldn't throw.
                    }
                }
            }
        }

        @Override
        public void onSessionInitialized(String newSessionId, String oldSessionId) {
            Attributes map = new Attributes();
            // oldSession is only added when there was a previous session, so the first session of
            // a run has no such attribute.
            if (oldSessionId != null) {
                map.putValue("oldSession", oldSessionId);
            }
            InnerPayload.Builder builder =
                    new InnerPayload.Builder()
                            .setType(Event.EventType.SESSION_INITIALIZED)
                            .setPayload(map);

            sendEvent(builder);
        }

        @Override
        public void onSessionChanged(String newSessionId, String oldSessionId) {
            if (plugins != null) {
                for (BaseFeature plugin : (List<BaseFeature>) plugins) {
                    try {
                        if (plugin.isEnabled()) {
                            plugin.onSessionChanged(newSessionId, oldSessionId);
                        }
                    } catch (Throwable t) {
                        // If the responder threw an exception,
                        // that's weird, but we shouldn't throw.
                    }
                }
            }
        }

        @Override
        public void dispatch(final JSONObject map, final WebBridge.BridgeEvent evt, final JSONObject payload) {
            logger.verbose("EngagementLog - %s - reportEngagementEvents (pre-generating-payload): event: %s, engagement: %s, properties: %s", getClass().getSimpleName(), evt, map, payload);

            if (isShutdown) {
                logger.info("Client was shut down. cannot process any more messages");
                return;
            }

            // Report Engagement Events
            if (!engagementController.getState().isEditing()) {
                try {
                    if (settings.getFeatures().isTrackingEnabled()) {
                        if (evt == WebBridge.BridgeEvent.log) {
                            // Log bridge events are only written to the local log and never become
                            // tracked events.
                            final String message = payload != null ? payload.optString("message") : "";
                            logger.info(message);
                        } else {
                            eventExecutor.submit(new LoggedRunnable.Task(logger) {
                                @Override
                                protected String getTaskName() {
                                    return "BrasarioPX - Engagement event";
                                }

                                @Override
                                public void perform() {
                                    try {
                                        // Tracking is checked again when the task runs, because
                                        // settings may have changed since the event was submitted.
                                        if (!settings.getFeatures().isTrackingEnabled()) {
                                            return;
                                        }
                                        // The payload is turned into a Map by parsing its JSON
                                        // text again. A null payload stays null.
                                        Map pay = null != payload ? serializer.parseJson(payload.toString()) : null;
                                        sendEvent(new EngagementEvent.EngagementBuilder(map, pay));
                                        logger.verbose("EngagementLog - creating engagement event: %s, engagement: %s, payload: %s", evt, map, pay);
                                    } catch (Exception e) {
                                        logger.error(e, "Error sending Engagement Event");
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    logger.error(e, "Error sending Engagement Event");
                }
            }

            // Status code 1 tells features an engagement was viewed. onEngagementDismissed uses 2.
            if (WebBridge.BridgeEvent.ENGAGEMENTVIEWED == evt) {
                String engagementId = map.optString("engagementId", null);
                if (plugins != null) {
                    for (BaseFeature plugin : (List<BaseFeature>) plugins) {
                        if (!plugin.isEnabled()) {
                            continue;
                        }
                        try {
                            plugin.onEngagementStatus(1, engagementId);
                        } catch (Throwable t) {
                            // If the responder threw an exception,
                            // that's weird, but we shouldn't throw.
                        }

                    }
                }
            }
        }

        @Override
        public void refresh() {
            if (null != plugins) {
                for (BaseFeature plugin : (List<BaseFeature>) plugins) {
                    try {
                        if (plugin.isEnabled()) {
                            plugin.onRefresh();
                        }
                    } catch (Throwable t) {
                        // If the responder threw an exception,
                        // that's weird, but we shouldn't throw.
                    }
                }
            }
        }

        @Override
        public void onInteractionHappened(String type, UIDelegate.TreeBuilder builder, int pointers) {
            // Only TAP interactions are turned into events, and only when tap tracking was turned
            // on in the Builder.
            if (trackTapEvents && "TAP".equals(type)) {
                sendClickEvent(builder, Event.EventType.TAP, pointers);
            }
        }

        @Override
        public boolean handleCallback(JSONObject callback) {
            boolean result = false;
            if (plugins != null) {
                // stops asking further features once one has handled the callback
                for (BaseFeature plugin : (List<BaseFeature>) plugins) {
                    // Once result is true, || skips handleBridgeCallback for the remaining
                    // features.
                    result = result || plugin.handleBridgeCallback(callback);
                }
            }
            return result;
        }

        @Override
        public boolean onCallback(EngagementMetaData data) {
            // All registered callbacks are notified. Their return values are ignored, and the
            // method always reports true.
            if (engagementCallbacks.size() != 0) {
                for (EngagementCallback callback : (List<EngagementCallback>) engagementCallbacks) {
                    callback.onCallback(data);
                }
            }
            return true;
        }
    }


    private class SettingsRefreshTask implements Runnable {

        @Override
        public void run() {
            logger.subLog("scheduled").debug("Requesting settings");

            // A refresh only downloads while the settings thread is alive and the network executor
            // is not terminated. Both stop at shutdown.
            if (settingsThread != null && settingsThread.isAlive() && !executor.isTerminated()) {
                ConfigData newSettings = downloadSettings();
                if (null != newSettings) {
                    settings = newSettings;
                    updateSettings(false);
                } else {
                    logger.debug("failed to download new settings. schedule in milli: " + getRetryDelay(settings));
                    scheduleSettingsUpdate(getRetryDelay(settings));
                }
            } else {
                logger.subLog("scheduled").debug("Client is shutdown and can't perform network requests");
            }
        }
    }

    private class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previousHandler;

        CrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
            this.previousHandler = previousHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // A crash is only recorded while the client is enabled. The previous handler still
            // runs either way, and the process is always terminated afterwards.
            if (enabled()) {
                sendCrashEvent(throwable, thread);
            }

            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
            // The process ends with status 1 even if the previous handler returned normally.
            System.exit(1);
        }

    }
    public static class Builder {

        private String tag;

        private String apiKey;

        private String bridge;

        private LogLevel logLevel;

        private ExecutorService executorService;

        private Crypto crypto;

        private Context context;

        private SessionProvider.Factory sessionFactory;

        private boolean collectDeviceIdEnabled = true;

        private boolean trackTapInAllLayouts = false;

        private int maxQueueSize = 1000;

        private long connectionTimeoutMillis = TimeUnit.SECONDS.toMillis(15);

        private long readTimeoutMillis = TimeUnit.SECONDS.toMillis(20);

        int flushQueueSize = 20;

        long flushIntervalMillis = 30 * 1000;

        private boolean trackLifecycleEvents = true;
        private boolean trackCrashes = false;

        private boolean recordScreenViews = true;

        private boolean trackTapEvents = false;

        private boolean reportIssuesToServer = true;
        private String proxy = null;
        private EngagementCallback engagementCallback = null;

        private PXHost pxHost = PXHost.US;

        /**
         * Create a Builder to construct a {@link BrasarioPX}.
         *
         * @param context   Your application's context. Note: This should not be {@code null}.
         * @param productId The project API key for your app. Note: This should not be {@code null}.
         */
        public Builder(Context context, String productId) {
            this(context, productId, null);
        }

        public Builder pxHost(PXHost pxHost) {
            this.pxHost = pxHost;
            return this;
        }

        public Builder(Context context, String productId, ExceptionHandler exceptionHandler) {
            try {
                if (context == null) {
                    throw new IllegalArgumentException("Context must not be null.");
                }
                if (!BrasarioUtils.hasPermission(context, "android.permission.INTERNET")) {
                    throw new IllegalArgumentException("INTERNET permission is required.");
                }
                this.context = context;
                if (context.getApplicationContext() == null) {
                    throw new IllegalArgumentException("Application context must not be null.");
                }
                if (BrasarioUtils.isNullOrEmpty(productId)) {
                    throw new IllegalArgumentException("Product Id must not be null or empty.");
                }

                // The product id may carry a second comma-separated part, which is kept as the
                // bridge. For example, "AP-x-3,b" gives apiKey "AP-x-3" and bridge "b".
                final String[] keys = productId.split(",");
                apiKey = keys[0];
                if (keys.length > 1) {
                    bridge = keys[1];
                }
            } catch (Exception t) {
                if (exceptionHandler != null) {
                    ValueMap args = new ValueMap();
                    if (!BrasarioUtils.isNullOrEmpty(productId)) {
                        final String[] keys = productId.split(",");
                        args.put("productId", keys[0]);
                        if (keys.length > 1) {
                            args.put("bridge", keys[1]);
                        }
                    } else {
                        args.put("productId", productId);
                    }
                    args.put("context", context);
                    args.put("error", t);
                    exceptionHandler.onExceptionOccurred("Builder", args, t.getMessage());
                }
            }
        }


        /**
         * Set the host by its region name ("us", "eu" or "us2"). Unknown names fall back to {@link PXHost#US}.
         *
         * @param pxHost The {@link String}.
         */
        public Builder pxHost(String pxHost) {

            final Map<String, PXHost> map = new HashMap<String, PXHost>();
            map.put("eu", PXHost.EU);
            map.put("us", PXHost.US);
            map.put("us2", PXHost.US2);
            final PXHost pxHostIn = map.get(pxHost);
            // Lookup is case-sensitive. For example, "EU" is not found and falls back to US.
            this.pxHost = pxHostIn != null ? pxHostIn : PXHost.US;
            return this;
        }

        /**
         * Set the tag value to use for the instance returned by {@link #build()}. The default value is the project API key.
         *
         * @param tag The tag to use.
         * @return The {@link Builder} instance.
         */
        public Builder tag(String tag) {
            if (BrasarioUtils.isNullOrEmpty(tag)) {
                throw new IllegalArgumentException("tag must not be null or empty.");
            }
            this.tag = tag;
            return this;
        }

        /**
         * Set the initial log level.
         *
         * @param level The {@link LogLevel} to be used as the default level.
         */
        public Builder logLevel(LogLevel level) {
            if (level == null) {
                throw new IllegalArgumentException("LogLevel must not be null.");
            }
            this.logLevel = level;
            return this;
        }

        /**
         * Whether to collect the device id.
         * <p>Default : <b>true</b></p>
         */
        public Builder collectDeviceId(boolean enabled) {
            this.collectDeviceIdEnabled = enabled;
            return this;
        }

        /**
         * track tab events in all generated tree builders
         * <p>Default : <b>false</b></p>
         */
        public Builder isTrackTapInAllLayouts(boolean enabled) {
            this.trackTapInAllLayouts = enabled;
            return this;
        }

        /**
         * Whether to report issues to the server
         * <p>Default : <b>true</b></p>
         *
         */
        public Builder shouldReportIssuesToServer(boolean enabled) {
            this.reportIssuesToServer = enabled;
            return this;
        }

        public Builder shouldTrackTapEvents(boolean enabled) {
            this.trackTapEvents = enabled;
            return this;
        }

        /**
         * Configure the maximum number of events to enqueue before flushing. Defaults to 1000.
         * Values are coerced between 500 and 2000.
         */
        public Builder maxQueueSize(int maxQueueSize) {
            // For example, 100 becomes 500 and 5000 becomes 2000.
            this.maxQueueSize = (int) BrasarioUtils.coerce(maxQueueSize, BrasarioPX.MAX_QUEUE_SIZE_LOWER_LIMIT,
                    BrasarioPX.MAX_QUEUE_SIZE_UPPER_LIMIT);
            return this;
        }

        /**
         * Configure a proxy for testing and debugging
         */
        public Builder proxy(String proxy) {
            this.proxy = proxy;
            return this;
        }


        /**
         * Set a client side encryption implementation together with an {@link Crypto} instance.
         */
        public Builder crypto(Crypto crypto) {
            if (crypto == null) {
                throw new IllegalArgumentException("Crypto must not be null.");
            }
            this.crypto = crypto;
            return this;
        }

        /**
         * Adds the engagementCallback to get notified when an engagement event is created
         *
         * @param callback the callback to notify
         * @return the {@link Builder} instance.
         */
        public Builder engagementCallback(EngagementCallback callback) {
            this.engagementCallback = callback;
            return this;
        }

        /**
         * Configure the time between flushes. Defaults to 30s.
         */
        public Builder flushInterval(long interval, TimeUnit timeUnit) {
            if (timeUnit == null) {
                throw new IllegalArgumentException("timeUnit must not be null.");
            }
            // A zero or negative interval becomes 1 unit of the given TimeUnit.
            if (interval <= 0) {
                interval = 1;
            }
            this.flushIntervalMillis = timeUnit.toMillis(interval);
            return this;
        }

        /**
         * Configure the maximum number of batch events to the server. Defaults to 20.
         * Number of events must be between 1-250
         */
        public Builder flushQueueSize(int flushQueueSize) {
            // For example, 0 becomes 1 and 300 becomes 250.
            this.flushQueueSize = (int) BrasarioUtils.coerce(flushQueueSize, BrasarioPX.FLUSH_QUEUE_SIZE_LOWER_LIMIT,
                    BrasarioPX.FLUSH_QUEUE_SIZE_UPPER_LIMIT);
            return this;
        }

        /**
         * Configure the connection timeout used when making requests to the project server.
         * Values need to be between 5s and 30s, any value outside will be coerced. Defaults to 15s.
         */
        public Builder connectionTimeout(int connectionTimeout, TimeUnit connectionTimeoutUnit) {
            // For example, 2 s is raised to 5 s and 60 s is lowered to 30 s.
            this.connectionTimeoutMillis = BrasarioUtils.coerceDuration(connectionTimeout,
                    connectionTimeoutUnit, BrasarioPX.MIN_READ_CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS, BrasarioPX.MAX_READ_CONNECT_TIMEOUT_SECONDS,
                    TimeUnit.SECONDS);
            return this;
        }

        /**
         * Configure the read timeout used when making requests to the project server.
         * Defaults to 20 seconds
         */
        public Builder readTimeout(int readTimeout, TimeUnit readTimeoutUnit) {
            // Unlike the connection timeout, the read timeout is not clamped to a range.
            this.readTimeoutMillis = readTimeoutUnit.toMillis(readTimeout);
            return this;
        }

        /**
         * Whether to track application lifecycle events: installed, updated and opened.
         * <p>Default : <b>true</b></p>
         */
        public Builder trackApplicationLifecycleEvents(boolean enabled) {
            this.trackLifecycleEvents = enabled;
            return this;
        }

        public Builder trackApplicationCrash(boolean enabled) {
            this.trackCrashes = enabled;
            return this;
        }


        /**
         * Whether to record a screen event automatically when an activity starts.
         * <p>Note: the screen call is tagged with the Activity's fully qualified name.</p>
         * <p>Default : <b>true</b></p>
         *
         * @see UIDelegate
         */
        public Builder recordScreenViews(boolean enabled) {
            this.recordScreenViews = enabled;
            return this;
        }

        /**
         * Creates the client with a snapshot of this {@link Builder}.
         * On failure an invalid client is returned.
         *
         * @return An instance of Client.
         * @throws IllegalStateException if a client with the same tag already exists.
         */
        public BrasarioPX build() {
            // Without an explicit tag, the API key is used as the tag. Tags also name the shared
            // preferences, so two clients with the same product id would share storage without a
            // distinct tag.
            if (BrasarioUtils.isNullOrEmpty(tag)) {
                tag = apiKey;
            }

            // A tag is reserved before construction so concurrent builds with the same tag fail
            // fast. It is released below if the resulting client is invalid.
            synchronized (activeClientTags) {
                if (activeClientTags.contains(tag)) {
                    throw new IllegalStateException("Duplicate brasarioPX client created with tag: " + tag
                            + ". If you want to use multiple BrasarioPX clients, use a different productId"
                            + " or set a tag via the builder during construction.");
                }
                activeClientTags.add(tag);
            }

            if (crypto == null) {
                crypto = Crypto.none();
            }

            if (sessionFactory == null) {
                this.sessionFactory = SessionProvider.DEFAULT_FACTORY;
            }

            if (logLevel == null) {
                logLevel = LogLevel.NONE;
            }

            Logger logger = Logger.with(logLevel);
            logger.issueReporter.setReportingEnabled(reportIssuesToServer);

            BrasarioPX client = null;
            ApiClient networkClient = null;
            AdvertisingIdProvider adProvider = null;
            Application app = null;
            BrasarioUtils.InternalExecutor que = null;
            try {
                app = (Application) context.getApplicationContext();
                final ApiConfig config = new ApiConfig(pxHost.url).proxy(proxy).connectTimeout(connectionTimeoutMillis).readTimeout(
                        readTimeoutMillis);
                networkClient = new ApiClient(config);

                adProvider = AdvertisingIdProvider.create(app,
                        BrasarioUtils.deviceIdPreferences(context, collectDeviceIdEnabled,
                                BrasarioUtils.getSharedPreferences(app, tag)), bridge);

                que = new BrasarioUtils.InternalExecutor();
            } catch (Throwable t) {
                client = createInvalidInstance(logger, t.getMessage());
            }

            if (client == null) {
                try {
                    final ActivityTracker activityTracker = new ActivityTracker();
                    final AnnouncementOptionsDialog serializer = AnnouncementOptionsDialog.DEFAULT;
                    final ConfigData.Store configLoader = new ConfigData.Store(app, serializer, tag);

                    final SharedPreferences prefs = BrasarioUtils.getSharedPreferences(context, tag);
                    final DestinationAdapter enablement = new DestinationAdapter(prefs, "enabled", true);

                    CountDownLatch advertisingIdLatch = new CountDownLatch(1);
                    adProvider.collectAdvertisingId(app, advertisingIdLatch, logger);

                    final List<BaseFeature.FeatureFactory> factories = new ArrayList<>(1);
                    factories.add(FeatureRegistry.DEFAULT_FEATURE);
                    final ExecutorService eventExecutor =
                            executorService == null ? Executors.newSingleThreadExecutor() : executorService;

                    final List<BaseFeature.FeatureFactory> features = new ArrayList<>(3);

                    features.add(AppUtils.createFactory(factories));
                    features.add(EngagementsManager.createFactory());
                    features.add(ManageFragment.createFactory());

                    final ActivityProvider engagementController = new ActivityProvider();
                    final EngagementUIDelegate engagementBridge =
                            new EngagementUIDelegate(engagementController, trackTapInAllLayouts);

                    client = createClient(que, activityTracker, adProvider, logger, tag,
                            Collections.unmodifiableList(features), engagementController, networkClient,
                            serializer, configLoader, maxQueueSize, flushQueueSize, flushIntervalMillis, eventExecutor,
                            trackLifecycleEvents, trackCrashes, recordScreenViews, trackTapEvents, advertisingIdLatch,
                            enablement, crypto, sessionFactory, engagementBridge, trackTapInAllLayouts,
                            engagementCallback);
                    // A WebView bridge attached before this client existed is registered as a UI
                    // delegate of the new client.
                    if (BrasarioPX.webViewBridge != null) {
                        client.addUiDelegate(BrasarioPX.webViewBridge);
                    }
                } catch (Throwable t1) {
                    // Reporting the failure can itself throw. The nested catch still guarantees a
                    // non-null invalid client.
                    try {
                        String message = t1.getMessage();
                        logger.error(null, message);
                        logger.issueReporter.reportInitError(que, networkClient, adProvider, apiKey, message);
                        client = createInvalidInstance(logger, message);
                    } catch (Throwable t2) {
                        client = createInvalidInstance(logger, t2.getMessage());
                    }
                }
            }

            // Only a valid client keeps its tag reserved. shutdown() releases it later.
            if (!client.isValid) {
                synchronized (activeClientTags) {
                    activeClientTags.remove(tag);
                }
            }
            return client;
        }

        BrasarioPX createClient(ExecutorService networkExecutor,
                                 ActivityTracker activityTracker,
                                 AdvertisingIdProvider companyProvider,
                                 Logger logger,
                                 String tag,
                                 List featureFactories,
                                 ActivityProvider engagementController,
                                 ApiClient networkClient,
                                 AnnouncementOptionsDialog serializer,
                                 ConfigData.Store configLoader,
                                 int maxQueueSize,
                                 int flushQueueSize,
                                 long flushIntervalMillis,
                                 ExecutorService eventExecutor,
                                 boolean trackAppLifecycleEvents,
                                 boolean trackCrashes,
                                 boolean recordScreenViews,
                                 boolean trackTapEvents,
                                 CountDownLatch advertisingIdLatch,
                                 DestinationAdapter enablement,
                                 Crypto crypto,
                                 SessionProvider.Factory sessionFactory,
                                 UIDelegate uiDelegate,
                                 boolean trackTapInAllLayouts,
                                 BrasarioPX.EngagementCallback engagementCallback) {

            String reason = "Invalid: Cannot initialize with invalid API Key";
            BrasarioPX client = null;

            if (null != apiKey) {
                boolean validKey;
                try {
                    // A key is accepted only as AP-, then alphanumerics, then "-3" or "-3-"
                    // followed by one digit. For example, AP-abc1-3 and AP-abc1-3-2 pass, and
                    // AP-abc1-4 fails.
                    validKey = Pattern.compile("^(AP)-([a-zA-Z0-9]+)-(3-[0-9]|3)$").matcher(apiKey).find();
                } catch (Throwable t) {
                    validKey = false;
                }

                if (validKey) {
                    try {
                        client = new BrasarioPX(context, networkExecutor, activityTracker, companyProvider, logger,
                                tag, Collections.unmodifiableList(featureFactories), engagementController, networkClient,
                                serializer, configLoader, apiKey, maxQueueSize, flushQueueSize,
                                flushIntervalMillis, eventExecutor, trackAppLifecycleEvents, trackCrashes,
                                recordScreenViews, trackTapEvents, advertisingIdLatch, enablement, crypto,
                                sessionFactory, uiDelegate, trackTapInAllLayouts, engagementCallback);
                        reason = null;
                    } catch (RuntimeException e) {
                        reason = e.getMessage();
                    }
                }
            }

            // Any rejection produces an invalid instance. Public methods on it log the reason and
            // do nothing instead of throwing.
            if (null == client) {
                client = createInvalidInstance(logger, reason);
                logger.error(null, reason);
                logger.issueReporter.reportInitError(networkExecutor, networkClient, companyProvider, apiKey, reason);
            }

            return client;
        }
    }

    private static final int MAX_QUEUE_SIZE_UPPER_LIMIT = 2000;

    private static final int MAX_QUEUE_SIZE_LOWER_LIMIT = 500;

    private static final int FLUSH_QUEUE_SIZE_LOWER_LIMIT = 1;

    private static final int FLUSH_QUEUE_SIZE_UPPER_LIMIT = 250;

    static final int MIN_READ_CONNECT_TIMEOUT_SECONDS = 5;

    static final int MAX_READ_CONNECT_TIMEOUT_SECONDS = 30;

    static final List<String> activeClientTags = new ArrayList<>(1);
    static volatile BrasarioPX singletonInstance = null;


    final boolean isValid;
    final String invalidMessage;

    volatile boolean isShutdown;

    private static WebViewUiDelegate webViewBridge;
    final Logger logger;
    final Application application;
    final ExecutorService executor;

    final ActivityTracker activityTracker;
    final AdvertisingIdProvider courseSteps;
    final String tag;

    final ApiClient networkClient;

    final int flushQueueSize;
    final long flushIntervalMillis;

    final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    final Crypto crypto;
    final String productId;

    private final ExecutorService eventExecutor;
    private final HandlerThread settingsThread;
    private final CountDownLatch advertisingIdLatch;
    private GlobalContextData globalContextData;
    private final boolean trackCrashes;
    final boolean recordScreenViews;
    final boolean trackTapEvents;
    final boolean trackAppLifecycleEvents;

    private int startedActivityCount;

    private ArrayBlockingQueue pendingEvents;
    private boolean appOpenedTracked = false;
    private boolean settingsDispatched = false;
    private ActivityProvider engagementController;
    private final List engagementCallbacks = new LinkedList();

    private Handler settingsHandler;

    final AnnouncementOptionsDialog serializer;

    final DestinationAdapter enablement;
    ClientListener clientListener;

    ConfigData settings;
    SessionProvider sessionManager;

    final int maxQueueSize;
    final WrapperUIDelegate uiDelegateManager;

    final ConfigData.Store configLoader;

    final boolean trackTapInAllLayouts;

    List plugins = null;

    // The device context, which also carries libraryInfo; whether it has a device id; the settings
    // the client started with (stored from an earlier run); and whether the editor's preview is on.
    ValueMap config;
    boolean collectDeviceId;
    final java.util.concurrent.atomic.AtomicReference<ConfigData> configHolder = new java.util.concurrent.atomic.AtomicReference<>();
    volatile boolean isEditorEnabled;


    /**
     * Calling this is no longer necessary, but we keep it around for backwards compatibility.
     *
     * @param context The {@link Context}. Cannot be {@code null}.
     * @return The {@link BrasarioPX}.
     * @see #with()
     * @deprecated The {@link Context} is no longer needed.
     */
    @Deprecated
    public static BrasarioPX with(Context context) {
        return with();
    }

    /**
     * Get the singleton instance.
     */
    public static BrasarioPX with() {
        // With no instance set, callers get a shared invalid instance whose methods only log. It
        // is created lazily under the class lock.
        if (singletonInstance == null) {
            synchronized (BrasarioPX.class) {
                if (singletonInstance == null) {
                    singletonInstance = createInvalidInstance(Logger.with(LogLevel.INFO), "No instance was created");
                }
            }
        }
        return singletonInstance;
    }

    /**
     * Sets the singleton instance, unless a valid running instance already exists.
     * Engagement callbacks of the replaced instance are moved to the new one.
     */
    public static void setSingletonInstance(BrasarioPX instance) {
        synchronized (BrasarioPX.class) {
            // A valid instance that is not shut down is never replaced. Calls are ignored until it
            // is shut down.
            if (singletonInstance != null && singletonInstance.isValid && !singletonInstance.isShutdown) {
                singletonInstance.logger.verbose("Singleton instance already exists.");
            } else {
                List previousCallbacks;
                // Callbacks are carried over only from a replaced instance that was not shut down.
                if (singletonInstance != null && !singletonInstance.isShutdown
                        && singletonInstance.engagementCallbacks.size() != 0) {
                    previousCallbacks = singletonInstance.engagementCallbacks;
                } else {
                    previousCallbacks = null;
                }
                singletonInstance = instance;
                // The WebView bridge is re-pointed at the new singleton so web engagements report
                // to it.
                WebViewUiDelegate bridge = webViewBridge;
                if (bridge != null) {
                    bridge.attachSdk(singletonInstance);
                }
                if (previousCallbacks != null) {
                    for (EngagementCallback callback : (List<EngagementCallback>) previousCallbacks) {
                        singletonInstance.addEngagementCallback(callback);
                    }
                }
            }
        }
    }

    BrasarioPX(final Context context,
                ExecutorService networkExecutor,
                ActivityTracker activityTracker,
                AdvertisingIdProvider provider,
                Logger logger,
                String tag,
                List factories,
                final ActivityProvider engagementController,
                ApiClient networkClient,
                AnnouncementOptionsDialog serializer,
                ConfigData.Store configLoader,
                final String productId,
                int maxQueueSize,
                int flushQueueSize,
                long flushIntervalMillis,
                ExecutorService eventExecutor,
                final boolean trackAppLifecycleEvents,
                boolean trackCrashes,
                final boolean recordScreenViews,
                boolean trackTapEvents,
                CountDownLatch advertisingIdLatch,
                DestinationAdapter enablement,
                Crypto crypto,
                SessionProvider.Factory sessionManagerFactory,
                UIDelegate uiDelegate,
                boolean trackTapInAllLayouts,
                BrasarioPX.EngagementCallback engagementCallback) {

        this.isValid = true;
        this.invalidMessage = null;

        // Get and set application reference
        Application applicationContext = (Application) context.getApplicationContext();
        // Falls back to the given context when no application context exists, which assumes that
        // context is the Application.
        this.application = ((applicationContext == null) ? (Application) context : applicationContext);

        this.executor = networkExecutor;
        this.activityTracker = activityTracker;
        this.courseSteps = provider;
        this.config = provider;
        this.collectDeviceId = provider.getNestedString("device", "id") != null;
        this.logger = logger;
        this.tag = tag;

        this.networkClient = networkClient;
        this.serializer = serializer;

        this.configLoader = configLoader;


        this.productId = productId;

        this.flushQueueSize = flushQueueSize;
        this.flushIntervalMillis = flushIntervalMillis;
        this.maxQueueSize = maxQueueSize;
        this.advertisingIdLatch = advertisingIdLatch;
        this.enablement = enablement;

        this.eventExecutor = eventExecutor;

        this.crypto = crypto;

        this.trackAppLifecycleEvents = trackAppLifecycleEvents;
        this.trackCrashes = trackCrashes;
        this.trackTapEvents = trackTapEvents;
        this.recordScreenViews = recordScreenViews;
        this.engagementController = engagementController;
        this.pendingEvents = new ArrayBlockingQueue(50);

        // The engagement controller starts with the persisted enabled state, which defaults to
        // true.
        engagementController.setEnabled(enablement.get());

        uiDelegateManager = new WrapperUIDelegate(engagementController);
        this.trackTapInAllLayouts = trackTapInAllLayouts;
        this.uiDelegateManager.addDelegate(uiDelegate);
        this.clientListener = new ClientListener();
        addEngagementCallback(engagementCallback);

        // Setup Network Client
        logger.issueReporter.configure(productId, networkExecutor, provider, networkClient, null);

        if (null != networkClient) {
            networkClient.setResponseListener(

                    new ApiClient.ResponseListener() {
                        @Override
                        public void onResponse(
                                ApiClient.ApiResponse.ApiRequestType type, String payload) {
                            switch (type) {
                                case UPLOAD_EVENTS: {
                                    try {
                                        final Map response = BrasarioPX.this.serializer.parseJson(payload);
                                        sessionManager.onEventsUploaded(new ValueMap(response));

                                    } catch (IOException e) {
                                        // unreadable response, ignored
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    });
        }

        // Setup SharedPreferences
        migrateSharedPreferences();


        if (settings == null) {
            settings = new ConfigData(new LinkedHashMap<String, Object>());
        }

        this.sessionManager = sessionManagerFactory.create(application, tag, productId).withListener(this.clientListener);

        // make the settings effective at the earliest. it will be loaded async.
        ConfigData tmpSettings = this.settings;
        // The stored configuration is applied to the session manager right away. Session behaviour
        // then follows the last known settings before the asynchronous fetch finishes.
        if (configLoader != null && tmpSettings.isEmpty()) {
            tmpSettings = configLoader.load();
        }
        this.sessionManager.applySettings(tmpSettings);
        configHolder.set(tmpSettings);

        // Features are created with tmpSettings. At this point that is either the empty in-memory
        // settings or the stored ones, because the download below has not run yet.
        this.plugins = new ArrayList(3);
        // Setup plugins now that initialization is complete
        for (BaseFeature.FeatureFactory factory : (List<BaseFeature.FeatureFactory>) factories) {
            plugins.add(factory.create(tmpSettings, this, engagementController));
        }

        // forward events queued during initialization
        if (this.pendingEvents != null) {
            // The buffered events are replayed in arrival order. Each is peeked before it is
            // removed, so forwardEvent still sees a non-null queue and would re-buffer it.
            while (!this.pendingEvents.isEmpty()) {
                forwardEvent((Event) this.pendingEvents.peek());
                this.pendingEvents.poll();
            }
            // Clearing the queue switches forwardEvent to direct delivery for the rest of the
            // client's life.
            this.pendingEvents = null;
        }

        settingsThread = new HandlerThread("settings-update");
        settingsThread.start();
        settingsHandler = new Handler(settingsThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // what == 1 is the background notification posted from onActivityStopped. Any
                // other message goes to the default Handler handling, including the settings
                // refresh messages, which carry their own Runnable callback.
                if (msg != null && msg.what == 1) {
                    sendAppEvent(Event.EventType.APP_BACKGROUNDED, null);
                } else {
                    super.handleMessage(msg);
                }
            }
        };

        // Fetch settings for the first time
        eventExecutor.submit(new LoggedRunnable.Task(logger) {
            @Override
            protected String getTaskName() {
                return "BrasarioPX - Fetching configuration";
            }

            @Override
            public void perform() {
                settings = fetchSettings();

                // A failed first fetch with no cache still leaves a non-null, empty ConfigData.
                // Code that calls settings.getFeatures() relies on settings never being null.
                if (BrasarioUtils.isNull(settings)) {
                    settings = new ConfigData(new LinkedHashMap<String, Object>());
                }
                updateSettings(true);
            }
        });

        logger.verbose("Created BrasarioPX client for project with tag:%s.", tag);

        // Prepare for message flushing, and register for 'background'/'foreground' events
        this.activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            final AtomicBoolean createdFlag = new AtomicBoolean(false);

            private void notifyFeatures(BaseFeature.ActivityEvent event, Activity activity, Bundle bundle) {
                List pins = BrasarioPX.this.plugins;
                if (pins != null) {
                    for (Object featureObj : pins) {
                        BaseFeature feature = (BaseFeature) featureObj;
                        try {
                            if (feature.isEnabled()) {
                                feature.onActivityEvent(event, activity, bundle);
                            }
                        } catch (Throwable ignore) {
                        }
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity != null) {
                    activity.getIntent().putExtra("px_activity_created_handled", true);
                }

                // The first created activity becomes the engagement host only if none is set yet.
                // onActivityResumed always overwrites it with the current one.
                if (engagementController.getState().getActivity() == null) {
                    engagementController.setActivity(activity);
                }

                // createdFlag makes the install/update check run only once per client, for the
                // first activity created.
                if ((!createdFlag.getAndSet(true)) && (trackAppLifecycleEvents)) {
                    trackVersionChange();
                }

                notifyFeatures(BaseFeature.ActivityEvent.ActivityCreated, activity, savedInstanceState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                notifyFeatures(BaseFeature.ActivityEvent.ActivityDestroyed, activity, null);
                if (activity != null && activity.getIntent() != null) {
                    activity.getIntent().removeExtra("px_activity_created_handled");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity != null) {
                    activity.getIntent().removeExtra("px_activity_resumed_handled");
                }
                notifyFeatures(BaseFeature.ActivityEvent.ActivityPaused, activity, null);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity != null) {
                    activity.getIntent().putExtra("px_activity_resumed_handled", true);
                }

                engagementController.setActivity(activity);

                notifyFeatures(BaseFeature.ActivityEvent.ActivityResumed, activity, null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                notifyFeatures(BaseFeature.ActivityEvent.ActivitySaveInstanceState, activity, outState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Starts coming from a configuration-change restart are ignored. Only the feature
                // notification below still runs for them, so the activity count and screen events
                // are not doubled.
                if (activity == null || activity.getIntent() == null || !activity.getIntent().getBooleanExtra(IS_FROM_RESTART, false)) {
                    if (!appOpenedTracked) {
                        // First activity to launch on open
                        trackAppOpened(false);
                    } else if (isInBackground()) {
                        // First activity launched on return from background
                        trackAppOpened(true);
                    }

                    // The px_activity_started_handled extra stops the same activity from being
                    // counted twice. startedActivityCount is only incremented the first time its
                    // intent is seen without the flag.
                    if (activity != null &&
                            activity.getIntent() != null &&
                            !activity.getIntent().getBooleanExtra("px_activity_started_handled", false)) {
                        startedActivityCount++;
                    }

                    // Update user interactions list when a new activity has started
                    startInteractionTracking(activity, clientListener);

                    if (BrasarioPX.this.settings.getFeatures().getAutoTracking().isScreenTrackingEnabled() && recordScreenViews) {
                        // Trigger first screen call
                        trackScreenView(activity);
                    }

                    if (activity != null) {
                        activity.getIntent().putExtra("px_activity_started_handled", true);
                    }
                }

                notifyFeatures(BaseFeature.ActivityEvent.ActivityStarted, activity, null);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                notifyFeatures(BaseFeature.ActivityEvent.ActivityStopped, activity, null);

                // ViewTracker.release is called on every stop, including configuration-change
                // stops.
                ViewTracker.release(activity);

                Intent intent = activity.getIntent();

                // When the flag is set, this undoes the increment made in onActivityStarted and
                // clears the markers. The next start of this intent is then counted again.
                if (intent.getBooleanExtra("px_activity_started_handled", false)) {
                    startedActivityCount--;
                    intent.removeExtra("px_activity_started_handled");
                    intent.removeExtra(IS_ENGAGEMENT_FROM_RESTART);
                }

                // A configuration change such as rotation recreates the activity with the same
                // intent. Marking the intent with IS_FROM_RESTART makes the next onActivityStarted
                // skip app-open, counting and screen tracking for the recreated instance.
                if (activity.isChangingConfigurations()) {
                    if (intent.getExtras() != null) {
                        intent.putExtra(IS_FROM_RESTART, true);
                        intent.putExtra(IS_ENGAGEMENT_FROM_RESTART, true);
                    }
                } else {
                    if (intent.getExtras() != null) {
                        intent.putExtra(IS_FROM_RESTART, false);
                        intent.putExtra(IS_ENGAGEMENT_FROM_RESTART, false);
                        intent.putExtra(IS_IN_FULL_SCREEN, false);
                    }

                    // The 10 ms delayed message 1 is what turns "no started activity" into an
                    // APP_BACKGROUNDED event on the settings thread. trackAppOpened removes that
                    // message if another activity starts first, so a quick activity switch never
                    // reports a background/open pair.
                    if (startedActivityCount == 0 && settingsThread.isAlive()) {
                        settingsHandler.sendEmptyMessageDelayed(1, 10);
                    }
                }
            }
        };
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        this.installCrashHandler();
        this.sendPendingCrashReport();

        // When the client is built from an Activity, that activity's created, started and resumed
        // callbacks have already fired. They are replayed by hand so the activity is tracked.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activityLifecycleCallbacks.onActivityCreated(activity, null);
            activityLifecycleCallbacks.onActivityStarted(activity);
            activityLifecycleCallbacks.onActivityResumed(activity);
        }

        // The deep-link check only runs when tap tracking is on and logging is enabled. Its
        // failures are ignored.
        if (this.trackTapEvents && LogLevel.NONE != logger.logLevel) {
            networkExecutor.submit(new LoggedRunnable.Task(logger) {
                @Override
                protected String getTaskName() {
                    return "Checking Editor is set";
                }

                @Override
                protected void perform() {
                    try {
                        // The expected scheme is brasario.px. followed by the lowercased second
                        // dash-separated part of the product id. For example, AP-Abc-3 gives
                        // brasario.px.abc.
                        final String customScheme = ("brasario.px." + productId.split("-")[1]).toLowerCase(Locale.ROOT);
                        if (!BrasarioUtils.hasDeepLinkScheme(context, customScheme)) {
                            logger.error(null, "Editor deep link was not found!\n" +
                                            "Please refer to https://support.px.example/PX/Mobile/01Getting_Started/Integrate_PX_Editor_with_your_Mobile_Platform for setup instructions.\n" +
                                            "Your custom scheme should be: %s",
                                    customScheme);
                        }
                    } catch (Throwable ignored) {
                        // the check is best effort only
                    }

                }
            });
        }
    }

    /**
     * Call this when the user's state is known.
     * <p>As {@link User}</p>
     *
     * @param user The {@link User} to identify. May not be null or empty.
     */
    public void identify(User user) {
        identify(user, null, null);
    }

    /**
     * Call this when the user's state is known. This will associate the {@link User} with the {@link Account}.
     * <p> As {@link User} and {@link Account}</p>
     *
     * @param user    (Required) The {@link User} to identify. May not be null or empty.
     * @param account (Optional) The {@link Account} to identify.
     */
    public void identify(User user, Account account) {
        identify(user, account, null);
    }

    /**
     * Call this with the user's identifier.
     *
     * @param identifyId a string id that identifies the user. May not be null or empty.
     */
    public void identify(String identifyId) {
        try {
            final User user = new User(identifyId);
            identify(user);
        } catch (Exception e) {
            // invalid identifiers are ignored
        }
    }

    /**
     * Call this with the user's identifier.
     *
     * @param identifyId       a string id that identifies the user. May not be null or empty.
     * @param exceptionHandler Called when an unexpected exception occurs.
     */
    public void identify(String identifyId, ExceptionHandler exceptionHandler) {
        try {
            final User user = new User(identifyId);
            identify(user, null, exceptionHandler);
        } catch (Exception t) {
            final ValueMap args = new ValueMap();
            args.put("user", null);
            args.put("account", null);
            reportException(exceptionHandler, "identify", args, t);
        }
    }

    /**
     * Resets the current session and user identification, notifies the features and flushes queued events.
     * After calling this you can call {@link #identify(User)} or {@link #identify(String)} again.
     */
    public void reset() {
        if (!isValid) {
            logger.error(null, "Client is invalid: " + invalidMessage);
            return;
        }

        sessionManager.reset();

        List pins = BrasarioPX.this.plugins;
        if (pins != null) {
            for (Object featureObj : pins) {
                BaseFeature feature = (BaseFeature) featureObj;
                feature.onConfigEvent(BaseFeature.ConfigEvent.Reset);
            }
        }

        flush();
    }

    /**
     * Call this when the user's state is known.
     * <p>As {@link User}</p>
     *
     * @param user             The {@link User} to identify. May not be null or empty.
     * @param exceptionHandler Called when an unexpected exception occurs.
     */
    public void identify(User user, ExceptionHandler exceptionHandler) {
        identify(user, null, exceptionHandler);
    }

    /**
     * Call this when the user's state is known. This will associate the {@link User} with the {@link Account}.
     * <p> As {@link User} and {@link Account}</p>
     *
     * @param user             The {@link User} to identify. May not be null or empty.
     * @param account          The {@link Account} to identify.
     * @param exceptionHandler Called when an unexpected exception occurs.
     */
    public void identify(final User user, final Account account, ExceptionHandler exceptionHandler) {

        if (!isValid) {
            logger.error(null, "Client is invalid: " + invalidMessage);
            return;
        }

        if (isShutdown) {
            logger.info("Client was shut down. cannot process any more messages");
            return;
        }

        try {
            if (!settings.getFeatures().isTrackingEnabled()) {
                return;
            }

            // Validation runs on the caller's thread. Bad input reaches the exception handler and
            // the issue reporter, and nothing is queued.
            if (BrasarioUtils.isNull(user) || BrasarioUtils.isNullOrEmpty(user.identifyId())) {
                throw new IllegalArgumentException("User identify Id must be provided.");
            }

            if (null != account && BrasarioUtils.isNullOrEmpty(account.id())) {
                throw new IllegalArgumentException("Account Id must be provided when using account.");
            }

            eventExecutor.submit(new LoggedRunnable.Task(logger) {
                @Override
                protected String getTaskName() {
                    return "BrasarioPX - Identify event";
                }

                @Override
                public void perform() {
                    try {
                        // Settings may change between submission and execution, so the tracking
                        // switch is checked again on the executor.
                        if (!settings.getFeatures().isTrackingEnabled()) {
                            return;
                        }

                        IdentifyPayload.Builder identifyEvent = new IdentifyPayload.Builder();
                        identifyEvent.setUser(user);

                        if (null != account) {
                            identifyEvent.setAccount(account);
                        }
                        sendEvent(identifyEvent);
                    } catch (Exception e) {
                        logger.error(e, "Error sending Identify Event");
                    }
                }
            });
        } catch (Exception t) {
            final ValueMap args = new ValueMap();
            args.put("user", user);
            args.put("account", account);
            reportException(exceptionHandler, "identify", args, t);
            logger.issueReporter.reportError(LibraryItem.ErrorType.INVALID_REQUIRED_PARAM,
                    t, LibraryItem.Method.IDENTIFY, t.getMessage(), null);
        }
    }

    /**
     * The screen method lets you record whenever a user sees a screen in your app.
     *
     * @param name The name of the screen.
     */
    public void screen(String name) {
        screen(name, (Map<String, Object>) null);
    }

    /**
     * The screen method lets you record whenever a user sees a screen in your app, along with any optional properties about the screen.
     *
     * @param name       The name of the screen.
     * @param properties (Optional) A Dict of key/value options
     */
    public void screen(String name, Map<String, Object> properties) {
        try {
            final ScreenEventData eventData = new ScreenEventData(name).putProperties(properties);
            sendScreenEvent(eventData, false, null);
        } catch (Exception e) {
            // invalid screen data is ignored
        }
    }

    /**
     * The screen method lets you record whenever a user sees a screen in your app, along with any optional properties about the screen.
     *
     * @param eventData Object that captures information about the screen. Cannot be null.
     */
    public void screen(ScreenEventData eventData) {
        sendScreenEvent(eventData, false, null);
    }

    /**
     * The screen method lets you record whenever a user sees a screen in your app.
     *
     * @param name             The name of the screen.
     * @param exceptionHandler Called when an unexpected exception occurs.
     */
    public void screen(String name, ExceptionHandler exceptionHandler) {
        screen(name, null, exceptionHandler);
    }

    /**
     * The screen method lets you record whenever a user sees a screen in your app, along with any optional properties about the screen.
     *
     * @param name             The name of the screen.
     * @param properties       (Optional) A Dict of key/value options
     * @param exceptionHandler Called when an unexpected exception occurs.
     */
    public void screen(String name, Map<String, Object> properties, ExceptionHandler exceptionHandler) {
        try {
            final ScreenEventData eventData = new ScreenEventData(name).putProperties(properties);
            sendScreenEvent(eventData, false, exceptionHandler);
        } catch (Exception t) {
            final ValueMap args = new ValueMap();
            args.put("eventData", null);
            reportException(exceptionHandler, "screen", args, t);
        }
    }

    /**
     * The screen method lets you record whenever a user sees a screen in your app, along with any optional properties about the screen.
     *
     * @param eventData        Object that captures information about the screen. Cannot be null.
     * @param exceptionHandler Called when an unexpected exception occurs.
     */
    public void screen(ScreenEventData eventData, ExceptionHandler exceptionHandler) {
        sendScreenEvent(eventData, false, exceptionHandler);
    }

    /**
     * The custom method lets you record your own events to track customer actions that are unique to your app.
     *
     * @param eventName The event name. You'll then see this event name in the Analytics tool of your project.
     */
    public void custom(String eventName) {
        custom(eventName, (Map<String, Object>) null);
    }

    /**
     * The custom method lets you record your own events to track customer actions that are unique to your app.
     *
     * @param eventName        The event name. You'll then see this event name in the Analytics tool of your project.
     * @param exceptionHandler Called when an unexpected exception occurs.
     */
    public void custom(String eventName, ExceptionHandler exceptionHandler) {
        custom(eventName, null, exceptionHandler);
    }


    /**
     * The custom method lets you record your own events to track customer actions that are unique to your app.
     *
     * @param eventName  The event name. You'll then see this event name in the Analytics tool of your project.
     * @param properties (Optional) A Dict of key/value options
     */
    public void custom(String eventName, Map<String, Object> properties) {
        final boolean immediate = false;
        final ExceptionHandler exceptionHandler = null;
        sendCustomEvent(eventName, properties, immediate, exceptionHandler);
    }

    /**
     * The custom method lets you record your own events to track customer actions that are unique to your app.
     *
     * @param eventName        The event name. You'll then see this event name in the Analytics tool of your project.
     * @param properties       (Optional) A Dict of key/value options
     * @param exceptionHandler Called when an unexpected exception occurs.
     */
    public void custom(String eventName, Map<String, Object> properties, ExceptionHandler exceptionHandler) {
        final boolean immediate = false;
        sendCustomEvent(eventName, properties, immediate, exceptionHandler);
    }


    /**
     * Whether event collection is enabled. See {@link #setEnable(boolean)}.
     */
    public boolean enabled() {
        if (!isValid) {
            return false;
        }
        return enablement.get();
    }

    /**
     * Enable user engagements(e.g. NPS, CSAT, Welcome) if disabled before
     *
     * @param enable whether engagements are enabled
     */
    public void enableEngagements(boolean enable) {
        if (!isValid) {
            logger.error(null, "Client is invalid: " + invalidMessage);
            return;
        }
        engagementController.setEngagementsEnabled(enable);
    }

    /**
     * notify any engagements to show editing view.
     */
    public void enterEditingMode(final Intent intent) {
        // Only intents whose scheme starts with brasario.px. trigger editing, and only when a
        // host activity is known to run the UI work.
        if (plugins != null && intent != null && !TextUtils.isEmpty(intent.getScheme()) &&
                intent.getScheme().startsWith("brasario.px.")) {
            Activity rootActivity = engagementController.getState().getActivity();
            if (rootActivity != null) {
                rootActivity.runOnUiThread(new LoggedRunnable(logger) {

                    @Override
                    public void execute(Object input) {
                        enterEditing((Intent) input);
                    }

                    @Override
                    protected String getTaskName() {
                        return "BrasarioPX - Enter Editing mode";
                    }

                    public void enterEditing(Intent data) {
                        for (BaseFeature feature : (List<BaseFeature>) plugins) {
                            if (!feature.isEnabled()) {
                                continue;
                            }

                            try {
                                feature.enterEditingMode(data);
                            } catch (Throwable t) {
                                // If the responder threw an exception,
                                // that's weird, but we shouldn't throw.
                            }
                        }
                    }

                    @Override
                    protected Intent getInput() {
                        return intent;
                    }
                });
            }

        }
    }

    /**
     * notify engagements feature to close any engagement having editing views.
     */
    public void exitEditingMode() {
        if (plugins != null) {
            Activity rootActivity = engagementController.getState().getActivity();
            if (null != rootActivity) {
                rootActivity.runOnUiThread(new LoggedRunnable.Task(logger) {
                    @Override
                    protected String getTaskName() {
                        return "BrasarioPX - Exit Editing Mode";
                    }

                    @Override
                    public void perform() {
                        for (BaseFeature feature : (List<BaseFeature>) plugins) {

                            if (!feature.isEnabled()) {
                                continue;
                            }

                            feature.exitEditingMode();
                        }
                    }
                });
            }
        }
    }


    /**
     * flush any buffered events to the servers.
     */
    public void flush() {
        final ExceptionHandler exceptionHandler = null;
        flush(exceptionHandler);
    }

    /**
     * flush any buffered events to the servers.
     *
     * @param exceptionHandler Called when an unexpected exception occurs.
     */
    public void flush(ExceptionHandler exceptionHandler) {
        if (!isValid) {
            logger.error(null, "Client is invalid: " + invalidMessage);
            return;
        }

        try {
            if (isShutdown) {
                throw new IllegalStateException("Cannot enqueue messages after client is shutdown.");
            }

            List pins = BrasarioPX.this.plugins;
            if (pins == null) {
                return;
            }
            for (Object plugin : pins) {
                if (!((BaseFeature) plugin).isEnabled()) {
                    continue;
                }
                ((BaseFeature) plugin).onConfigEvent(BaseFeature.ConfigEvent.Flush);
            }
        } catch (Exception t) {
            reportException(exceptionHandler, "flush", new ValueMap(), t);
        }
    }

    /**
     * reports logger instance
     */
    public Logger logger(String tag) {
        return logger.subLog(tag);
    }

    Logger getLogger() {
        return logger;
    }

    /**
     * reports attached log level
     */
    public LogLevel getLogLevel() {
        return logger.logLevel;
    }

    /**
     * get global context
     *
     * @return {GlobalContextData} if the global context is already provided using
     * #setGlobalContext, else will create an empty instance
     */
    public GlobalContextData getGlobalContext() {
        // The empty context created here is attached to later events once this returns.
        if (globalContextData == null) {

            globalContextData = new GlobalContextData();
        }
        return globalContextData;
    }


    /**
     * shutdown this client and it's resources. this is the final call for the client.
     */
    public void shutdown() {
        final ExceptionHandler exceptionHandler = null;
        shutdown(exceptionHandler);
    }

    /**
     * shutdown this client and it's resources. this is the final call for the client.
     *
     * @param exceptionHandler Called when an unexpected exception occurs.
     */

    public void shutdown(ExceptionHandler exceptionHandler) {

        if (!isValid) {
            logger.error(null, "Client is invalid: " + invalidMessage);
            return;
        }

        try {
            // Shutdown only acts once. Later calls return without touching resources.
            if (isShutdown) {
                return;
            }

            // Let plugins know we are shutting down
            List pins = BrasarioPX.this.plugins;
            if (pins != null) {
                for (Object plugin : pins) {
                    ((BaseFeature) plugin).onConfigEvent(BaseFeature.ConfigEvent.Shutdown);
                }
            }

            application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            eventExecutor.shutdown();
            // Only an executor the SDK created itself is shut down. A caller-supplied network
            // executor is left running.
            if (executor instanceof BrasarioUtils.InternalExecutor) {
                executor.shutdown();
            }
            activityTracker.stop();
            settingsThread.quit();
            isShutdown = true;

            // Releasing the tag allows a new client with the same tag to be built.
            synchronized (activeClientTags) {
                activeClientTags.remove(tag);
            }
        } catch (Exception t) {
            reportException(exceptionHandler, "shutdown", new ValueMap(), t);
        }
    }


    /**
     * Adds a UIDelegate for specialized event tracking.
     *
     * @param delegate The delegate to add.
     */
    void addUiDelegate(UIDelegate delegate) {

        if (uiDelegateManager != null) {
            uiDelegateManager.addDelegate(delegate);
        }
    }

    /**
     * Removes a UIDelegate previously added.
     *
     * @param delegate The delegate to remove.
     */
    void removeUiDelegate(UIDelegate delegate) {
        if (uiDelegateManager != null) {
            uiDelegateManager.removeDelegate(delegate);
        }
    }

    /**
     * set the new settings
     * reset the handler
     *
     * @param isFirstLoad
     */
    private void updateSettings(final boolean isFirstLoad) {
        // Applying settings is posted to the main looper. Feature callbacks and the proxy change
        // then always run on the main thread, whichever thread downloaded the settings.
        mainThreadHandler.post(new LoggedRunnable(logger) {
            public void save(Boolean isFirst) {
                logger.info("Updating settings");

                // A non-empty proxyOverride in the settings overrides the proxy configured through
                // the Builder.
                final String injProxy = settings.getOverrides().getString("proxyOverride");
                if (!BrasarioUtils.isNullOrEmpty(injProxy)) {
                    networkClient.config.proxy(injProxy);
                }

                logger.issueReporter.applySettings(settings);
                sessionManager.applySettings(settings);

                if (null != webViewBridge) {
                    webViewBridge.downloadRemoteBundle(BrasarioPX.this, settings);
                }

                // Disabled settings skip the feature callbacks but still lead to a refresh being
                // scheduled below, so a later download can enable them.
                if (settings.isEnabled()) {
                    List pins = BrasarioPX.this.plugins;
                    if (pins != null) {
                        for (Object plugin : pins) {
                            try {
                                ((BaseFeature) plugin).onSettings(settings, BrasarioPX.this);
                                // Every feature gets one initial onSessionChanged with the current
                                // session id, but only during the first dispatch of enabled
                                // settings. After that, session changes arrive through
                                // ClientListener.
                                if (!settingsDispatched) {
                                    ((BaseFeature) plugin).onSessionChanged(
                                            sessionManager.getSessionId(), null);
                                }
                            } catch (Throwable t) {
                                // If the plugin threw an exception, that's weird, but we shouldn't throw.
                            }
                        }
                        settingsDispatched = true;
                    }
                }

                // Worked example: settings stamped at 1,000,000 ms with a refreshInterval of 600 s
                // expire at 1,600,000 ms. At now = 1,300,000 the next refresh is scheduled in
                // 300,000 ms.
                long expiryTimeMillis = BrasarioPX.this.getSettingsExpiryTime(settings);
                long now = System.currentTimeMillis();
                long refreshIn = expiryTimeMillis - now;
                // Settings that are already stale are refreshed after the retry delay, not
                // immediately. This avoids a tight loop when the stamp is old.
                if (refreshIn < 0) {
                    logger.debug("settings already expired");
                    refreshIn = getRetryDelay(settings);
                }
                logger.debug("schedule in milli: " + refreshIn);
                scheduleSettingsUpdate(refreshIn);
            }

            @Override
            protected Boolean getInput() {
                return isFirstLoad;
            }

            @Override
            protected String getTaskName() {
                return "BrasarioPX - update settings";
            }

            @Override
            public void execute(Object input) {
                save((Boolean) input);
            }
        });
    }

    private void scheduleSettingsUpdate(long delay) {
        // After shutdown the settings thread has quit, and posting to its Handler would be
        // pointless. Scheduling stops there.
        if (!settingsThread.isAlive()) {
            logger.debug("Setting next update: %s ms.");
            return;
        }

        // Only one refresh may be pending at a time. Message code 123 marks it, so a second call
        // keeps the earlier schedule instead of stacking refreshes.
        if (!settingsHandler.hasMessages(123)) {
            logger.debug("Setting next update: %s ms.", delay);

            // Message.obtain with a Runnable makes the Handler run SettingsRefreshTask on the
            // settings thread when the delay expires, without going through handleMessage.
            Message message = Message.obtain(settingsHandler, new SettingsRefreshTask());
            message.what = 123;
            settingsHandler.sendMessageDelayed(message, delay);
        } else {
            logger.debug("Setting next update already exists. waiting");
        }
    }

    private ConfigData downloadSettings() {
        try {
            // The request runs on the network executor, but get() blocks the calling thread until
            // it finishes. Callers must therefore not be on the main thread.
            ConfigData downloaded = executor.submit(new Callable<ConfigData>() {

                @Override
                public ConfigData call() throws IOException {
                    logger.subLog("network").debug("downloadSettings starts");
                    ApiClient.ApiResponse response = null;
                    try {
                        response = BrasarioPX.this.networkClient.request(
                                String.format(ApiConfig.SETTINGS_PATH_FORMAT,
                                        productId),
                                ApiClient.ApiResponse.ApiRequestType.SETTINGS);
                        Map result = BrasarioPX.this.serializer.readJson(
                                BrasarioUtils.readerOf(response.body));
                        logger.subLog("network").debug("settings arrived: %s", result);

                        // Stored local settings are merged into the downloaded map before it
                        // becomes ConfigData. When nothing is stored, the server result is used
                        // alone.
                        final ConfigData configData = configLoader.load();
                        return ConfigData.fromMap(null != configData ? BrasarioUtils.mergeSettings(result, configData) : result);

                    } finally {
                        BrasarioUtils.closeQuietly(response);
                    }
                }
            }).get();
            // Only a successful download is persisted. Failures return null and leave the stored
            // settings unchanged.
            configLoader.save(downloaded);
            return downloaded;
        } catch (InterruptedException e) {
            logger.error(e, "Thread interrupted while fetching settings.");
        } catch (ExecutionException e) {
            logger.error(e, "Unable to fetch settings. Retrying in %s sec.",
                    BrasarioPX.defaultRetryIntervalSeconds);
        }

        return null;
    }

    /**
     * Order of sources: with no cache, download. With an unexpired cache, use it as is. With an
     * expired cache, try to download, and fall back to the stale cache if the download returns
     * null.
     */
    ConfigData fetchSettings() {
        ConfigData cachedSettings = configLoader.load();
        if (BrasarioUtils.isNull(cachedSettings)) {
            return downloadSettings();
        }

        if (getSettingsExpiryTime(cachedSettings) > System.currentTimeMillis()) {
            return cachedSettings;
        }

        ConfigData tmpSettings = downloadSettings();
        // in case the download fails, keep the cached settings.
        if (BrasarioUtils.isNull(tmpSettings)) {
            return cachedSettings;
        }
        return tmpSettings;
    }

    long getSettingsExpiryTime(ConfigData settings) {
        long updatedAt = settings.getTimestamp();
        long shorter =
                settings.getRefreshSettings().getLong("refreshInterval", defaultRefreshIntervalSeconds);
        shorter = TimeUnit.SECONDS.toMillis(shorter);

        // The expiry time is the settings timestamp plus refreshInterval (seconds, default 600)
        // converted to milliseconds. For example, 600 s becomes 600,000 ms.
        return updatedAt + shorter;
    }

    /**
     * The retry delay in milliseconds comes from refreshRetry (seconds, default 60). For example,
     * 60 s becomes 60,000 ms.
     */
    long getRetryDelay(ConfigData settings) {
        long shorter =
                settings.getRefreshSettings().getLong("refreshRetry", defaultRetryIntervalSeconds);
        shorter = TimeUnit.SECONDS.toMillis(shorter);

        return shorter;
    }

    /**
     * The app counts as in the background exactly when no tracked activity is between started and
     * stopped.
     */
    private boolean isInBackground() {
        return startedActivityCount == 0;
    }

    /**
     * migrate old SharedPreferences to {@link BrasarioUtils#getSharedPreferences(Context, String)}
     */
    private void migrateSharedPreferences() {

        // Temporarily allow disk reads to migrate shared preferences
        final StrictMode.ThreadPolicy previousPolicy = StrictMode.allowThreadDiskReads();
        final SharedPreferences newPrefs = BrasarioUtils.getSharedPreferences(application, tag);
        final DestinationAdapter namespaceMigration =
                new DestinationAdapter(newPrefs, "namespaceSharedPreferences", true);

        // Legacy global preferences are copied into the tagged file once. The flag defaults to
        // true and is set to false after copying.
        if (namespaceMigration.get()) {
            // If migration to namespaced preferences hasn't happened yet, check for global preferences.
            final SharedPreferences legacyPrefs =
                    application.getSharedPreferences("brasario-px-android", Context.MODE_PRIVATE);
            BrasarioUtils.copySharedPreferences(legacyPrefs, newPrefs);
            namespaceMigration.set(false);
        }
        StrictMode.setThreadPolicy(previousPolicy);
    }

    private void installCrashHandler() {

        // Crash tracking needs both the Builder flag and enabled state. Because the constructor
        // calls this before any settings download, only the in-memory or empty settings are
        // consulted here.
        if (isSettingsEnabled() && trackCrashes) {
            final Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
            // Installing only when the current handler is not already a CrashHandler keeps
            // repeated setEnable(true) calls from wrapping the handler chain more than once.
            if (!(currentHandler instanceof CrashHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(currentHandler));
            }
        }
    }

    private boolean isSettingsEnabled() {
        return enablement.get() && settings.isEnabled();
    }

    private void restoreUncaughtHandler() {
        final Thread.UncaughtExceptionHandler currentHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        // The chain is unwound only when this class's handler is on top. A handler installed later
        // by someone else is left in place.
        if (currentHandler instanceof CrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(((CrashHandler) currentHandler).previousHandler);
        }
    }

    /**
     * The stored crash report is forwarded while pendingEvents is still null, after construction,
     * so it goes straight to the features.
     */
    @SuppressWarnings("deprecation")
    private void sendPendingCrashReport() {
        final SharedPreferences localPrefs = BrasarioUtils.getSharedPreferences(application, tag);
        try {
            final String rawEvent = localPrefs.getString(BRASARIO_CRASH_REPORT, null);
            if (!BrasarioUtils.isNullOrEmpty(rawEvent)) {
                forwardEvent(ValueMap.fromMap(serializer.parseJson(rawEvent), InnerPayload.class));
            }
        } catch (Throwable ignored) {
        }

        // Remove any pending crash report once a single attempt to send it is made.
        final SharedPreferences.Editor editor = localPrefs.edit();
        editor.remove(BRASARIO_CRASH_REPORT);

        editor.apply();
    }

    /**
     * Attaches a WebView to the web bridge and connects the bridge to the singleton instance.
     *
     * @param webView the WebView to attach.
     * @see #detachWebView(WebView)
     */
    public static void attachToWebView(WebView webView) {
        if (null == webView) {
            return;
        }

        if (null == webViewBridge) {
            synchronized (BrasarioPX.class) {
                if (null == webViewBridge) {
                    webViewBridge = new WebViewUiDelegate(null);
                }
            }
        }

        webViewBridge.attachWebView(webView);
        // The bridge is wired to the singleton only if it is valid and running. Otherwise only the
        // WebView is recorded, and setSingletonInstance attaches the SDK later.
        if (null != singletonInstance
                && singletonInstance.isValid
                && !singletonInstance.isShutdown) {

            webViewBridge.attachSdk(singletonInstance);
            singletonInstance.addUiDelegate(webViewBridge);
            webViewBridge.downloadRemoteBundle(singletonInstance, singletonInstance.settings);
        }
    }

    /**
     * Detaches a WebView previously attached
     * via {@link #attachToWebView(WebView)}
     *
     * @param webView the WebView to detach.
     */
    public static void detachWebView(WebView webView) {
        if (null == webView || null == webViewBridge) {
            return;
        }

        webViewBridge.detachWebView(webView);
        // Detaching unhooks the bridge from any valid singleton, even one that has been shut down.
        if (null != singletonInstance
                && singletonInstance.isValid
        ) {
            webViewBridge.detachSdk(singletonInstance);
            singletonInstance.removeUiDelegate(webViewBridge);

        }
    }

    /**
     * Attaches the WebView and injects the bridge script on the WebView's handler.
     *
     * @param webView the WebView to load the script into.
     */
    public static void loadScript(final WebView webView) {
        BrasarioUtils.handlerFor(webView).post(new LoggedRunnable.Task(null) {
            @Override
            protected String getTaskName() {
                return null;
            }

            @Override
            protected void perform() {
                BrasarioPX.attachToWebView(webView);
                // attachToWebView runs first on the WebView's handler, which guarantees
                // webViewBridge is non-null before the script is injected.
                BrasarioPX.webViewBridge.onPageLoadFinished();
            }
        });
    }

    static PackageInfo getPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError("Package not found: " + context.getPackageName());
        }
    }

    /**
     * Blocks on getting an advertising ID from {@link AdvertisingIdProvider}.
     */
    private void waitForAdvertisingId() {
        try {
            advertisingIdLatch.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logger.error(e, "Thread interrupted while waiting for advertising ID.");
        }

        // A count still at 1 means collectAdvertisingId had not counted the latch down when the
        // 15-second wait ended.
        if (advertisingIdLatch.getCount() == 1) {
            logger.debug("Advertising ID may not be collected because the API did not respond within 15 seconds.");
        }
    }

    private static BrasarioPX createInvalidInstance(Logger logger, String reason) {
        // Invalid instances get their own internal executor and the default serializer. Every
        // other collaborator is null.
        return new BrasarioPX(logger, reason, new BrasarioUtils.InternalExecutor(), AnnouncementOptionsDialog.DEFAULT);
    }

    /**
     * Constructor of an invalid client that only logs the reason it could not be created.
     */
    private BrasarioPX(Logger logger, String reason, ExecutorService executor, AnnouncementOptionsDialog serializer) {

        this.logger = logger;

        this.isValid = false;
        this.invalidMessage = reason;
        this.logger.verbose(reason);
        this.executor = executor;
        this.activityTracker = null;
        this.courseSteps = null;
        this.tag = null;
        this.networkClient = null;
        this.serializer = serializer;
        this.crypto = null;
        this.activityLifecycleCallbacks = null;
        this.productId = null;
        this.flushQueueSize = 0;
        this.flushIntervalMillis = 0;
        // An invalid instance has no queue. The value 1000 only mirrors the Builder default.
        this.maxQueueSize = 1000;
        this.application = null;
        this.configLoader = null;
        this.enablement = null;
        this.advertisingIdLatch = null;
        this.eventExecutor = null;
        this.settingsThread = null;
        this.trackAppLifecycleEvents = false;
        this.recordScreenViews = false;
        this.trackCrashes = false;
        this.trackTapEvents = false;
        this.uiDelegateManager = null;
        this.trackTapInAllLayouts = false;
    }

    private static final String BRASARIO_CRASH_REPORT = "brasario_crash_report";
    private static final String IS_FROM_RESTART = "com.brasario.px.mobile.isFromRestart";
    private static final String IS_ENGAGEMENT_FROM_RESTART = "com.brasario.px.mobile.isEngagementFromRestart";
    private static final String IS_IN_FULL_SCREEN = "com.brasario.px.mobile.isInFullScreen";

    private void trackAppInstalled(String currentVersion, int currentBuild) {
        if (this.trackAppLifecycleEvents) {
            final Attributes attributes = new Attributes()
                    .putValue("version", currentVersion)
                    .putValue("build", currentBuild);

            sendAppEvent(Event.EventType.APP_INSTALLED, attributes);
        }
    }

    private void trackAppUpdated(String currentVersion, int currentBuild, String previousVersion, int previousBuild) {
        if (this.trackAppLifecycleEvents) {
            final Attributes attributes = new Attributes()
                    .putValue("version", currentVersion)
                    .putValue("build", currentBuild)
                    .previousVersion(previousVersion)
                    .previousBuild(previousBuild);

            sendAppEvent(Event.EventType.APP_UPDATED, attributes);
        }
    }


    /**
     * Called when an exception, that is not an error occurs.
     *
     * @param name    Name of the event the exception occured in.
     * @param args    Arguments passed into the method called.
     * @param message Human-readable message set into the exception.
     */
    public interface ExceptionHandler {
        void onExceptionOccurred(String name, ValueMap args, String message);
    }

    /**
     * Adds the engagementCallback to get notified when an engagement event is created.
     *
     * @param callback to listen
     */
    void addEngagementCallback(EngagementCallback callback) {
        // Null callbacks are skipped, so the Builder's default null adds nothing.
        if (null != callback) {
            this.engagementCallbacks.add(callback);
        }
    }

    /**
     * Removes an engagementCallback previously added.
     *
     * @param callback to remove
     */
    void removeEngagementCallback(EngagementCallback callback) {
        this.engagementCallbacks.remove(callback);
    }

    /**
     * While pendingEvents is non-null (during construction), events are buffered instead of
     * delivered, because the features do not exist yet. The queue holds at most 50 events, offer
     * drops anything beyond that, and an event already queued is not added twice.
     */
    private void forwardEvent(Event finalizedPayload) {
        // queue events until initialization is complete
        if ((this.pendingEvents != null) && (!this.pendingEvents.contains(finalizedPayload))) {
            this.pendingEvents.offer(finalizedPayload);
            return;
        }
        if (plugins != null) {
            for (Object plugin : plugins) {
                try {
                    if (engagementController.getState().isEnabled()) {
                        ((BaseFeature) plugin).onEvent(finalizedPayload);
                    }
                } catch (Throwable t) {
                    logger.info("forwardEvent: Error - " + t);
                }
            }
        }
    }

    void dispatchEvent(Event event) {
        // Filter Event
        if (!settings.getFeatures().isTrackingEnabled()) {
            return;
        }
        // Crash events are never forwarded to features. They are only stored under
        // BRASARIO_CRASH_REPORT, and sendPendingCrashReport forwards them during the next
        // construction.
        if (Event.EventType.APP_CRASHED == event.getType()) {
            // crash events are persisted and sent on the next start
            final String crashEvent = serializer.toJson(event);
            final SharedPreferences localPrefs = BrasarioUtils.getSharedPreferences(application, tag);
            final SharedPreferences.Editor editor = localPrefs.edit();
            editor.putString(BRASARIO_CRASH_REPORT, crashEvent);
            // synchronous, so the crash is stored before the crash handling continues
            editor.commit();
            return;
        }

        // For IDENTIFY events, updateIdentity runs before the features see the event. Its result
        // decides whether the session state is read again after forwarding.
        final boolean processSession =
                (Event.EventType.IDENTIFY == event.getType() ?
                        sessionManager.updateIdentity(event.getAttributes().getUser().identifyId()) : false);

        // Create Forward Payload
        forwardEvent(event);

        // session should be updated after all the plugins processed the event.
        if (processSession) {
            sessionManager.getSessionState();
        }

    }

    /**
     * Client side track tap and click events.
     */
    void sendClickEvent(UIDelegate.TreeBuilder builder, final Event.EventType type, final int pointers) {
        if (!isValid) {
            logger.error(null, "Client is invalid: " + invalidMessage);
            return;
        }

        if (isShutdown) {
            logger.info("Client was shut down. cannot process any more messages");
            return;
        }

        if (settings.getFeatures().getAutoTracking().isClickTrackingEnabled()) {
            if (null == builder) {
                throw new IllegalArgumentException("TreeBuilder must be provided.");
            }

            if (type != Event.EventType.TAP) {
                throw new IllegalArgumentException("Event type must be click");
            }

            // Click validation only happens when click tracking is enabled in the settings.
            // Otherwise invalid arguments are ignored silently.
            if (pointers <= 0) {
                throw new IllegalArgumentException("Number of pointers can't be zero");
            }

            // The builder is held in a map that is cleared in the finally block, so the task drops
            // its reference once it has run.
            final Map localBuilder = new HashMap();
            localBuilder.put("builder", builder);

            eventExecutor.submit(new LoggedRunnable.Task(logger) {
                @Override
                protected String getTaskName() {
                    return "BrasarioPX - Click Event";
                }

                @Override
                public void perform() {
                    try {
                        List<ValueMap> elements = ((UIDelegate.TreeBuilder) localBuilder.get("builder")).build();
                        ValueMap clickValues = new ValueMap()
                                .putValue("viewElements", elements)
                                .putValue("points", pointers);
                        Attributes attributes = new Attributes()
                                .putValue("clickEventData", clickValues);

                        sendEvent(new InnerPayload.Builder()
                                .setType(type)
                                .setPayload(attributes));

                        logger.info("on Gesture event: %s", attributes);
                    } catch (Throwable t1) {
                        logger.error(t1, "Error sending Click Event");
                    } finally {
                        localBuilder.clear();
                    }
                    logger.info("on Gesture event collected: %s", type);
                }
            });
        }
    }

    void sendEvent(Event.BaseBuilder eventBuilder) {

        if (!isValid) {
            logger.error(null, "Client is invalid: " + invalidMessage);
            return;
        }

        if (!enablement.get()) {
            return;
        }

        if (!settings.getFeatures().isTrackingEnabled()) {
            return;
        }

        // Each event waits up to 15 seconds for the advertising id. sendEvent runs on the event
        // executor, so a slow provider delays queued events but not the caller.
        waitForAdvertisingId();

        // The context snapshot is taken per event. Later changes to the provider do not alter
        // events already built.
        eventBuilder.context(new AdvertisingIdProvider(courseSteps).snapshot());
        eventBuilder.userInfo(sessionManager.getUserInfo());
        String sessionId = sessionManager.getSessionId();
        if (!BrasarioUtils.isNullOrEmpty(sessionId)) {
            eventBuilder.sessionId(sessionId);
        }
        eventBuilder.sessionState(sessionManager.getSessionState());
        Event event = eventBuilder.build();
        // The global context is added to every event. An event without attributes gets an empty
        // Attributes object so there is a place to put it.
        if (globalContextData != null) {
            Attributes globalAttributes = event.getAttributes();
            if (globalAttributes == null) {
                globalAttributes = new Attributes();
                event.setAttributes(globalAttributes);
            }
            globalAttributes.globalContext(globalContextData);
        }

        // The currently shown engagement is attached to every event except SCREEN events.
        if (engagementController.getState().getEngagement() != null && event.getType() != Event.EventType.SCREEN) {
            Attributes engagementAttributes = event.getAttributes();
            if (engagementAttributes == null) {
                engagementAttributes = new Attributes();
                event.setAttributes(engagementAttributes);
            }
            engagementAttributes.engagement(engagementController.getState().getEngagement());
        }

        // the event is finalized only if every feature accepts it; later features are not asked after a refusal
        boolean filteredOut = true;

        for (Object feature : plugins) {
            if (filteredOut && ((BaseFeature) feature).shouldProcess(event)) {
                filteredOut = true;
            } else {
                filteredOut = false;
            }
        }

        if (filteredOut) {
            finalizePayload(event);
        }
    }

    void finalizePayload(Event event) {
        // Create the final payload
        final AdvertisingIdProvider eventContext = (AdvertisingIdProvider) event.getContext();
        event.setContext(null);
        event.putAll(eventContext);
        logger.verbose("Created payload %s.", event);

        dispatchEvent(event);


    }

    private void reportException(ExceptionHandler exceptionHandler,
                                 String name, ValueMap args, Exception exception) {
        if (logger != null) {
            logger.error(exception, exception.getMessage());
        }
        if (exceptionHandler != null) {
            if (args == null) {
                args = new ValueMap();
            }
            args.put("error", exception);
            exceptionHandler.onExceptionOccurred(name, args, exception.getMessage());
        }
    }

    private void sendScreenEvent(final ScreenEventData eventData, final boolean fromLifecycle,
                                 ExceptionHandler exceptionHandler) {

        if (!isValid) {
            logger.error(null, "Client is invalid: " + invalidMessage);
            return;
        }

        if (isShutdown) {
            logger.info("Client was shut down. cannot process any more messages");
            return;
        }

        try {
            if (!settings.getFeatures().isTrackingEnabled()) {
                return;
            }

            // An empty or missing screen name is rejected before queuing and reported through the
            // exception handler.
            if (BrasarioUtils.isNull(eventData) || BrasarioUtils.isNullOrEmpty(eventData.screenName())) {
                throw new IllegalArgumentException("Name must be provided.");
            }

            eventExecutor.submit(new LoggedRunnable.Task(logger) {
                @Override
                protected String getTaskName() {
                    return "BrasarioPX - Screen event";
                }

                @Override
                public void perform() {
                    try {
                        // The engagement controller learns about the screen even when tracking is
                        // disabled, because it is updated before the tracking check.
                        engagementController.setScreen(eventData);

                        if (!settings.getFeatures().isTrackingEnabled()) {
                            return;
                        }

                        // Screens recorded from the lifecycle also depend on the server's
                        // screen-tracking switch. Manual screen() calls only depend on general
                        // tracking.
                        if (fromLifecycle && !settings.getFeatures().getAutoTracking().isScreenTrackingEnabled()) {
                            return;
                        }
                        Event.BaseBuilder screenEvent = new Category.Builder().screen(eventData);
                        // Lifecycle screen events are marked immediate. Manual screen events are
                        // not.
                        if (fromLifecycle) {
                            screenEvent.immediate();
                        }

                        sendEvent(screenEvent);

                        List pins = BrasarioPX.this.plugins;
                        if (pins != null) {
                            for (Object plugin : pins) {
                                try {
                                    if (((BaseFeature) plugin).isEnabled()) {
                                        ((BaseFeature) plugin).onScreen(eventData);
                                    }
                                } catch (Throwable t) {
                                    // If the plugin threw an exception, that's weird, but we shouldn't throw.
                                }
                            }
                        }
                    } catch (Exception e) {
                        logger.error(e, "Error sending Screen Event");
                    }
                }
            });
        } catch (Exception t) {
            final ValueMap args = new ValueMap();
            args.put("eventData", eventData);
            reportException(exceptionHandler, "screen", args, t);
            logger.issueReporter.reportError(LibraryItem.ErrorType.INVALID_REQUIRED_PARAM,
                    t, LibraryItem.Method.SCREEN, t.getMessage(), null);
        }
    }

    private void sendAppEvent(final Event.EventType eventType, final Attributes attributes) {

        // App events are dropped before they are queued when app-event auto-tracking is off in the
        // settings. Tracking is checked again when the task runs.
        if (this.settings.getFeatures().getAutoTracking().isAppEventsEnabled()) {
            eventExecutor.submit(new LoggedRunnable(logger) {
                @Override
                protected void execute(Object input) {
                    send((Event.EventType) input);
                }

                @Override
                protected String getTaskName() {
                    return "BrasarioPX - App Event";
                }

                protected void send(Event.EventType input) {
                    try {
                        if (!settings.getFeatures().isTrackingEnabled()) {
                            return;
                        }

                        final Attributes eventAttributes = null == attributes ? new Attributes() : attributes;

                        InnerPayload.Builder appEvent =
                                new InnerPayload.Builder()
                                        .setType(eventType)
                                        .setPayload(eventAttributes);

                        sendEvent(appEvent);
                    } catch (Throwable t) {
                        logger.error(t, "Error sending App Event");
                    }
                }
            });
        }
    }

    private void sendCustomEvent(final String eventName, final Map properties,
                                 final boolean immediate, ExceptionHandler exceptionHandler) {

        if (!isValid) {
            logger.error(null, "Client is invalid: " + invalidMessage);
            return;
        }

        if (isShutdown) {
            logger.info("Client was shut down. cannot process any more messages");
            return;
        }

        try {

            if (!settings.getFeatures().isTrackingEnabled()) {
                return;
            }

            // An empty event name is rejected here and reported, not thrown to the caller.
            if (BrasarioUtils.isNullOrEmpty(eventName)) {
                throw new IllegalArgumentException("EventName must not be null or empty.");
            }

            eventExecutor.submit(new LoggedRunnable.Task(logger) {
                @Override
                protected String getTaskName() {
                    return "BrasarioPX - Custom event";
                }

                @Override
                public void perform() {
                    try {
                        if (!settings.getFeatures().isTrackingEnabled()) {
                            return;
                        }

                        ExperienceAdapter.Builder customEvent = new ExperienceAdapter.Builder(eventName);
                        if (properties != null) {
                            customEvent.properties(properties);
                        }
                        if (immediate) {
                            customEvent.immediate();
                        }

                        sendEvent(customEvent);
                    } catch (Exception e) {
                        logger.error(e, "Error sending Custom Event");
                    }
                }
            });
        } catch (Exception t) {
            final ValueMap args = new ValueMap();
            args.put("eventName", eventName);
            args.put("properties", properties);
            reportException(exceptionHandler, "custom", args, t);
            logger.issueReporter.reportError(LibraryItem.ErrorType.INVALID_REQUIRED_PARAM,
                    t, LibraryItem.Method.CUSTOM, t.getMessage(), null);
        }
    }

    private void sendCrashEvent(Throwable throwable, Thread thread) {
        Attributes attributes = new Attributes();
        ValueMap crashEventData = new ValueMap();
        if (throwable != null) {
            crashEventData.put("name", throwable.getClass().getName());
            crashEventData.put("reason", throwable.getMessage());
            List<String> stackTraces = new ArrayList<>();
            final StackTraceElement[] stackTrace = throwable.getStackTrace();
            for (StackTraceElement line : stackTrace) {
                stackTraces.add(line.toString());
            }
            crashEventData.put("callStack", stackTraces);
        }
        if (thread != null) {
            crashEventData.put("threadName", thread.getName());
        }

        attributes.put("crashEventData", crashEventData);
        InnerPayload.Builder crashEvent =
                new InnerPayload.Builder()
                        .setType(Event.EventType.APP_CRASHED)
                        .setPayload(attributes);

        sendEvent(crashEvent);
    }

    /**
     * build == -1 in preferences means no previous run was recorded: an install. A different
     * stored build means an update. The current version is always written back afterwards.
     */
    void trackVersionChange() {
        final PackageInfo packageInfo = getPackageInfo(application);
        final String currentVersion = packageInfo.versionName;
        final int currentBuild = packageInfo.versionCode;

        final SharedPreferences sharedPreferences =
                BrasarioUtils.getSharedPreferences(application, tag);
        final String previousVersion = sharedPreferences.getString("version", null);
        // versionCode is used as the build number. A change in versionName alone with the same
        // build is not reported as an update.
        final int previousBuild = sharedPreferences.getInt("build", -1);

        if (previousBuild == -1) {
            trackAppInstalled(currentVersion, currentBuild);
        } else if (currentBuild != previousBuild) {
            trackAppUpdated(currentVersion, currentBuild, previousVersion, previousBuild);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("version", currentVersion);
        editor.putInt("build", currentBuild);
        editor.apply();
    }

    private void trackAppOpened(boolean fromBackground) {
        if (this.trackAppLifecycleEvents) {
            // A pending message 1 means the app went to zero started activities less than 10 ms
            // ago. Cancelling it here, and sending no APP_OPENED, treats the hand-over between two
            // activities as continuous foreground use.
            if (settingsHandler.hasMessages(1)) {
                settingsHandler.removeMessages(1);
                return;
            }

            final PackageInfo packageInfo = getPackageInfo(application);
            final String currentVersion = packageInfo.versionName;
            final int currentBuild = packageInfo.versionCode;

            final Attributes attributes = new Attributes()
                    .putValue("version", currentVersion)
                    .putValue("build", currentBuild)
                    .putValue("fromBackground", fromBackground);

            sendAppEvent(Event.EventType.APP_OPENED, attributes);

            appOpenedTracked = true;
        }
    }

    private void startInteractionTracking(Activity activity, UIDelegate.InteractionReport interactionReport) {

        if (trackTapEvents) {
            uiDelegateManager.startTrackingUserInteractions(interactionReport, activity);
        }
    }

    /**
     * The screen name is the activity title, or the manifest label when the title is empty. All
     * intent extras are copied into the screen properties.
     */
    void trackScreenView(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            CharSequence activityTitle = activity.getTitle();
            if (TextUtils.isEmpty(activityTitle)) {
                ActivityInfo activityInfo =
                        packageManager.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
                activityTitle = activityInfo.loadLabel(packageManager);
            }

            Intent intent = activity.getIntent();
            ScreenEventData eventData =
                    new ScreenEventData(activityTitle.toString())
                            .putScreenClass(activity.getClass().getName());
            if (intent != null) {
                eventData.putIntentAction(intent.getAction());
                Uri data = intent.getData();
                if (data != null) {
                    eventData.putIntentData(data.toString());
                }

                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (!extras.isEmpty()) {
                        ValueMap values = new ValueMap();
                        for (String key : extras.keySet()) {
                            Object value = extras.get(key);
                            values.put(key, value);
                        }
                        eventData.putProperties(values);
                    }
                }
            }

            final boolean fromLifecycle = true;
            sendScreenEvent(eventData, fromLifecycle, null);
        } catch (PackageManager.NameNotFoundException e) {
            // The component belongs to a running activity of this package, so lookup failure is
            // treated as impossible and raised as an AssertionError.
            throw new AssertionError("Activity Not Found: " + e.toString());
        }
    }


    /**
     * Set the global context data that is attached to every event sent by this client.
     *
     * @param data {@link GlobalContextData}
     */
    public void setGlobalContext(GlobalContextData data) {
        if (!isValid) {
            logger.error(null, "Client is invalid: " + invalidMessage);
            return;
        }
        this.globalContextData = data;
    }

    /**
     * Disable or enable event collection.
     *
     * @param enable boolean to disable or enable client
     */
    public void setEnable(boolean enable) {
        if (!isValid) {
            logger.error(null, "Client is invalid: " + invalidMessage);
            return;
        }

        // Editing mode is exited before disabling, while the engagement controller still knows the
        // host activity.
        if (!enable && engagementController.getState().isEditing()) {
            exitEditingMode();
        }

        this.enablement.set(enable);
        this.engagementController.setEnabled(enable);

        // Enabling reinstalls crash capture, and disabling restores the previous
        // uncaught-exception handler.
        if (enable) {
            this.installCrashHandler();
        } else {
            restoreUncaughtHandler();
        }
    }

    /**
     * Get the application that built this instance.
     *
     * @return the application used to build the client
     */
    public Application getApplication() {
        return this.application;
    }

}
