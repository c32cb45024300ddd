/*
 * Wraps one private SharedPreferences file for the SDK. Reads go through single-key getters or
 * through read, which copies several typed keys into a Values object that applies defaults per
 * call. Writes are collected in an Editor and committed together by apply, so they land as one
 * edit.
 */
package io.privonor.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's preferences.
 */
final class SharedPreferencesProvider {
    /**
     * Every reader and writer uses this file name, so all SDK keys share one namespace.
     */
    private static final String NAME = "privonor";

    private SharedPreferencesProvider() {
    }

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    /**
     * Reads the given keys at once, each by its type ("int" or "boolean").
     */
    static Values read(Context context, Key... keys) {
        SharedPreferences preferences = preferences(context);
        Map<String, Object> values = new HashMap<>();
        for (Key key : keys) {
            // Absent keys are left out of the map, so Values falls back to the caller's default
            // rather than to 0 or false.
            if (preferences.contains(key.key)) {
                // Any type other than "int" is read as boolean; a key stored with a different type
                // than the one asked for makes the platform getter throw ClassCastException.
                values.put(key.key, "int".equals(key.type) ? (Object) preferences.getInt(key.key, 0) : (Object) preferences.getBoolean(key.key, false));
            }
        }
        return new Values(values);
    }

    static Editor edit() {
        return new Editor();
    }

    /**
     * A key to read and its type.
     */
    static final class Key {
        final String key;
        final String type;

        Key(String key, String type) {
            this.key = key;
            this.type = type;
        }
    }

    /**
     * Values read together; a key that was not stored gives the default.
     */
    static final class Values {
        private final Map<String, Object> values;

        private Values(Map<String, Object> values) {
            this.values = values;
        }

        int getInt(String key, int defaultValue) {
            Object value = values.get(key);
            // A missing key gives null, which fails instanceof, so getInt("m", 7) on an empty
            // store returns 7.
            return value instanceof Integer ? (Integer) value : defaultValue;
        }

        boolean getBoolean(String key, boolean defaultValue) {
            Object value = values.get(key);
            return value instanceof Boolean ? (Boolean) value : defaultValue;
        }
    }

    /**
     * Collects writes and saves them together; a null String removes its key.
     */
    static final class Editor {
        /**
         * LinkedHashMap keeps the order of first insertion; putting the same key twice keeps the
         * last value in the first position.
         */
        private final Map<String, Object> values = new LinkedHashMap<>();

        Editor put(String key, String value) {
            values.put(key, value);
            return this;
        }

        Editor put(String key, boolean value) {
            values.put(key, value);
            return this;
        }

        Editor put(String key, int value) {
            values.put(key, value);
            return this;
        }

        void apply(Context context) {
            SharedPreferences.Editor editor = preferences(context).edit();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                if (entry.getValue() instanceof Boolean) {
                    editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                } else if (entry.getValue() instanceof Integer) {
                    editor.putInt(entry.getKey(), (Integer) entry.getValue());
                } else {
                    // Everything that is neither Boolean nor Integer is cast to String, and that
                    // includes null values.
                    editor.putString(entry.getKey(), (String) entry.getValue());
                }
            }
            // apply updates the in-memory values at once and writes to disk in the background, so
            // readers in this process see the values immediately.
            editor.apply();
        }
    }
}
