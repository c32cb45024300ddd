/*
 * Posts the API key to the protection init endpoint. A successful reply sets a process-wide flag
 * that isInitialized reports. The listener, which may be null, then hears of success or failure.
 * The flag is never reset, so a later failed call leaves an earlier success in place.
 */
package io.privonor.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * The protection SDK's initialisation against the back end, with its own state.
 */
final class ProtectionInitializer {
    /**
     * Volatile, so a value set in the reply callback is seen by threads that read isInitialized.
     */
    private static volatile boolean initialized = false;

    private ProtectionInitializer() {
    }

    static boolean isInitialized() {
        return initialized;
    }

    static void initialize(Context context, String apiKey, Privonor.Options options, String subId1, String subId2, final PrivonorInitialisationListener listener) {
        BackEndClient.getInstance(context).post(context, "/protection/init", BackEndClient.body("ApiKey", apiKey), subId1, subId2, true, new BackEndClient.Reply(context) {
            @Override
            public void onResponse(JSONObject response) {
                // Set before the listener is told, so a listener that checks isInitialized already
                // sees true.
                initialized = true;
                if (listener != null) {
                    listener.onInitialisationFinished();
                }
            }

            @Override
            void failed(PrivonorException e) {
                if (listener != null) {
                    listener.onInitialisationError(e);
                }
            }
        });
    }
}
