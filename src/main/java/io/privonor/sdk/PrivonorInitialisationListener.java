/*
 * Is told whether an initialisation finished or which exception stopped it.
 */
package io.privonor.sdk;

public interface PrivonorInitialisationListener {
    void onInitialisationFinished();

    void onInitialisationError(Exception e);
}
