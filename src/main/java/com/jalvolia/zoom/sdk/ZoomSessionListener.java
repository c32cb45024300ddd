package com.jalvolia.zoom.sdk;

/**
 * Handed to {@link ZoomSessionActivity#a} by the app to follow the face-scan session.
 */
public interface ZoomSessionListener {
}
