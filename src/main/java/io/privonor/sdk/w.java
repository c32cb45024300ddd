package io.privonor.sdk;

/**
 * A partner app as the SDK keeps it between calls: its package name and title.
 */
final class w {
    final String appId;
    final String title;

    w(String appId, String title) {
        this.appId = appId;
        this.title = title;
    }
}
