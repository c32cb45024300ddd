/*
 * Stand-in for the io.privonor back end, an offerwall ad service that is not rebuilt here. It
 * answers every route the SDK uses with JSON, keeps its campaigns in privonor-campaigns.json,
 * serves a small offerwall page and a placeholder icon, and works out rewards from the app usage
 * the SDK reports: a level's coins once its seconds in the app are reached, until paid out.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivonorBackEnd extends StandInServer {
    private static final byte[] PAGE = ("<!DOCTYPE html><html><head><title>Offerwall</title></head>"
            + "<body><h1>Offerwall</h1><p>Play partner apps and earn coins.</p></body></html>").getBytes(StandardCharsets.UTF_8);

    private final JSONArray campaigns;
    private final byte[] icon;
    /** User id to app id to seconds in the app, as last reported for each app. */
    private final Map<String, JSONObject> usage = new ConcurrentHashMap<>();
    /** User id to app id to coins paid out. */
    private final Map<String, Map<String, Long>> paidOut = new ConcurrentHashMap<>();

    public PrivonorBackEnd() throws Exception {
        super("privonor back end");
        campaigns = new JSONArray(new String(read("privonor-campaigns.json"), StandardCharsets.UTF_8));
        icon = read("privonor-icon.png");
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = PrivonorBackEnd.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    @Override
    protected byte[] answer(HttpExchange exchange, String path, String body) throws Exception {
        if (path.equals("/offerwall/index.html")) return PAGE;
        if (path.startsWith("/icons/")) return icon;
        JSONObject request = new JSONObject(body);
        String user = request.optString("UserId", "");
        JSONObject answer = new JSONObject();
        switch (path) {
            case "/init":
                answer.put("UserId", user.isEmpty() ? UUID.randomUUID().toString() : user)
                        .put("Offerwall", true).put("FraudStrength", 0)
                        .put("AppOffersAvailable", true).put("BannerAdsAvailable", false)
                        .put("OfferwallURL", url() + "/offerwall/index.html");
                break;
            case "/event":
                if (request.optString("EventName").equals("app_usage")) {
                    JSONObject reported = usage.computeIfAbsent(user, id -> new JSONObject());
                    JSONObject seconds = request.getJSONObject("MetaData");
                    for (Iterator<String> appIds = seconds.keys(); appIds.hasNext(); ) {
                        String appId = appIds.next();
                        reported.put(appId, seconds.get(appId));
                    }
                }
                break;
            case "/partner-apps":
                JSONArray apps = new JSONArray();
                long earned = 0;
                int levels = 0;
                for (int index = 0; index < campaigns.length(); index++) {
                    JSONObject app = new JSONObject(campaigns.getJSONObject(index).toString());
                    app.put("IconImageURL", url() + app.getString("IconImageURL"));
                    app.put("LandscapeImageURL", url() + app.getString("LandscapeImageURL"));
                    long seconds = secondsIn(user, app.getString("AppID"));
                    int reachedLevels = reached(app, seconds).size();
                    // Installed: the apps with usage. Recommended: those with a level still to reach.
                    boolean listed = request.getBoolean("Installed")
                            ? seconds > 0 : reachedLevels < app.getJSONArray("RewardConfig").length();
                    if (listed) apps.put(app);
                    earned += earned(app, seconds);
                    levels += reachedLevels;
                }
                answer.put("Campaigns", apps);
                if (request.getBoolean("Installed")) answer.put("EarnedCoins", earned).put("ReachedLevels", levels);
                break;
            case "/rewards":
            case "/payout":
                JSONArray rewards = new JSONArray();
                Map<String, Long> paid = paidOut.computeIfAbsent(user, id -> new ConcurrentHashMap<>());
                long total = 0;
                for (int index = 0; index < campaigns.length(); index++) {
                    JSONObject app = campaigns.getJSONObject(index);
                    String appId = app.getString("AppID");
                    long coins = earned(app, secondsIn(user, appId)) - paid.getOrDefault(appId, 0L);
                    if (coins <= 0) continue;
                    rewards.put(new JSONObject().put("AppID", appId).put("Coins", coins));
                    total += coins;
                    if (path.equals("/payout")) paid.merge(appId, coins, Long::sum);
                }
                if (path.equals("/rewards")) answer.put("Rewards", rewards);
                else answer.put("Coins", total);
                break;
            case "/protection/init":
            case "/tos":
            case "/usage-permission":
            case "/profile":
                break;
            default:
                return null;
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private long secondsIn(String user, String appId) {
        JSONObject reported = usage.get(user);
        return reported == null ? 0 : reported.optLong(appId);
    }

    /** The reward levels of the app that these seconds in it reach. */
    private static List<JSONObject> reached(JSONObject app, long seconds) throws Exception {
        List<JSONObject> reached = new ArrayList<>();
        JSONArray config = app.getJSONArray("RewardConfig");
        for (int level = 0; level < config.length(); level++) {
            if (config.getJSONObject(level).getLong("Seconds") <= seconds) reached.add(config.getJSONObject(level));
        }
        return reached;
    }

    private static long earned(JSONObject app, long seconds) throws Exception {
        long coins = 0;
        for (JSONObject level : reached(app, seconds)) coins += level.getLong("Coins");
        return coins;
    }
}
