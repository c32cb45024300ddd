/*
 * Wraps the app's Logger. Every level is forwarded unchanged, and the two error methods also build
 * a JSON report and send it through NetworkRequest.postLogs. The report holds the level, the
 * message and a fields object merged from the exception and every extra. Once setUuid has run, the
 * uuid goes along as a string. A failed post only reaches the wrapped logger's warn, which does
 * not post.
 */
package io.belriza;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes every line to the app's Logger, and also posts errors to the server's LOG route with the
 * package name as bundle id. A failed post is only logged locally, so it never posts again.
 */
class HttpLoggerImpl implements HttpLogger {
    @NonNull
    private final Logger logger;
    @NonNull
    private final Environment environment;
    @NonNull
    private final String apiToken;
    @NonNull
    private final HttpClient httpClient;
    @NonNull
    private final Context context;
    /**
     * Volatile because setUuid and the error methods may run on different threads. It stays null
     * until the uuid is known, and reports sent before then carry no uuid.
     */
    @Nullable
    private volatile UUID uuid = null;

    HttpLoggerImpl(@NonNull Logger logger, @NonNull Environment environment, @NonNull String apiToken,
                   @NonNull HttpClient httpClient, @NonNull Context context) {
        this.logger = logger;
        this.environment = environment;
        this.apiToken = apiToken;
        this.httpClient = httpClient;
        this.context = context;
    }

    @Override
    public void setUuid(@NonNull UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public void debug(@NonNull String s, LoggerFields... extras) {
        logger.debug(s, extras);
    }

    @Override
    public void error(@NonNull String s, @NonNull Exception e, LoggerFields... extras) {
        logger.error(s, e, extras);
        post(s, e, extras);
    }

    @Override
    public void error(@NonNull String s, LoggerFields... extras) {
        logger.error(s, extras);
        post(s, null, extras);
    }

    @Override
    public void info(@NonNull String s, LoggerFields... extras) {
        logger.info(s, extras);
    }

    @Override
    public void warn(@NonNull String s, LoggerFields... extras) {
        logger.warn(s, extras);
    }

    /**
     * Later keys win. The exception goes in first and then each extra in order, so an extra with
     * the key "exception" replaces it, and a later extra replaces an earlier one's value for the
     * same key.
     */
    private void post(@NonNull String message, @Nullable Exception e, @Nullable LoggerFields[] extras) {
        try {
            final JSONObject fields = new JSONObject();
            putFields(fields, e == null ? null : new LoggerFieldsImpl().with("exception", e));
            if (extras != null) {
                for (LoggerFields extra : extras) {
                    putFields(fields, extra);
                }
            }
            final String json = new JSONObject()
                    .put("level", "error")
                    .put("message", message)
                    .put("fields", fields)
                    .toString();
            // Read once into a local, so the null check and the toString see the same value even
            // if setUuid runs in between.
            final UUID uuid = this.uuid;
            new NetworkRequest(environment, apiToken, httpClient).postLogs(context, context.getPackageName(), json, null,
                    uuid == null ? null : uuid.toString(), new Promise<Object, Exception>() {
                        @Override
                        public void resolve(Object value) {
                        }

                        @Override
                        public void reject(@NonNull Exception failure) {
                            logger.warn("Failed to post log", new LoggerFieldsImpl().with("exception", failure));
                        }
                    });
        } catch (Exception failure) {
            // JSON building or starting the request can throw and end up here. It uses warn rather
            // than error, so this failure does not trigger another post.
            logger.warn("Failed to post log", new LoggerFieldsImpl().with("exception", failure));
        }
    }

    private static void putFields(@NonNull JSONObject json, @Nullable LoggerFields fields) throws JSONException {
        // Null fields, as for an error without an exception, add nothing.
        if (fields == null) return;
        for (Map.Entry<String, String> entry : fields.getFields().entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
    }
}
