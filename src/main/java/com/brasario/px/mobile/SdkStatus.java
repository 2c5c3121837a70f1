package com.brasario.px.mobile;

/**
 * Process-wide switches of the SDK: paused, tracking off, and whether engagements may run now.
 */
final class SdkStatus {

    private static final SdkStatus INSTANCE = new SdkStatus();

    private volatile boolean paused;
    private volatile boolean trackingDisabled;
    private volatile boolean engagementsHeld;

    static SdkStatus getInstance() {
        return INSTANCE;
    }

    boolean isSdkPaused() {
        return paused;
    }

    boolean isTrackingDisabled() {
        return trackingDisabled;
    }

    /**
     * True while engagements may be evaluated; its one caller reads false as engagements being
     * held back for now.
     */
    boolean isTemporarilyDisabled() {
        return !engagementsHeld;
    }
}
