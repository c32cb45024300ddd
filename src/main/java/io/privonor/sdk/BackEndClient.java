/*
 * Sends every SDK request as a JSON POST through one OkHttpClient and turns the reply into calls
 * on a ResponseHandler. The central post fills in ApiKey (unless the caller set one), UserId,
 * SubId1 and SubId2. It then either runs the call on the calling thread or enqueues it and answers
 * on the main thread. Parsed replies go to dispatch, which picks the object, array or string
 * overload; HTTP errors and I/O failures go to fail. Route methods wrap handlers in Reply
 * subclasses that map outcomes to listener callbacks, and requestPartnerApps can also fill a
 * container set earlier by showPartnerAppsIn.
 */
package io.privonor.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.error.ANError;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The back-end client. Every request is a JSON POST that carries the API key, the user id and the
 * sub ids. The system property "privonor.server" replaces the back end's base URL, for example with
 * a server on this machine.
 */
final class BackEndClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily by getInstance and then kept, so the OkHttpClient and the container state
     * below are shared by every caller.
     */
    private static BackEndClient instance;

    /**
     * One client serves all posts and downloads, so they share its connection pool.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Async answers are posted here, so handlers and the view work in showPartnerApps run on the
     * main thread.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * The container that shows the partner apps once they arrive, and whether its views go first.
     */
    private FrameLayout container;
    private boolean clearContainer;

    private BackEndClient() {
    }

    /**
     * Synchronized so that concurrent first calls still share one instance.
     */
    static synchronized BackEndClient getInstance(Context context) {
        if (instance == null) {
            instance = new BackEndClient();
        }
        return instance;
    }

    /**
     * The route is appended as given, so it must start with a slash, as every route here does.
     */
    private static String url(String route) {
        return System.getProperty("privonor.server", "https://api.privonor.io") + route;
    }

    /**
     * Takes keys and values in turn: body("Installed", true) gives {"Installed":true}. Keys must
     * be Strings, and an odd count fails on the missing last value. A null value leaves the key
     * out, because JSONObject.put with null removes it.
     */
    static JSONObject body(Object... keysAndValues) {
        try {
            JSONObject body = new JSONObject();
            for (int index = 0; index < keysAndValues.length; index += 2) {
                body.put((String) keysAndValues[index], keysAndValues[index + 1]);
            }
            return body;
        } catch (JSONException e) {
            // Turns the checked exception into an unchecked one; put throws it for a NaN or
            // infinite number.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Posts to the route. async: the call runs in the background and the handler is answered on
     * the main thread; else both happen on this thread.
     */
    void post(Context context, String route, JSONObject body, String subId1, String subId2, boolean async, final ResponseHandler handler) {
        try {
            // An ApiKey the caller supplied is kept; otherwise the stored api_key is added. The
            // caller's JSONObject is changed in place, so reusing it sends these keys again.
            if (!body.has("ApiKey")) {
                body.put("ApiKey", SharedPreferencesProvider.getString(context, "api_key", null));
            }
            // A null user id or sub id leaves its key out, since put with null removes the key.
            body.put("UserId", SharedPreferencesProvider.getString(context, "g", null)).put("SubId1", subId1).put("SubId2", subId2);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Call call = client.newCall(new Request.Builder().url(url(route)).post(RequestBody.create(JSON, body.toString())).build());
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Status 0 marks a reply that never came, as opposed to an HTTP code from the
                // server.
                answer(async, () -> fail(handler, new ANError(0, "No answer from the server", e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status is checked, so error replies keep their
                    // text for the ANError.
                    final String text = response.body().string();
                    if (!response.isSuccessful()) {
                        answer(async, () -> fail(handler, new ANError(response.code(), text, null)));
                    } else {
                        answer(async, () -> dispatch(handler, text));
                    }
                } catch (IOException e) {
                    // A body that fails to read is handled like a transport failure.
                    onFailure(call, e);
                } finally {
                    // By now text is already a String and the answer only needs that, so closing
                    // the response here cannot affect it, even when the answer is still queued.
                    response.close();
                }
            }
        };
        // With async false the calling thread blocks on execute, so it must not be the main
        // thread, where Android forbids network access.
        if (async) {
            call.enqueue(callback);
        } else {
            try {
                callback.onResponse(call, call.execute());
            } catch (IOException e) {
                callback.onFailure(call, e);
            }
        }
    }

    /**
     * Posts to the route and tells the listener, which may be null, whether the back end took it.
     */
    void post(Context context, String route, JSONObject body, String subId1, String subId2, final PrivonorInitialisationListener listener) {
        // Any reply that is not a JSON object, and any error, reaches the listener as
        // onInitialisationError by way of Reply.
        post(context, route, body, subId1, subId2, true, new Reply(context) {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onInitialisationFinished();
                }
            }

            @Override
            void failed(PrivonorException e) {
                if (listener != null) {
                    listener.onInitialisationError(e);
                }
            }
        });
    }

    /**
     * Keeps the two modes consistent: async answers move to the main thread, and sync answers run
     * before post returns.
     */
    private void answer(boolean async, Runnable answer) {
        if (async) {
            mainThread.post(answer);
        } else {
            answer.run();
        }
    }

    private static void dispatch(ResponseHandler handler, String text) {
        Object json;
        try {
            // nextValue decides the shape. Text like {...} gives a JSONObject and [...] gives a
            // JSONArray, while a bare 42 gives a number, which falls through to the string
            // overload with the original text.
            json = new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            // Text that does not parse, such as an HTML page sent with a success status, is
            // delivered as a string.
            json = text;
        }
        if (json instanceof JSONObject) {
            handler.onResponse((JSONObject) json);
        } else if (json instanceof JSONArray) {
            handler.onResponse((JSONArray) json);
        } else {
            handler.onResponse(text);
        }
    }

    private static void fail(ResponseHandler handler, ANError error) {
        try {
            // onError may throw ServerErrorException. It is logged and not rethrown, so a throwing
            // handler does not propagate into the OkHttp callback thread or the main loop.
            handler.onError(error);
        } catch (ServerErrorException e) {
            SdkLog.debug("Unhandled server error (HTTP " + e.getErrorCode() + ").");
        }
    }

    /**
     * Fetches a file, such as the offerwall page or an icon, on this thread.
     */
    byte[] download(String url) throws IOException {
        // try-with-resources closes the response on every path, including the throw below.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().bytes();
        }
    }

    /**
     * A user event; the handler may be null.
     */
    void sendEvent(Context context, String name, String type, JSONObject metaData, ResponseHandler handler, String subId1, String subId2, boolean async) {
        // A null metaData leaves MetaData out of the body. With no handler, the outcome is only
        // written to SdkLog.
        post(context, "/event", body("EventName", name, "EventType", type, "MetaData", metaData), subId1, subId2, async,
                handler != null ? handler : logged(context, "the event " + name));
    }

    /**
     * Pays out the earned coins; the listener may be null.
     */
    void payout(Context context, boolean async, final PrivonorPayoutListener listener) {
        // The body carries only what post adds: ApiKey, UserId and the two sub ids, which are null
        // here and so get dropped.
        post(context, "/payout", new JSONObject(), null, null, async, new Reply(context) {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onPayoutSuccess();
                }
            }

            @Override
            void failed(PrivonorException e) {
                if (listener != null) {
                    listener.onPayoutError(new PrivonorPayoutError(e));
                }
            }
        });
    }

    /**
     * The coins of the rewards the user has received and not been paid out yet.
     */
    void requestRewards(Context context, boolean async, final PrivonorRewardListener listener) {
        post(context, "/rewards", new JSONObject(), null, null, async, new Reply(context) {
            @Override
            public void onResponse(JSONObject response) {
                // Sums Coins over all Rewards entries: [{Coins:5},{Coins:10}] gives 15, and an
                // empty array gives 0.
                long coins = 0;
                try {
                    JSONArray rewards = response.getJSONArray("Rewards");
                    for (int index = 0; index < rewards.length(); index++) {
                        coins += rewards.getJSONObject(index).getLong("Coins");
                    }
                } catch (JSONException e) {
                    // A missing Rewards array or Coins field fails the whole reply rather than
                    // giving a partial sum. The return keeps onUserReceivesReward from also
                    // firing.
                    failed(new PrivonorClientException("Invalid server response", e));
                    return;
                }
                // Unlike payout, this method uses the listener without a null check, so callers
                // must pass one.
                listener.onUserReceivesReward(coins);
            }

            @Override
            void failed(PrivonorException e) {
                listener.onUserReceivesRewardError(new PrivonorRewardResponseError(e));
            }
        });
    }

    /**
     * The partner apps the user has installed, with what they have earned in them.
     */
    void requestInstalledPartnerApps(Context context, boolean async, final PrivonorCampaignListener listener) {
        requestPartnerApps(context, null, null, true, async, new Reply(context) {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray campaigns = response.getJSONArray("Campaigns");
                    List<PrivonorPartnerApp> apps = new ArrayList<>(campaigns.length());
                    for (int index = 0; index < campaigns.length(); index++) {
                        JSONObject app = campaigns.getJSONObject(index);
                        JSONArray config = app.getJSONArray("RewardConfig");
                        List<BasePrivonorPartnerApp.RewardLevel> levels = new ArrayList<>(config.length());
                        for (int level = 0; level < config.length(); level++) {
                            JSONObject reward = config.getJSONObject(level);
                            levels.add(new BasePrivonorPartnerApp.RewardLevel(reward.getInt("Level"), reward.getLong("Seconds"), reward.getLong("Coins")));
                        }
                        // A missing required key fails the whole list. The required keys are
                        // AppID, Title, LandscapeImageURL and IsAutoClickEnabled, plus
                        // RewardConfig with Level, Seconds and Coins. The other keys have
                        // defaults, such as 1.0 for Multiplier and false for InAppPurchaseEnabled.
                        apps.add(new PrivonorPartnerApp(app.getString("AppID"), app.getString("Title"), app.optString("Description"),
                                app.optString("IconImageURL"), app.getString("LandscapeImageURL"), app.optString("VideoURL", null),
                                null, levels, app.getBoolean("IsAutoClickEnabled"), app.optString("ClickURL", null),
                                app.optString("CreativeSetUUID", null), app.optBoolean("InAppPurchaseEnabled", false),
                                SdkState.parseDate(app.optString("CreatedAt", null)), app.optDouble("Multiplier", 1.0),
                                app.optString("AppCategory", null), app.optString("PortraitImageURL", null),
                                app.optString("PortraitVideoURL", null)));
                    }
                    // EarnedCoins and ReachedLevels both fall back to 0 when absent.
                    listener.onCampaignsReceived(new PrivonorCampaignResponse(apps, response.optDouble("EarnedCoins", 0),
                            response.optInt("ReachedLevels"), null));
                } catch (JSONException e) {
                    failed(new PrivonorClientException("Invalid server response", e));
                }
            }

            @Override
            void failed(PrivonorException e) {
                listener.onCampaignsReceivedError(new PrivonorCampaignResponseError(e));
            }
        });
    }

    /**
     * The partner apps, installed ones or those to recommend; the latter are shown in the waiting
     * container once the handler has taken them.
     */
    void requestPartnerApps(final Context context, String subId1, String subId2, final boolean installed, boolean async, final ResponseHandler handler) {
        // The wrapper forwards every outcome to the caller's handler unchanged. Its only addition
        // is the container step after an object reply for apps that are not installed.
        post(context, "/partner-apps", body("Installed", installed), subId1, subId2, async, new ResponseHandler(context) {
            @Override
            public void onResponse(JSONObject response) {
                handler.onResponse(response);
                if (!installed) {
                    // Runs after the caller's handler, so the list read from SdkState.Local
                    // includes anything that handler saved. In async mode both run on the main
                    // thread, which the views need.
                    showPartnerApps(context);
                }
            }

            @Override
            public void onResponse(JSONArray response) {
                handler.onResponse(response);
            }

            @Override
            public void onResponse(String response) {
                handler.onResponse(response);
            }

            @Override
            public void onError(ANError error) throws ServerErrorException {
                handler.onError(error);
            }
        });
    }

    /**
     * Shows the partner apps in the container once they have arrived; clear removes its views
     * first.
     */
    void showPartnerAppsIn(Context context, FrameLayout container, boolean clear) {
        // Only stores the target. Nothing is drawn until a reply for non-installed apps arrives,
        // and a later call replaces an earlier target that has not been used.
        this.container = container;
        this.clearContainer = clear;
    }

    private void showPartnerApps(Context context) {
        FrameLayout container = this.container;
        if (container == null) {
            return;
        }
        // Cleared before drawing, so one showPartnerAppsIn call fills the container only once;
        // later replies draw nothing until it is set again.
        this.container = null;
        if (clearContainer) {
            container.removeAllViews();
        }
        // Views are built with the container's context; the given context is used only to read the
        // stored apps.
        LinearLayout list = new LinearLayout(container.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (StoredPartnerApp app : SdkState.Local.getPartnerApps(context)) {
            TextView view = new TextView(container.getContext());
            view.setText(app.title);
            list.addView(view);
        }
        container.addView(list);
    }

    /**
     * Saves the profile; userId null keeps the SDK's own user id.
     */
    void updateProfile(Context context, String userId, PrivonorUserProfile profile, boolean async) {
        // Formats the birthday as year-month-day in the device's default time zone. A null
        // birthday or gender leaves its key out of the body.
        String birthday = profile.getBirthday() == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(profile.getBirthday());
        post(context, "/profile", body("ProfileUserId", userId, "Gender", profile.getGender() == null ? null : profile.getGender().name(),
                "Birthday", birthday), null, null, async, logged(context, "the profile"));
    }

    /**
     * The fallback handler for fire-and-forget posts: both outcomes only reach SdkLog.debug,
     * labelled with what.
     */
    private static Reply logged(Context context, final String what) {
        return new Reply(context) {
            @Override
            public void onResponse(JSONObject response) {
                SdkLog.debug("The back end took " + what + ".");
            }

            @Override
            void failed(PrivonorException e) {
                SdkLog.debug("Could not send " + what + ": " + e.getMessage());
            }
        };
    }

    /**
     * A handler that expects a JSON object and turns every other outcome into one failure.
     */
    abstract static class Reply extends ResponseHandler {
        Reply(Context context) {
            super(context);
        }

        abstract void failed(PrivonorException e);

        @Override
        public void onResponse(JSONArray response) {
            // A JSON array, a bare string or a number is not an answer any route here expects, so
            // each becomes a client exception.
            failed(new PrivonorClientException("Unexpected server response (JSONArray)"));
        }

        @Override
        public void onResponse(String response) {
            failed(new PrivonorClientException("Unexpected server response (string)"));
        }

        @Override
        public void onError(ANError error) {
            // Includes the status code in the message, 0 when no answer came, and passes the
            // ANError along.
            failed(new PrivonorServerException("A server error occurred (HTTP " + error.getErrorCode() + ")", error));
        }
    }
}
