/*
 * Adds one setter to the Logger contract, which fixes the user uuid that later error reports
 * carry.
 */
package io.belriza;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * A Logger that also reports errors to the server, tagged with the user's uuid once it is known.
 */
interface HttpLogger extends Logger {
    void setUuid(@NonNull UUID uuid);
}
