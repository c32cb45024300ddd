/*
 * Reads the values that events carry from Android's APIs at call time, caching nothing. The class
 * has no fields besides its single shared instance, so that instance can serve every caller.
 */
package io.belriza;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.Locale;

/**
 * Reads the app and device data that events carry from Android's own APIs.
 */
class DeviceInfo {
    @NonNull
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    @NonNull
    static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /**
     * The app's version name as a version long: "3.7.1" gives major 3 and minor 7, in the layout
     * VersionImpl reads. A missing or unreadable part counts as 0.
     */
    long getAppVersion(@NonNull Context context) {
        // name stays null when the package can't be found, and both version parts then come out as
        // 0.
        String name = null;
        try {
            name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // The split is on a literal dot, so "3.7.1" gives ["3","7","1"], and only the first two
        // parts are used.
        final String[] parts = name == null ? new String[0] : name.split("\\.");
        // The major part goes in the upper 32 bits and the minor part in the lower 32. The mask
        // keeps a negative minor from spreading its sign into the major part. Example: "3.7" gives
        // (3 << 32) | 7 = 12884901895.
        return ((long) versionPart(parts, 0) << 32) | ((long) versionPart(parts, 1) & 0xffffffffL);
    }

    private static int versionPart(@NonNull String[] parts, int index) {
        try {
            // The regex cuts each part at its first non-digit, so "7-beta" gives 7. A part with no
            // leading digit, such as "beta", or a number too large for an int, makes parseInt
            // throw, and the part then counts as 0.
            return index < parts.length ? Integer.parseInt(parts[index].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressLint("HardwareIds")
    @Nullable
    String getAndroidId(@NonNull Context context) {
        // Settings.Secure.getString can return null, which is why this method is Nullable.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The network's country, else the SIM's, else the locale's.
     */
    @Nullable
    String getCountryIso(@NonNull Context context) {
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            // An empty value counts as missing and moves on to the next source.
            if (!TextUtils.isEmpty(telephony.getNetworkCountryIso())) return telephony.getNetworkCountryIso();
            if (!TextUtils.isEmpty(telephony.getSimCountryIso())) return telephony.getSimCountryIso();
        }
        // The locale's country is lowercased so that "US" becomes "us", matching the lowercase
        // codes the telephony manager gives.
        return Locale.getDefault().getCountry().toLowerCase(Locale.US);
    }

    @NonNull
    String getDeviceLocale(@NonNull Context context) {
        // Only the first locale in the list is used, in Locale's toString form, for example
        // "en_US".
        return context.getResources().getConfiguration().getLocales().get(0).toString();
    }

    /**
     * "wifi", "mobile", "ethernet" or "other", or "none" without an active network.
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    @NonNull
    String getConnectionType(@NonNull Context context) {
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like no active network, so both give "none".
        final NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (info == null) return "none";
        // Any network type not listed, a VPN for example, is reported as "other".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }

    @NonNull
    String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    int getOSLevel() {
        return Build.VERSION.SDK_INT;
    }
}
