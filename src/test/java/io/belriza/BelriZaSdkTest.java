/*
 * Robolectric tests that build the SDK against a local MockWebServer and check the HTTP requests
 * it sends, the values its futures return and what it logs. The dispatcher records every request
 * in arrival order and answers attribution and event calls with statuses that a test may switch to
 * 500 beforehand. Builders get a logger that turns each log call into a text line, so tests can
 * look for exact messages. Helpers poll the recorded requests for up to twenty seconds. Futures
 * are awaited on a worker thread because the test runs on the main thread, and tearDown destroys
 * whichever SDK a test left in the field.
 */
package io.belriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BelriZaSdkTest {
    private static final String UUID_TEXT = "4b1b9d1e-7d1c-4a57-9d3f-2a0e5f2c1d11";
    /**
     * Sent for every attribution request. Its uuid is the user id later expected on event,
     * firebase and link requests, and its fields are what getCachedAttribution is checked against.
     */
    private static final String ATTRIBUTION = "{\"uuid\":\"" + UUID_TEXT + "\",\"campaign\":{\"id\":3,\"name\":\"spring\"},"
            + "\"type\":\"paid\",\"channel\":{\"id\":1,\"name\":\"social\"},\"network\":{\"id\":2,\"name\":\"net\"},"
            + "\"sub_id\":\"s1\",\"created_at\":\"2026-12-01T10:00:00.000Z\"}";

    private final MockWebServer server = new MockWebServer();
    /**
     * Filled from MockWebServer's threads while the test thread reads it, hence a copy-on-write
     * list. It holds requests in arrival order, including the log post that a failing attribution
     * makes.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Lines written by the logger from builder(), each holding the level, the message and any
     * field maps, separated by spaces.
     */
    private final List<String> lines = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the dispatcher reads these on server threads after a test sets them; they
     * are 200 by default and 500 in the retry tests.
     */
    private volatile int attributionStatus = 200;
    private volatile int eventStatus = 200;
    private Context context;
    private BelriZaSdk sdk;

    @Before
    public void setUp() throws Exception {
        // The attribution path answers with the shared body and attributionStatus, and the event
        // path answers with eventStatus. Any other path, such as the logs or firebase paths, gets
        // 200 with an empty JSON object.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                if (request.getPath().equals("/v1/attribution")) {
                    return new MockResponse().setResponseCode(attributionStatus).setBody(ATTRIBUTION);
                }
                return new MockResponse().setResponseCode(request.getPath().equals("/v1/events") ? eventStatus : 200).setBody("{}");
            }
        });
        server.start();
        // Tests check requests arriving at this server, so its base URL goes into the property
        // before any SDK is built; tearDown clears it again.
        System.setProperty("belriza.server", "http://" + server.getHostName() + ":" + server.getPort());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // onDestroy shuts the SDK's executor down. The onDestroy test sets the field to null
        // afterwards so the SDK is not destroyed twice.
        if (sdk != null) sdk.onDestroy();
        server.shutdown();
        System.clearProperty("belriza.server");
    }

    /**
     * Every SDK in these tests is built from here so that all log output lands in lines; callers
     * add their flags and then build.
     */
    private SdkBuilder builder(String token) {
        return new BelriZaSdkBuilder(context, token).setLogger(new Logger() {
            @Override
            public void debug(String s, LoggerFields... extras) {
                lines.add("debug " + s + fields(extras));
            }

            @Override
            public void error(String s, Exception e, LoggerFields... extras) {
                lines.add("error " + s + fields(extras));
            }

            @Override
            public void error(String s, LoggerFields... extras) {
                lines.add("error " + s + fields(extras));
            }

            @Override
            public void info(String s, LoggerFields... extras) {
                lines.add("info " + s + fields(extras));
            }

            @Override
            public void warn(String s, LoggerFields... extras) {
                lines.add("warn " + s + fields(extras));
            }
        });
    }

    /**
     * Appends a space and each LoggerFields' map, so a call with no fields yields an empty suffix
     * and the line is just the level and the message.
     */
    private static String fields(LoggerFields[] extras) {
        StringBuilder out = new StringBuilder();
        for (LoggerFields fields : extras) out.append(' ').append(fields.getFields());
        return out.toString();
    }

    /** TaskFuture refuses the main thread, which the test thread is. */
    private static <T> T await(Future<T> future) throws Exception {
        // The blocking get runs on a fresh single-thread executor while the test thread waits on
        // that. A future not done within twenty seconds surfaces as an ExecutionException wrapping
        // a TimeoutException.
        return Executors.newSingleThreadExecutor().submit(() -> future.get(20, TimeUnit.SECONDS)).get();
    }

    private static Throwable rootCause(Throwable e) {
        while (e.getCause() != null) e = e.getCause();
        return e;
    }

    /**
     * Polls every 50 ms until at least atLeast matching requests exist or twenty seconds pass,
     * then returns what it has. A size assertion therefore fails with the real count instead of
     * hanging.
     */
    private List<JSONObject> bodies(String path, int atLeast) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            List<JSONObject> result = new ArrayList<>();
            for (RecordedRequest request : requests) {
                // The body buffer is cloned before reading because readUtf8 drains a buffer, and
                // the same request is parsed again on every poll.
                if (request.getPath().equals(path)) result.add(new JSONObject(request.getBody().clone().readUtf8()));
            }
            if (result.size() >= atLeast || System.currentTimeMillis() > deadline) return result;
            Thread.sleep(50);
        }
    }

    private List<String> eventNames(int atLeast) throws Exception {
        List<String> names = new ArrayList<>();
        // Names come from event.name inside each posted body, in arrival order.
        for (JSONObject body : bodies("/v1/events", atLeast)) names.add(body.getJSONObject("event").getString("name"));
        return names;
    }

    /**
     * Saves a placeholder attribution, then rewrites its timestamps so the first attribution looks
     * ageMillis old and the last one current. commit writes synchronously, so the SDK built next
     * sees these values.
     */
    private void storeAttribution(long ageMillis) {
        Store.setAttributionFinished(context, new AttributionResponseImpl(UUID.fromString("00000000-0000-0000-0000-000000000001"),
                new AttributionResponseImpl.IdStringImpl(0, ""), "", new AttributionResponseImpl.IdStringImpl(0, ""),
                new AttributionResponseImpl.IdStringImpl(0, ""), null, null, null, null, new Date()));
        long now = System.currentTimeMillis();
        context.getSharedPreferences("belriza-attribution", Context.MODE_PRIVATE).edit()
                .putLong("first_attribution_at", now - ageMillis).putLong("last_attribution_at", now).commit();
    }

    private void sendBundleUpdate(String version) {
        context.sendBroadcast(new Intent("info.applike.applikebundleloader.BUNDLE_UPDATED")
                .addCategory("info.applike.applikebundleloader.STATUS").putExtra("version", version));
        // Idling the main looper runs the broadcast receivers before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tokenPrefixPicksEnvironmentAndIsStripped() throws Exception {
        // The prefix before the dash picks the environment and is stripped, so "prod-abc" is sent
        // as the client token "abc".
        sdk = builder("prod-abc").build();
        await(sdk.attributeUser());
        assertEquals("abc", requests.get(0).getHeader("X-CLIENT-TOKEN"));
        sdk.onDestroy();
        sdk = builder("sandbox-xyz").build();
        assertTrue(await(sdk.getAffiliateLink(null)).startsWith("https://sandbox.link.belriza.io/android/"));

        // An unknown prefix is refused at build time, and the error message names the whole token.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> builder("test-abc").build());
        assertTrue(e.getMessage().contains("test-abc"));
    }

    @Test
    public void builderFlagsTurnOffReceiverAndTracking() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With both flags off, the broadcast adds no bundle version and the set activity produces
        // no session events, so the one event published is the only one posted. The 300 ms sleep
        // gives stray events time to arrive.
        sdk = builder("sandbox-abc").setEnableBroadcastReceiver(false).setEnableActivityTracking(false)
                .setCurrentActivity(activity).build();
        sendBundleUpdate("7.1");
        await(sdk.publishEvent(new UserEvent("progression_level_started").build()));
        Thread.sleep(300);

        List<JSONObject> events = bodies("/v1/events", 1);
        assertEquals(1, events.size());
        assertFalse(events.get(0).has("bundle_version"));
    }

    @Test
    public void firebaseInstanceIdOnBuilderIsPublishedWithTheUser() throws Exception {
        sdk = builder("sandbox-abc").setFirebaseInstanceId("fid-1").build();
        // The builder's instance id is posted without any call, paired with the uuid from the
        // attribution answer.
        JSONObject body = bodies("/v1/firebase-instance-id", 1).get(0);
        assertEquals("fid-1", body.getString("instance_id"));
        assertEquals(UUID_TEXT, body.getString("user_id"));

        assertNull(await(sdk.publishFirebaseInstanceId("fid-2")));
        assertEquals("fid-2", bodies("/v1/firebase-instance-id", 2).get(1).getString("instance_id"));
    }

    @Test
    public void attributionIsPostedStoredAndShared() throws Exception {
        sdk = builder("sandbox-abc").build();
        assertNull(sdk.getCachedAttribution());
        Future<AttributionResponse> future = sdk.attributeUser();
        // While the first attribution is pending, a second call returns the same future rather
        // than starting another request.
        assertSame(future, sdk.attributeUser());

        AttributionResponse response = await(future);
        assertEquals(UUID_TEXT, response.getUuid().toString());
        RecordedRequest request = requests.get(0);
        // The client id header carries Robolectric's default package name, and the advertiser id
        // in the header matches the one in the body. No install referrer is sent in this
        // environment.
        assertEquals("org.robolectric.default", request.getHeader("X-CLIENT-ID"));
        JSONObject body = new JSONObject(request.getBody().clone().readUtf8());
        assertEquals(request.getHeader("X-ADVERTISER-ID"), body.getString("advertiser_id"));
        assertFalse(body.has("install_referrer"));

        AttributionResponse cached = sdk.getCachedAttribution();
        assertEquals(UUID_TEXT, cached.getUuid().toString());
        assertEquals("spring", cached.getCampaign().getName());
        assertEquals(2, cached.getNetwork().getId());
        assertEquals("s1", cached.getSubId());
        // The ad set id is absent from the answer and comes back as null.
        assertNull(cached.getAdSetId());
        assertEquals(new Formatter().parseDate("2026-12-01T10:00:00.000Z"), cached.getCreatedAt());
    }

    @Test
    public void storedAttributionIsReusedOnlyFromFifteenMinutesOfAge() throws Exception {
        // 15 × 60 × 1000 = 900000 ms. A stored attribution that old is returned without any
        // request, while at 899999 ms it is fetched again and the server's uuid replaces the
        // placeholder.
        storeAttribution(15 * 60 * 1000);
        sdk = builder("sandbox-abc").build();
        assertEquals("00000000-0000-0000-0000-000000000001", await(sdk.attributeUser()).getUuid().toString());
        assertEquals(0, server.getRequestCount());
        sdk.onDestroy();

        storeAttribution(15 * 60 * 1000 - 1);
        sdk = builder("sandbox-abc").build();
        assertEquals(UUID_TEXT, await(sdk.attributeUser()).getUuid().toString());
        assertEquals(1, bodies("/v1/attribution", 1).size());
    }

    @Test
    public void failingAttributionIsRetriedThenFailsAndIsLoggedToServer() throws Exception {
        attributionStatus = 500;
        sdk = builder("sandbox-abc").build();
        ExecutionException e = assertThrows(ExecutionException.class, () -> await(sdk.attributeUser()));
        // The root cause carries the status. Four attribution requests mean the first try plus
        // three retries.
        assertTrue(rootCause(e).getMessage().contains("Error status 500"));
        assertEquals(4, bodies("/v1/attribution", 4).size());
        // Each error answer is closed, so a retry reuses its connection.
        assertTrue(requests.stream().anyMatch(r -> r.getPath().equals("/v1/attribution") && r.getSequenceNumber() > 0));

        // After giving up, the SDK also posts the error to the log path named after the package
        // and writes it to the logger; nothing is cached.
        JSONObject log = bodies("/v1/logs/org.robolectric.default", 1).get(0);
        assertEquals("Failed to wait for attribution", log.getString("message"));
        assertTrue(lines.contains("error Failed to wait for attribution"));
        assertNull(sdk.getCachedAttribution());
    }

    @Test
    public void affiliateLinkGoesThroughShortenerAndFallsBack() throws Exception {
        sdk = builder("sandbox-abc").build();
        // The channel is added as a query parameter, with the space form-encoded as a plus.
        assertEquals("https://sandbox.link.belriza.io/android/org.robolectric.default/" + UUID_TEXT + "?channel=a+b",
                await(sdk.getAffiliateLink("a b")));
        sdk.onDestroy();

        // The stub shortener answers with a prefix plus the long link's length. The expected value
        // is built the same way from the uncut link, showing that the shortener received the link
        // unchanged and that its answer is used.
        sdk = builder("sandbox-abc").setUrlShortener(url -> new ValueFuture<>("https://s.io/" + url.length())).build();
        assertEquals("https://s.io/" + ("https://sandbox.link.belriza.io/android/org.robolectric.default/" + UUID_TEXT).length(),
                await(sdk.getAffiliateLink(null)));
        sdk.onDestroy();

        // An empty answer from the shortener falls back to the long link ending in the user's
        // uuid.
        sdk = builder("sandbox-abc").setUrlShortener(url -> new ValueFuture<>("")).build();
        assertTrue(await(sdk.getAffiliateLink(null)).endsWith("/" + UUID_TEXT));
    }

    @Test
    public void versionsAtInstallAndOfTheSdk() {
        context.getSharedPreferences("belriza-attribution", Context.MODE_PRIVATE).edit()
                .putLong("install_app_version", (3L << 32) | 4).commit();
        sdk = builder("sandbox-abc").build();
        assertEquals(3, sdk.getAppVersionAtInstall().getMajor());
        assertEquals(4, sdk.getAppVersionAtInstall().getMinor());
        assertEquals(2, sdk.getSdkVersion().getMajor());
        assertEquals(33, sdk.getSdkVersion().getMinor());
    }

    @Test
    public void publishedEventCarriesAppSdkUserAndDeviceData() throws Exception {
        sdk = builder("sandbox-abc").build();
        // Value 12.5 with unit SECONDS is sent as the value plus the lower-case unit name; the
        // third dimension is empty.
        PublishableUserEvent event = new UserEvent("progression_level_finished", "world", "2", "", 12.5, Unit.SECONDS).build();
        // publishEvent's future resolves to the same event object that was passed in.
        assertSame(event, await(sdk.publishEvent(event)));

        // The last request is the event post, and its user header holds the uuid from the
        // attribution answer.
        RecordedRequest request = requests.get(requests.size() - 1);
        assertEquals(UUID_TEXT, request.getHeader("X-USER-ID"));
        JSONObject body = new JSONObject(request.getBody().clone().readUtf8());
        assertEquals(33, body.getJSONObject("sdk_version").getInt("minor"));
        assertTrue(body.getJSONObject("app_version").has("major"));
        JSONObject user = body.getJSONObject("user");
        assertEquals(UUID_TEXT, user.getString("uuid"));
        assertEquals(request.getHeader("X-ADVERTISER-ID"), user.getString("advertiser_id"));
        assertTrue(user.has("locale"));
        assertEquals(35, body.getJSONObject("device").getJSONObject("os").getInt("level"));
        JSONObject sent = body.getJSONObject("event");
        assertEquals("progression_level_finished", sent.getString("name"));
        assertEquals("world", sent.getString("dimension1"));
        assertEquals(12.5, sent.getDouble("value"), 0);
        assertEquals("seconds", sent.getString("unit"));
        // The debug line must hold the event's own field map, formatted the way fields() formats
        // it.
        assertTrue(lines.contains("debug Publishing event " + event.toFields().getFields()));
    }

    @Test
    public void failingEventIsRetriedFiveTimesThenFails() throws Exception {
        eventStatus = 500;
        sdk = builder("sandbox-abc").build();
        assertThrows(ExecutionException.class, () -> await(sdk.publishEvent(new UserEvent("session_button_clicked").build())));
        // Six event requests mean the first try plus five retries before the future fails.
        assertEquals(6, bodies("/v1/events", 6).size());
    }

    @Test
    public void toPromiseResolvesOrRejectsWithTheCause() throws Exception {
        sdk = builder("sandbox-abc").build();
        List<Object> outcomes = new CopyOnWriteArrayList<>();
        Promise<Object, Exception> promise = new Promise<Object, Exception>() {
            @Override
            public void resolve(Object value) {
                outcomes.add(value);
            }

            @Override
            public void reject(Exception e) {
                outcomes.add(e);
            }
        };
        sdk.toPromise(new ValueFuture<>("done"), promise);
        RuntimeException failure = new RuntimeException("no");
        // This future fails with failure, and toPromise must reject with that same exception, not
        // with its ExecutionException wrapper.
        sdk.toPromise(Executors.newSingleThreadExecutor().submit(() -> {
            throw failure;
        }), promise);
        long deadline = System.currentTimeMillis() + 5000;
        while (outcomes.size() < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20);
        assertTrue(outcomes.contains("done"));
        assertTrue(outcomes.contains(failure));
    }

    @Test
    public void activitiesResumingAndPausingMakeSessionEvents() throws Exception {
        sdk = builder("sandbox-abc").build();
        // Setting up and pausing one activity and then a second gives five distinct session
        // events: app open, tracking start, switch, end and duration.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        first.pause();
        Robolectric.buildActivity(Activity.class).setup().pause();

        List<String> names = eventNames(5);
        assertEquals(5, names.size());
        for (String name : new String[]{"session_app_open", "session_tracking_start", "session_tracking_switch",
                "session_tracking_end", "session_tracking_duration"}) {
            assertTrue(name, names.contains(name));
        }
        for (JSONObject body : bodies("/v1/events", 5)) {
            JSONObject event = body.getJSONObject("event");
            if (event.getString("name").equals("session_tracking_duration")) {
                assertEquals("milliseconds", event.getString("unit"));
                // Duration events carry their value in milliseconds, and the test requires at
                // least 3000.
                assertTrue(event.getDouble("value") >= 3000);
            }
        }
    }

    @Test
    public void bundleVersionFromBroadcastTravelsWithLaterEvents() throws Exception {
        sdk = builder("sandbox-abc").build();
        // The bundle version from the broadcast is kept and added to the next event body.
        sendBundleUpdate("7.1");
        await(sdk.publishEvent(new UserEvent("session_screen_shown").build()));
        assertEquals("7.1", bodies("/v1/events", 1).get(0).getString("bundle_version"));
    }

    @Test
    public void onDestroyEndsSessionUnregistersAndShutsDown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = builder("sandbox-abc").setCurrentActivity(activity).build();
        // Setting the current activity on the builder starts session tracking without any
        // lifecycle call.
        assertTrue(eventNames(2).contains("session_tracking_start"));
        // onDestroy posts the session end and duration events, removes the bundle receiver and
        // shuts the executor down. A later publish is therefore rejected at submit time.
        sdk.onDestroy();

        List<String> names = eventNames(4);
        assertTrue(names.contains("session_tracking_end"));
        assertTrue(names.contains("session_tracking_duration"));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent("info.applike.applikebundleloader.BUNDLE_UPDATED").addCategory("info.applike.applikebundleloader.STATUS")));
        assertThrows(RejectedExecutionException.class, () -> sdk.publishEvent(new UserEvent("session_app_open").build()));
        // The SDK is already destroyed, so tearDown must skip it.
        sdk = null;
    }

    @Test
    public void userEventBuildsWithSettersAndChecksItsName() {
        // Later setters overwrite the value: setCount(3) followed by setSeconds(1.5) gives value
        // 1.5 in SECONDS.
        UserEventBuilder event = new UserEvent("ad_video_started", "a").setDimension2("b").setDimension3("c").setCount(3).setSeconds(1.5);
        assertEquals(new PublishableUserEvent("ad_video_started", "a", "b", "c", 1.5, Unit.SECONDS), event.build());
        assertEquals(new PublishableUserEvent("app_resource_sink", "", "", "", 2, Unit.CURRENCY),
                new UserEvent("app_resource_sink", 2, Unit.CURRENCY).build());
        // With no value given, an event defaults to value 1 with a null unit and empty dimensions.
        assertEquals(new PublishableUserEvent("app_resource_sink", "", "", "", 1, null), new UserEvent("app_resource_sink").build());

        // An empty name is refused by both constructors, while an oddly cased name containing a
        // dash is still accepted.
        assertThrows(IllegalArgumentException.class, () -> new UserEvent(""));
        assertThrows(IllegalArgumentException.class, () -> new UserEvent("", "d", "d", "d", 1, Unit.LEVEL));
        assertNotNull(new UserEvent("Badly-Shaped").build());
    }
}
