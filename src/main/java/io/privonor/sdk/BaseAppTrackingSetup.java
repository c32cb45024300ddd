/*
 * Reads the device's aggregated usage statistics for each stored partner app and sends the
 * foreground seconds as one app_usage event through BackEndClient. Apps with no statistics are
 * left out of the event's metadata.
 */
package io.privonor.sdk;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports how long the user has had each stored partner app in the foreground, which is what earns
 * the rewards.
 */
final class BaseAppTrackingSetup {
    private BaseAppTrackingSetup() {
    }

    /**
     * Does nothing without the usage permission or without stored partner apps.
     */
    static void startAppActivityTracking(Context context) throws JSONException {
        List<StoredPartnerApp> apps = SdkState.Local.getPartnerApps(context);
        if (!SdkState.hasUsagePermission(context) || apps.isEmpty()) {
            return;
        }
        UsageStatsManager usageStats = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Aggregates from time zero to now, so each total covers all the history the system keeps
        // rather than a recent window.
        Map<String, UsageStats> stats = usageStats.queryAndAggregateUsageStats(0, System.currentTimeMillis());
        JSONObject seconds = new JSONObject();
        for (StoredPartnerApp app : apps) {
            UsageStats appStats = stats.get(app.appId);
            if (appStats != null) {
                // Converts milliseconds to whole seconds, truncating: 90500 ms becomes 90.
                seconds.put(app.appId, appStats.getTotalTimeInForeground() / 1000);
            }
        }
        BackEndClient.getInstance(context).sendEvent(context, "app_usage", "tracking", seconds, null, null, null, true);
    }
}
