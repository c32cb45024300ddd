/*
 * Fixed pair of package name and title, read and written as one JSON object by SdkState.Local.
 */
package io.privonor.sdk;

/**
 * A partner app as the SDK keeps it between calls: its package name and title.
 */
final class StoredPartnerApp {
    final String appId;
    final String title;

    StoredPartnerApp(String appId, String title) {
        this.appId = appId;
        this.title = title;
    }
}
