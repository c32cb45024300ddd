package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvolia.zoom.sdk.ZoomSessionActivity;
import com.jalvolia.zoom.sdk.ZoomSessionListener;

import io.belriza.BelriZaSdk;
import io.belriza.BelriZaSdkBuilder;
import io.belriza.Unit;
import io.belriza.UserEvent;
import io.privonor.sdk.Privonor;
import io.privonor.sdk.PrivonorActivity;
import io.privonor.sdk.PrivonorCampaignListener;
import io.privonor.sdk.PrivonorCampaignResponse;
import io.privonor.sdk.PrivonorCampaignResponseError;
import io.privonor.sdk.PrivonorPartnerApp;
import io.privonor.sdk.PrivonorRewardListener;
import io.privonor.sdk.PrivonorRewardResponseError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.BelrizaBackEnd;
import standin.PrivonorBackEnd;

/**
 * Plays the app, under Robolectric, against the back ends' stand-ins: `mvn -q test -Pexample`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    /**
     * The activity under test. The test reaches the SDK through the package-private belriza field,
     * which onCreate sets.
     */
    public static class ExampleActivity extends Activity {
        BelriZaSdk belriza;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            belriza = new BelriZaSdkBuilder(this, "sandbox-example").build();
            Privonor.init(this, "example-key");
        }

        /**
         * Opens the face-scan screen with an empty listener and a fixed session token. The test
         * later finds the started intent on the shadow and reads its "zoom.serverSessionToken"
         * extra.
         */
        void startFaceScan() {
            ZoomSessionActivity.a(this, new ZoomSessionListener() {
            }, "example-session-token");
        }
    }

    /** Listener calls arrive on the main thread, which is this one: let it run until done. */
    private static void runMainThreadUntil(AtomicBoolean done) throws InterruptedException {
        // idle() runs every task queued on the main looper, which is where the listener callbacks
        // land. The sleep gives network threads time to post more tasks. There is no timeout: if
        // no callback ever sets done, this loop never returns.
        while (!done.get()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        BelrizaBackEnd belrizaBackEnd = new BelrizaBackEnd();
        PrivonorBackEnd privonorBackEnd = new PrivonorBackEnd();
        System.setProperty("belriza.server", belrizaBackEnd.url());
        System.setProperty("privonor.server", privonorBackEnd.url());
        // SDK futures refuse the main thread, which this one is.
        ExecutorService waiter = Executors.newSingleThreadExecutor();

        // setup() takes the activity through create, start and resume, so the SDK field is set
        // once this line returns.
        ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).setup();
        BelriZaSdk sdk = activity.get().belriza;
        activity.pause();
        // The inner get waits for the SDK's future on the worker thread, and the outer get blocks
        // this thread until the worker is done. Events are therefore published one at a time and
        // in order, and any failure surfaces here as an ExecutionException.
        waiter.submit(() -> sdk.publishEvent(new UserEvent(UserEvent.PROGRESSION_LEVEL_STARTED, "world-1").build()).get()).get();
        waiter.submit(() -> sdk.publishEvent(new UserEvent(UserEvent.APP_RESOURCE_SOURCE, 50, Unit.CURRENCY).build()).get()).get();
        System.out.println("attribution uuid: " + waiter.submit(() -> sdk.attributeUser().get().getUuid()).get());
        System.out.println("affiliate link: " + waiter.submit(() -> sdk.getAffiliateLink("example").get()).get());

        while (!Privonor.isInitialized()) Thread.sleep(20);
        // Shared between the listener callbacks and runMainThreadUntil. It is reset before the
        // reward request so that it can be used for a second wait.
        AtomicBoolean done = new AtomicBoolean();
        // The partner apps are laid out into this container. The count printed further down reads
        // its first child as a ViewGroup, which fails if nothing was added to the container.
        FrameLayout container = new FrameLayout(activity.get());
        // Both callbacks set done, so an error is printed and the run carries on instead of the
        // test failing.
        Privonor.requestPartnerApps(activity.get(), container, new PrivonorCampaignListener() {
            @Override
            public void onCampaignsReceived(PrivonorCampaignResponse response) {
                for (PrivonorPartnerApp app : response.getPartnerApps()) {
                    System.out.println("partner app: " + app.getAppId() + " \"" + app.getTitle() + "\"");
                }
                done.set(true);
            }

            @Override
            public void onCampaignsReceivedError(PrivonorCampaignResponseError error) {
                System.out.println("no partner apps: " + error.getException());
                done.set(true);
            }
        });
        runMainThreadUntil(done);
        System.out.println("the container shows " + ((ViewGroup) container.getChildAt(0)).getChildCount() + " partner apps");

        activity.resume();
        activity.get().startActivity(Privonor.getOfferwallIntent(activity.get()));
        // Robolectric does not launch started activities; the shadow only records their intents.
        // The recorded intent is therefore built and set up here as a PrivonorActivity.
        Intent offerwall = shadowOf(activity.get()).getNextStartedActivity();
        ActivityController<PrivonorActivity> offerwallScreen = Robolectric.buildActivity(PrivonorActivity.class, offerwall).setup();
        System.out.println("opened " + offerwallScreen.get().getClass().getName());
        offerwallScreen.pause();

        // Without this reset, the following wait would return at once because done is still true
        // from the partner-app request.
        done.set(false);
        Privonor.requestRewards(activity.get(), new PrivonorRewardListener() {
            @Override
            public void onUserReceivesReward(long coins) {
                System.out.println("rewards: " + coins + " coins");
                done.set(true);
            }

            @Override
            public void onUserReceivesRewardError(PrivonorRewardResponseError error) {
                System.out.println("no rewards: " + error.getException());
                done.set(true);
            }
        });
        runMainThreadUntil(done);

        activity.get().startFaceScan();
        // This reads the record of activities started for a result, which is where the code
        // expects ZoomSessionActivity.a to leave its intent; a plain getNextStartedActivity would
        // not find it there.
        Intent faceScan = shadowOf(activity.get()).getNextStartedActivityForResult().intent;
        ActivityController<ZoomSessionActivity> faceScanScreen = Robolectric.buildActivity(ZoomSessionActivity.class, faceScan).setup();
        System.out.println("opened " + faceScanScreen.get().getClass().getName() + " with token " + faceScan.getStringExtra("zoom.serverSessionToken"));

        faceScanScreen.pause();
        Thread.sleep(4000); // the session ends 3 seconds after the pause
        sdk.onDestroy();
        System.out.println("the belriza stand-in received " + belrizaBackEnd.received().size() + " requests, with these events:");
        for (String request : belrizaBackEnd.received()) {
            // Each recorded request begins with its method and path followed by a space.
            // substring(16) drops the 16 characters of "POST /v1/events " (5 + 10 + 1) and leaves
            // the JSON body, whose "event" object carries the "name" written by DTOUserEventEvent.
            if (request.startsWith("POST /v1/events ")) {
                System.out.println("  " + new JSONObject(request.substring(16)).getJSONObject("event").getString("name"));
            }
        }
        belrizaBackEnd.stop();
        privonorBackEnd.stop();
    }
}
