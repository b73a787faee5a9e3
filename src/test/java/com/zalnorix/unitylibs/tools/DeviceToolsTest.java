/*
 * Covers the DeviceUtil helpers the game calls for errors, stores, settings, vibration and device
 * facts, plus the AnalyticsPrefers store for ad ids and consent. Unity errors are checked in both
 * modes. In release they reach ThinkingData only while the config's unitycrash is 1, and in debug
 * they are logged and toasted. Store tests install a fake store package before launch and read the
 * intents the calls start. The prefs test runs without launch() and reads the preferences file
 * directly to pin its key names.
 */
package com.zalnorix.unitylibs.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Vibrator;
import android.provider.Settings;

import com.zalnorix.unitylibs.GameHost;
import com.zalnorix.unitylibs.ZalnoRixActivity;
import com.zalnorix.unitylibs.analytics.ThinkingAnalyticsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DeviceToolsTest extends GameHost {

    private static final String MARKET = "market://details?id=com.zalnorix.unitylibs";

    @Test
    public void unityErrorGoesToTAInReleaseOnlyWithUnitycrash() throws Exception {
        Endpoint ta = taEndpoint();
        // DEBUG_MODEL is set to false before launch so that DeviceUtil runs as a release build.
        setMeta("DEBUG_MODEL", false);
        launch();
        DeviceUtil.configJson.unitycrash = 1;
        DeviceUtil.OnUnityError("NullReferenceException", "at Player.Update()");
        // With unitycrash at 0 the second error sends nothing, which the marker event being the
        // next record read proves.
        DeviceUtil.configJson.unitycrash = 0;
        DeviceUtil.OnUnityError("IndexOutOfRangeException", "at Level.Load()");
        ThinkingAnalyticsManager.SetTrackEvent("marker", "{}");

        JSONObject error = ta.next();
        assertEquals("UnityErrorLog", error.getString("event_name"));
        assertEquals("NullReferenceException", error.getJSONObject("properties").getString("condition"));
        assertEquals("at Player.Update()", error.getJSONObject("properties").getString("stackTrace"));
        assertEquals("marker", ta.next().getString("event_name"));
    }

    @Test
    public void unityErrorInDebugIsLoggedAndToasted() {
        launch();
        // In debug mode the error is logged under UnityErr as condition===stackTrace, and the
        // stack trace alone is toasted.
        DeviceUtil.OnUnityError("NullReferenceException", "at Player.Update()");

        assertEquals("[NullReferenceException===at Player.Update()]", logs("UnityErr").toString());
        assertEquals("at Player.Update()", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Registers an enabled package so that the package manager reports the store as installed.
     */
    private void installStore(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void assertMarketIntentFor(String store) {
        // Each check consumes one started activity and expects a market link for this app aimed at
        // the given package, or at none when store is null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(MARKET, intent.getDataString());
        assertEquals(store, intent.getPackage());
    }

    @Test
    public void storeCallsAimAtTheChannelsInstalledStore() {
        installStore("com.android.vending");
        launch();
        DeviceUtil.openShop("");
        assertMarketIntentFor("com.android.vending");
        DeviceUtil.checkPlatformMarket();
        assertMarketIntentFor("com.android.vending");
        DeviceUtil.checkStoreReview();
        assertMarketIntentFor("com.android.vending");
        assertEquals("com.android.vending", DeviceUtil.checkStore("google"));
        // With amazon listed first but not installed, the answer is still the installed Play
        // package.
        assertEquals("com.android.vending", DeviceUtil.checkStore("amazon,google"));
        assertEquals("com.android.vending", DeviceUtil.getExistAppShop());
    }

    @Test
    public void withoutAnInstalledStoreOnlyAnExplicitOneIsAimedAt() {
        launch();
        // With no store installed, store lookups answer an empty string and the market intents
        // carry no package.
        assertEquals("", DeviceUtil.checkStore("google"));
        assertEquals("", DeviceUtil.checkStore("amazon,google"));
        assertEquals("", DeviceUtil.getExistAppShop());
        DeviceUtil.checkPlatformMarket();
        assertMarketIntentFor(null);
        DeviceUtil.checkStoreReview();
        assertMarketIntentFor(null);
        // An explicitly named store is aimed at even though it is not installed.
        DeviceUtil.openShop("com.other.store");
        assertMarketIntentFor("com.other.store");
    }

    @Test
    public void settingsPageShowsTheAppDetails() {
        ZalnoRixActivity activity = launch();
        DeviceUtil.startSettingPage();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The page is this app's details, picked by a package: Uri.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.zalnorix.unitylibs", intent.getDataString());
    }

    @Test
    public void vibratorVibratesForTheGivenTime() {
        launch();
        DeviceUtil.vibrator(300);

        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void deviceInfoComesFromThePackageDisplayAndManifest() {
        launch();

        assertEquals(1, DeviceUtil.getAppVersionCode());
        assertEquals("1.0", DeviceUtil.getAppVersionName());
        // The expected height is 25dp converted to pixels and rounded up.
        assertEquals((int) Math.ceil(25 * app.getResources().getDisplayMetrics().density), DeviceUtil.GetStatusBarHeight());
        assertFalse(DeviceUtil.IsNotchScreen());
        assertTrue(DeviceUtil.IsDebugMode());
        // The test manifest names google as the channel, and a key it lacks reads as null.
        assertEquals("google", DeviceUtil.readMetaStringFromManifest("CHANNEL_NAME"));
        assertNull(DeviceUtil.readMetaStringFromManifest("NO_SUCH_KEY"));
    }

    @Test
    public void analyticsPrefsAreStoredAndEmptyAdIdsKeepTheOldValue() {
        AnalyticsPrefers.setTrackNetwork(app, "[\"Facebook\",\"Taichi\"]");
        AnalyticsPrefers.setUserIDFA(app, "idfa-1");
        AnalyticsPrefers.setUserOAID(app, "oaid-1");
        AnalyticsPrefers.setGpsAdId(app, "gps-1");
        AnalyticsPrefers.setUserGAID(app, "gaid-1");
        AnalyticsPrefers.setUserAdmobGDPR(app, true);
        AnalyticsPrefers.setUserMaxGDPR(app, true);
        // An empty or null ad id is ignored, so the earlier oaid-1 and gps-1 are still read back
        // below.
        AnalyticsPrefers.setUserOAID(app, "");
        AnalyticsPrefers.setGpsAdId(app, null);

        assertEquals("[\"Facebook\",\"Taichi\"]", AnalyticsPrefers.getTrackNetwork(app));
        assertEquals("idfa-1", AnalyticsPrefers.getUserIDFA(app));
        assertEquals("oaid-1", AnalyticsPrefers.getUserOAID(app));
        assertEquals("gps-1", AnalyticsPrefers.getGpsAdId(app));
        assertEquals("gaid-1", AnalyticsPrefers.getUserGAID(app));
        assertTrue(AnalyticsPrefers.getUserAdmobGDPR(app));
        assertTrue(AnalyticsPrefers.getUserMaxGDPR(app));
        // Reading the file directly pins the preference file name and the keys the values are
        // stored under.
        SharedPreferences file = app.getSharedPreferences("Analytics_User_property", Context.MODE_PRIVATE);
        assertEquals("gaid-1", file.getString("KK_USER_GP_GAID", ""));
        assertEquals("gps-1", file.getString("KK_GPS_ADID_NETWORK", ""));
    }
}
