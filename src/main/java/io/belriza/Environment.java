/*
 * Each constant pairs an API base URL with an affiliate link domain, and a Route adds the path for
 * a single kind of request. URLs are built fresh on every call, so a change to the system property
 * applies to the next request built. The LOG route also appends the app's bundle id.
 */
package io.belriza;

import androidx.annotation.NonNull;

/**
 * The server an API token belongs to. The system property "belriza.server" replaces both base
 * URLs, for example with a server on this machine.
 */
enum Environment {
    SANDBOX("https://sandbox.api.belriza.io", "https://sandbox.link.belriza.io"),
    PRODUCTION("https://api.belriza.io", "https://link.belriza.io");

    enum Route {
        ATTRIBUTION("/v1/attribution"),
        TRACK_EVENT("/v1/events"),
        PUBLISH_FIREBASE_INSTANCE_ID("/v1/firebase-instance-id"),
        /**
         * Of the paths, only this one ends in "/", so the bundle id that getUrl(route, bundleId)
         * appends becomes the last path segment.
         */
        LOG("/v1/logs/");

        @NonNull
        private final String path;

        Route(@NonNull String path) {
            this.path = path;
        }
    }

    @NonNull
    private final String baseUrl;
    @NonNull
    private final String affiliateDomain;

    Environment(@NonNull String baseUrl, @NonNull String affiliateDomain) {
        this.baseUrl = baseUrl;
        this.affiliateDomain = affiliateDomain;
    }

    @NonNull
    private String getBaseUrl() {
        // The property replaces the whole base, so a property value V gives V + "/v1/events" for
        // TRACK_EVENT. It is read on every call.
        return System.getProperty("belriza.server", baseUrl);
    }

    @NonNull
    String getUrl(@NonNull Route route) {
        return getBaseUrl() + route.path;
    }

    /**
     * For routes that end in the app's bundle id, such as LOG.
     */
    @NonNull
    String getUrl(@NonNull Route route, @NonNull String bundleId) {
        return getUrl(route) + bundleId;
    }

    @NonNull
    String getAffiliateDomain() {
        return affiliateDomain;
    }
}
