/*
 * Wraps one AppLovin MAX rewarded ad unit for a Unity game. onInit binds the unit to the current
 * Unity activity and starts a load, and onShowAd shows the ad only once it is ready. The listener
 * callbacks forward each stage to AdsManager, tagged with the index given at init. A fresh ad is
 * loaded after the ad is hidden or fails to display, and failed loads are retried with a growing
 * delay. rewardChk carries the reward result from onUserRewarded to onAdHidden. Paid revenue goes
 * to AdsManager and, when config open_ARO is 1, to Firebase, with optional skipping and a running
 * revenue total.
 */
package com.zalnorix.unitylibs.ads.max;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.analytics.FirebaseManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdActivity extends Activity implements MaxRewardedAdListener, MaxAdRevenueListener {
    String TAG = "RewardAds";

    /**
     * Index given to onInit and passed to every AdsManager callback, so the caller can tell which
     * instance an event came from.
     */
    private int nIndex;
    private MaxRewardedAd rewardedAd;
    /**
     * Count of load failures since the last successful load; it sets the retry delay.
     */
    private int retryAttempt;
    /**
     * Must run before onShowAd, because until then rewardedAd is null and both loading and showing
     * do nothing.
     */
    public void onInit(int idx , String adunitid)
    {
        nIndex = idx;

        rewardedAd = MaxRewardedAd.getInstance( adunitid, UnityPlayer.currentActivity );
        rewardedAd.setListener( this );
        rewardedAd.setRevenueListener( this );

        // Starts the first load at once, so an ad can be ready by the time a show is requested.
        onLoadAd();
    }
    void onLoadAd()
    {
        if(rewardedAd != null)
            rewardedAd.loadAd();
    }
    public void onShowAd()
    {
        // If no ad is ready, nothing is shown and no callback follows, so the caller gets no event
        // for this request.
        if(rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
        }
    }

    /**
     * Set to 1 when onUserRewarded fires during the current show, and 0 otherwise; onAdHidden
     * reports it and then clears it.
     */
    int rewardChk;
    //============Load RewardAdListener============
    @Override
    public void onAdLoaded(final MaxAd ad)
    {
        AdsManager.OnRewardedAdLoaded( nIndex );
        // Resetting here makes the next failure start again at a 2-second delay.
        retryAttempt = 0;
    }
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError maxError)
    {
        retryAttempt++;
        // Exponential backoff, capped at 2^6 seconds
        long delayMillis = TimeUnit.SECONDS.toMillis(((long) Math.pow( 2, Math.min( 6, retryAttempt ) ) ));
        // The no-argument Handler uses the looper of the thread running this callback, so the
        // retry runs on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadAd();
            }
        }, delayMillis);

    }
    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError maxError)
    {
        AdsManager.OnRewardedAdDisplayFailed( nIndex );
        // Loads a replacement so that a later show can still find a ready ad.
        onLoadAd();
    }
    @Override
    public void onAdDisplayed(final MaxAd ad)
    {
        AdsManager.OnRewardedAdDisplayed( nIndex );
        DeviceUtil.DebugLog(TAG,"onAdDisplayed==="+ad.getRevenue()+"==="+ad.getNetworkName(),true);
        JSONObject adJson =  new JSONObject();
        try {
            adJson.put("country", AppLovinSdk.getInstance(UnityPlayer.currentActivity).getConfiguration().getCountryCode());
            adJson.put("network_name", ad.getNetworkName());
            adJson.put("adunit_id", ad.getAdUnitId());
            adJson.put("adunit_format", ad.getFormat().getLabel());
            adJson.put("placement", ad.getPlacement());
            adJson.put("creative_id", ad.getCreativeId());
            adJson.put("revenue", ad.getRevenue());
        } catch (JSONException e) {
        }
    }
    @Override
    public void onAdClicked(final MaxAd ad)
    {
        AdsManager.OnRewardedAdClicked( nIndex );
        HashMap map = new HashMap<>();
        map.put("testint",100);
        map.put("teststr","hello_world");
    }
    @Override
    public void onAdHidden(final MaxAd ad)
    {
        // The reward flag is reported before it is reset, so the caller learns whether this show
        // earned the reward; the reset gives the next show a fresh 0.
        AdsManager.OnRewardedAdOver( nIndex , rewardChk );

        onLoadAd();
        rewardChk = 0;
    }
    //============VideoAdListener============
    @Override
    public void onRewardedVideoStarted(final MaxAd ad)
    {
        AdsManager.OnRewardedAdStarted( nIndex );
    }
    @Override
    public void onRewardedVideoCompleted(final MaxAd ad)
    {
        AdsManager.OnRewardedAdCompleted( nIndex );
    }


    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward maxReward)
    {
        // Set before the AdsManager call, so the flag is already 1 when onAdHidden reads it.
        rewardChk = 1;
        AdsManager.OnRewardedAdReward( nIndex );
    }


    @Override
    public void onAdRevenuePaid(final MaxAd maxAd) {
        // Revenue is multiplied by 1000 and sent as text; for example, 0.5 is sent as "500.0".
        AdsManager.SendUnityAdImpressionData( "reward", maxAd.getNetworkName(), maxAd.getNetworkPlacement(), String.valueOf( (maxAd.getRevenue() * 1000) ) );

        JSONObject adJson =  new JSONObject();
        try {
            adJson.put("format", maxAd.getFormat().getLabel());
            adJson.put("revenue_precision", maxAd.getRevenuePrecision());
            adJson.put("ad_unit_id", maxAd.getAdUnitId());
            adJson.put("network_placement", maxAd.getNetworkPlacement());
            adJson.put("placement", maxAd.getPlacement());
            adJson.put("publisher_revenue_decimal", String.valueOf(maxAd.getRevenue()));
            adJson.put("ad_revenue_currency", "USD");
            adJson.put("revenue", String.valueOf(maxAd.getRevenue()));
            adJson.put("creative_id", maxAd.getCreativeId());
            adJson.put("network_name", "AppLovin");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // None of the Firebase reporting below happens unless open_ARO is 1.
        if(DeviceUtil.configJson.open_ARO == 1) {
            Bundle params = new Bundle();
            params.putString("ad_platform", "appLovin");
            params.putString("ad_source", maxAd.getNetworkName());
            params.putString("ad_unit_name", maxAd.getAdUnitId());
            params.putString("ad_format", maxAd.getFormat().getLabel());
            params.putDouble("value", BigDecimal.valueOf(maxAd.getRevenue()).doubleValue());
            params.putString("currency", "USD");

            // rate_ARO is "modulus,skipRemainder": skip reporting when the show count hits the remainder
            boolean israte = true;
            if (!TextUtils.isEmpty(DeviceUtil.configJson.rate_ARO)) {
                int num = DeviceUtil.GetShowAdNum();
                String[] arr = DeviceUtil.configJson.rate_ARO.split(",");
                // Example: with rate_ARO "5,0" and a stored count of 10, 10 % 5 == 0, so this
                // impression is not logged. With a count of 11 it would be logged.
                if (num % Integer.parseInt(arr[0]) == Integer.parseInt(arr[1])) {
                    israte = false;
                }
                // The count goes up and is stored on every impression, skipped or not, so the
                // skipping follows the real number of shows.
                num += 1;
                DeviceUtil.SetShowAdNum(num);
            }
            if (israte) {
                FirebaseManager.logEvent("ad_impression", params);
                if (DeviceUtil.configJson.open_Taichi == 1) {
                    FirebaseManager.logEvent("Ad_Impression_Revenue", params);
                    // The stored total plus this revenue is added in BigDecimal. Example: 0.006 +
                    // 0.005 = 0.011 reaches 0.01, so it is logged and the total is reset to 0. By
                    // contrast, 0.003 + 0.002 = 0.005 is stored to add to later.
                    BigDecimal newVal = BigDecimal.valueOf(DeviceUtil.GetTaichiVal()).add(BigDecimal.valueOf(maxAd.getRevenue()));
                    if (newVal.doubleValue() >= 0.01) {
                        Bundle p = new Bundle();
                        p.putDouble("value", newVal.doubleValue());
                        p.putString("currency", "USD");
                        FirebaseManager.logEvent("Total_Ads_Revenue_001", p);
                        DeviceUtil.SetTaichiVal(0);
                    } else {
                        DeviceUtil.SetTaichiVal(newVal.floatValue());
                    }
                }


            }
        }

        DeviceUtil.DebugLog(TAG,"onAdRevenuePaid: " + BigDecimal.valueOf(maxAd.getRevenue()).doubleValue()+"==="+maxAd.toString());
    }
}
