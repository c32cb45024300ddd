/*
 * Receives the outcome of a campaign request: either the campaigns or an error that wraps the
 * failure.
 */
package io.privonor.sdk;

public interface PrivonorCampaignListener {
    void onCampaignsReceived(PrivonorCampaignResponse response);

    void onCampaignsReceivedError(PrivonorCampaignResponseError error);
}
