/*
 * Starts this activity for a result with request code 1002, adding the server session token as an
 * extra only when it is non-null, and hands the listener and callback over through static fields.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class ZoomSessionActivity extends ZoomBaseActivity {

    static ZoomSessionListener sessionListener;
    static ZoomResultCallback resultCallback;



    /**
     * The context is cast to Activity, so any other Context type throws a ClassCastException.
     */
    public static void a(Context context, ZoomSessionListener sessionListener, ZoomResultCallback resultCallback, String serverSessionToken) {
        Intent zoomSessionIntent = new Intent(context, ZoomSessionActivity.class);
        if (serverSessionToken != null) {
            zoomSessionIntent.putExtra("zoom.serverSessionToken", serverSessionToken);
        }
        // These are set before the launch, so they are in place when the activity starts. Each
        // launch overwrites the previous pair.
        ZoomSessionActivity.sessionListener = sessionListener;
        ZoomSessionActivity.resultCallback = resultCallback;
        ((Activity)context).startActivityForResult(zoomSessionIntent, 1002);
    }



    /**
     * Same launch, but with a null result callback.
     */
    public static void a(Context context, ZoomSessionListener sessionListener, String serverSessionToken) {
        ZoomSessionActivity.a(context, sessionListener, null, serverSessionToken);
    }
}
