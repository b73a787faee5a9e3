/*
 * Drives the static calls that ThinkingAnalyticsManager, FirebaseManager and FacebookManager offer
 * the game and checks what leaves the app. It reads ThinkingData records one at a time from the
 * endpoint that taEndpoint() returns, and fetches the Firebase and Facebook log lines with
 * logs(tag). Each test takes the endpoint before launch() and only then makes its calls, so next()
 * yields the records in call order. The SDK posts records from one background thread, which keeps
 * that order. A call that sends nothing is proven by the next record read being the one from a
 * later call.
 */
package com.zalnorix.unitylibs.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.provider.Settings;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.zalnorix.unitylibs.GameHost;
import com.zalnorix.unitylibs.tools.DeviceUtil;

import org.json.JSONObject;
import org.junit.Test;

public class AnalyticsTest extends GameHost {

    /**
     * Checks the record type and, when properties is not null, the exact JSON text of its
     * properties, so key order counts. Passing null leaves the caller to check single keys where
     * extra properties are added. The properties object is returned either way.
     */
    private static JSONObject assertRecord(JSONObject record, String type, String properties) throws Exception {
        assertEquals(type, record.getString("type"));
        if (properties != null) {
            assertEquals(properties, record.getJSONObject("properties").toString());
        }
        return record.getJSONObject("properties");
    }

    @Test
    public void userPropertyCallsSendTheMatchingUserOperation() throws Exception {
        Endpoint ta = taEndpoint();
        launch();
        ThinkingAnalyticsManager.SetUserProperties("{\"level\":3}");
        ThinkingAnalyticsManager.SetUserPropertiesOnce("{\"first_level\":1}");
        ThinkingAnalyticsManager.AddUserProperties("{\"coins\":5}");
        ThinkingAnalyticsManager.AddUserProperties("gems", 2);
        ThinkingAnalyticsManager.UnSetUserProperties(new String[] {"level"});
        ThinkingAnalyticsManager.DeleteUser();
        ThinkingAnalyticsManager.SetUserSource("facebook", "spring");
        ThinkingAnalyticsManager.SetUserOnceSource("google");

        assertRecord(ta.next(), "user_set", "{\"level\":3}");
        // The set-once record carries first_level plus bundle id, os and app version values added
        // on the way, so only chosen keys are compared.
        JSONObject once = assertRecord(ta.next(), "user_setOnce", null);
        assertEquals(1, once.getInt("first_level"));
        assertEquals("com.zalnorix.unitylibs", once.getString("bundle_id"));
        assertEquals("Android", once.getString("os"));
        assertEquals("1.0", once.getString("app_version"));
        assertRecord(ta.next(), "user_add", "{\"coins\":5}");
        assertRecord(ta.next(), "user_add", "{\"gems\":2}");
        // Unsetting sends each named property with the value 0 in one user_unset record.
        assertRecord(ta.next(), "user_unset", "{\"level\":0}");
        assertRecord(ta.next(), "user_del", "{}");
        // Both source values go in a single user_set record, source before campaign.
        assertRecord(ta.next(), "user_set", "{\"USER_SOURCE\":\"facebook\",\"USER_CAMPAIGN\":\"spring\"}");
        assertRecord(ta.next(), "user_setOnce", "{\"USER_ONCE_SOURCE\":\"google\"}");
    }

    @Test
    public void eventsCarryTheSuperPropertiesAndGettersAnswer() throws Exception {
        Endpoint ta = taEndpoint();
        // ANDROID_ID is set before launch so that the device_id preset on events and GetDeviceId()
        // both give a1b2c3.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        launch();
        ThinkingAnalyticsManager.SetSuperProperties("{\"vip\":true,\"server\":\"eu\"}");
        ThinkingAnalyticsManager.SetTrackEvent("level_end", "{\"level\":4}");
        // The property is removed only after level_end was tracked, so level_end still has
        // server=eu while the shop event lacks it.
        ThinkingAnalyticsManager.UnSetSuperProperty("server");
        assertEquals("{\"vip\":true}", ThinkingAnalyticsManager.GetSuperProperties());
        ThinkingAnalyticsManager.SetTrackEvent("shop", new JSONObject().put("coins", 9));
        ThinkingAnalyticsManager.ClearSuperProperties();
        // The cast picks the String overload. A null properties text still sends the event, which
        // is the third record checked below, and it has no vip after the clear.
        ThinkingAnalyticsManager.SetTrackEvent("quit", (String) null);

        JSONObject levelEnd = ta.next();
        assertEquals("level_end", levelEnd.getString("event_name"));
        assertEquals(ThinkingAnalyticsManager.GetDistinctId(), levelEnd.getString("distinct_id"));
        JSONObject properties = assertRecord(levelEnd, "track", null);
        assertEquals(4, properties.getInt("level"));
        assertEquals("eu", properties.getString("server"));
        assertEquals("a1b2c3", properties.getString("device_id"));
        properties = assertRecord(ta.next(), "track", null);
        assertEquals(9, properties.getInt("coins"));
        assertFalse(properties.has("server"));
        properties = assertRecord(ta.next(), "track", null);
        assertFalse(properties.has("vip"));
        assertEquals("{}", ThinkingAnalyticsManager.GetSuperProperties());
        assertEquals("a1b2c3", ThinkingAnalyticsManager.GetDeviceId());
    }

    @Test
    public void invalidJsonTextSendsNothingButAnEventByName() throws Exception {
        Endpoint ta = taEndpoint();
        launch();
        // None of these three calls sends a record or sets a super property: the first record read
        // is named_only, and the super properties stay empty.
        ThinkingAnalyticsManager.SetUserProperties("not json");
        ThinkingAnalyticsManager.AddUserProperties("not json");
        ThinkingAnalyticsManager.SetSuperProperties("not json");
        // Text that does not parse drops the properties, but the event is still tracked by name.
        ThinkingAnalyticsManager.SetTrackEvent("named_only", "not json");

        JSONObject record = ta.next();
        assertEquals("named_only", record.getString("event_name"));
        assertEquals("{}", ThinkingAnalyticsManager.GetSuperProperties());
    }

    @Test
    public void callsAreDroppedWhileTAIsClosedOrNotInitialised() throws Exception {
        Endpoint ta = taEndpoint();
        launch();
        // With the config marked loaded and closeTAIso set to gb, calls are dropped: no record is
        // sent, and GetSuperProperties answers an empty string rather than {}.
        DeviceUtil.isConfigInit = true;
        DeviceUtil.configJson.closeTAIso = "gb";
        ThinkingAnalyticsManager.SetSuperProperties("{\"vip\":true}");
        ThinkingAnalyticsManager.SetTrackEvent("while_closed", "{}");
        assertEquals("", ThinkingAnalyticsManager.GetSuperProperties());

        DeviceUtil.configJson.closeTAIso = "us,gb";
        ThinkingAnalyticsSDK sdk = ThinkingAnalyticsManager.thinkingAnalyticsSDK;
        // The SDK is taken away to act as not initialised and put back afterwards. While it is
        // null, calls are dropped and the getter answers an empty string again.
        ThinkingAnalyticsManager.thinkingAnalyticsSDK = null;
        ThinkingAnalyticsManager.SetTrackEvent("before_init", "{}");
        assertEquals("", ThinkingAnalyticsManager.GetSuperProperties());
        ThinkingAnalyticsManager.thinkingAnalyticsSDK = sdk;

        // With closeTAIso at us,gb and the SDK back, calls pass. The getter answers {}, which also
        // shows that the vip set while closed was never kept. The first record read is open, so
        // neither dropped event was posted.
        assertEquals("{}", ThinkingAnalyticsManager.GetSuperProperties());
        ThinkingAnalyticsManager.SetTrackEvent("open", "{}");
        assertEquals("open", ta.next().getString("event_name"));
    }

    @Test
    public void firebaseEventCarriesTheKeyTriplesAsStrings() {
        launch();
        // The second argument is a flat list read in triples of key, type and value, and the
        // logged parameters show every value as text.
        ThinkingAnalyticsManager.FBLogEvent("level_up", "level,int,5,mode,string,hard");
        // An empty list logs the event with no parameters, and an empty last value still logs its
        // key, as mode=.
        FirebaseManager.SetTrackEvent("app_ready", "");
        FirebaseManager.SetTrackEvent("quit", "level,int,5,mode,string,");

        assertEquals("[Logging event: level_up level=5 mode=hard, Logging event: app_ready, Logging event: quit level=5 mode=]",
                logs("FA").toString());
    }

    @Test
    public void facebookEventIsLogged() {
        launch();
        ThinkingAnalyticsManager.FacebookEvent("fb_mobile_level_achieved");
        FacebookManager.SetCustomEvent("tutorial_done");

        assertEquals("[Logging event: fb_mobile_level_achieved for com.zalnorix.unitylibs, Logging event: tutorial_done for com.zalnorix.unitylibs]",
                logs("AppEvents").toString());
    }
}
