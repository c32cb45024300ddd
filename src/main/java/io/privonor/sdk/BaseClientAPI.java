package io.privonor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidnetworking.error.ANError;

import io.privonor.protection.PrivonorProtectionLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>The central API endpoint class</h1>
 * This is the API hub for the privonor SDK, through which all the following functions can be called
 *
 */
@SuppressWarnings("JavadocReference")
class BaseClientAPI {
    /**
     * Formerly used to pay out all coins.
     *
     * @deprecated The payout no longer takes an exchange currency.
     */
    @Deprecated
    public static final int ALL_COINS = -1;

    /**
     * This event must be passed to {@link BaseClientAPI#sendUserEvent(Context, int, String)} if the
     * {@link AgbWebViewFragment} was shown.
     */
    public static final int EVENT_AGB_SHOWN = 1;

    /**
     * This event must be passed to {@link BaseClientAPI#sendUserEvent(Context, int, String)} if the
     * {@link AgbWebViewFragment} was closed because the user accepted the TOS.
     */
    public static final int EVENT_AGB_ACCEPTED = 2;

    /**
     * This event must be passed to {@link BaseClientAPI#sendUserEvent(Context, int, String)} if the
     * {@link AgbWebViewFragment} was closed because the user declined the TOS.
     */
    public static final int EVENT_AGB_DECLINED = 3;

    /**
     * This event must be passed to {@link BaseClientAPI#sendUserEvent(Context, int, String)} if
     * the user has accepted the usage permission.
     *
     * @see #requestUsagePermission(Context, PrivonorUsageManagerCallback)} for further information
     * about the usage permission.
     */
    public static final int EVENT_USAGE_PERMISSION_ACCEPTED = 4;

    /**
     * This event must be passed to {@link BaseClientAPI#sendUserEvent(Context, int, String)} if
     * the user has denied the usage permission.
     *
     * @see #requestUsagePermission(Context, PrivonorUsageManagerCallback)} for further information
     * about the usage permission.
     */
    public static final int EVENT_USAGE_PERMISSION_DENIED = 5;

    /**
     * Formerly sent when the user opened the installation page for a partner app in the
     * {@link PrivonorActivity}.
     *
     * @deprecated This event is ignored by {@link BaseClientAPI#sendUserEvent(Context, int, String)}.
     */
    @Deprecated
    public static final int EVENT_INSTALL_CLICKED = 6;

    /**
     * This event must be passed to {@link BaseClientAPI#sendUserEvent(Context, int, String)} if the
     * user starts playing a video.
     */
    public static final int EVENT_VIDEO_PLAY = 7;

    /**
     * This event must be passed to {@link BaseClientAPI#sendUserEvent(Context, int, String)} if the
     * user pauses playing a video.
     */
    public static final int EVENT_VIDEO_PAUSE = 8;

    /**
     * This event must be passed to {@link BaseClientAPI#sendUserEvent(Context, int, String)} if the
     * video has ended.
     */
    public static final int EVENT_VIDEO_ENDED = 9;

    /**
     * This event must be passed to {@link BaseClientAPI#sendUserEvent(Context, int, String)} if the
     * campaigns have been shown.
     */
    public static final int EVENT_CAMPAIGNS_SHOWN = 10;

    /**
     * Formerly sent when the user viewed a campaign.
     *
     * @deprecated This event is ignored by {@link BaseClientAPI#sendUserEvent(Context, int, String)}.
     */
    @Deprecated
    public static final int EVENT_CAMPAIGN_VIEW = 11;

    /**
     * This event must be passed to {@link BaseClientAPI#sendUserEvent(Context, int, String)} if the
     * app has been opened.
     */
    public static final int EVENT_APP_OPEN = 12;

    /**
     * This event must be passed to {@link BaseClientAPI#sendUserEvent(Context, int, String)} on the
     * first impression.
     */
    public static final int EVENT_FIRST_IMPRESSION = 13;

    /**
     * This event must be passed to {@link BaseClientAPI#sendUserEvent(Context, int, String)} if the
     * teaserApp has been shown.
     */
    public static final int EVENT_TEASER_SHOWN = 14;

    /**
     * This is the result code that must be returned by the {@link PrivonorUsageUpdateService#shouldUpdateUsageInfo(Context)}.
     * It signals that the {@link PrivonorUsageUpdateService} should process the usage information.
     */
    public static final int USAGE_PERMISSION_RETURN_SUCCESS = 5346;

    /**
     * This is the result code that must be returned by the {@link PrivonorUsageUpdateService#shouldUpdateUsageInfo(Context)}.
     * It signals that the {@link PrivonorUsageUpdateService} should NOT process the usage information.
     */
    public static final int USAGE_PERMISSION_RETURN_ERROR = 5347;

    /**
     * This callback is associated with the current run of the {@link PrivonorActivity}, to be used
     * for sending events back to the publisher about the offerwall contents and its status.
     *
     * <p>If the offerwall is closed, this <b>must</b> be manually set to null, otherwise it will
     * cause memory leaks, and any future {@link PrivonorActivity}s won't be able to be garbage
     * collected.</p>
     */
    static PrivonorOfferwallListener offerwallListener = null;

    private static boolean suppressCampaignCutoff = false;

    /**
     * Launches a SafetyNet attestation through the protection library.
     *
     * @param activity activity context
     * @param apiKey   passed on to the protection library
     * @param callback attestation status callback
     */
    public static void SafetyNetAttestation(Activity activity, String apiKey, SafetyNetCallback callback) {
        // Every protection-library outcome is passed straight to the caller's callback. A null
        // callback turns each of them into a no-op. Unlike faceVerification, no
        // protection-initialisation check runs before the call.
        try {
            PrivonorProtectionLibrary.safetyNetAttestation(activity, apiKey, new PrivonorProtectionLibrary.SafetyNetAttestationCallback() {
                @Override
                public void onScheduled() {
                    if (callback != null) {
                        callback.onScheduled();
                    }
                }

                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onPlayServicesNotAvailable() {
                    if (callback != null) {
                        callback.onPlayServicesNotAvailable();
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });

        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }


    /**
     * Sets whether the campaign cutoff is suppressed. The value is passed to the offerwall intent.
     *
     * @param suppressCampaignCutoff if to suppress the campaign cutoff
     */
    public static void setSuppressCampaignCutoff(@NonNull Context context, boolean suppressCampaignCutoff) {
        // The value lives only in a static field, not in preferences. It is lost on a process
        // restart and is not shared with another process, such as the one isPrivonorProcess()
        // detects.
        BaseClientAPI.suppressCampaignCutoff = suppressCampaignCutoff;
    }

    static boolean isSuppressCampaignCutoff() {
        return suppressCampaignCutoff;
    }

    /**
     * Use this method to check before calling {@link Privonor#getOfferwallIntent(Context)} to determine if the offerwall can be opened.
     *
     * @param context required, Context of the application
     * @return true, if the offerwall can be shown; false otherwise
     */
    public static boolean canShowOfferwall(@NonNull Context context) {
        // Uses the same initialisation check as isInitialized(). It also uses the check that
        // getOfferwallIntent reports as a missing network connection.
        if (!SdkInitializer.isInitialized() || !SdkState.hasNetwork(context)) {
            return false;
        }
        // These keys and types must match the ones getOfferwallIntent reads, so that this check
        // agrees with whether that method returns an intent.
        SharedPreferencesProvider.Values preferences = SharedPreferencesProvider.read(context,
                new SharedPreferencesProvider.Key("m", "int"), new SharedPreferencesProvider.Key("i", "boolean"),
                new SharedPreferencesProvider.Key("ao", "boolean"), new SharedPreferencesProvider.Key("ba", "boolean"),
                new SharedPreferencesProvider.Key("config_Offerwall", "boolean"));
        // Follows getOfferwallIntent's checks with one difference on fraud strength. This requires
        // exactly NONE, while getOfferwallIntent rejects only FRAUD. The content clause fails only
        // when four things all hold: the TOS are accepted, the usage permission is granted, "ao" is
        // false and the stored partner apps are none. A user who has not accepted the TOS always
        // passes it. The last clause needs either index.html in the offerwall folder or the "ba"
        // flag.
        return preferences.getBoolean("config_Offerwall", false)
                && FraudInterventionStrength.fromValue(preferences.getInt("m", 0)) == FraudInterventionStrength.NONE
                && (!preferences.getBoolean("i", false)
                || !SdkState.hasUsagePermission(context)
                || preferences.getBoolean("ao", false)
                || !SdkState.Local.getPartnerApps(context).isEmpty())
                && (new File(SdkState.Local.getOfferwallFolder(context) + "/index.html").exists() || preferences.getBoolean("ba", false));
    }

    /**
     * Use this method to check before calling {@link Privonor#getOfferwallIntent(Context)} to determine if offerwall features can be used.
     *
     * @param context required, Context of the application
     * @return true, if offerwall features can be used. false otherwise
     * @deprecated Use {@link #canShowOfferwall(Context)} to disable offerwall features for fraudulent users.
     */
    @Deprecated
    public static boolean canUseOfferwallFeatures(@NonNull Context context) {
        // Reads only the config flag, with no initialisation, network, fraud or content check. A
        // true result does not mean getOfferwallIntent will succeed.
        return SharedPreferencesProvider.getBoolean(context, "config_Offerwall", false);
    }

    /**
     * Pays out the earned coins.
     *
     * @param context            required, the app context
     * @param exchangeCurrencyId ignored
     * @param callback           whether the payout must reveal its success/failure status
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     * @deprecated Use {@link Privonor#doPayout(Context, PrivonorPayoutListener)} instead as it doesn't require
     * the exchangeCurrencyId
     */
    @Deprecated
    public static void doPayout(@NonNull final Context context, final int exchangeCurrencyId, PrivonorPayoutListener callback) throws PrivonorNotInitializedException {
        // exchangeCurrencyId is dropped, so this behaves exactly like doPayout(context, callback).
        doPayout(context, null, null, callback);
    }

    /**
     * Pays out the earned coins from privonor to the current user's default payment method.
     *
     * @param context  required, the app context
     * @param callback whether the payout must reveal its success/failure status
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void doPayout(@NonNull final Context context, PrivonorPayoutListener callback) throws PrivonorNotInitializedException {
        doPayout(context, null, null, callback);
    }

    /**
     * Pays out the earned coins from privonor to the current user's default payment method.
     *
     * @param context  required, the app context
     * @param subId1   optional
     * @param subId2   optional
     * @param callback whether the payout must reveal its success/failure status
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void doPayout(@NonNull final Context context, final String subId1, final String subId2, PrivonorPayoutListener callback) throws PrivonorNotInitializedException {
        // Throws before anything is sent, so an uninitialised call produces neither the event nor
        // the payout request.
        if (!SdkInitializer.isInitialized()) {
            SdkLog.debug("Cannot execute the payout because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        try {
            // The tracking event goes first. If it throws, the payout call is skipped and the
            // error reaches the listener like a payout failure.
            BackEndClient.getInstance(context).sendEvent(context, "do_payout", "publisher", null, null, subId1, subId2, true);
            SdkLog.debug("Paying out.");
            BackEndClient.getInstance(context).payout(context, true, callback);
        } catch (Exception e) {
            SdkLog.debug("Could not pay out: \"" + e.getMessage() + "\"");
            // A null callback is allowed, and the failure is then only logged.
            if (callback != null) {
                callback.onPayoutError(new PrivonorPayoutError(new PrivonorClientException("Failed to execute payout", e)));
            }
        }
    }

    /**
     * Launches Face Verification through the protection library, which reports back to the callback.
     *
     * @param activity activity context
     * @param callback Face Verification status callback
     * @throws PrivonorNotInitializedException if the Protection SDK is not initialized
     */
    public static void faceVerification(Activity activity, FaceVerificationCallback callback) throws PrivonorNotInitializedException {
        // Checks protection initialisation, the same check protectionIsInitialized() uses, not the
        // main SDK's. It can throw even after init() has succeeded.
        if (!ProtectionInitializer.isInitialized()) {
            throw new PrivonorNotInitializedException("protection not initialized");
        }
        try {
            // Outcomes map one to one onto FaceVerificationCallback. A null callback is allowed
            // and silences all of them.
            PrivonorProtectionLibrary.faceVerification(activity, new PrivonorProtectionLibrary.FaceVerificationCallback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onPendingReview() {
                    if (callback != null) {
                        callback.onPendingReview();
                    }
                }

                @Override
                public void onLivenessCheckFailed() {
                    if (callback != null) {
                        callback.onLivenessCheckFailed();
                    }
                }

                @Override
                public void onTosIsNotAccepted() {
                    if (callback != null) {
                        callback.onTosIsNotAccepted();
                    }
                }

                @Override
                public void onNotInitialized() {
                    if (callback != null) {
                        callback.onNotInitialized();
                    }
                }

                @Override
                public void onMaxAttemptsReached() {
                    if (callback != null) {
                        callback.onMaxAttemptsReached();
                    }
                }

                @Override
                public void onAlreadyVerified() {
                    if (callback != null) {
                        callback.onAlreadyVerified();
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous failure of the library call reaches the same onError as asynchronous
            // ones, so callers need only one error path.
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Returns the Face Verification status.
     *
     * @param context  application context
     * @param callback Face Verification status check callback
     * @throws PrivonorNotInitializedException if the Protection SDK is not initialized
     */
    public static void faceVerificationStatus(Context context, FaceVerificationStatusCallback callback) throws PrivonorNotInitializedException {
        // Has the same protection-initialisation precondition as faceVerification.
        if (!ProtectionInitializer.isInitialized()) {
            throw new PrivonorNotInitializedException("protection not initialized");
        }
        try {
            // Outcomes map one to one onto FaceVerificationStatusCallback. Synchronous failures
            // also end in onError below.
            PrivonorProtectionLibrary.faceVerificationStatus(context, new PrivonorProtectionLibrary.FaceVerificationStatusCallback() {
                @Override
                public void onNotVerified() {
                    if (callback != null) {
                        callback.onNotVerified();
                    }
                }

                @Override
                public void onVerified() {
                    if (callback != null) {
                        callback.onVerified();
                    }
                }

                @Override
                public void onPendingReview() {
                    if (callback != null) {
                        callback.onPendingReview();
                    }
                }

                @Override
                public void onTosIsNotAccepted() {
                    if (callback != null) {
                        callback.onTosIsNotAccepted();
                    }
                }

                @Override
                public void onNotInitialized() {
                    if (callback != null) {
                        callback.onNotInitialized();
                    }
                }

                @Override
                public void onMaxAttemptsReached() {
                    if (callback != null) {
                        callback.onMaxAttemptsReached();
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Returns the Intent to display in your app to start the offerwall.
     *
     * @param context required, the app context
     * @return the intent for displaying the offerwall
     * @throws PrivonorException if the SDK is not initialized, the user is not allowed to use the offerwall or the offerwall is unavailable
     */
    @NonNull
    public static Intent getOfferwallIntent(@NonNull final Context context) throws PrivonorException {
        return getOfferwallIntent(context, null, null);
    }

    /**
     * Returns the {@link Intent} to display in your app to start the offerwall.
     *
     * @param context required, the app context
     * @param subId1  optional, custom identifiable parameter. Will be transmitted back to the server along with all other events.
     * @param subId2  optional, custom identifiable parameter. Will be transmitted back to the server along with all other events.
     * @return the intent for displaying the offerwall
     * @throws PrivonorException if validation fails for multiple reason
     */
    @NonNull
    public static Intent getOfferwallIntent(@NonNull Context context, String subId1, String subId2) throws PrivonorException {
        // Checks run in a fixed order, and each one throws: initialisation, offerwall enabled for
        // the API key, fraud strength, network, content, then web files. The first failing check
        // decides the message the caller sees.
        if (!SdkInitializer.isInitialized()) {
            SdkLog.debug("Cannot show offerwall because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        SharedPreferencesProvider.Values preferences = SharedPreferencesProvider.read(context,
                new SharedPreferencesProvider.Key("m", "int"), new SharedPreferencesProvider.Key("i", "boolean"),
                new SharedPreferencesProvider.Key("ao", "boolean"), new SharedPreferencesProvider.Key("ba", "boolean"),
                new SharedPreferencesProvider.Key("config_Offerwall", "boolean"));
        if (!preferences.getBoolean("config_Offerwall", false)) {
            SdkLog.debug("Cannot show offerwall because it is not available for this SDK hash.");
            throw new PrivonorException("offerwall not available for this api key");
        }
        // "m" is an int mapped through FraudInterventionStrength.fromValue and defaults to 0 when
        // unset. The three boolean flags default to false.
        int fraudStrength = preferences.getInt("m", 0);
        boolean tosAccepted = preferences.getBoolean("i", false);
        boolean appOffersAvailable = preferences.getBoolean("ao", false);
        boolean bannerAdsAvailable = preferences.getBoolean("ba", false);

        FraudInterventionStrength fraudInterventionStrength = FraudInterventionStrength.fromValue(fraudStrength);
        // Only FRAUD blocks here, whereas canShowOfferwall accepts only NONE.
        if (fraudInterventionStrength == FraudInterventionStrength.FRAUD) {
            SdkLog.debug("Cannot show offerwall because it is not available for this user.");
            throw new PrivonorException("not available for this user");
        }
        if (!SdkState.hasNetwork(context)) {
            SdkLog.debug("Cannot show the offerwall because the device doesn't have a network connection.");
            throw new PrivonorException("cannot display the offerwall without a network connection");
        }
        // Sent after the fraud and network checks but before the content checks. It is recorded
        // even when the call then throws "no content available" or "offerwall not available".
        BackEndClient.getInstance(context).sendEvent(context, "first_impression", "user", null, null, subId1, subId2, true);
        // Example: TOS accepted, permission granted, "ao" false and an empty list together throw.
        // Flipping any one of the four lets the call go on.
        if (tosAccepted && SdkState.hasUsagePermission(context) && !appOffersAvailable && SdkState.Local.getPartnerApps(context).isEmpty()) {  //Only if all of these are true, we don't have any web content to show.
            SdkLog.debug("Cannot show the offerwall because no content is available.");
            throw new PrivonorException("no content available");
        }
        // Local web content or banner ads is enough on its own. Only with neither does this throw.
        if (!new File(SdkState.Local.getOfferwallFolder(context) + "/index.html").exists() && !bannerAdsAvailable) {
            SdkLog.debug("Cannot show the offerwall because it is not available.");
            throw new PrivonorException("offerwall not available");
        } else {
            try {
                // Tracking starts and the success event is sent before the intent is built. Any
                // exception from these steps is rethrown as PrivonorException, so the success event
                // may already be sent when the call fails.
                BaseAppTrackingSetup.startAppActivityTracking(context);
                BackEndClient.getInstance(context).sendEvent(context, "offerwall_show_successful", "publisher", null, null, subId1, subId2, true);
                Intent intent = new Intent(context, PrivonorActivity.class);
                // Null subIds are stored as null extras rather than left out.
                intent.putExtra("privonor-subid1", subId1);
                intent.putExtra("privonor-subid2", subId2);
                // The cutoff flag is captured when the intent is built. A later
                // setSuppressCampaignCutoff call does not change an intent already returned.
                intent.putExtra("suppress-campaign-cutoff", isSuppressCampaignCutoff());
                new SharedPreferencesProvider.Editor()
                        .put("ah", subId1)
                        .put("ai", subId2)
                        .apply(context);
                return intent;
            } catch (Exception e) {
                SdkLog.debug("Could not create offerwall Intent.");
                throw new PrivonorException(e);
            }
        }
    }

    @Nullable
    public static String getUserId(@NonNull Context context) {
        // Returns null when nothing is stored under "g".
        return SharedPreferencesProvider.getString(context, "g", null);
    }

    /**
     * Returns the current privonor SDK version.
     *
     * @return the version
     */
    @SuppressWarnings("SameReturnValue")
    public static int getVersion() {
        return 38;
    }

    /**
     * Returns the current privonor SDK version name.
     *
     * @return the version name
     */
    public static String getVersionName() {
        return "1.4.12";
    }

    /**
     * Returns whether the TOS have been accepted by the user.
     *
     * @param context required, the app context
     * @return true if the TOS have been accepted, false otherwise
     */
    public static boolean hasAcceptedTOS(@NonNull Context context) {
        // Reads the stored flag only. The same "i" flag takes part in the offerwall content check.
        return SharedPreferencesProvider.getBoolean(context, "i", false);
    }

    /**
     * Returns whether the usage permission has been accepted.
     *
     * @param context required, the app context
     * @return true, if the user has accepted the usage permission, false, if the user hasn't accepted the usage permission
     */
    public static boolean hasAcceptedUsagePermission(@NonNull Context context) {
        // This is the same state that makes requestUsagePermission report acceptance at once
        // without starting a permission flow.
        return SdkState.hasUsagePermission(context);
    }

    /**
     * Initializes the SDK.
     *
     * @param context required, the app context
     * @param apiKey  required, identifies a specific app ID
     */
    public static void init(@NonNull Context context, String apiKey) {
        // All init overloads call SdkInitializer.initialize. Missing subIds become null, and a
        // missing options object becomes a fresh default Privonor.Options.
        SdkInitializer.initialize(context, apiKey, new Privonor.Options(), null, null, null);
    }

    /**
     * Initializes the SDK.
     *
     * @param context required, the app context
     * @param apiKey  required, identifies a specific app ID
     * @param options required, options can be changed from the default SDK initialisation.
     */
    public static void init(@NonNull Context context, String apiKey, Privonor.Options options) {
        SdkInitializer.initialize(context, apiKey, options, null, null, null);
    }

    /**
     * Initializes the SDK.
     *
     * @param context  required, the app context
     * @param apiKey   required, identifies a specific app ID
     * @param options  required, options can be changed from the default SDK initialisation.
     * @param callback optional, for handling the result/status of the initialisation
     */
    public static void init(@NonNull Context context, String apiKey, Privonor.Options options, PrivonorInitialisationListener callback) {
        SdkInitializer.initialize(context, apiKey, options, null, null, callback);
    }

    /**
     * Initializes the SDK.
     *
     * @param context  required, the app context
     * @param apiKey   required, identifies a specific app ID
     * @param options  required, options can be changed from the default SDK initialisation.
     * @param subId1   optional, custom identifiable parameter. Will be transmitted back to the server along with all other events.
     * @param subId2   optional, custom identifiable parameter. Will be transmitted back to the server along with all other events.
     * @param callback optional, for handling the result/status of the initialisation
     */
    public static void init(Context context, String apiKey, Privonor.Options options, String subId1, String subId2, PrivonorInitialisationListener callback) {
        SdkInitializer.initialize(context, apiKey, options, subId1, subId2, callback);
    }

    /**
     * Initializes the SDK.
     *
     * @param context  required, the app context
     * @param apiKey   required ; identifies a app id
     * @param callback optional, for handling the result/status of the initialisation
     */
    public static void init(@NonNull Context context, String apiKey, PrivonorInitialisationListener callback) {
        SdkInitializer.initialize(context, apiKey, new Privonor.Options(), null, null, callback);
    }

    /**
     * Check whether a process is run in privonor process.
     *
     * @return True if current process is privonor otherwise False.
     */
    public static boolean isPrivonorProcess() {
        // Android names a process declared as ":privonor" "<package>:privonor", so the suffix identifies
        // it. A null name counts as not the privonor process.
        String processName = SdkState.Local.getProcessName();
        return processName != null && processName.endsWith(":privonor");
    }

    /**
     * Returns the SDK's initialization status.
     *
     * @return true, if the SDK is initialised; false, it is not
     */
    public static boolean isInitialized() {
        return SdkInitializer.isInitialized();
    }

    /**
     * Returns whether or not the current user is a new user. Always returns false once initialised.
     *
     * @param context required, the app context
     * @return false
     * @throws PrivonorNotInitializedException if the SDK is not initialised
     */
    public static boolean isNewUser(Context context) throws PrivonorNotInitializedException {
        // Only the initialisation check has an effect. Once it passes, the result is always false.
        if (!SdkInitializer.isInitialized()) {
            throw new PrivonorNotInitializedException("not initialized");
        }

        return false;
    }

    /**
     * Initializes the Protection SDK.
     *
     * @param context  required, the app context
     * @param apiKey   required, identifies a specific app ID
     * @param options  recommended, options containing config for Protection SDK.
     * @param callback optional, for handling the result/status of the initialisation
     */
    public static void protectionInit(@NonNull Context context, String apiKey, Privonor.Options options, PrivonorInitialisationListener callback) {
        // Protection initialisation is separate from init(). faceVerification and
        // faceVerificationStatus depend on this one, not on the main SDK.
        ProtectionInitializer.initialize(context, apiKey, options, null, null, callback);
    }

    /**
     * Initializes the Protection SDK.
     *
     * @param context  required, the app context
     * @param apiKey   required, identifies a specific app ID
     * @param options  recommended, options containing config for Protection SDK.
     * @param subId1   optional, custom identifiable parameter. Will be transmitted back to the server along with all other events.
     * @param subId2   optional, custom identifiable parameter. Will be transmitted back to the server along with all other events.
     * @param callback optional, for handling the result/status of the initialisation
     */
    public static void protectionInit(@NonNull Context context, String apiKey, Privonor.Options options,
                                      String subId1, String subId2, PrivonorInitialisationListener callback) {
        ProtectionInitializer.initialize(context, apiKey, options, subId1, subId2, callback);
    }

    /**
     * Returns the Protection SDK's initialization status.
     *
     * @return true if the Protection SDK has been successfully initialized, false if it hasn't
     */
    public static boolean protectionIsInitialized() {
        return ProtectionInitializer.isInitialized();
    }

    /**
     * Removes the offerwall listener that was previously set with
     * {@link #setOfferwallListener(PrivonorOfferwallListener)}.
     */
    public static void removeOfferwallListener() {
        offerwallListener = null;
    }

    /**
     * Fetches the installed partner apps from the server.
     *
     * @param context  required, the app context
     * @param callback optional, for handling the result/status of this request
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void requestInstalledPartnerApps(@NonNull Context context, PrivonorCampaignListener callback)
            throws PrivonorNotInitializedException {
        BaseClientAPI.requestInstalledPartnerApps(context, null, null, callback);
    }

    /**
     * Fetches the installed partner apps from the server.
     *
     * @param context  required, the app context
     * @param subId1   optional
     * @param subId2   optional
     * @param callback optional, for handling the result/status of this request
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void requestInstalledPartnerApps(@NonNull final Context context, final String subId1, final String subId2, final PrivonorCampaignListener callback)
            throws PrivonorNotInitializedException {
        // Order matters. An uninitialised SDK throws, and a null listener is only logged before
        // returning. Every later failure, including the config check, goes to the listener instead
        // of being thrown.
        if (!SdkInitializer.isInitialized()) {
            SdkLog.debug("Cannot request installed partner apps because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        if (callback == null) {
            SdkLog.debug("Cannot request installed partner apps because the listener is null.");
            return;
        }
        if (!SharedPreferencesProvider.getBoolean(context, "config_Offerwall", false)) {
            SdkLog.debug("Cannot request installed partner apps because the offerwall features are not available for this SDK hash.");
            callback.onCampaignsReceivedError(new PrivonorCampaignResponseError(new PrivonorException("offerwall features not available for this api key")));
            return;
        }
        try {
            // App-activity tracking starts before the request, as in getOfferwallIntent and
            // requestPartnerApps.
            BaseAppTrackingSetup.startAppActivityTracking(context);
            BackEndClient.getInstance(context).sendEvent(context, "request_installed_partner_apps", "publisher", null, null, subId1, subId2, true);
            SdkLog.debug("Requesting installed partner apps.");
            BackEndClient.getInstance(context).requestInstalledPartnerApps(context, true, callback);
        } catch (Exception e) {
            SdkLog.debug("An error occurred while requesting the installed partner apps.");
            callback.onCampaignsReceivedError(new PrivonorCampaignResponseError(new PrivonorClientException("Failed to request installed partner apps", e)));
        }
    }

    /**
     * Fetches partner apps from the server and adds them to the container.
     *
     * <p>The click ID in the returned apps is null.</p>
     *
     * @param context   required, the app context
     * @param container required, the ViewGroup to which the recommended ads are added
     * @param callback  optional, for handling the result/status of this request
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void requestPartnerApps(@NonNull Context context, FrameLayout container, PrivonorCampaignListener callback) throws PrivonorNotInitializedException {
        BaseClientAPI.requestPartnerApps(context, container, null, null, callback);
    }

    /**
     * Fetches partner apps from the server and adds them to the container.
     *
     * <p>The click ID in the returned apps is null.</p>
     *
     * @param context   required, the app context
     * @param container required, the ViewGroup to which the recommended ads are added
     * @param callback  optional, for handling the result/status of this request
     * @param subId1    optional
     * @param subId2    optional
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void requestPartnerApps(final Context context, final FrameLayout container, final String subId1, final String subId2, final PrivonorCampaignListener callback)
            throws PrivonorNotInitializedException {
        // Uses the same precondition order as requestInstalledPartnerApps. A null container is
        // reported to the listener rather than thrown.
        if (!SdkInitializer.isInitialized()) {
            SdkLog.debug("Cannot request partner apps because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        if (callback == null) {
            SdkLog.debug("Cannot request partner apps because the listener is null.");
            return;
        }
        if (container == null) {
            SdkLog.debug("Cannot request partner apps because the container is null.");
            callback.onCampaignsReceivedError(new PrivonorCampaignResponseError(new PrivonorClientException("container must not be null")));
            return;
        }
        if (!SharedPreferencesProvider.getBoolean(context, "config_Offerwall", false)) {
            SdkLog.debug("Cannot request partner apps because offerwall features are not available for this SDK hash.");
            callback.onCampaignsReceivedError(new PrivonorCampaignResponseError(new PrivonorException("offerwall features not available for this api key")));
            return;
        }
        try {
            BaseAppTrackingSetup.startAppActivityTracking(context);
            BackEndClient.getInstance(context).sendEvent(context, "request_partner_apps", "publisher", null, null, subId1, subId2, true);
            SdkLog.debug("Requesting partner apps.");
            BackEndClient.getInstance(context).requestPartnerApps(context, subId1, subId2, false, true, new ResponseHandler(context) {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing "Campaigns" array, or a missing required field in any entry,
                        // throws JSONException. That fails the whole response, so no partial list
                        // is delivered.
                        JSONArray campaignsArray = response.getJSONArray("Campaigns");
                        ArrayList<PrivonorPartnerApp> campaigns = new ArrayList<>(campaignsArray.length());
                        HashMap<String, String> iconUrls = new HashMap<>();
                        ArrayList<StoredPartnerApp> campaignObjects = new ArrayList<>(campaignsArray.length());
                        for (int i = 0; i < campaignsArray.length(); i++) {
                            JSONObject campaignJson = campaignsArray.getJSONObject(i);
                            String appId = campaignJson.getString("AppID");
                            String title = campaignJson.getString("Title");
                            String shortDescription = campaignJson.getString("Description");
                            String iconImageUrl = campaignJson.getString("IconImageURL");
                            String landscapeImageUrl = campaignJson.getString("LandscapeImageURL");
                            // Optional fields fall back to null, false or 1.0 when absent.
                            String videoUrl = campaignJson.optString("VideoURL", null);
                            // Always null, as the method documentation states for apps returned
                            // this way.
                            String clickId = null;
                            boolean isAutoClickEnabled = campaignJson.getBoolean("IsAutoClickEnabled");
                            String clickUrl = campaignJson.optString("ClickURL", null);
                            String impressionUuid = campaignJson.optString("CreativeSetUUID", null);
                            boolean isInAppPurchaseEnabled = campaignJson.optBoolean("InAppPurchaseEnabled", false);
                            Date dateAdded = SdkState.parseDate(campaignJson.optString("CreatedAt", null));
                            double rewardMultiplier = campaignJson.optDouble("Multiplier", 1.0);
                            String appCategory = campaignJson.optString("AppCategory", null);
                            String portraitImageUrl = campaignJson.optString("PortraitImageURL", null);
                            String portraitVideoUrl = campaignJson.optString("PortraitVideoURL", null);
                            // "RewardConfig" is required. An empty array yields an app with no
                            // reward levels. Levels keep the server's order and values.
                            JSONArray rewardConfigArray = campaignJson.getJSONArray("RewardConfig");
                            ArrayList<BasePrivonorPartnerApp.RewardLevel> entries = new ArrayList<>(rewardConfigArray.length());
                            for (int j = 0; j < rewardConfigArray.length(); j++) {
                                JSONObject rewardConfigJson = rewardConfigArray.getJSONObject(j);
                                int step = rewardConfigJson.getInt("Level");
                                long timeRequired = rewardConfigJson.getLong("Seconds");
                                long coinsEarned = rewardConfigJson.getLong("Coins");
                                entries.add(new BasePrivonorPartnerApp.RewardLevel(step, timeRequired, coinsEarned));
                            }
                            campaigns.add(new PrivonorPartnerApp(appId, title, shortDescription, iconImageUrl, landscapeImageUrl, videoUrl, clickId, entries, isAutoClickEnabled, clickUrl, impressionUuid, isInAppPurchaseEnabled, dateAdded, rewardMultiplier, appCategory, portraitImageUrl, portraitVideoUrl));
                            campaignObjects.add(new StoredPartnerApp(appId, title));
                            // Apps with an empty icon URL are left out of the icon download. A
                            // repeated AppID keeps the last non-empty URL.
                            if (!iconImageUrl.isEmpty()) {
                                iconUrls.put(appId, iconImageUrl);
                            }
                        }
                        SdkState.storeCampaigns(context, campaignsArray);
                        SdkState.Local.storePartnerApps(context, campaignObjects);
                        new SaveIconsTask("get-and-save-icons", iconUrls).execute(context);
                        // A promo event needs a factor above 1 and both dates parsed. A factor of
                        // 1.5 with both dates gives an event. A factor of 1.0, or a missing date,
                        // leaves it null.
                        double startBoostPercent = response.optDouble("EventBoostFactor", 1.0);
                        Date startBoostDate = SdkState.parseDate(response.optString("EventBoostStartDate", null));
                        Date stopBoostDate = SdkState.parseDate(response.optString("EventBoostStopDate", null));
                        PrivonorPromoEvent promoEvent = null;
                        if (startBoostPercent > 1 && startBoostDate != null && stopBoostDate != null) {
                            promoEvent = new PrivonorPromoEvent(startBoostPercent, startBoostDate, stopBoostDate);
                        }
                        SdkLog.debug("Successfully requested partner apps.");
                        callback.onCampaignsReceived(new PrivonorCampaignResponse(campaigns, 0d, 0, promoEvent));
                    } catch (JSONException e) {
                        SdkLog.debug("An error occurred while requesting the partner apps (1).");
                        callback.onCampaignsReceivedError(new PrivonorCampaignResponseError(new PrivonorClientException("Invalid server response", e)));
                    }
                }

                @Override
                public void onResponse(JSONArray response) {
                    // Only a JSON object body is parsed. An array or raw string body is reported
                    // as an error.
                    SdkLog.debug("An error occurred while requesting the partner apps (3).");
                    callback.onCampaignsReceivedError(new PrivonorCampaignResponseError(new PrivonorClientException("Unexpected server response (JSONArray)")));
                }

                @Override
                public void onResponse(String response) {
                    SdkLog.debug("An error occurred while requesting the partner apps (2).");
                    callback.onCampaignsReceivedError(new PrivonorCampaignResponseError(new PrivonorClientException("Unexpected server response (string)")));
                }

                @Override
                public void onError(ANError error) {
                    // super.onError may throw ServerErrorException. That path reports the code it
                    // carries instead of the ANError's.
                    try {
                        super.onError(error);
                        SdkLog.debug("An error occurred while requesting the partner apps (4).");
                        callback.onCampaignsReceivedError(new PrivonorCampaignResponseError(new PrivonorServerException("A server error occurred (HTTP " + error.getErrorCode() + ")", error)));
                    } catch (ServerErrorException e) {
                        SdkLog.debug("An error occurred while requesting the partner apps (5).");
                        callback.onCampaignsReceivedError(new PrivonorCampaignResponseError(new PrivonorServerException("A server error occurred (HTTP " + e.getErrorCode() + ")", e)));
                    }
                }
            });
            // Runs once the request call above has returned. If it throws, the listener gets the
            // generic failure below.
            BackEndClient.getInstance(context).showPartnerAppsIn(context, container, true);
        } catch (Exception e) {
            SdkLog.debug("An error occurred while requesting the partner apps (6).");
            callback.onCampaignsReceivedError(new PrivonorCampaignResponseError(new PrivonorClientException("Failed to request partner apps", e)));
        }
    }

    /**
     * Fetches pending rewards from the server.
     *
     * @param context  required, the app context
     * @param callback optional, for handling the result/status of this request
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void requestRewards(@NonNull final Context context, final PrivonorRewardListener callback)
            throws PrivonorNotInitializedException {
        BaseClientAPI.requestRewards(context, null, null, callback);
    }

    /**
     * Fetches pending rewards from the server.
     *
     * @param context  required, the app context
     * @param subId1   optional
     * @param subId2   optional
     * @param callback optional, for handling the result/status of this request
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void requestRewards(@NonNull final Context context, final String subId1, final String subId2, final PrivonorRewardListener callback)
            throws PrivonorNotInitializedException {
        // Uses the same precondition order as the partner-app requests. A null listener is only
        // logged.
        if (!SdkInitializer.isInitialized()) {
            SdkLog.debug("Cannot request the rewards because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        if (callback == null) {
            SdkLog.debug("Cannot request the rewards because the listener is null.");
            return;
        }
        if (!SharedPreferencesProvider.getBoolean(context, "config_Offerwall", false)) {
            SdkLog.debug("Cannot request the rewards because the offerwall features are not available for this SDK hash.");
            callback.onUserReceivesRewardError(new PrivonorRewardResponseError(new PrivonorException("offerwall features not available for this api key")));
            return;
        }
        try {
            // The event goes before the request. A throw from either ends in
            // onUserReceivesRewardError.
            BackEndClient.getInstance(context).sendEvent(context, "request_rewards", "publisher", null, null, subId1, subId2, true);
            SdkLog.debug("Requesting rewards.");
            BackEndClient.getInstance(context).requestRewards(context, true, callback);
        } catch (Exception e) {
            SdkLog.debug("Could not request rewards: \"" + e.getMessage() + "\".");
            callback.onUserReceivesRewardError(new PrivonorRewardResponseError(new PrivonorException("Failed to request rewards", e)));
        }
    }

    /**
     * Request usage permission.
     *
     * @param context  required
     * @param callback optional, for handling the usage permission status
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void requestUsagePermission(@NonNull Context context, PrivonorUsageManagerCallback callback)
            throws PrivonorNotInitializedException {
        // Defaults to error code 0 and no automatic return.
        requestUsagePermission(context, callback, 0, false);
    }

    /**
     * Request usage permission.
     *
     * @param context    application context
     * @param callback   usage permission request callback
     * @param errorCode  in case of failure, the error code to set in the intent returned by {@link Activity#getIntent()}.
     *                   Do not use this code for any other purpose.
     * @param autoReturn true, whether the user should be automatically brought back to the app when the usage permission
     *                   is accepted. In this case, your
     *                   {@link PrivonorUsageUpdateService#shouldUpdateUsageInfo(Context)} must return
     *                   {@link BaseClientAPI#USAGE_PERMISSION_RETURN_SUCCESS} or
     *                   {@link BaseClientAPI#USAGE_PERMISSION_RETURN_ERROR} before any other processing happens.
     *                   Requires the context to be an Activity.
     * @throws PrivonorNotInitializedException if the SDK has not been initialized
     */
    public static void requestUsagePermission(Context context, PrivonorUsageManagerCallback callback, int errorCode, boolean autoReturn)
            throws PrivonorNotInitializedException {
        requestUsagePermission(context, null, null, callback, errorCode, autoReturn);
    }

    /**
     * Request usage permission.
     *
     * @param context    application context
     * @param callback   optional, for handling the result/status of this request
     * @param autoReturn whether the user should be automatically brought back to the app when the usage permission
     *                   is accepted
     * @throws PrivonorNotInitializedException if the SDK has not been initialized
     */
    public static void requestUsagePermission(@NonNull final Context context, final PrivonorUsageManagerCallback callback, boolean autoReturn)
            throws PrivonorNotInitializedException {
        requestUsagePermission(context, callback, 0, autoReturn);
    }

    /**
     * Request usage permission.
     *
     * @param context    required, the app context
     * @param subId1     optional
     * @param subId2     optional
     * @param callback   optional, for handling the result/status of this request
     * @param errorCode  in case of failure, the error code to set in the intent returned by {@link Activity#getIntent()}
     * @param autoReturn whether the user should be automatically brought back to the app when the usage permission
     *                   is accepted
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void requestUsagePermission(final Context context, String subId1, String subId2, final PrivonorUsageManagerCallback callback, int errorCode, boolean autoReturn)
            throws PrivonorNotInitializedException {
        if (!SdkInitializer.isInitialized()) {
            SdkLog.debug("Cannot request the usage permission because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        // autoReturn needs an Activity because both result callbacks cast the context to Activity
        // to return the user. Rejecting it here keeps that cast from failing later. With a null
        // callback the call just returns.
        if (autoReturn && !(context instanceof Activity)) {
            if (callback != null) {
                SdkLog.debug("If the user should automatically return to your app after accepting the usage permission, you must pass the Activity to requestUsagePermission.");
                callback.onUsagePermissionError(new PrivonorException("if the user should automatically return to your app after accepting the usage permission, you must pass the Activity to requestUsagePermission"));
            }
            return;
        }
        // If the permission is already granted, success is reported at once and no permission flow
        // starts, so autoReturn has no effect.
        if (SdkState.hasUsagePermission(context)) {
            if (callback != null) {
                SdkLog.debug("The user has already accepted the usage permission.");
                callback.onUsagePermissionAccepted();
            }
            return;
        }

        SdkLog.debug("Requesting the usage permission.");
        // The errorCode goes to UsagePermissionRequest, not to the callback. Results arrive through
        // UsagePermissionCallback, which stores the acceptance before notifying the caller.
        new UsagePermissionRequest(new UsagePermissionCallback(context, subId1, subId2, autoReturn, callback), errorCode).start(context, subId1, subId2);
    }

    /**
     * Sends user related events to backend like if TOS were shown or ware user accepted the usage
     * permission. Unknown and deprecated event IDs are ignored.
     *
     * @param context  required, the app context
     * @param eventId  required, id of the event
     * @param videoId  optional, pass null if the event has no videoId attached
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void sendUserEvent(@NonNull Context context, int eventId, String videoId) throws PrivonorNotInitializedException {
        sendUserEvent(context, eventId, videoId, null, null);
    }

    /**
     * Sends user related events to backend like if TOS were shown or ware user accepted the usage
     * permission. Unknown and deprecated event IDs are ignored.
     *
     * @param context  required, the app context
     * @param eventId  required, id of the event
     * @param videoId  optional, may pass null if the event has no videoId attached
     * @param subId1   optional
     * @param subId2   optional
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void sendUserEvent(@NonNull Context context, int eventId, String videoId, String subId1, String subId2) throws PrivonorNotInitializedException {
        if (!SdkInitializer.isInitialized()) {
            SdkLog.debug("Cannot send a user event because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        final String eventName;
        JSONObject metaData = null;
        // Each event ID maps to a fixed event name. Deprecated IDs 6 and 11 and any unknown ID
        // fall to the default branch and return without sending or throwing.
        switch (eventId) {
            case EVENT_AGB_SHOWN:
                eventName = "agb_shown";
                break;
            case EVENT_AGB_ACCEPTED:
                eventName = "agb_accepted";
                break;
            case EVENT_AGB_DECLINED:
                eventName = "agb_declined";
                break;
            case EVENT_USAGE_PERMISSION_ACCEPTED:
                eventName = "usage_permission_accepted";
                break;
            case EVENT_USAGE_PERMISSION_DENIED:
                eventName = "usage_permission_denied";
                break;
            case EVENT_CAMPAIGNS_SHOWN:
                eventName = "campaigns_screen_shown";
                break;
            case EVENT_VIDEO_PLAY:
                eventName = "video_play";
                // The three video events attach the video ID as "VideoAppId". With a null videoId,
                // JSONObject.put removes the key, so the metadata is sent as an empty object.
                try {
                    metaData = new JSONObject();
                    metaData.put("VideoAppId", videoId);
                } catch (Exception ignored) {
                    SdkLog.debug("An error occurred while sending a user event.");
                    return;
                }
                break;
            case EVENT_VIDEO_PAUSE:
                eventName = "video_pause";
                try {
                    metaData = new JSONObject();
                    metaData.put("VideoAppId", videoId);
                } catch (Exception ignored) {
                    SdkLog.debug("An error occurred while sending a user event.");
                    return;
                }
                break;
            case EVENT_VIDEO_ENDED:
                eventName = "video_ended";
                try {
                    metaData = new JSONObject();
                    metaData.put("VideoAppId", videoId);
                } catch (Exception ignored) {
                    SdkLog.debug("An error occurred while sending a user event.");
                    return;
                }
                break;
            case EVENT_APP_OPEN:
                eventName = "app_open";
                break;
            case EVENT_FIRST_IMPRESSION:
                eventName = "first_impression";
                break;
            case EVENT_TEASER_SHOWN:
                eventName = "teaser_shown";
                break;
            default:
                return;
        }
        // Send failures are only logged. The caller is never told that an event was lost.
        try {
            SdkLog.debug("Sending user event \"" + eventName + "\".");
            BackEndClient.getInstance(context).sendEvent(context, eventName, "user", metaData, null, subId1, subId2, true);
        } catch (Exception ignored) {
            SdkLog.debug("An error occurred while sending a user event.");
        }
    }

    /**
     * Sets the activity in which your app displays the installed partner apps.
     *
     * @param context required, the app context
     * @param cls     required, the activity class
     * @throws PrivonorException if cls is null
     */
    public static void setInstalledAppsActivity(@NonNull Context context, Class<? extends Activity> cls) throws PrivonorException {
        if (cls == null) {
            throw new PrivonorException("The activity must not be null");
        }
        // The class is stored by canonical name under "ak". getCanonicalName returns null for
        // anonymous and local classes, so such classes store null.
        String clsCanonicalName = cls.getCanonicalName();
        SharedPreferencesProvider.edit().put("ak", clsCanonicalName).apply(context);
    }

    /**
     * Contains the implementation of the {@link PrivonorOfferwallListener} used to respond to user
     * interaction in the offerwall.
     *
     * <p>If the offerwall is closed, this <b>must</b> be manually removed by calling
     * {@link #removeOfferwallListener()}, otherwise it will cause memory leaks, and any future
     * {@link PrivonorActivity}s won't be able to be garbage collected.</p>
     *
     * @param callback optional, handles events that occur inside the offerwall
     */
    public static void setOfferwallListener(PrivonorOfferwallListener callback) {
        // Replaces any earlier listener, since only one is held per process.
        offerwallListener = callback;
    }

    /**
     * Saves the profile data to the server.
     *
     * @param context required, the app context
     * @param userId  to be supplied by the publisher, the real user ID; pass null to use an privonor-generated ID
     * @param gender  the gender's ID used internally
     * @param year    the user's year of birth
     * @param month   the month of birth, as used by {@link Calendar}
     * @param day     the user's day of birth
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void setProfile(@NonNull Context context, String userId, PrivonorGender gender, int year, int month, int day) throws PrivonorNotInitializedException {
        if (!SdkInitializer.isInitialized()) {
            SdkLog.debug("Cannot set the profile because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        try {
            // Calendar months are zero-based: year 1990, month 0, day 15 gives 15 January 1990.
            // The time of day stays at the current time. The default lenient Calendar rolls
            // out-of-range values over, so month 12 becomes January of the next year.
            Calendar birthday = Calendar.getInstance();
            //noinspection MagicConstant
            birthday.set(year, month, day);
            setProfile(context, userId, new PrivonorUserProfile(gender, birthday.getTime()), null, null);
        } catch (Exception ignored) {
            SdkLog.debug("Cannot set the profile because the birthday " + year + "-" + month + "-" + day + " cannot be converted to a Calendar.");
        }
    }

    /**
     * Saves the profile data to the server.
     *
     * @param context   required, the app context
     * @param userId    to be supplied by the publisher, the real user ID; pass null to use an privonor-generated ID
     * @param gender    the gender's ID used internally
     * @param birthday  the user's date of birth
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void setProfile(@NonNull Context context, String userId, PrivonorGender gender, Date birthday) throws PrivonorNotInitializedException {
        // Has no initialisation check of its own. The five-argument overload performs it.
        setProfile(context, userId, new PrivonorUserProfile(gender, birthday), null, null);
    }

    /**
     * Saves the profile data to the server.
     *
     * @param context   required, the app context
     * @param userId    to be supplied by the publisher, the real user ID; pass null to use an privonor-generated ID
     * @param gender    the gender's ID used internally
     * @param birthday  the user's date of birth
     * @param subId1    optional
     * @param subId2    optional
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void setProfile(@NonNull Context context, String userId, PrivonorGender gender, Date birthday, String subId1, String subId2) throws PrivonorNotInitializedException {
        setProfile(context, userId, new PrivonorUserProfile(gender, birthday), subId1, subId2);
    }

    /**
     * Saves the profile data to the server.
     *
     * @param context   required, the app context
     * @param userId    to be supplied by the publisher, the real user ID; pass null to use an privonor-generated ID
     * @param profile   required, contains all the required information
     * @param subId1    optional
     * @param subId2    optional
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void setProfile(@NonNull final Context context, String userId, PrivonorUserProfile profile, String subId1, String subId2) throws PrivonorNotInitializedException {
        if (!SdkInitializer.isInitialized()) {
            SdkLog.debug("Cannot set the profile because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }

        try {
            // The event goes first, then the profile update. Failures are only logged and there is
            // no callback, so the caller cannot tell whether the profile was saved.
            BackEndClient.getInstance(context).sendEvent(context, "update_profile", "publisher", null, null, subId1, subId2, true);
            SdkLog.debug("Setting profile.");
            BackEndClient.getInstance(context).updateProfile(context, userId, profile, true);
        } catch (Exception e) {
            SdkLog.debug("Could not set profile: \"" + e.getMessage() + "\".");
        }
    }

    /**
     * Sets the activity in which your app shows the recommended partner apps.
     *
     * @param context required, the app context
     * @param cls     required, the activity class
     * @throws PrivonorException if cls is null
     */
    public static void setRecommendedAppsActivity(@NonNull Context context, Class<? extends Activity> cls) throws PrivonorException {
        if (cls == null) {
            throw new PrivonorException("The activity must not be null");
        }
        String clsCanonicalName = cls.getCanonicalName();
        // Stored under "aj", separate from the installed-apps activity under "ak". The same null
        // canonical name rule applies.
        SharedPreferencesProvider.edit().put("aj", clsCanonicalName).apply(context);
    }

    /**
     * Explicitly accepts the TOS.
     *
     * @param context  required, the app context
     * @param callback optional, for IPC callbacks
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void setTosAccepted(@NonNull final Context context, PrivonorInitialisationListener callback)
            throws PrivonorNotInitializedException {
        setTosAccepted(context, null, null, callback);
    }

    /**
     * Explicitly accepts the TOS.
     *
     * @param context  required, the app context
     * @param subId1   optional
     * @param subId2   optional
     * @param callback optional, for IPC callbacks
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void setTosAccepted(@NonNull final Context context, String subId1, String subId2, PrivonorInitialisationListener callback)
            throws PrivonorNotInitializedException {
        if (!SdkInitializer.isInitialized()) {
            SdkLog.debug("Cannot set the TOS accepted because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        SdkLog.debug("Accepting the TOS.");
        SdkState.acceptTos(context, subId1, subId2, callback);
    }

    /**
     * Informs the SDK that the usage permission has been accepted.
     *
     * @param context  required, the app context
     * @param callback optional, for IPC callbacks
     * @throws PrivonorNotInitializedException if the SDK has not been initialized
     */
    public static void setUsagePermissionAccepted(@NonNull final Context context, PrivonorInitialisationListener callback)
            throws PrivonorNotInitializedException {
        if (!SdkInitializer.isInitialized()) {
            SdkLog.debug("Cannot set the usage permission accepted because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        SdkLog.debug("Accepting the usage permission.");
        SdkState.reportUsagePermissionAccepted(context, null, null, callback);
    }

    /**
     * Informs the SDK that the usage permission has been accepted.
     *
     * @param context  required, the app context
     * @param subId1   optional
     * @param subId2   optional
     * @param callback optional, for IPC callbacks
     * @throws PrivonorNotInitializedException if SDK is not initialized yet
     */
    public static void setUsagePermissionAccepted(@NonNull final Context context, String subId1, String subId2, PrivonorInitialisationListener callback)
            throws PrivonorNotInitializedException {
        if (!SdkInitializer.isInitialized()) {
            SdkLog.debug("Cannot set the usage permission accepted because the SDK is not initialized.");
            throw new PrivonorNotInitializedException("not initialized");
        }
        SdkLog.debug("Accepting the usage permission.");
        SdkState.reportUsagePermissionAccepted(context, subId1, subId2, callback);
    }

    /**
     * Callback for {@link #SafetyNetAttestation(Activity, String, SafetyNetCallback)}
     */
    public interface SafetyNetCallback {
        /**
         * Called when attestation is scheduled.
         */
        void onScheduled();

        /**
         * Called when attestation was successful.
         */
        void onSuccess();

        /**
         * Called when Google Play Services are not available on the device.
         */
        void onPlayServicesNotAvailable();

        /**
         * Called when attestation failed.
         *
         * @param e cause
         */
        void onError(Exception e);
    }

    /**
     * Callback for {@link #faceVerification(Activity, FaceVerificationCallback)}
     */
    public interface FaceVerificationCallback {
        /**
         * Face verification was successful.
         */
        void onSuccess();

        /**
         * Face verification is pending review.
         */
        void onPendingReview();

        /**
         * User failed the liveness check.
         */
        void onLivenessCheckFailed();

        /**
         * User has not accepted the TOS for Face Verification.
         */
        void onTosIsNotAccepted();

        /**
         * User wants to start a verification, but cannot because the SDK is not initialized.
         * Please check the Privonor.protectionInit() method.
         */
        void onNotInitialized();

        /**
         * User wants to start a verification, but cannot because maximum attempts have been exceeded.
         */
        void onMaxAttemptsReached();

        /**
         * User is already verified
         */
        void onAlreadyVerified();

        /**
         * Any cancellation of the flow e.g. user exit.
         */
        void onCancel();

        /**
         * An error occurred.
         *
         * @param e cause
         */
        void onError(Exception e);
    }

    /**
     * Callback for {@link #faceVerificationStatus(Context, FaceVerificationStatusCallback)}
     */
    public interface FaceVerificationStatusCallback {
        /**
         * User is not verified yet.
         */
        void onNotVerified();

        /**
         * User is already verified.
         */
        void onVerified();

        /**
         * Face verification is pending review.
         */
        void onPendingReview();

        /**
         * User has not accepted the TOS for Face Verification.
         */
        void onTosIsNotAccepted();

        /**
         * User wants to start a verification, but cannot because the SDK is not initialized.
         * Please check the Privonor.protectionInit() method.
         */
        void onNotInitialized();

        /**
         * User wants to start a verification, but cannot because maximum attempts have been exceeded.
         */
        void onMaxAttemptsReached();

        /**
         * An error occurred.
         *
         * @param e cause
         */
        void onError(Exception e);
    }

}
