/*
 * Checks the app open ad: a show request after launch, a second request while the ad reloads, and
 * how a display failure depends on showState.
 */
package com.zalnorix.unitylibs.ads.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.zalnorix.unitylibs.GameHost;
import com.zalnorix.unitylibs.ZalnoRixActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppOpenAdTest extends GameHost {

    @Test
    public void showRequestShowsTheLoadedAdThenReloads() throws Exception {
        Endpoint ta = taEndpoint();
        launch();
        ZalnoRixActivity.instance().showAppOpenAd();
        idle();

        // next() skips ta_app_ records, so the launch's install and start events do not get in the
        // way of appopen_show.
        JSONObject shown = ta.next();
        assertEquals("appopen_show", shown.getString("event_name"));
        assertEquals(0.004, shown.getJSONObject("properties").getDouble("value"), 0);
        assertEquals("AppLovin", shown.getJSONObject("properties").getString("channel"));
        assertEquals("[AdsManager.OnAppOpenLoaded(), AdsManager.OnAppOpenHidden(), AdsManager.OnAppOpenLoaded()]", unity().toString());
        assertEquals(1, count("OpenAD", "onAdRevenuePaid: 0.004"));
    }

    @Test
    public void showRequestWhileLoadingShowsTheAdOnceLoaded() {
        launch();
        ZalnoRixActivity.instance().showAppOpenAd();
        // Runs the show alone: the ad is hidden and its reload is pending.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // This request comes while the reload is pending. It is expected to give a second
        // OnAppOpenHidden before the single OnAppOpenLoaded.
        ZalnoRixActivity.instance().showAppOpenAd();
        idle();

        assertEquals("[AdsManager.OnAppOpenLoaded(), AdsManager.OnAppOpenHidden(), AdsManager.OnAppOpenHidden(), AdsManager.OnAppOpenLoaded()]",
                unity().toString());
    }

    @Test
    public void displayFailureRetriesOnlyAShowInProgress() {
        launch();
        AppOpenADManager manager = new AppOpenADManager(app);
        idle();
        // Clears the launch's messages, so unity() holds only this manager's.
        ShadowLog.reset();
        MaxAd ad = new MaxAd("app-open-unit", MaxAdFormat.APP_OPEN);

        // Before any show is in progress, a display failure sends nothing to the game.
        manager.onAdDisplayFailed(ad, new MaxError("failed"));
        idle();
        assertTrue(unity().isEmpty());

        // State 1 marks a show in progress. The failure moves it to 2, then sends OnAppOpenHidden
        // followed by a new load.
        manager.showState = 1;
        manager.onAdDisplayFailed(ad, new MaxError("failed"));
        assertEquals(2, manager.showState);
        idle();
        assertEquals("[AdsManager.OnAppOpenHidden(), AdsManager.OnAppOpenLoaded()]", unity().toString());
    }
}
