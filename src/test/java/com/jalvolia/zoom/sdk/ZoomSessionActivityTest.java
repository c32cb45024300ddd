/*
 * Robolectric test of ZoomSessionActivity's start calls with and without a session token. It
 * checks the request code, target class and token extra of the intent started for result. It also
 * checks that the static listener fields hold the passed objects and that the started screen
 * builds without finishing.
 */
package com.jalvolia.zoom.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ZoomSessionActivityTest {
    @Test
    public void bothFormsStartTheSessionScreenForResultWithTheToken() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomSessionListener listener = new ZoomSessionListener() {
        };
        ZoomResultCallback callback = new ZoomResultCallback() {
        };

        // Four-argument form: the token is expected to arrive as the zoom.serverSessionToken extra
        // with request code 1002.
        ZoomSessionActivity.a(app, listener, callback, "token-1");
        // Takes the intent off the shadow's queue, so the second check reads only the second
        // start.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(1002, started.requestCode);
        assertEquals(ZoomSessionActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("token-1", started.intent.getStringExtra("zoom.serverSessionToken"));
        assertSame(listener, ZoomSessionActivity.sessionListener);
        assertSame(callback, ZoomSessionActivity.resultCallback);
        // Building the screen from the captured intent shows it can be created from exactly that
        // intent.
        ZoomSessionActivity screen = Robolectric.buildActivity(ZoomSessionActivity.class, started.intent).setup().get();
        assertNotNull(screen.getWindow().getDecorView());
        assertFalse(screen.isFinishing());

        // Three-argument form with a null callback: no token extra is expected, and the static
        // callback field is expected to be null afterwards, replacing the one set above.
        ZoomSessionActivity.a(app, listener, null);
        started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(1002, started.requestCode);
        assertFalse(started.intent.hasExtra("zoom.serverSessionToken"));
        assertNull(ZoomSessionActivity.resultCallback);
    }
}
