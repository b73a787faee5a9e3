/*
 * Stand-in for AppLovin MAX's native ad loader. A load with an ad unit id hands the listener a
 * view holding a plain grey creative and pays one impression; an empty id fails. A click on the
 * view is reported as an ad click. destroy(ad) empties that ad's view and stops its clicks;
 * destroy() does so for every ad and drops the listeners. Callbacks arrive on the main looper.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxNativeAdLoader {

    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private final Map<MaxAd, MaxNativeAdView> views = new HashMap<>();

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * This stub has no load that takes a MaxNativeAdView to render into, while AppLovin MAX offers
     * one.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onNativeAdLoadFailed(adUnitId, new MaxError("No ad unit id"));
                    return;
                }
                final MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE);
                MaxNativeAdView view = new MaxNativeAdView(context);
                // A plain grey view stands in for the assets that AppLovin MAX would render from
                // the network's ad.
                View creative = new View(context);
                creative.setBackgroundColor(Color.LTGRAY);
                view.addView(creative, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onNativeAdClicked(ad);
                    }
                });
                views.put(ad, view);
                listener.onNativeAdLoaded(view, ad);
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            }
        });
    }

    public void destroy(MaxAd ad) {
        MaxNativeAdView view = views.remove(ad);
        if (view != null) {
            view.setOnClickListener(null);
            view.removeAllViews();
        }
    }

    public void destroy() {
        for (MaxAd ad : views.keySet().toArray(new MaxAd[0])) {
            destroy(ad);
        }
        listener = null;
        revenueListener = null;
    }
}
