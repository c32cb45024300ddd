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
    private static final String NAME = "privonor";

    private SharedPreferencesProvider() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    static boolean a(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    static String a(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    /**
     * Reads the given keys at once, each by its type ("int" or "boolean").
     */
    static c a(Context context, b... keys) {
        SharedPreferences preferences = preferences(context);
        Map<String, Object> values = new HashMap<>();
        for (b key : keys) {
            if (preferences.contains(key.key)) {
                values.put(key.key, "int".equals(key.type) ? (Object) preferences.getInt(key.key, 0) : (Object) preferences.getBoolean(key.key, false));
            }
        }
        return new c(values);
    }

    static a_2 a() {
        return new a_2();
    }

    /**
     * A key to read and its type.
     */
    static final class b {
        final String key;
        final String type;

        b(String key, String type) {
            this.key = key;
            this.type = type;
        }
    }

    /**
     * Values read together; a key that was not stored gives the default.
     */
    static final class c {
        private final Map<String, Object> values;

        private c(Map<String, Object> values) {
            this.values = values;
        }

        int a(String key, int defaultValue) {
            Object value = values.get(key);
            return value instanceof Integer ? (Integer) value : defaultValue;
        }

        boolean a(String key, boolean defaultValue) {
            Object value = values.get(key);
            return value instanceof Boolean ? (Boolean) value : defaultValue;
        }
    }

    /**
     * Collects writes and saves them together; a null String removes its key.
     */
    static final class a_2 {
        private final Map<String, Object> values = new LinkedHashMap<>();

        a_2 a(String key, String value) {
            values.put(key, value);
            return this;
        }

        a_2 a(String key, boolean value) {
            values.put(key, value);
            return this;
        }

        a_2 a(String key, int value) {
            values.put(key, value);
            return this;
        }

        void a(Context context) {
            SharedPreferences.Editor editor = preferences(context).edit();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                if (entry.getValue() instanceof Boolean) {
                    editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                } else if (entry.getValue() instanceof Integer) {
                    editor.putInt(entry.getKey(), (Integer) entry.getValue());
                } else {
                    editor.putString(entry.getKey(), (String) entry.getValue());
                }
            }
            editor.apply();
        }
    }
}
