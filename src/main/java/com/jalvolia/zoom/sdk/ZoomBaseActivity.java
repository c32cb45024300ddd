package com.jalvolia.zoom.sdk;

import android.app.Activity;

/**
 * The base of the SDK's screens. The face scan itself needs a camera and a verification service
 * and is not part of this build.
 */
public abstract class ZoomBaseActivity extends Activity {
}
