/*
 * Stand-in for AppLovin MAX's rewarded ad, one per ad unit id; see MaxFullscreenAd. A played ad
 * starts, completes and rewards the user before it is hidden.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAdListener rewardedListener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            // The activity is ignored in this stub.
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        super.setListener(listener);
        rewardedListener = listener;
    }

    @Override
    void onPlayed(MaxAd ad) {
        // Every played ad completes and rewards in this stub, while AppLovin MAX rewards only a
        // fully watched video.
        rewardedListener.onRewardedVideoStarted(ad);
        rewardedListener.onRewardedVideoCompleted(ad);
        rewardedListener.onUserRewarded(ad, new MaxReward());
    }
}
