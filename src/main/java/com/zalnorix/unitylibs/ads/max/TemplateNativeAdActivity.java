/*
 * Shows one AppLovin MAX native ad on top of the Unity activity's window. onInit uses the window's
 * decor view as the container, creates a loader with revenue and ad listeners, and starts one
 * load. Each loaded view replaces the previous one on the main thread, so only the latest ad is
 * held. onCloseAd removes the view and destroys the ad and the loader. Load results and clicks are
 * forwarded to AdsManager without an index, and paid revenue is only written to the debug log.
 */
package com.zalnorix.unitylibs.ads.max;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateNativeAdActivity extends Activity implements MaxAdRevenueListener {
    String TAG = "NativeAd";

    /**
     * Decor view of the Unity activity's window, cast to FrameLayout; the ad view is added to it
     * directly.
     */
    private FrameLayout nativeAdLayout;
    private MaxAd nativeAd;
    private MaxNativeAdLoader nativeAdLoader;
    /**
     * View currently attached to nativeAdLayout; it is null until the first ad loads.
     */
    private MaxNativeAdView adView;
    public void onInit(String adunitid)
    {
        nativeAdLayout = (FrameLayout) UnityPlayer.currentActivity.getWindow().getDecorView();
        nativeAdLoader = new MaxNativeAdLoader(adunitid, UnityPlayer.currentActivity);
        nativeAdLoader.setRevenueListener( this );
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener()
        {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad)
            {
                AdsManager.OnNativeAdLoaded();

                // The previous ad is destroyed before being replaced, and its view is taken off the
                // window, so only the latest loaded ad is held and shown.
                if ( nativeAd != null )
                    nativeAdLoader.destroy( nativeAd );

                nativeAd = ad;

                // View changes must happen on the UI thread, so the swap is posted to the main
                // looper whichever thread delivers the callback.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        nativeAdLayout.removeView( adView );
                        adView = nativeAdView;
                        nativeAdLayout.addView( adView );
                    }
                });
            }
            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error)
            {
                // The failure is only reported; no new load is started here.
                AdsManager.OnNativeAdLoadFailed();
            }
            @Override
            public void onNativeAdClicked(final MaxAd ad)
            {
                AdsManager.OnNativeAdClicked();
            }
        } );
        // Only this one load is requested; nothing else in this class starts another.
        nativeAdLoader.loadAd();
    }
    public void onCloseAd()
    {
        // The current ad is destroyed first. Its view is then taken off the window and the loader
        // itself destroyed on the main thread, after which onInit must run again before reuse.
        if ( nativeAd != null )
            nativeAdLoader.destroy( nativeAd );

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                nativeAdLayout.removeView( adView );
                // Destroying the loader itself means onInit must run again before another ad can
                // be loaded.
                nativeAdLoader.destroy();
            }
        });
    }

    @Override
    public void onAdRevenuePaid(final MaxAd maxAd) {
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
        // This debug line is the only output of the revenue callback.
        DeviceUtil.DebugLog(TAG,"onAdRevenuePaid: " + maxAd.getRevenue()+"==="+maxAd.toString());
    }

}
