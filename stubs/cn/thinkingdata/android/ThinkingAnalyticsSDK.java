/*
 * Small working replacement for the ThinkingData analytics SDK (not served here). Every call
 * becomes one record (type, event name for track, distinct id, time, properties) that is POSTed
 * as JSON to <serverUrl>/sync on a background thread; a failed post is logged and dropped.
 */
package cn.thinkingdata.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {

    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END, APP_CRASH }

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private static boolean trackLog = false;

    private final Context context;
    private final String serverUrl;
    private final SharedPreferences prefs;
    private final String distinctId;
    /**
     * Super properties live only in this object and are lost when the process ends, unlike the
     * real SDK, which keeps them in local storage across launches.
     */
    private JSONObject superProperties = new JSONObject();
    private int startedActivities;

    private ThinkingAnalyticsSDK(Context context, String appId, String serverUrl) {
        this.context = context;
        this.serverUrl = serverUrl;
        prefs = context.getSharedPreferences("thinkingdata_" + appId, Context.MODE_PRIVATE);
        String id = prefs.getString("distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("distinct_id", id).apply();
        }
        distinctId = id;
    }

    /** One instance per app id within the application. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        Context app = context.getApplicationContext();
        ThinkingAnalyticsSDK sdk = instances.get(appId);
        if (sdk == null || sdk.context != app) {
            sdk = new ThinkingAnalyticsSDK(app, appId, serverUrl);
            instances.put(appId, sdk);
        }
        return sdk;
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public TDPresetProperties getPresetProperties() {
        return new TDPresetProperties(context, getDeviceId());
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        if (types.contains(AutoTrackEventType.APP_INSTALL) && !prefs.getBoolean("installed", false)) {
            prefs.edit().putBoolean("installed", true).apply();
            track("ta_app_install");
        }
        if (types.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start");
        }
        if (types.contains(AutoTrackEventType.APP_END)) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    startedActivities++;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    startedActivities--;
                    if (startedActivities == 0) {
                        track("ta_app_end");
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
        if (types.contains(AutoTrackEventType.APP_CRASH)) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable error) {
                    JSONObject properties = new JSONObject();
                    try {
                        properties.put("app_crashed_reason", Log.getStackTraceString(error));
                        // The process ends after this handler, so the record is sent before
                        // passing the exception on.
                        send("track", "ta_app_crash", eventProperties(properties)).get(3, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        Log.w(TAG, "ta_app_crash not sent: " + e);
                    }
                    if (previous != null) {
                        previous.uncaughtException(thread, error);
                    }
                }
            });
        }
    }

    public void track(String eventName) {
        track(eventName, new JSONObject());
    }

    /**
     * Event names and property keys go out unchecked here, unlike the real SDK, which checks them
     * against its naming rules.
     */
    public void track(String eventName, JSONObject properties) {
        send("track", eventName, eventProperties(properties));
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", null, properties);
    }

    public void user_add(JSONObject properties) {
        send("user_add", null, properties);
    }

    public void user_add(String propertyName, Number value) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(propertyName, value);
        } catch (JSONException e) {
            Log.w(TAG, "user_add: " + e.getMessage());
            return;
        }
        send("user_add", null, properties);
    }

    public void user_unset(String... propertyNames) {
        JSONObject properties = new JSONObject();
        for (String name : propertyNames) {
            try {
                properties.put(name, 0);
            } catch (JSONException e) {
                Log.w(TAG, "user_unset: " + e.getMessage());
            }
        }
        send("user_unset", null, properties);
    }

    public void user_delete() {
        send("user_del", null, new JSONObject());
    }

    public void setSuperProperties(JSONObject properties) {
        copy(properties, superProperties);
    }

    public void unsetSuperProperty(String propertyName) {
        superProperties.remove(propertyName);
    }

    public void clearSuperProperties() {
        superProperties = new JSONObject();
    }

    public JSONObject getSuperProperties() {
        return copy(superProperties, new JSONObject());
    }

    /** A track event's properties: the preset event properties, the super properties, its own. */
    private JSONObject eventProperties(JSONObject own) {
        JSONObject properties = getPresetProperties().toEventPresetProperties();
        copy(superProperties, properties);
        return copy(own, properties);
    }

    private static JSONObject copy(JSONObject from, JSONObject to) {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                to.put(key, from.get(key));
            } catch (JSONException e) {
                Log.w(TAG, "property " + key + ": " + e.getMessage());
            }
        }
        return to;
    }

    /**
     * Each record is posted on its own right away, with no local queue or later retry, unlike the
     * real SDK, which stores records and flushes them in batches.
     */
    private Future<?> send(String type, String eventName, JSONObject properties) {
        final JSONObject record = new JSONObject();
        try {
            record.put("type", type);
            record.put("event_name", eventName);
            record.put("distinct_id", distinctId);
            record.put("time", System.currentTimeMillis());
            record.put("properties", properties);
        } catch (JSONException e) {
            Log.w(TAG, "record: " + e.getMessage());
        }
        if (trackLog) {
            Log.i(TAG, "record: " + record);
        }
        return sender.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/sync").openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(record.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code != 200) {
                        Log.w(TAG, "record dropped, server answered " + code);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "record dropped: " + e);
                }
            }
        });
    }
}
