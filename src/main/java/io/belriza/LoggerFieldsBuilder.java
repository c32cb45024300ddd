/*
 * A chained builder for LoggerFields. Each with overload adds one key under a primitive, String or
 * Exception value and returns the builder, so calls can be strung together. getFields then gives
 * every value back as a string.
 */
package io.belriza;

import androidx.annotation.NonNull;

public interface LoggerFieldsBuilder extends LoggerFields {
    LoggerFieldsBuilder with(@NonNull String key, byte value);

    LoggerFieldsBuilder with(@NonNull String key, char value);

    LoggerFieldsBuilder with(@NonNull String key, double value);

    LoggerFieldsBuilder with(@NonNull String key, float value);

    LoggerFieldsBuilder with(@NonNull String key, int value);

    LoggerFieldsBuilder with(@NonNull String key, long value);

    LoggerFieldsBuilder with(@NonNull String key, @NonNull Exception value);

    LoggerFieldsBuilder with(@NonNull String key, @NonNull String value);

    LoggerFieldsBuilder with(@NonNull String key, short value);

    LoggerFieldsBuilder with(@NonNull String key, boolean value);
}
