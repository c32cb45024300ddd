/*
 * Stand-in for the maker's protection module. SafetyNet and face verification need Google Play
 * services, a camera and a verification service, none of which is here, so it answers as a device
 * without them would: no Play services, face verification failing for want of a camera, and a
 * user who has never been verified. Only the members that the SDK calls are here.
 */
package io.privonor.protection;

import android.app.Activity;
import android.content.Context;

public final class PrivonorProtectionLibrary {
    private PrivonorProtectionLibrary() {
    }

    public static void safetyNetAttestation(Activity activity, String apiKey, SafetyNetAttestationCallback callback) {
        callback.onPlayServicesNotAvailable();
    }

    public static void faceVerification(Activity activity, FaceVerificationCallback callback) {
        callback.onError(new IllegalStateException("face verification needs a camera and a verification service"));
    }

    public static void faceVerificationStatus(Context context, FaceVerificationStatusCallback callback) {
        callback.onNotVerified();
    }

    public interface SafetyNetAttestationCallback {
        void onScheduled();

        void onSuccess();

        void onPlayServicesNotAvailable();

        void onError(Exception e);
    }

    public interface FaceVerificationCallback {
        void onSuccess();

        void onPendingReview();

        void onLivenessCheckFailed();

        void onTosIsNotAccepted();

        void onNotInitialized();

        void onMaxAttemptsReached();

        void onAlreadyVerified();

        void onCancel();

        void onError(Exception e);
    }

    public interface FaceVerificationStatusCallback {
        void onNotVerified();

        void onVerified();

        void onPendingReview();

        void onTosIsNotAccepted();

        void onNotInitialized();

        void onMaxAttemptsReached();

        void onError(Exception e);
    }
}
