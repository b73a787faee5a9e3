/*
 * Shows an AppLovin MAX MREC ad, 300 by 250 dp, centered over Unity's current activity by adding a
 * MaxAdView to the window's decor view. onInit creates the view, attaches it on the main thread
 * and loads an ad; onCloseAd destroys the view and detaches it. Each listener callback passes its
 * event on to AdsManager, and revenue is only written to the debug log.
 */
package com.zalnorix.unitylibs.ads.max;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.unity3d.player.UnityPlayer;

/*
   Advertisement Show View Class
    */
public class ProgrammaticMrecAdActivity extends Activity implements MaxAdViewAdListener,MaxAdRevenueListener {

    String TAG = "MrecAd";
    /**
     * Replaced on each onInit, so onCloseAd acts on the view from the latest onInit.
     */
    private MaxAdView adView;
    public void onInit(String desAdUnitId) {

        //Create to AppLovin Ads
        adView = new MaxAdView( desAdUnitId, MaxAdFormat.MREC,UnityPlayer.currentActivity);
        adView.setListener(this);
        adView.setRevenueListener(this);
        // MREC size of 300x250 dp, converted to pixels
        int widthPx = AppLovinSdkUtils.dpToPx( UnityPlayer.currentActivity, 300 );
        // At a density of 2.0, the 300x250 dp box becomes 600x500 px and is centered by the
        // gravity below.
        int heightPx= AppLovinSdkUtils.dpToPx( UnityPlayer.currentActivity, 250);
        adView.setLayoutParams( new FrameLayout.LayoutParams( widthPx, heightPx, Gravity.CENTER) );
        ViewGroup rootView = (ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView();
        // Add the ad view to your activity layout
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // rootView is a local variable captured by the posted runnable. The add runs later
                // on the main thread, possibly after loadAd has started.
                rootView.addView(adView);
            }
        });

        //Ad Units Load Ad Execute
        adView.loadAd();
    }

    /**
     * The view is destroyed and taken off the decor view rather than hidden, and nothing here
     * recreates it, so showing an MREC again needs a new onInit call.
     */
    public void onCloseAd( ) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Destroy and removal run together in one main-thread runnable, after any add
                // posted earlier.
                adView.destroy();
                ((ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView()).removeView(adView);
            }
        });
    }
    // MAX Ad Listener
    @Override
    public void onAdLoaded(final MaxAd ad) {
        AdsManager.OnMrecAdLoaded();
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
        // No retry is scheduled after a failure; AdsManager is only notified.
        AdsManager.OnMrecAdLoadFailed();
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        AdsManager.OnMrecAdHidden();
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError maxError) {
        AdsManager.OnMrecAdDisplayFailed();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        AdsManager.OnMrecAdDisplayed();
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        AdsManager.OnMrecAdClicked();
    }


    @Override
    public void onAdExpanded(final MaxAd ad)
    {
        AdsManager.OnMrecAdExpanded();
    }

    @Override
    public void onAdCollapsed(final MaxAd ad)
    {
        AdsManager.OnMrecAdCollapsed();
    }

    @Override
    public void onAdRevenuePaid(final MaxAd maxAd) {
        DeviceUtil.DebugLog(TAG,"onAdRevenuePaid: " + maxAd.getRevenue() + "===" + maxAd.toString());
    }
}
