/*
 * Gathers device checks (network, usage access), date parsing, and the SDK state kept in
 * SharedPreferencesProvider. The TOS and usage-permission reports first write or check locally,
 * and only then post to the back end, passing the listener on to BackEndClient. The nested Local
 * class keeps the partner-app list as a JSON string and names the offerwall folder that init
 * writes and PrivonorActivity loads from.
 */
package io.privonor.sdk;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device checks and the state the SDK keeps between calls.
 */
final class SdkState {
    private SdkState() {
    }

    /**
     * Whether the device has a connected network.
     */
    static boolean hasNetwork(Context context) {
        // getSystemService can return null, and that case is treated like having no network.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as none.
        return network != null && network.isConnected();
    }

    /**
     * Whether the user has granted this app the usage-stats permission.
     */
    static boolean hasUsagePermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // unsafeCheckOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts, so
        // MODE_DEFAULT, which defers to the permission check, reads as not granted.
        return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * A date in the back end's format, such as "2026-12-01T10:00:00Z"; null for none or another
     * format.
     */
    static Date parseDate(String text) {
        // Null and empty text return early, before any formatter is built.
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe; the X
            // pattern reads a trailing Z as UTC, and Locale.US keeps parsing independent of the
            // device locale.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Stores the campaigns as the back end sent them.
     */
    static void storeCampaigns(Context context, JSONArray campaigns) {
        // Replaces any earlier list stored under the campaigns key with the array's JSON text.
        SharedPreferencesProvider.edit().put("campaigns", campaigns.toString()).apply(context);
    }

    /**
     * Accepts the TOS: stored first, then reported to the back end, then the listener is told.
     */
    static void acceptTos(Context context, String subId1, String subId2, PrivonorInitialisationListener listener) {
        // The flag under key i is written before the request, so it stays set even if the report
        // fails.
        SharedPreferencesProvider.edit().put("i", true).apply(context);
        BackEndClient.getInstance(context).post(context, "/tos", new JSONObject(), subId1, subId2, listener);
    }

    /**
     * Reports the granted usage permission to the back end, then tells the listener; without the
     * permission the listener gets an error.
     */
    static void reportUsagePermissionAccepted(Context context, String subId1, String subId2, PrivonorInitialisationListener listener) {
        // Checked first, so no request is sent without the permission and the listener gets its
        // error directly.
        if (!hasUsagePermission(context)) {
            if (listener != null) {
                listener.onInitialisationError(new PrivonorException("the usage permission has not been granted"));
            }
            return;
        }
        BackEndClient.getInstance(context).post(context, "/usage-permission", new JSONObject(), subId1, subId2, listener);
    }

    static final class Local {
        private Local() {
        }

        /**
         * The partner apps stored by storePartnerApps, none before.
         */
        static List<StoredPartnerApp> getPartnerApps(Context context) {
            // A malformed entry or one without AppID stops the loop, but apps read before it are
            // still returned; a missing Title becomes an empty string.
            List<StoredPartnerApp> apps = new ArrayList<>();
            try {
                // The default "[]" gives an empty list before anything has been stored.
                JSONArray stored = new JSONArray(SharedPreferencesProvider.getString(context, "partner_apps", "[]"));
                for (int index = 0; index < stored.length(); index++) {
                    JSONObject app = stored.getJSONObject(index);
                    apps.add(new StoredPartnerApp(app.getString("AppID"), app.optString("Title")));
                }
            } catch (JSONException e) {
                SdkLog.debug("Could not read the stored partner apps.");
            }
            return apps;
        }

        static void storePartnerApps(Context context, List<StoredPartnerApp> apps) {
            // The whole array is rebuilt each time, so the stored list is replaced, not merged.
            JSONArray stored = new JSONArray();
            for (StoredPartnerApp app : apps) {
                try {
                    stored.put(new JSONObject().put("AppID", app.appId).put("Title", app.title));
                } catch (JSONException e) {
                    // The failing entry is left out while the others are still stored.
                    SdkLog.debug("Could not store the partner app " + app.appId + ".");
                }
            }
            SharedPreferencesProvider.edit().put("partner_apps", stored.toString()).apply(context);
        }

        /**
         * The folder of the offerwall's web page.
         */
        static String getOfferwallFolder(Context context) {
            // SdkInitializer writes index.html here and PrivonorActivity loads it from here, so
            // both must use this same path.
            return new File(context.getFilesDir(), "privonor-offerwall").getPath();
        }

        /**
         * This process's name, such as "com.example.app:privonor".
         */
        static String getProcessName() {
            // Application.getProcessName is available only from API level 28.
            return Application.getProcessName();
        }
    }
}
