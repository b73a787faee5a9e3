/*
 * Checks interstitial and rewarded ads. It covers the message order for a full show, forwarded
 * clicks and display failures, load-failure retries with a growing delay, and the rewarded flag at
 * the end. It also covers the revenue events controlled by open_ARO, rate_ARO and open_Taichi in
 * DeviceUtil.configJson.
 */
package com.zalnorix.unitylibs.ads.max;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.zalnorix.unitylibs.GameHost;
import com.zalnorix.unitylibs.tools.DeviceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class FullscreenAdTest extends GameHost {

    @Test
    public void interstitialLoadsShowsAndReloads() {
        launch();
        InterstitialActivity inter = new InterstitialActivity();
        // Slot 3 appears in every interstitial message. After the ad closes it loads again, giving
        // a second OnInterstitalAdLoaded(3).
        inter.onInit(3, "inter-unit");
        idle();
        inter.onShowAd();
        idle();

        // The impression text carries 4.0 for the same kind of ad whose ad_impression value is
        // 0.004 in revenueIsReportedToFirebaseWhenOpenARO.
        assertEquals("[AdsManager.OnAppOpenLoaded(), AdsManager.OnInterstitalAdLoaded(3), AdsManager.OnInterstialAdDisplayed(3), "
                + "AdsManager.SendUnityAdImpressionData(inter,AppLovin,inter-unit,4.0), AdsManager.OnInterstialAdOver(3), "
                + "AdsManager.OnInterstitalAdLoaded(3)]", unity().toString());
    }

    @Test
    public void interstitialClickAndDisplayFailureAreForwarded() {
        launch();
        InterstitialActivity inter = new InterstitialActivity();
        inter.onInit(1, "inter-unit");
        idle();
        MaxAd ad = new MaxAd("inter-unit", MaxAdFormat.INTERSTITIAL);
        inter.onAdClicked(ad);
        inter.onAdDisplayFailed(ad, new MaxError("display failed"));
        idle();

        // subList(2, 5) skips the launch's OnAppOpenLoaded and the first OnInterstitalAdLoaded(1).
        // The display failure is followed by a reload.
        assertEquals("[AdsManager.OnInterstialClick(1), AdsManager.OnInterstialAdDisplayFailed(1), AdsManager.OnInterstitalAdLoaded(1)]",
                unity().subList(2, 5).toString());
    }

    @Test
    public void interstitialLoadFailureIsRetriedWithDoublingDelay() {
        launch();
        // An empty id fails every load; the first failure happens on the first idle.
        new InterstitialActivity().onInit(0, "");
        idle();
        assertEquals(1, count("InterAds", "onAdLoadFailed"));

        // Retry delays double. The second failure comes 2 s after the first and the third 4 s
        // after the second, so after 3.9 s it is still one short and 100 ms more reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, count("InterAds", "onAdLoadFailed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(2, count("InterAds", "onAdLoadFailed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, count("InterAds", "onAdLoadFailed"));
    }

    @Test
    public void rewardedPlaysThroughToTheReward() {
        launch();
        RewardedAdActivity rewarded = new RewardedAdActivity();
        // A rewarded show that granted the reward ends with flag 1 in OnRewardedAdOver, after
        // OnRewardedAdReward.
        rewarded.onInit(2, "reward-unit");
        idle();
        rewarded.onShowAd();
        idle();

        assertEquals("[AdsManager.OnAppOpenLoaded(), AdsManager.OnRewardedAdLoaded(2), AdsManager.OnRewardedAdDisplayed(2), "
                + "AdsManager.SendUnityAdImpressionData(reward,AppLovin,reward-unit,4.0), AdsManager.OnRewardedAdStarted(2), "
                + "AdsManager.OnRewardedAdCompleted(2), AdsManager.OnRewardedAdReward(2), AdsManager.OnRewardedAdOver(2,1), "
                + "AdsManager.OnRewardedAdLoaded(2)]", unity().toString());
    }

    @Test
    public void rewardedClosedWithoutRewardAfterARewardedShowReportsZero() {
        launch();
        RewardedAdActivity rewarded = new RewardedAdActivity();
        rewarded.onInit(4, "reward-unit-4");
        idle();
        rewarded.onShowAd();
        idle();
        // A second hide with no reward in between sends flag 0, so the flag is cleared after each
        // reported end.
        rewarded.onAdHidden(new MaxAd("reward-unit-4", MaxAdFormat.REWARDED));

        assertEquals("AdsManager.OnRewardedAdOver(4,0)", unity().get(unity().size() - 1));
    }

    @Test
    public void revenueIsReportedToFirebaseWhenOpenARO() {
        launch();
        // open_ARO is set after launch but before the loads, so each of the two ads sends one
        // ad_impression with value 0.004.
        DeviceUtil.configJson.open_ARO = 1;
        InterstitialActivity inter = new InterstitialActivity();
        inter.onInit(0, "inter-unit");
        idle();
        inter.onShowAd();
        RewardedAdActivity rewarded = new RewardedAdActivity();
        rewarded.onInit(1, "reward-unit");
        idle();
        rewarded.onShowAd();
        idle();

        assertEquals("[Logging event: ad_impression ad_format=INTER ad_platform=appLovin ad_source=AppLovin ad_unit_name=inter-unit currency=USD value=0.004, "
                + "Logging event: ad_impression ad_format=REWARDED ad_platform=appLovin ad_source=AppLovin ad_unit_name=reward-unit currency=USD value=0.004]",
                logs("FA").toString());
    }

    @Test
    public void revenueOffWithoutOpenARO() {
        launch();
        // open_Taichi alone logs nothing to Firebase: every revenue event also needs open_ARO.
        DeviceUtil.configJson.open_Taichi = 1;
        for (MaxAdRevenueListener listener : listeners()) {
            listener.onAdRevenuePaid(new MaxAd("unit", MaxAdFormat.INTERSTITIAL));
        }
        assertEquals(0, logs("FA").size());
    }

    @Test
    public void rateAROSkipsTheMatchingImpressionsAndCountsEach() {
        launch();
        DeviceUtil.configJson.open_ARO = 1;
        DeviceUtil.configJson.rate_ARO = "3,1";
        for (MaxAdRevenueListener listener : listeners()) {
            // The show count is reset for each ad class. It counts every impression, skipped ones
            // included, so it reaches 4.
            DeviceUtil.SetShowAdNum(0);
            for (int i = 0; i < 4; i++) {
                listener.onAdRevenuePaid(new MaxAd("unit", MaxAdFormat.INTERSTITIAL));
            }
            assertEquals(4, DeviceUtil.GetShowAdNum());
        }
        // Counts 0, 2 and 3 are sent, count 1 is skipped, for each ad class.
        assertEquals(6, logs("FA").size());
    }

    @Test
    public void taichiTotalIsLoggedOnceTheStoredSumReachesOneCent() {
        launch();
        DeviceUtil.configJson.open_ARO = 1;
        DeviceUtil.configJson.open_Taichi = 1;
        for (MaxAdRevenueListener listener : listeners()) {
            ShadowLog.reset();
            // Each impression adds 0.004 to the stored sum. Two give 0.008, still below 0.01. The
            // third gives 0.012, which is logged as Total_Ads_Revenue_001 and resets the sum to 0.
            DeviceUtil.SetTaichiVal(0);
            listener.onAdRevenuePaid(new MaxAd("unit", MaxAdFormat.INTERSTITIAL));
            listener.onAdRevenuePaid(new MaxAd("unit", MaxAdFormat.INTERSTITIAL));
            assertEquals(0.008f, DeviceUtil.GetTaichiVal(), 1e-6);
            assertEquals(0, count("FA", "Logging event: Total_Ads_Revenue_001"));

            listener.onAdRevenuePaid(new MaxAd("unit", MaxAdFormat.INTERSTITIAL));
            assertEquals(0f, DeviceUtil.GetTaichiVal(), 0);
            assertEquals(1, count("FA", "Logging event: Total_Ads_Revenue_001 currency=USD value=0.012"));
            // Ad_Impression_Revenue is logged for each of the three impressions, whether or not
            // the total was logged.
            assertEquals(3, count("FA", "Logging event: Ad_Impression_Revenue"));
        }
    }

    /**
     * Returns one interstitial (slot 0) and one rewarded (slot 1) instance, so each revenue check
     * runs once per ad class.
     */
    private static MaxAdRevenueListener[] listeners() {
        InterstitialActivity inter = new InterstitialActivity();
        inter.onInit(0, "inter-unit");
        RewardedAdActivity rewarded = new RewardedAdActivity();
        rewarded.onInit(1, "reward-unit");
        return new MaxAdRevenueListener[] {inter, rewarded};
    }
}
