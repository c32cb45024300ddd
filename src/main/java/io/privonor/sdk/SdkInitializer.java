/*
 * Runs the SDK's init request on a new background thread. It stores the user id and feature flags
 * from the reply in preferences, then downloads the offerwall page into the offerwall folder. Only
 * when all of that succeeds is the static flag set that isInitialized reports. Any failure,
 * whether from the request or from parsing and saving, goes to failed. Both outcomes reach the
 * listener through a handler on the main thread.
 */
package io.privonor.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * The SDK's initialisation against the back end.
 */
final class SdkInitializer {
    /**
     * Volatile because it is set on the init thread and read from callers' threads.
     */
    private static volatile boolean initialized = false;

    private SdkInitializer() {
    }

    static boolean isInitialized() {
        return initialized;
    }

    /**
     * Stores the user id and the config the other calls read, saves the offerwall page as
     * index.html, then tells the listener (which may be null) on the main thread.
     */
    static void initialize(Context context, String apiKey, Privonor.Options options, String subId1, String subId2, final PrivonorInitialisationListener listener) {
        // The application context is taken so the thread and the reply keep no activity alive.
        final Context app = context.getApplicationContext();
        // Created up front so both callbacks can post to the main thread, whatever thread the
        // reply arrives on.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        // The key goes into the request itself too: a later init may store another one meanwhile.
        SharedPreferencesProvider.edit().put("api_key", apiKey).apply(app);
        new Thread(() -> BackEndClient.getInstance(app).post(app, "/init", BackEndClient.body("ApiKey", apiKey), subId1, subId2, false, new BackEndClient.Reply(app) {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws when UserId is missing, which fails the whole init; the opt
                    // calls default to false or 0, so a missing flag does not.
                    new SharedPreferencesProvider.Editor()
                            .put("g", response.getString("UserId"))
                            .put("config_Offerwall", response.optBoolean("Offerwall"))
                            .put("m", response.optInt("FraudStrength"))
                            .put("ao", response.optBoolean("AppOffersAvailable"))
                            .put("ba", response.optBoolean("BannerAdsAvailable"))
                            .apply(app);
                    String page = response.optString("OfferwallURL");
                    // An absent OfferwallURL gives an empty string and skips the download, leaving
                    // any page saved earlier in place.
                    if (!page.isEmpty()) {
                        File folder = new File(SdkState.Local.getOfferwallFolder(app));
                        folder.mkdirs();
                        try (OutputStream out = new FileOutputStream(new File(folder, "index.html"))) {
                            out.write(BackEndClient.getInstance(app).download(page));
                        }
                    }
                } catch (Exception e) {
                    // Any parse, storage or download error ends here and is reported as a
                    // client-side failure, and initialized stays false.
                    failed(new PrivonorClientException("Invalid server response", e));
                    return;
                }
                // Set before posting, so the listener already sees isInitialized return true.
                initialized = true;
                SdkLog.debug("The SDK is initialised.");
                mainThread.post(() -> {
                    if (listener != null) {
                        listener.onInitialisationFinished();
                    }
                });
            }

            @Override
            void failed(PrivonorException e) {
                SdkLog.debug("Could not initialise the SDK: " + e.getMessage());
                mainThread.post(() -> {
                    if (listener != null) {
                        listener.onInitialisationError(e);
                    }
                });
            }
        }), "privonor-init").start();
    }
}
