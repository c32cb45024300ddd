/*
 * A fixed set of value units, each carrying the lowercase name that toString returns for the
 * server.
 */
package io.belriza;

import androidx.annotation.NonNull;

/**
 * The unit of a UserEvent's value; toString gives the name sent to the server.
 */
public enum Unit {
    COUNT("count"),
    COUNT_AVERAGE("count_average"),
    CURRENCY("currency"),
    LEVEL("level"),
    MILLISECONDS("milliseconds"),
    SECONDS("seconds");

    @NonNull
    private final String unit;

    Unit(@NonNull String unit) {
        this.unit = unit;
    }

    /**
     * Overridden so that string concatenation and JSON use the wire name, not the constant's name.
     */
    @NonNull
    @Override
    public String toString() {
        return unit;
    }
}
