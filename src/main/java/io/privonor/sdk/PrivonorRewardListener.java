/*
 * Receives the result of a reward request: the unpaid coin total as a long, or an error wrapping
 * why the request failed.
 */
package io.privonor.sdk;

/**
 * The result of {@link Privonor#requestRewards(android.content.Context, PrivonorRewardListener)}.
 */
public interface PrivonorRewardListener {
    /**
     * @param coins the coins of the rewards the user has received and not been paid out yet
     */
    void onUserReceivesReward(long coins);

    void onUserReceivesRewardError(PrivonorRewardResponseError error);
}
