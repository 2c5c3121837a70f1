package com.brasario.px.mobile;

/**
 * Where and how the SDK reaches its back end: the host URL, an optional proxy URL that replaces
 * it, and the timeouts.
 */
class ApiConfig {

    /** Path of the project's settings, formatted with the product id. */
    static final String SETTINGS_PATH_FORMAT = "/rte/v1/mobile/settings/%s";

    private final String host;
    private volatile String proxy;
    long connectTimeoutMillis;
    long readTimeoutMillis;

    ApiConfig(String host) {
        this.host = host;
    }

    ApiConfig proxy(String proxy) {
        this.proxy = proxy;
        return this;
    }

    ApiConfig connectTimeout(long millis) {
        this.connectTimeoutMillis = millis;
        return this;
    }

    ApiConfig readTimeout(long millis) {
        this.readTimeoutMillis = millis;
        return this;
    }

    /** The base URL requests go to: the proxy when one is set, else the host. */
    String baseUrl() {
        String base = proxy == null || proxy.isEmpty() ? host : proxy;
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
}
