/*
 * Stand-in for the io.belriza back end, an ad-attribution service that is not rebuilt here: it
 * answers the SDK's four routes with JSON objects, gives each advertiser id one attribution uuid
 * and takes the campaign from the install referrer's utm_campaign (organic without one).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BelrizaBackEnd extends StandInServer {
    private final Map<String, UUID> uuids = new ConcurrentHashMap<>();

    public BelrizaBackEnd() throws IOException {
        super("belriza back end");
    }

    @Override
    protected byte[] answer(HttpExchange exchange, String path, String body) throws Exception {
        if (path.equals("/v1/attribution")) {
            String advertiserId = exchange.getRequestHeaders().getFirst("X-ADVERTISER-ID");
            String campaign = "organic";
            for (String pair : new JSONObject(body).optString("install_referrer").split("&")) {
                if (pair.startsWith("utm_campaign=")) {
                    campaign = URLDecoder.decode(pair.substring("utm_campaign=".length()), "UTF-8");
                }
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new JSONObject()
                    .put("uuid", uuids.computeIfAbsent(advertiserId, id -> UUID.randomUUID()).toString())
                    .put("type", campaign.equals("organic") ? "organic" : "paid")
                    .put("campaign", new JSONObject().put("id", campaign.hashCode() & 0xffff).put("name", campaign))
                    .put("created_at", format.format(new Date()))
                    .toString().getBytes(StandardCharsets.UTF_8);
        }
        if (path.equals("/v1/events") || path.equals("/v1/firebase-instance-id") || path.startsWith("/v1/logs/")) {
            return "{}".getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }
}
