/*
 * Robolectric tests of the static SDK entry points against a local MockWebServer, checking what is
 * posted, what is stored locally and what the listeners are told. The dispatcher stores each
 * request's path and body and answers from a map keyed by path, defaulting to 200 with an empty
 * object. Partner-app requests whose body asks for installed apps are answered from the
 * "installed" key instead. Listeners are dynamic proxies that append each called method's name and
 * first argument to calls. Helpers idle the main looper in a polling loop until the expected
 * requests or calls appear, and setUp resets the static initialised flags and other shared
 * settings so each test starts uninitialised.
 */
package io.privonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class PrivonorTest {
    /**
     * The three placeholders are filled with an app id suffix, a title suffix and an icon URL. The
     * URL may be empty to test a campaign without an icon.
     */
    private static final String CAMPAIGN = "{\"AppID\":\"com.game.%s\",\"Title\":\"Game %s\",\"Description\":\"d\",\"IconImageURL\":\"%s\","
            + "\"LandscapeImageURL\":\"l\",\"IsAutoClickEnabled\":true,\"CreatedAt\":\"2026-11-02T09:00:00Z\",\"Multiplier\":1.5,"
            + "\"RewardConfig\":[{\"Level\":1,\"Seconds\":300,\"Coins\":50}]}";

    private final MockWebServer server = new MockWebServer();
    /**
     * Maps a path, or the key "installed", to a status and a body. Tests replace entries mid-test
     * to turn an answer into an error.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    /**
     * Each entry holds the path and the body text. The body is read once by the dispatcher because
     * reading drains the request buffer.
     */
    private final List<String[]> requests = new CopyOnWriteArrayList<>();
    /** What the listeners were told: method name, then its argument, if any. */
    private final List<Object> calls = new CopyOnWriteArrayList<>();
    private Context context;
    private String base;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                requests.add(new String[]{request.getPath(), body});
                // Installed and uninstalled partner-app requests share one path, so the body
                // decides which answer is used.
                String path = request.getPath().equals("/partner-apps") && body.contains("\"Installed\":true") ? "installed" : request.getPath();
                Object[] answer = answers.getOrDefault(path, new Object[]{200, "{}"});
                return new MockResponse().setResponseCode((Integer) answer[0]).setBody((String) answer[1]);
            }
        });
        server.start();
        base = "http://" + server.getHostName() + ":" + server.getPort();
        System.setProperty("privonor.server", base);
        // The init answer points the offerwall URL back at this server, so the page that init
        // downloads comes from the answers map.
        answer("/init", 200, "{\"UserId\":\"user-1\",\"Offerwall\":true,\"FraudStrength\":0,\"AppOffersAvailable\":false,"
                + "\"BannerAdsAvailable\":false,\"OfferwallURL\":\"" + base + "/offerwall/index.html\"}");
        answer("/offerwall/index.html", 200, "<html>wall</html>");
        answer("/partner-apps", 200, "{\"Campaigns\":[" + String.format(CAMPAIGN, "a", "A", base + "/icons/a.png") + ","
                + String.format(CAMPAIGN, "b", "B", "") + "],\"EventBoostFactor\":1.5,\"EventBoostStartDate\":\"2026-12-01T00:00:00Z\","
                + "\"EventBoostStopDate\":\"2026-12-31T00:00:00Z\"}");
        answer("installed", 200, "{\"Campaigns\":[" + String.format(CAMPAIGN, "a", "A", "i") + "],\"EarnedCoins\":50,\"ReachedLevels\":1}");
        answer("/icons/a.png", 200, "icon");
        context = RuntimeEnvironment.getApplication();
        // These static flags outlive a test, so each is set back to false by reflection; otherwise
        // a later test would start initialised.
        for (Class<?> state : new Class<?>[]{SdkInitializer.class, ProtectionInitializer.class}) {
            Field initialized = state.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
        }
        // The offerwall listener and the campaign-cutoff setting are shared as well, so they are
        // reset to the state the tests expect.
        Privonor.removeOfferwallListener();
        Privonor.setSuppressCampaignCutoff(context, false);
        usagePermission(AppOpsManager.MODE_DEFAULT); // as on a device
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("privonor.server");
    }

    private void answer(String path, int status, String body) {
        // A later call for the same path replaces the earlier answer.
        answers.put(path, new Object[]{status, body});
    }

    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        // Records the method name and then only the first argument, and returns null, which suits
        // the callback methods these interfaces use.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            if (args != null) calls.add(args[0]);
            return null;
        });
    }

    private void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds,
        // so callbacks posted to the main thread run while waiting. The failure message lists
        // every call seen.
        for (int tries = 0; tries < 500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out, listeners were told " + calls);
    }

    /** The argument of the listener method once it has been called. */
    private Object told(String method) throws InterruptedException {
        idleUntil(() -> calls.contains(method));
        int index = calls.indexOf(method);
        // The first recorded call of that name is used. For a method with no arguments that was
        // recorded last, nothing follows it and null is returned.
        return index + 1 < calls.size() ? calls.get(index + 1) : null;
    }

    private List<JSONObject> posted(String path, int atLeast) throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        // Waits for at least atLeast requests on the path, then returns all their bodies in
        // arrival order. With 0 it returns whatever has arrived without waiting.
        idleUntil(() -> requests.stream().filter(r -> r[0].equals(path)).count() >= atLeast);
        for (String[] request : requests) if (request[0].equals(path)) bodies.add(new JSONObject(request[1]));
        return bodies;
    }

    /** Waits until the back end has received these events. */
    private void eventsPosted(String... names) throws InterruptedException {
        // An event counts as posted when a body on the event path contains its name in the
        // EventName field, matched as text.
        idleUntil(() -> List.of(names).stream().allMatch(name -> requests.stream()
                .anyMatch(r -> r[0].equals("/event") && r[1].contains("\"EventName\":\"" + name + "\""))));
    }

    private void init() throws Exception {
        Privonor.init(context, "key-1", listener(PrivonorInitialisationListener.class));
        // Waiting for the listener makes sure the SDK is initialised before the test goes on, and
        // clearing calls leaves only the test's own callbacks.
        told("onInitialisationFinished");
        calls.clear();
    }

    private void preferences(String key, Object value) {
        // Integers are written as ints and any other value is cast to Boolean. commit is
        // synchronous, so the next check sees the value.
        if (value instanceof Integer) context.getSharedPreferences("privonor", 0).edit().putInt(key, (Integer) value).commit();
        else context.getSharedPreferences("privonor", 0).edit().putBoolean(key, (Boolean) value).commit();
    }

    private void usagePermission(int mode) {
        // Sets the usage-stats app-op for this app's uid and package on the shadow AppOpsManager.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), mode);
    }

    private void grantUsagePermission() {
        usagePermission(AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void initInEveryFormStoresTheUserAndTheOfferwallPage() throws Exception {
        assertFalse(Privonor.isInitialized());
        // Before init, isNewUser throws while getUserId simply returns null.
        assertThrows(PrivonorNotInitializedException.class, () -> Privonor.isNewUser(context));
        assertNull(Privonor.getUserId(context));

        init();
        assertTrue(Privonor.isInitialized());
        assertFalse(Privonor.isNewUser(context));
        assertEquals("user-1", Privonor.getUserId(context));
        assertTrue(Privonor.canUseOfferwallFeatures(context));
        // Init also downloads the offerwall page named in its answer and saves it as index.html in
        // the offerwall folder.
        assertEquals("<html>wall</html>", new String(Files.readAllBytes(new File(SdkState.Local.getOfferwallFolder(context), "index.html").toPath())));

        // The other overloads each post their own init. Arrival order is not fixed, so the keys
        // are compared as a set.
        Privonor.init(context, "key-2");
        Privonor.init(context, "key-3", new Privonor.Options());
        Privonor.init(context, "key-4", new Privonor.Options(), (PrivonorInitialisationListener) null);
        Privonor.init(context, "key-5", new Privonor.Options(), "s1", "s2", null);
        List<String> keys = new ArrayList<>();
        for (JSONObject body : posted("/init", 5)) keys.add(body.getString("ApiKey"));
        assertTrue(keys.containsAll(List.of("key-1", "key-2", "key-3", "key-4", "key-5")));
        assertTrue(requests.stream().anyMatch(r -> r[1].contains("\"SubId1\":\"s1\"") && r[1].contains("key-5")));
        // A later init sends the user id saved from the first answer.
        assertEquals("user-1", posted("/init", 5).get(4).getString("UserId"));
    }

    @Test
    public void failedInitReachesTheListenerAndLeavesTheSdkUninitialised() throws Exception {
        answer("/init", 500, "{}");
        Privonor.init(context, "key-1", listener(PrivonorInitialisationListener.class));
        // A 500 answer reaches the listener as a server exception whose message names the status,
        // and the SDK stays uninitialised.
        Exception error = (Exception) told("onInitialisationError");
        assertTrue(error instanceof PrivonorServerException);
        assertTrue(error.getMessage().contains("HTTP 500"));
        assertFalse(Privonor.isInitialized());
    }

    @Test
    public void protectionInitHasItsOwnStateAndGatesFaceVerification() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Play services are unavailable under Robolectric. The callback is told so before the call
        // returns, since the check runs without idling.
        Privonor.SafetyNetAttestation(activity, "key-1", listener(Privonor.SafetyNetCallback.class));
        assertTrue(calls.contains("onPlayServicesNotAvailable"));
        // Face verification needs protection init, not the main init, and throws without it.
        assertThrows(PrivonorNotInitializedException.class, () -> Privonor.faceVerification(activity, null));
        assertThrows(PrivonorNotInitializedException.class, () -> Privonor.faceVerificationStatus(context, null));

        Privonor.protectionInit(context, "protect-1", new Privonor.Options(), listener(PrivonorInitialisationListener.class));
        told("onInitialisationFinished");
        // Protection init has its own flag: it is set while the main flag stays false.
        assertTrue(Privonor.protectionIsInitialized());
        assertFalse(Privonor.isInitialized());
        assertEquals("protect-1", posted("/protection/init", 1).get(0).getString("ApiKey"));
        // The overload with sub ids sends the second one as SubId2.
        Privonor.protectionInit(context, "protect-2", new Privonor.Options(), "s1", "s2", null);
        assertEquals("s2", posted("/protection/init", 2).get(1).getString("SubId2"));

        Privonor.faceVerification(activity, listener(Privonor.FaceVerificationCallback.class));
        // After protection init, face verification reports an IllegalStateException through the
        // callback, and the status check reports not verified.
        assertTrue(told("onError") instanceof IllegalStateException);
        Privonor.faceVerificationStatus(context, listener(Privonor.FaceVerificationStatusCallback.class));
        assertTrue(calls.contains("onNotVerified"));
    }

    @Test
    public void offerwallChecksRunInOrder() throws Exception {
        assertFalse(Privonor.canShowOfferwall(context));
        assertThrows(PrivonorNotInitializedException.class, () -> Privonor.getOfferwallIntent(context));
        init();
        assertTrue(Privonor.canShowOfferwall(context));

        // With "m" at 1 the offerwall is reported as not showable, yet an intent is still
        // returned. At 2 the intent is refused with this message.
        preferences("m", 1);
        assertFalse(Privonor.canShowOfferwall(context));
        assertNotNull(Privonor.getOfferwallIntent(context));
        preferences("m", 2);
        assertEquals("not available for this user", assertThrows(PrivonorException.class, () -> Privonor.getOfferwallIntent(context)).getMessage());
        preferences("m", 0);

        // Without an active network both checks fail, and the intent error mentions the network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Privonor.canShowOfferwall(context));
        assertTrue(assertThrows(PrivonorException.class, () -> Privonor.getOfferwallIntent(context)).getMessage().contains("network"));

        // The network is still missing here, but the message is the api-key one, so the config
        // check comes before the network check.
        preferences("config_Offerwall", false);
        assertFalse(Privonor.canShowOfferwall(context));
        assertFalse(Privonor.canUseOfferwallFeatures(context));
        assertEquals("offerwall not available for this api key", assertThrows(PrivonorException.class, () -> Privonor.getOfferwallIntent(context)).getMessage());
    }

    @Test
    public void offerwallWithoutContentOrPageIsRefused() throws Exception {
        init();
        // "i" set to true, with usage permission granted, leaves no content to show.
        preferences("i", true);
        grantUsagePermission();
        assertFalse(Privonor.canShowOfferwall(context));
        assertEquals("no content available", assertThrows(PrivonorException.class, () -> Privonor.getOfferwallIntent(context)).getMessage());

        preferences("i", false);
        // Deleting the saved page also blocks the offerwall, but with "ba" set to true it becomes
        // showable again without the page.
        assertTrue(new File(SdkState.Local.getOfferwallFolder(context), "index.html").delete());
        assertFalse(Privonor.canShowOfferwall(context));
        assertEquals("offerwall not available", assertThrows(PrivonorException.class, () -> Privonor.getOfferwallIntent(context)).getMessage());
        preferences("ba", true);
        assertTrue(Privonor.canShowOfferwall(context));
    }

    @Test
    public void offerwallScreenShowsThePageAndTellsTheListener() throws Exception {
        init();
        Privonor.setOfferwallListener(listener(PrivonorOfferwallListener.class));
        Privonor.setSuppressCampaignCutoff(context, true);
        // The intent carries the cutoff setting as an extra and stores sub id 2 under "ai".
        // Building it also posts the first-impression and show events.
        Intent intent = Privonor.getOfferwallIntent(context, "s1", "s2");
        assertEquals(PrivonorActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("suppress-campaign-cutoff", false));
        assertEquals("s2", SharedPreferencesProvider.getString(context, "ai", null));
        eventsPosted("first_impression", "offerwall_show_successful");

        ActivityController<PrivonorActivity> screen = Robolectric.buildActivity(PrivonorActivity.class, intent).setup();
        // Creating the screen tells the listener it opened, and destroying it tells the listener
        // it closed.
        assertEquals(List.of("onOfferwallOpened"), calls);
        // The WebView is the first child of the content view and loads the saved page from its
        // file, with the cutoff setting first in the query and sub id 2 last.
        WebView page = (WebView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://" + SdkState.Local.getOfferwallFolder(context) + "/index.html?suppress-campaign-cutoff=true"));
        assertTrue(url, url.endsWith("privonor-subid2=s2"));
        screen.destroy();
        assertEquals(List.of("onOfferwallOpened", "onOfferwallClosed"), calls);

        Privonor.removeOfferwallListener();
        Robolectric.buildActivity(PrivonorActivity.class, Privonor.getOfferwallIntent(context)).setup().destroy();
        // With the listener removed, opening and closing the screen adds no calls.
        assertEquals(2, calls.size());
    }

    @Test
    public void partnerAppsReachTheListenerAndAreStoredSavedAndShown() throws Exception {
        init();
        FrameLayout container = new FrameLayout(context);
        Privonor.requestPartnerApps(context, container, listener(PrivonorCampaignListener.class));
        // The listener gets both campaigns parsed: a missing click id is null, the multiplier and
        // reward levels come from the campaign, and the boost factor comes from the response.
        PrivonorCampaignResponse response = (PrivonorCampaignResponse) told("onCampaignsReceived");
        assertEquals(2, response.getPartnerApps().size());
        PrivonorPartnerApp app = response.getPartnerApps().get(0);
        assertEquals("Game A", app.getTitle());
        assertNull(app.getClickId());
        assertEquals(1.5, app.getRewardMultiplier(), 0);
        assertEquals(50, app.getRewardLevels().get(0).getCoinsEarned());
        assertEquals(SdkState.parseDate("2026-11-02T09:00:00Z"), app.getDateAdded());
        assertEquals(1.5, response.getPromoEvent().getBoostFactor(), 0);

        // The campaigns are also saved locally, and the container gets one view holding a child
        // per app.
        assertEquals(2, SdkState.Local.getPartnerApps(context).size());
        ViewGroup shown = (ViewGroup) container.getChildAt(0);
        assertEquals(2, shown.getChildCount());
        File icon = new File(context.getFilesDir(), "privonor-icons/com.game.a.png");
        // The icon answer "icon" is four bytes, so a four-byte file means app a's icon was
        // downloaded. App b has an empty icon URL and gets no file.
        idleUntil(() -> icon.length() == 4);
        assertFalse(new File(context.getFilesDir(), "privonor-icons/com.game.b.png").exists());
        eventsPosted("request_partner_apps");
        // A plain partner-app request sends Installed as false.
        assertFalse(posted("/partner-apps", 1).get(0).getBoolean("Installed"));

        Privonor.requestPartnerApps(context, container, "s1", "s2", listener(PrivonorCampaignListener.class));
        posted("/partner-apps", 2);
        idleUntil(() -> calls.stream().filter("onCampaignsReceived"::equals).count() == 2);
        // The container still has a single child after the second request, so the new view
        // replaces the old one rather than being added beside it.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void partnerAppErrorsReachTheListener() throws Exception {
        // Before init the call throws; after init, every failure goes to the listener as a
        // campaign error instead.
        assertThrows(PrivonorNotInitializedException.class, () -> Privonor.requestPartnerApps(context, new FrameLayout(context), null));
        init();
        Privonor.requestPartnerApps(context, null, listener(PrivonorCampaignListener.class));
        assertEquals("container must not be null", ((PrivonorCampaignResponseError) told("onCampaignsReceivedError")).getException().getMessage());

        calls.clear();
        answer("/partner-apps", 503, "{}");
        Privonor.requestPartnerApps(context, new FrameLayout(context), listener(PrivonorCampaignListener.class));
        PrivonorException error = ((PrivonorCampaignResponseError) told("onCampaignsReceivedError")).getException();
        assertTrue(error instanceof PrivonorServerException);
        assertEquals("A server error occurred (HTTP 503)", error.getMessage());

        calls.clear();
        answer("/partner-apps", 200, "[]");
        Privonor.requestPartnerApps(context, new FrameLayout(context), listener(PrivonorCampaignListener.class));
        // A JSON array where an object is expected is reported with the type that was found.
        assertEquals("Unexpected server response (JSONArray)", ((PrivonorCampaignResponseError) told("onCampaignsReceivedError")).getException().getMessage());

        calls.clear();
        // Turning off the offerwall config also blocks partner apps.
        preferences("config_Offerwall", false);
        Privonor.requestPartnerApps(context, new FrameLayout(context), listener(PrivonorCampaignListener.class));
        assertTrue(((PrivonorCampaignResponseError) told("onCampaignsReceivedError")).getException().getMessage().contains("not available"));
    }

    @Test
    public void installedPartnerAppsCarryWhatWasEarnedAndTheirUsageIsReported() throws Exception {
        init();
        // Campaigns are fetched and stored first; the usage stats added afterwards belong to app
        // a's package.
        Privonor.requestPartnerApps(context, new FrameLayout(context), listener(PrivonorCampaignListener.class));
        told("onCampaignsReceived");
        calls.clear();
        grantUsagePermission();
        // App a's package gets 420000 ms in the foreground, and the stats are readable because
        // permission is granted just before.
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.game.a")
                        .setFirstTimeStamp(1000).setLastTimeStamp(System.currentTimeMillis() - 1000).setTotalTimeInForeground(420_000).build());

        // Installed is true in this body, so the dispatcher answers with the installed campaign,
        // 50 earned coins and level 1.
        Privonor.requestInstalledPartnerApps(context, listener(PrivonorCampaignListener.class));
        PrivonorCampaignResponse response = (PrivonorCampaignResponse) told("onCampaignsReceived");
        assertEquals("com.game.a", response.getPartnerApps().get(0).getAppId());
        assertTrue(response.getPartnerApps().get(0).isAutoClickEnabled());
        assertEquals(50, response.getEarnedCoins(), 0);
        assertEquals(1, response.getReachedLevels());
        assertTrue(posted("/partner-apps", 2).get(1).getBoolean("Installed"));
        JSONObject usage = null;
        // Calling posted with 0 takes the events already received. The app_usage event reports
        // 420000 ms as 420, keyed by package name.
        for (JSONObject event : posted("/event", 0)) if (event.getString("EventName").equals("app_usage")) usage = event;
        assertEquals(420, usage.getJSONObject("MetaData").getLong("com.game.a"));

        // The overload with sub ids and no listener still posts its event.
        Privonor.requestInstalledPartnerApps(context, "s1", "s2", null);
        eventsPosted("request_installed_partner_apps");
    }

    @Test
    public void rewardsAddUpOrTheErrorReachesTheListener() throws Exception {
        assertThrows(PrivonorNotInitializedException.class, () -> Privonor.requestRewards(context, null));
        init();
        answer("/rewards", 200, "{\"Rewards\":[{\"AppID\":\"a\",\"Coins\":50},{\"AppID\":\"b\",\"Coins\":30}]}");
        Privonor.requestRewards(context, listener(PrivonorRewardListener.class));
        // Coins from both rewards are summed, 50 + 30 = 80, and passed as a Long.
        assertEquals(80L, told("onUserReceivesReward"));

        answer("/rewards", 500, "{}");
        Privonor.requestRewards(context, "s1", "s2", listener(PrivonorRewardListener.class));
        // A 500 answer goes to the error callback, and the rewards event sent with sub ids carries
        // SubId1.
        assertTrue(((PrivonorRewardResponseError) told("onUserReceivesRewardError")).getException().getMessage().contains("HTTP 500"));
        assertTrue(requests.stream().anyMatch(r -> r[1].contains("request_rewards") && r[1].contains("\"SubId1\":\"s1\"")));
    }

    @Test
    public void payoutInEveryFormReportsItsStatus() throws Exception {
        assertThrows(PrivonorNotInitializedException.class, () -> Privonor.doPayout(context, null));
        init();
        // All three overloads post a payout. The default one succeeds, the ALL_COINS one has no
        // listener, and the sub-id one meets a 500 answer and reports a server exception.
        Privonor.doPayout(context, listener(PrivonorPayoutListener.class));
        told("onPayoutSuccess");
        Privonor.doPayout(context, Privonor.ALL_COINS, null);
        answer("/payout", 500, "{}");
        Privonor.doPayout(context, "s1", "s2", listener(PrivonorPayoutListener.class));
        assertTrue(((PrivonorPayoutError) told("onPayoutError")).getException() instanceof PrivonorServerException);
        assertEquals(3, posted("/payout", 3).size());
        posted("/event", 3);
        assertTrue(requests.stream().anyMatch(r -> r[1].contains("do_payout") && r[1].contains("\"SubId1\":\"s1\"")));
    }

    @Test
    public void usagePermissionIsRequestedInTheSettingsAndBringsTheUserBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertThrows(PrivonorNotInitializedException.class, () -> Privonor.requestUsagePermission(activity, null));
        init();
        // Passing a plain Context while the flag is true is reported as an error asking for the
        // Activity.
        Privonor.requestUsagePermission(context, listener(PrivonorUsageManagerCallback.class), true);
        assertTrue(((PrivonorException) told("onUsagePermissionError")).getMessage().contains("must pass the Activity"));

        calls.clear();
        assertFalse(Privonor.hasAcceptedUsagePermission(context));
        // With an Activity and request code 7, the usage access settings screen is opened. Once
        // the app-op is allowed, the listener hears accepted while the main looper idles.
        Privonor.requestUsagePermission(activity, listener(PrivonorUsageManagerCallback.class), 7, true);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        grantUsagePermission();
        told("onUsagePermissionAccepted");
        assertTrue(Privonor.hasAcceptedUsagePermission(context));
        // Acceptance is posted once, and the user is sent back to the Activity with no error code.
        assertEquals(1, posted("/usage-permission", 1).size());
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.hasExtra("privonor-error-code"));

        calls.clear();
        // With permission already granted, the callback is told accepted before the call returns.
        Privonor.requestUsagePermission(context, listener(PrivonorUsageManagerCallback.class));
        assertEquals(List.of("onUsagePermissionAccepted"), calls);
    }

    @Test
    public void usagePermissionThatTheBackEndRefusesReturnsTheErrorCode() throws Exception {
        init();
        Privonor.setUsagePermissionAccepted(context, listener(PrivonorInitialisationListener.class));
        // Reporting acceptance before the permission is granted fails through the listener.
        assertTrue(((Exception) told("onInitialisationError")).getMessage().contains("not been granted"));

        calls.clear();
        answer("/usage-permission", 500, "{}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Privonor.requestUsagePermission(activity, "s1", "s2", listener(PrivonorUsageManagerCallback.class), 7, true);
        // Takes the settings intent off the queue, so the next started activity is the one that
        // returns the user.
        shadowOf(activity).getNextStartedActivity();
        grantUsagePermission();
        assertTrue(told("onUsagePermissionError") instanceof PrivonorException);
        // When the back end refuses, the return intent carries the request code passed in, 7, as
        // its error code.
        assertEquals(7, shadowOf(activity).getNextStartedActivity().getIntExtra("privonor-error-code", 0));
        Privonor.setUsagePermissionAccepted(context, "s1", "s2", null);
        // The second usage-permission post is this call's, carrying sub id 1 as SubId1.
        assertEquals("s1", posted("/usage-permission", 2).get(1).getString("SubId1"));
    }

    @Test
    public void tosAcceptanceIsStoredAndReported() throws Exception {
        assertThrows(PrivonorNotInitializedException.class, () -> Privonor.setTosAccepted(context, null));
        init();
        assertFalse(Privonor.hasAcceptedTOS(context));
        Privonor.setTosAccepted(context, listener(PrivonorInitialisationListener.class));
        // Acceptance is stored before the call returns, while the report reaches the listener
        // later.
        assertTrue(Privonor.hasAcceptedTOS(context));
        told("onInitialisationFinished");
        Privonor.setTosAccepted(context, "s1", "s2", null);
        assertEquals("s2", posted("/tos", 2).get(1).getString("SubId2"));
    }

    @Test
    public void userEventsAreNamedAndUnknownOnesIgnored() throws Exception {
        assertThrows(PrivonorNotInitializedException.class, () -> Privonor.sendUserEvent(context, Privonor.EVENT_APP_OPEN, null));
        init();
        // Events are sent without waiting. The video event's argument goes into MetaData as
        // VideoAppId.
        Privonor.sendUserEvent(context, Privonor.EVENT_INSTALL_CLICKED, null, "s1", "s2");
        Privonor.sendUserEvent(context, Privonor.EVENT_VIDEO_PLAY, "video-1");
        Privonor.sendUserEvent(context, Privonor.EVENT_AGB_SHOWN, null, "s1", "s2");
        List<JSONObject> events = posted("/event", 2);
        assertEquals(2, events.size());
        // The two events may arrive in either order, so the video event is picked by name.
        JSONObject video = events.get(0).getString("EventName").equals("video_play") ? events.get(0) : events.get(1);
        assertEquals("video-1", video.getJSONObject("MetaData").getString("VideoAppId"));
        eventsPosted("agb_shown");
    }

    @Test
    public void profileInEveryFormIsSaved() throws Exception {
        assertThrows(PrivonorNotInitializedException.class, () -> Privonor.setProfile(context, null, PrivonorGender.MALE, 1990, 0, 15));
        init();
        // Month is zero-based and padded in the output, so 1990, 0, 15 is sent as 1990-01-15; the
        // gender is sent as its name.
        Privonor.setProfile(context, "publisher-user", PrivonorGender.FEMALE, 1990, 0, 15);
        JSONObject profile = posted("/profile", 1).get(0);
        assertEquals("publisher-user", profile.getString("ProfileUserId"));
        assertEquals("FEMALE", profile.getString("Gender"));
        assertEquals("1990-01-15", profile.getString("Birthday"));
        eventsPosted("update_profile");

        Calendar birthday = Calendar.getInstance();
        // Calendar.MARCH with day 4 is sent as 2001-03-04 by the Date overloads.
        birthday.set(2001, Calendar.MARCH, 4);
        Privonor.setProfile(context, null, PrivonorGender.OTHER, birthday.getTime());
        Privonor.setProfile(context, null, PrivonorGender.MALE, birthday.getTime(), "s1", "s2");
        // A profile with null gender and birthday is still posted, making four profile posts in
        // all.
        Privonor.setProfile(context, null, new PrivonorUserProfile(null, null), "s1", "s2");
        posted("/profile", 4);
        assertTrue(requests.stream().anyMatch(r -> r[1].contains("\"Gender\":\"OTHER\"") && r[1].contains("\"Birthday\":\"2001-03-04\"")));
    }

    @Test
    public void appActivitiesAreStoredByName() throws Exception {
        // These work without init and store the class names under "ak" and "aj"; a null class
        // throws.
        Privonor.setInstalledAppsActivity(context, Activity.class);
        Privonor.setRecommendedAppsActivity(context, PrivonorActivity.class);
        assertEquals("android.app.Activity", SharedPreferencesProvider.getString(context, "ak", null));
        assertEquals(PrivonorActivity.class.getName(), SharedPreferencesProvider.getString(context, "aj", null));
        assertThrows(PrivonorException.class, () -> Privonor.setInstalledAppsActivity(context, null));
        assertThrows(PrivonorException.class, () -> Privonor.setRecommendedAppsActivity(context, null));
    }

    @Test
    public void versionAndProcess() {
        assertEquals(38, Privonor.getVersion());
        assertEquals("1.4.12", Privonor.getVersionName());
        // isPrivonorProcess is false in the test's process.
        assertFalse(Privonor.isPrivonorProcess());
    }
}
