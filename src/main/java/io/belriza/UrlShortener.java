/*
 * A pluggable shortener: shorten returns a Future that yields the shorter form of the given URL.
 */
package io.belriza;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

public interface UrlShortener {
    @NonNull
    Future<String> shorten(@NonNull String url);
}
