/*
 * Supplies the bundle version that events carry; BundleVersionListener implements it.
 */
package io.belriza;

import androidx.annotation.Nullable;

interface BundleVersionProvider {
    /**
     * The bundle version that travels with events, or null while none is known.
     */
    @Nullable
    String getVersion();
}
