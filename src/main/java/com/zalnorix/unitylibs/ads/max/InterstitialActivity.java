/*
 * Wraps one AppLovin MAX interstitial ad unit, identified to AdsManager by the index given to
 * onInit; onInit creates the ad on Unity's current activity and starts loading. onShowAd shows
 * only an ad that is already ready. The listener callbacks report load, display, click and close
 * to AdsManager under that index. They load again after a close or a failed display, and after a
 * failed load with a growing delay. onAdRevenuePaid forwards each impression's revenue to Unity
 * and, when DeviceUtil.configJson enables it, logs Firebase impression and accumulated-revenue
 * events.
 */
package com.zalnorix.unitylibs.ads.max;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.analytics.FirebaseManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialActivity extends Activity implements MaxAdListener, MaxAdRevenueListener {

    /*
    Interstitial Advertisement Class
     */
    String TAG = "InterAds";
    /**
     * Null until onInit runs; onLoadAd and onShowAd check for this and do nothing before then.
     */
    MaxInterstitialAd interstitialAd;
    private int retryAttempt;
    /**
     * Passed back with the load, display, display-failed, click and close callbacks from this
     * instance.
     */
    private int nIndex;

    public InterstitialActivity() {
    }

    /**
     * Must run before the other methods. The ad is bound to UnityPlayer.currentActivity, not to
     * this Activity instance, and loading starts at once.
     */
    public void onInit(int index, String adUnitId) {
        this.nIndex = index;
        DeviceUtil.DebugLog(TAG,"onInit: " + index);
        interstitialAd = new MaxInterstitialAd(adUnitId, UnityPlayer.currentActivity);
        interstitialAd.setListener(this);
        // Optional Revenue-Paid Callback
        interstitialAd.setRevenueListener( this );
        onLoadAd();
        DeviceUtil.DebugLog(TAG,"onInit: " + interstitialAd.toString() );
    }

    void onLoadAd(){
        if (interstitialAd != null)
            interstitialAd.loadAd();
    }

    public void onShowAd() {
        if (interstitialAd != null)
        {
            // When no ad is ready the call returns silently with no AdsManager callback, so
            // callers learn readiness from OnInterstitalAdLoaded.
            if (interstitialAd.isReady())
            {
                interstitialAd.showAd();
            }
        }
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        DeviceUtil.DebugLog(TAG,"onAdLoaded: " + ad.toString());
        AdsManager.OnInterstitalAdLoaded(nIndex);
        // Resetting the failure count makes the next failure wait only 2 s again.
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
        // Interstitial ad failed to load
        // We recommend retrying with exponentially higher delays up to a maximum delay (in this case 64 seconds)
        DeviceUtil.DebugLog(TAG,"onAdLoadFailed: " + adUnitId + "===" +maxError.getMessage() + maxError.getAdLoadFailureInfo());
        retryAttempt++;
        // The delay is 2^min(6, n) seconds for the n-th failure in a row: 1 gives 2 s, 3 gives 8
        // s, and 6 or more give 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

        // Handler() uses the looper of the thread running this callback, so the reload is posted
        // back onto that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError maxError) {
        // Interstitial ad failed to display. We recommend loading the next ad
        // Show Ad Failed callback
        DeviceUtil.DebugLog(TAG,"onAdDisplayFailed: " + ad.toString());
        AdsManager.OnInterstialAdDisplayFailed(nIndex);
        // Loads again so that a fresh ad replaces the one that could not be shown.
        onLoadAd();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        //Show Ad Show
        AdsManager.OnInterstialAdDisplayed(nIndex);
        DeviceUtil.DebugLog(TAG ,"onAdDisplayed===" +ad.getRevenue() + "===" + ad.getNetworkName(),true );
        JSONObject eventValues = new JSONObject();
        try {
            eventValues.put("country", AppLovinSdk.getInstance(UnityPlayer.currentActivity).getConfiguration().getCountryCode());
            eventValues.put("network_name", ad.getNetworkName());
            eventValues.put("adunit_id", ad.getAdUnitId());
            eventValues.put("adunit_format", ad.getFormat().getLabel());
            eventValues.put("placement", ad.getPlacement());
            eventValues.put("creative_id", ad.getCreativeId());
            eventValues.put("revenue", ad.getRevenue());
        } catch (JSONException e) {
        }
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        // Interstitial ad clicked
        DeviceUtil.DebugLog(TAG,"onAdClicked: " + ad.toString());
        AdsManager.OnInterstialClick(nIndex);
        Map<String, Object> params = new HashMap<>();
        params.put("testdate", new Date().toString());
        params.put("testdouble", ad.getRevenue());
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        // Interstitial ad hidden. We recommend loading the next ad
        DeviceUtil.DebugLog(TAG,"onAdHidden: " +ad.getRevenue() + "===" + ad.getNetworkName());
        AdsManager.OnInterstialAdOver(nIndex);
        // Preloads the next ad at once so that a later onShowAd can find one ready.
        onLoadAd();
    }

    @Override
    public void onAdRevenuePaid(final MaxAd maxAd) {
        // Revenue is sent multiplied by 1000 as a string; for example 0.0025 becomes "2.5".
        AdsManager.SendUnityAdImpressionData("inter",maxAd.getNetworkName(),maxAd.getNetworkPlacement(),String.valueOf(maxAd.getRevenue() * 1000));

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

        // All the Firebase logging below runs only when open_ARO is 1.
        if (DeviceUtil.configJson.open_ARO == 1){
            Bundle adParams = new Bundle();
            adParams.putString("ad_platform", "appLovin");
            adParams.putString("ad_source", maxAd.getNetworkName());
            adParams.putString("ad_unit_name", maxAd.getAdUnitId());
            adParams.putString("ad_format", maxAd.getFormat().getLabel());
            adParams.putDouble("value", BigDecimal.valueOf(maxAd.getRevenue()).doubleValue());
            adParams.putString("currency", "USD");

            // rate_ARO is "divisor,remainder": impressions whose count matches the remainder are skipped
            boolean isSend = true;
            if (!TextUtils.isEmpty(DeviceUtil.configJson.rate_ARO)) {
                // The shown-ad counter is kept by DeviceUtil and goes up by one on every revenue
                // event while rate_ARO is set, whether or not the event is sent. With "3,1",
                // counts 1, 4, 7 and so on are skipped.
                int idx = DeviceUtil.GetShowAdNum();
                String strRate[] = DeviceUtil.configJson.rate_ARO.split(",");
                // Both parts must parse as integers and the divisor must be non-zero; otherwise
                // the parse or the modulo throws.
                int nRate = Integer.parseInt(strRate[0]);
                int nVal = Integer.parseInt(strRate[1]);
                if (idx % nRate == nVal) {
                    isSend = false;
                }
                DeviceUtil.SetShowAdNum(++idx);
            }
            if (isSend) {
                FirebaseManager.logEvent("ad_impression", adParams);

                if (DeviceUtil.configJson.open_Taichi == 1){
                    FirebaseManager.logEvent("Ad_Impression_Revenue", adParams);
                    // Revenue below 0.01 is carried over between impressions. A stored 0.006 plus
                    // 0.005 gives 0.011, which logs Total_Ads_Revenue_001 with 0.011 and resets
                    // the store to 0. A stored 0.006 plus 0.003 instead stores 0.009.
                    BigDecimal rewardSum = BigDecimal.valueOf(DeviceUtil.GetTaichiVal());
                    BigDecimal thisReward = BigDecimal.valueOf(maxAd.getRevenue());
                    BigDecimal addReward = rewardSum.add(thisReward);

                    if (addReward.doubleValue() >= 0.01) {
                        Bundle adParam = new Bundle();
                        adParam.putDouble("value", addReward.doubleValue());
                        adParam.putString("currency", "USD");
                        FirebaseManager.logEvent("Total_Ads_Revenue_001", adParam);
                        DeviceUtil.SetTaichiVal(0);
                    }else{
                        // The carried sum is stored as a float, so it is rounded to float
                        // precision before the next addition.
                        DeviceUtil.SetTaichiVal(addReward.floatValue());
                    }
                }
            }
        }

        DeviceUtil.DebugLog(TAG,"onAdRevenuePaid:" + BigDecimal.valueOf(maxAd.getRevenue()).doubleValue() + "===" + maxAd.toString());
    }
}
