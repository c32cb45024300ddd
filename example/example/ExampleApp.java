package example;

import android.app.Activity;
import android.os.Bundle;

import io.belriza.BelriZaSdk;
import io.belriza.BelriZaSdkBuilder;
import io.belriza.Unit;
import io.belriza.UserEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.BelrizaBackEnd;

/**
 * Plays the app, under Robolectric, against the back ends' stand-ins: `mvn -q test -Pexample`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    public static class ExampleActivity extends Activity {
        BelriZaSdk belriza;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            belriza = new BelriZaSdkBuilder(this, "sandbox-example").build();
        }
    }

    @Test
    public void run() throws Exception {
        BelrizaBackEnd belrizaBackEnd = new BelrizaBackEnd();
        System.setProperty("belriza.server", belrizaBackEnd.url());
        // SDK futures refuse the main thread, which this one is.
        ExecutorService waiter = Executors.newSingleThreadExecutor();

        ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).setup();
        BelriZaSdk sdk = activity.get().belriza;
        activity.pause();
        waiter.submit(() -> sdk.publishEvent(new UserEvent(UserEvent.PROGRESSION_LEVEL_STARTED, "world-1").build()).get()).get();
        waiter.submit(() -> sdk.publishEvent(new UserEvent(UserEvent.APP_RESOURCE_SOURCE, 50, Unit.CURRENCY).build()).get()).get();
        System.out.println("attribution uuid: " + waiter.submit(() -> sdk.attributeUser().get().getUuid()).get());
        System.out.println("affiliate link: " + waiter.submit(() -> sdk.getAffiliateLink("example").get()).get());
        Thread.sleep(4000); // the session ends 3 seconds after the pause
        sdk.onDestroy();

        System.out.println("the belriza stand-in received " + belrizaBackEnd.received().size() + " requests, with these events:");
        for (String request : belrizaBackEnd.received()) {
            if (request.startsWith("POST /v1/events ")) {
                System.out.println("  " + new JSONObject(request.substring(16)).getJSONObject("event").getString("name"));
            }
        }
        belrizaBackEnd.stop();
    }
}
