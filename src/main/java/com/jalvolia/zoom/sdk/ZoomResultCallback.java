package com.jalvolia.zoom.sdk;

/**
 * Handed to {@link ZoomSessionActivity#a} by the app for the face-scan session's result.
 */
public interface ZoomResultCallback {
}
