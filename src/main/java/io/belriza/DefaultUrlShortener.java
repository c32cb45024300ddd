/*
 * Wraps the unchanged url in a ValueFuture, so the link that comes back is the one that went in.
 */
package io.belriza;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * Used when the app sets no shortener of its own: the link stays as it is.
 */
class DefaultUrlShortener implements UrlShortener {
    @NonNull
    @Override
    public Future<String> shorten(@NonNull String url) {
        return new ValueFuture<>(url);
    }
}
