/*
 * Accumulates string key/value pairs to attach to log messages. Each typed with() converts its
 * value to text and funnels into the String overload, returning this for chaining. Writing to an
 * existing key overwrites its value.
 */
package io.belriza;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class LoggerFieldsImpl implements LoggerFieldsBuilder {
    @NonNull
    private final Map<String, String> fields;

    LoggerFieldsImpl() {
        this.fields = new HashMap<>();
    }

    @Override
    @NonNull
    public Map<String, String> getFields() {
        // This is a read-only view of the live map rather than a copy, so later with() calls show
        // through it.
        return Collections.unmodifiableMap(this.fields);
    }

    @Override
    public LoggerFieldsBuilder with(@NonNull String key, byte value) {
        return with(key, Byte.toString(value));
    }

    @Override
    public LoggerFieldsBuilder with(@NonNull String key, char value) {
        // A char is wrapped in single quotes, so 'x' is stored for x.
        return with(key, "'" + value + "'");
    }

    @Override
    public LoggerFieldsBuilder with(@NonNull String key, double value) {
        return with(key, Double.toString(value));
    }

    @Override
    public LoggerFieldsBuilder with(@NonNull String key, float value) {
        return with(key, Float.toString(value));
    }

    @Override
    public LoggerFieldsBuilder with(@NonNull String key, int value) {
        return with(key, Integer.toString(value));
    }

    @Override
    public LoggerFieldsBuilder with(@NonNull String key, long value) {
        return with(key, Long.toString(value));
    }

    @Override
    public LoggerFieldsBuilder with(@NonNull String key, @NonNull Exception value) {
        this.fields.put(key, value.getMessage());
        this.fields.put(key + "_stacktrace", Arrays.toString(value.getStackTrace()));
        final Throwable cause = value.getCause();
        if (cause instanceof Exception) {
            with(key + "_cause", (Exception) cause);
        }
        return this;
    }

    @Override
    public LoggerFieldsBuilder with(@NonNull String key, @NonNull String value) {
        this.fields.put(key, value);
        return this;
    }

    @Override
    public LoggerFieldsBuilder with(@NonNull String key, short value) {
        return with(key, Short.toString(value));
    }

    @Override
    public LoggerFieldsBuilder with(@NonNull String key, boolean value) {
        return with(key, Boolean.toString(value));
    }
}
