/*
 * Checks the start path: SDK init and the first ThinkingData records, parsing of the remote config
 * and the IsCloseTA decision, a config answered with an error, Tenjin custom events, and the GDPR
 * region with the AppLovin consent flow.
 */
package com.zalnorix.unitylibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdkConfiguration.ConsentFlowUserGeography;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.analytics.ThinkingAnalyticsManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class StartTest extends GameHost {

    /**
     * Every field differs from its runtimeJson default, so each assertion proves that field was
     * parsed.
     */
    private static final String CONFIG = "{\"open_Taichi\":1,\"open_ARO\":1,\"rate_ARO\":\"5,0\",\"closeTAIso\":\"us,gb\",\"unitycrash\":1}";

    @Test
    public void startInitialisesEverySdkAndLoadsTheAppOpenAd() throws Exception {
        Endpoint ta = taEndpoint();
        ZalnoRixActivity activity = launch();

        assertEquals(activity, ZalnoRixActivity.instance());
        assertEquals(app, DeviceUtil.getApplication());
        // The first two records are expected in order, install then start. start carries the
        // distinct id that ThinkingAnalyticsManager reports.
        JSONObject install = ta.records.poll(5, TimeUnit.SECONDS);
        JSONObject start = ta.records.poll(5, TimeUnit.SECONDS);
        assertEquals("ta_app_install", install.getString("event_name"));
        assertEquals("ta_app_start", start.getString("event_name"));
        assertEquals(ThinkingAnalyticsManager.GetDistinctId(), start.getString("distinct_id"));
        assertTrue(logs("Tenjin").contains("connect: com.zalnorix.unitylibs with api key unitylibs-tenjin-key"));
        // With the country "us", the geography is OTHER, IsGDPRRegion is false, and the only game
        // message is the app open load.
        assertEquals(ConsentFlowUserGeography.OTHER, AdsManager.cfug);
        assertFalse(DeviceUtil.IsGDPRRegion());
        assertEquals("[AdsManager.OnAppOpenLoaded()]", unity().toString());
    }

    @Test
    public void remoteConfigIsParsedAndDecidesIsCloseTA() throws Exception {
        Endpoint config = endpoint(200, CONFIG);
        setMeta("ConfigURL", config.url("/config.json"));
        launch();
        // Checked right after launch, before the download has finished.
        assertFalse("TA stays open until the config has loaded", DeviceUtil.IsCloseTA());
        long end = System.currentTimeMillis() + 5000;
        // Waits in real time, not looper time, until the config flag is set or 5 seconds pass.
        while (!DeviceUtil.isConfigInit && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        assertTrue(DeviceUtil.isConfigInit);
        assertEquals(1, DeviceUtil.configJson.open_Taichi);
        assertEquals(1, DeviceUtil.configJson.open_ARO);
        assertEquals("5,0", DeviceUtil.configJson.rate_ARO);
        assertEquals("us,gb", DeviceUtil.configJson.closeTAIso);
        assertEquals(1, DeviceUtil.configJson.unitycrash);
        assertFalse("the country is listed in closeTAIso", DeviceUtil.IsCloseTA());
        // closeTAIso is "us,gb": "fr" is not listed and an empty country is not listed either, so
        // both close TA.
        setCountry("fr");
        assertTrue(DeviceUtil.IsCloseTA());
        setCountry("");
        assertTrue(DeviceUtil.IsCloseTA());
    }

    @Test
    public void configAnsweredWithAnErrorKeepsTheDefaults() throws Exception {
        Endpoint config = endpoint(404, CONFIG);
        setMeta("ConfigURL", config.url("/config.json"));
        launch();
        // After the first request the test waits another 300 ms, so the 404 answer has been
        // handled before the defaults are checked.
        config.awaitRequest();
        Thread.sleep(300);

        assertFalse(DeviceUtil.isConfigInit);
        assertEquals(0, DeviceUtil.configJson.open_ARO);
        assertEquals("", DeviceUtil.configJson.closeTAIso);
    }

    @Test
    public void tenjinCustomEventIsSentAndAnEmptyNameDropped() {
        launch();
        ThinkingAnalyticsManager.OnTenjinCustomEvent("level_10");
        ThinkingAnalyticsManager.OnTenjinCustomEvent("");

        // The first Tenjin line is the connect line from launch, so subList(1, ...) keeps only the
        // events; the empty name adds none.
        assertEquals("[event: level_10]", logs("Tenjin").subList(1, logs("Tenjin").size()).toString());
    }

    @Test
    public void gdprRegionAndConsentFlow() {
        // Set before launch so the start sees "de".
        setCountry("de");
        launch();
        assertTrue(DeviceUtil.IsGDPRRegion());

        DeviceUtil.showAppLovinConsentFlow();
        idle();

        assertEquals("Showing the consent flow for the existing user of com.zalnorix.unitylibs", logs("AppLovinSdk").get(0));
        assertTrue(logs("ZalnoRix").contains("showAppLovinConsentFlow completed===ok"));
    }
}
