/*
 * Manages one AppLovin MAX app-open ad unit, whose ID is read from the manifest entry "Max_OPEN".
 * It loads the ad at construction and loads again after every hide, failed load or failed display.
 * showAdIfReady shows an ad that is ready, or else records a pending show and starts a load. The
 * listener callbacks read and reset showState, so a load that finishes while a show is pending
 * shows the ad at once. Display and click events go to ThinkingAnalyticsManager with the ad's
 * revenue and network name.
 */
package com.zalnorix.unitylibs.ads.max;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.analytics.ThinkingAnalyticsManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOpenADManager implements LifecycleObserver, MaxAdListener,MaxAdRevenueListener {

    String TAG = "OpenAD";

    /** The application context. */
    private final Context context;

    /**
     * Created once in the constructor and reused for every load and show. Its listener and revenue
     * listener are this object, so every ad callback lands in the methods below.
     */
    private final MaxAppOpenAd appOpenAd;

    // 0 = idle, 1 = showing, 2 = show requested while loading
    int showState = 0;

    /**
     * Counts load failures since the last successful load and sets the retry delay in
     * onAdLoadFailed.
     */
    private int retryAttempt;

    /** Creates the app open ad and starts loading it. */
    public AppOpenADManager(Context context) {
        // Register the AppOpenADManager as an observer of the application's lifecycle.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        this.context = context;
        // The ad unit ID comes from manifest meta-data under "Max_OPEN".
        String appADId = DeviceUtil.readMetaStringFromManifest("Max_OPEN");

        appOpenAd = new MaxAppOpenAd(appADId, context);
        appOpenAd.setListener(this);
        appOpenAd.setRevenueListener(this);
        DeviceUtil.DebugLog(TAG,"AppOpenADManager: 创建成功");

        // This preload runs with showState 0, so when it completes it only reports OnAppOpenLoaded
        // and does not show.
        appOpenAd.loadAd();
    }

    /**
     * Shows an app open ad if one is available, otherwise starts loading an ad.
     */
    public void showAdIfReady() {

        if (appOpenAd == null) {
            return;
        }

        // Before the SDK is initialized the call does nothing: showState is left unchanged and no
        // pending show is recorded.
        if (!AppLovinSdk.getInstance(context).isInitialized()) {
            return;
        }

        if (appOpenAd.isReady()) {
            showState = 1;
            appOpenAd.showAd();
        } else {
            // load ad if it is not ready.
            showState = 2;
            // With showState 2, the next onAdLoaded calls back into this method, which then finds
            // the ad ready and shows it.
            appOpenAd.loadAd();
        }
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        DeviceUtil.DebugLog(TAG,"onAdLoaded: AppOpen广告加载成功");
        retryAttempt = 0;
        // In state 1 (already showing) neither branch runs, so a load that finishes during a show
        // is neither reported nor shown.
        if (showState == 0)
            AdsManager.OnAppOpenLoaded();
        else if (showState == 2)
        {
            showAdIfReady();
        }
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        DeviceUtil.DebugLog(TAG,"onAdLoaded: AppOpen广告加载失败"+ error.getMessage());
        // AppLovin SDK failed to load an ad.
        retryAttempt++;
        // The wait doubles per failure and is capped at 2^6 s: 2 s, 4 s, 8 s, and so on.
        // A successful load resets retryAttempt, so the waits start again at 2 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        // new Handler() binds to the looper of the thread running this callback, so the delayed
        // reload is posted back onto that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appOpenAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        DeviceUtil.DebugLog(TAG,"onAdDisplayed===" +ad.getRevenue() + "===" + ad.getNetworkName(),true );
        // A display clears any pending request, so a later load does not start a second show.
        showState = 0;
        try {
            JSONObject json = new JSONObject();
            json.put("value", ad.getRevenue());
            json.put("channel", ad.getNetworkName());
            ThinkingAnalyticsManager.SetTrackEvent("appopen_show", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onAdClicked(final MaxAd ad) {
        try {
            JSONObject json = new JSONObject();
            json.put("value", ad.getRevenue());
            json.put("channel", ad.getNetworkName());
            ThinkingAnalyticsManager.SetTrackEvent("appopen_click", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        DeviceUtil.DebugLog(TAG,"onAdHidden: ");
        showState = 0;
        AdsManager.OnAppOpenHidden();
        // This preloads the next ad with showState 0, so when it arrives it is only reported, not
        // shown.
        appOpenAd.loadAd();
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        // Only a failure of a show that showAdIfReady started is retried. Setting state 2 and
        // reloading makes onAdLoaded show the fresh ad as soon as it arrives.
        if ( showState == 1)
        {
            showState = 2;
            appOpenAd.loadAd();
        }
    }

    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        JSONObject eventValues = new JSONObject();
        try {
            eventValues.put("format",  maxAd.getFormat().getLabel());
            eventValues.put("revenue_precision",  maxAd.getRevenuePrecision());
            eventValues.put("ad_unit_id",  maxAd.getAdUnitId());

            eventValues.put("network_placement",  maxAd.getNetworkPlacement());
            eventValues.put("placement",  maxAd.getPlacement());
            eventValues.put("publisher_revenue_decimal",  String.valueOf(maxAd.getRevenue()));
            eventValues.put("ad_revenue_currency", "USD");
            eventValues.put("revenue",  String.valueOf(maxAd.getRevenue()));
            eventValues.put("creative_id",  maxAd.getCreativeId());
            eventValues.put("network_name",  "AppLovin");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DeviceUtil.DebugLog(TAG,"onAdRevenuePaid: " + maxAd.getRevenue() + "===" + maxAd.toString());
    }
}
