/*
 * Shows an AppLovin MAX banner along the top or bottom edge of Unity's current activity by adding
 * a MaxAdView to the window's decor view. onInit creates the view, attaches it and loads an ad.
 * onCloseAd stops auto-refresh and detaches the view. onShowAd applies the placement again,
 * attaches the view again and restarts auto-refresh. Adding and removing the view are posted to
 * the main looper, and the listener callbacks only pass each banner event on to AdsManager.
 */
package com.zalnorix.unitylibs.ads.max;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/*
    Advertisement Show View Class
     */
public class ProgrammaticBannerAdActivity extends Activity implements MaxAdViewAdListener, MaxAdRevenueListener {

    String TAG = "BannerAds";
    /**
     * Set only by onInit. onShowAd and onCloseAd use it without a check, so they must follow
     * onInit.
     */
    private MaxAdView adView;
    String adUnitId;
    boolean adIsTop;
    /**
     * Holds the decor view last used by onInit or onShowAd, so that onCloseAd removes the view
     * from the same parent.
     */
    ViewGroup rootView;
    public void onInit(String desAdUnitId, boolean isTop) {
        adUnitId = desAdUnitId;
        adIsTop = isTop;
        //Create to AppLovin Ads
        adView = new MaxAdView( adUnitId,UnityPlayer.currentActivity);
        adView.setListener(this);
        adView.setRevenueListener(this);
        //Set to Ad View Size
        boolean isTablet = AppLovinSdkUtils.isTablet(UnityPlayer.currentActivity);
        // The height is 90 dp on tablets and 50 dp otherwise, at full width; at a density of 3.0 a
        // phone banner is 150 px tall.
        int heightPx = AppLovinSdkUtils.dpToPx(UnityPlayer.currentActivity, isTablet ? 90 : 50 );
        //Top or Bottom Placement
        if(isTop)
        {
            adView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, heightPx,Gravity.TOP ) );
        }
        else
        {
            adView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, heightPx,Gravity.BOTTOM ) );
        }

        //Call Root View
        rootView = (ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView();
        // Add the ad view to your activity layout
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The add is posted to the main thread because changes to the view hierarchy must
                // happen there; the load below can start before this runnable runs.
                rootView.addView(adView);
            }
        });
        //Ad Units Load Ad Execute
        adView.loadAd();
    }

    /**
     * Expects the view to have been detached by onCloseAd, because it is added to the decor view
     * again. The placement can switch between top and bottom on each call.
     */
    public void onShowAd( boolean isTop) {
        //Set to Ad View Size
        boolean isTablet = AppLovinSdkUtils.isTablet(UnityPlayer.currentActivity);
        int heightPx = AppLovinSdkUtils.dpToPx(UnityPlayer.currentActivity, isTablet ? 90 : 50 );
        //Top or Bottom Placement
        if(isTop)
        {
            adView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, heightPx,Gravity.TOP ) );
        }
        else
        {
            adView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, heightPx,Gravity.BOTTOM ) );
        }

        //Call Root View
        rootView = (ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView();
        // Add the ad view to your activity layout
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rootView.addView(adView);
            }
        });
        // Restarts the auto-refresh that onCloseAd stopped.
        adView.startAutoRefresh();
    }

    public void onCloseAd() {
        // Stops refreshing first so that no new ad loads while the view is off screen; the removal
        // itself is posted to the main thread.
        adView.stopAutoRefresh();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rootView.removeView(adView);
            }
        });
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        AdsManager.OnBannerAdLoaded();
        DeviceUtil.DebugLog(TAG,"onAdLoaded===" + ad.getRevenue() + "===" + ad.getNetworkName(),true);
    }

    /**
     * A failure is only reported; unlike the interstitial and app-open loaders, no retry is
     * scheduled here.
     */
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
        // Banner ad failed to load
        AdsManager.OnBannerAdLoadedFailed();
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        AdsManager.OnBannerAdHidden();
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError maxError) {
        AdsManager.OnBannerAdDisplayFailed();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        AdsManager.OnBannerAdDisplayed();
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        AdsManager.OnBannerAdClicked();
    }

    @Override
    public void onAdExpanded(final MaxAd ad)
    {
        AdsManager.OnBannerAdExpanded();
    }

    @Override
    public void onAdCollapsed(final MaxAd ad)
    {
        AdsManager.OnBannerAdCollaped();
    }

    @Override
    public void onAdRevenuePaid(final MaxAd maxAd) {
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
