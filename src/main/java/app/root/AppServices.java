/*
 * Keeps one process-wide service container. Each collaborator is created on first request and then
 * cached in a field. Companion.getInstance creates the static instance on its first call, and
 * getSharedInstance delegates to it, so all callers that go through them share the same objects.
 * Building the repository pulls the data store, session provider and API client through their own
 * getters, and building the billing client pulls the screen-action store, so dependencies are
 * created in the order they are first needed.
 */
package app.root;

import app.refs.ReferenceRegistry;
import app.refs.ScreenActionStore;
import app.refs.ScreenActionStoreImpl;
import app.refs.WeakReferenceRegistry;

import app.occlusion.OcclusionListener;
import app.occlusion.OcclusionTracker;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import platform.AppContexts;

import data.Repository;
import data.RepositoryImpl;

import app.compose.scan.ApiClient;
import app.compose.scan.ApiClientImpl;
import app.compose.scan.SessionProvider;
import app.compose.scan.SessionProviderImpl;

import gesture.BillingClient;
import gesture.BillingClientImpl;

import ui.input.DataStoreImpl;
import ui.input.EventFactory;

public final class AppServices {

    /**
     * Shared instance; null until Companion.getInstance or setInstance fills it.
     */
    private static AppServices instance;

    public static AppServices getInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance outright, so services already cached on the old instance are no
     * longer reached through getInstance.
     */
    public static void setInstance(AppServices instance) {
        AppServices.instance = instance;
    }

    public static final Companion companion = new Companion(null);

    /**
     * Each service field stays null until its getter first runs, and the same object is reused
     * afterwards.
     */
    private EventFactory dataStore;
    private SessionProvider sessionProvider;
    private Repository repository;
    private ApiClient apiClient;
    private ReferenceRegistry preferences;
    private OcclusionListener tracker;
    private ScreenActionStore resources;
    private BillingClient billing;

    private final ApiClient getApiClient() {
        if (this.apiClient == null) {
            this.apiClient = new ApiClientImpl();
        }
        ApiClient apiClient = this.apiClient;
        Intrinsics.checkNotNull(apiClient);
        return apiClient;
    }

    /**
     * The context is read from AppContexts only when the provider is first built, so it must be
     * available by the first repository request.
     */
    private final SessionProvider getSessionProvider() {
        SessionProvider sessionProvider;
        if (this.sessionProvider == null) {
            this.sessionProvider = new SessionProviderImpl(AppContexts.getContext());
        }
        sessionProvider = this.sessionProvider;
        // checkNotNull throws NullPointerException if the field is still null, which the
        // assignment above rules out.
        Intrinsics.checkNotNull(sessionProvider);
        return sessionProvider;
    }

    private final ScreenActionStore getResources() {
        if (this.resources == null) {
            this.resources = new ScreenActionStoreImpl();
        }
        return this.resources;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Lazily creates the shared instance; without this check every call would hand out a fresh
         * container with empty caches.
         */
        public final AppServices getInstance() {
            if (AppServices.getInstance() == null) {
                AppServices.setInstance(new AppServices());
            }
            AppServices instance = AppServices.getInstance();
            Intrinsics.checkNotNull(instance);
            return instance;
        }
    }

    private final EventFactory getDataStore() {
        EventFactory eventFactory;
        if (this.dataStore == null) {
            this.dataStore = new DataStoreImpl();
        }
        eventFactory = this.dataStore;
        Intrinsics.checkNotNull(eventFactory);
        return eventFactory;
    }

    public final BillingClient getBilling() {
        if (this.billing == null) {
            ScreenActionStore resources = getResources();
            Intrinsics.checkNotNull(resources);
            // The billing client receives the same cached screen-action store that getResources
            // keeps.
            this.billing = new BillingClientImpl(resources);
        }
        return this.billing;
    }

    public final OcclusionListener getTracker() {
        if (this.tracker == null) {
            this.tracker = new OcclusionTracker();
        }
        return this.tracker;
    }

    public final Repository getRepository() {
        Repository repository;
        if (this.repository == null) {
            EventFactory dataStore = getDataStore();
            SessionProvider sessionProvider = getSessionProvider();
            // Arguments are fetched in the order data store, session provider, API client, and
            // each getter creates its object if needed.
            this.repository = new RepositoryImpl(dataStore, sessionProvider, getApiClient());
        }
        repository = this.repository;
        Intrinsics.checkNotNull(repository);
        return repository;
    }

    public final ReferenceRegistry getPreferences() {
        ReferenceRegistry referenceRegistry;
        if (this.preferences == null) {
            this.preferences = new WeakReferenceRegistry();
        }
        referenceRegistry = this.preferences;
        Intrinsics.checkNotNull(referenceRegistry);
        return referenceRegistry;
    }

    public static final AppServices getSharedInstance() {
        return companion.getInstance();
    }
}
