/*
 * Builds an issue map of product id, error type, SDK method, message, device context and extra
 * data, and posts it as JSON from an executor task. configure supplies the product id, executor,
 * device context and client that reportError uses. reportInitError takes them as arguments
 * instead, so it works without configure. Reporting starts on, and applySettings may switch it.
 */
package com.brasario.px.mobile;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;


import com.brasario.px.mobile.internal.BrasarioUtils;

/**
 * The SDK's issue reporter (the files name it by this name): posts errors of the SDK's own
 * calls, and failures to start, to the back end while reporting is on.
 */
class LibraryItem {

    enum ErrorType { INIT_FAILED, INVALID_REQUIRED_PARAM }

    enum Method { INIT, IDENTIFY, SCREEN, CUSTOM }

    static final String ISSUES_PATH = "/rte/v1/mobile/issues";

    /**
     * Volatile so values set by configure or applySettings are seen by reporting calls on any
     * thread.
     */
    private volatile boolean reportingEnabled = true;
    private volatile String productId;
    private volatile ExecutorService executor;
    private volatile AdvertisingIdProvider deviceContext;
    private volatile ApiClient apiClient;

    void setReportingEnabled(boolean enabled) {
        this.reportingEnabled = enabled;
    }

    void configure(String productId, ExecutorService executor, AdvertisingIdProvider deviceContext,
                   ApiClient apiClient, ConfigData settings) {
        this.productId = productId;
        this.executor = executor;
        this.deviceContext = deviceContext;
        this.apiClient = apiClient;
        if (settings != null)
            applySettings(settings);
    }

    /** Settings may turn reporting off ("reportIssues" under overrides). */
    void applySettings(ConfigData settings) {
        if (settings != null)
            reportingEnabled = settings.getOverrides().getBoolean("reportIssues", reportingEnabled);
    }

    void reportInitError(ExecutorService executor, ApiClient apiClient, AdvertisingIdProvider deviceContext,
                         String productId, String message) {
        send(executor, apiClient, deviceContext, productId, ErrorType.INIT_FAILED, Method.INIT, message, null);
    }

    void reportError(ErrorType type, Throwable error, Method method, String message, ValueMap extra) {
        // The message falls back to the error's String.valueOf text, and to null when both are
        // null.
        send(executor, apiClient, deviceContext, productId, type, method,
                message != null ? message : error == null ? null : String.valueOf(error), extra);
    }

    private void send(ExecutorService executor, final ApiClient apiClient, AdvertisingIdProvider deviceContext,
                      String productId, ErrorType type, Method method, String message, ValueMap extra) {
        // Nothing is built or queued when reporting is off, no executor or client is set, or the
        // executor is shut down, so reportError before configure sends nothing.
        if (!reportingEnabled || executor == null || apiClient == null || executor.isShutdown())
            return;
        // The issue is built on the caller's thread; the task only posts it.
        final ValueMap issue = new ValueMap();
        issue.put("productId", productId);
        issue.put("type", type.name());
        issue.put("method", method.name());
        issue.put("message", message);
        if (deviceContext != null)
            issue.put("context", new ValueMap(deviceContext));
        if (extra != null)
            issue.put("extra", extra);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                ApiClient.ApiResponse response = null;
                try {
                    response = apiClient.post(ISSUES_PATH, ApiClient.ApiResponse.ApiRequestType.REPORT_ISSUE);
                    OutputStream out = response.outputStream;
                    out.write(AnnouncementOptionsDialog.DEFAULT.toJson(issue).getBytes(StandardCharsets.UTF_8));
                    // Any failure while posting drops the report silently; closeQuietly in finally
                    // still releases the response.
                    response.close();
                } catch (Exception ignored) {
                    // a report that can't be sent is dropped
                } finally {
                    BrasarioUtils.closeQuietly(response);
                }
            }
        });
    }
}
