/*
 * Wraps the Play install referrer client in a Task. execute opens a connection and settles the
 * promise from the setup callback, and resolves with the referrer details only when the answer is
 * OK.
 */
package io.belriza;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * Asks the Play Store for the install referrer. Any answer but OK rejects, as does a lost
 * connection.
 */
class InstallReferrerReader implements Task<ReferrerDetails, Exception> {
    @NonNull
    private final Context context;

    InstallReferrerReader(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void execute(@NonNull final Promise<ReferrerDetails, Exception> promise) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                try {
                    // Any other response code becomes a RuntimeException that carries the number.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        promise.resolve(client.getInstallReferrer());
                    } else {
                        promise.reject(new RuntimeException("Install referrer is not available, response code " + responseCode));
                    }
                } catch (Exception e) {
                    promise.reject(e);
                } finally {
                    // Closes the connection after every setup answer, including one that failed or
                    // threw, so execute leaves no binding open.
                    client.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Rejects without reconnecting; a caller that wants another try has to call
                // execute again.
                promise.reject(new RuntimeException("Install referrer service disconnected"));
            }
        });
    }
}
