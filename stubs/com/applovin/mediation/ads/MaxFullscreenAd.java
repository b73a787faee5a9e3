/*
 * Shared part of the AppLovin MAX full-screen ad stand-ins (interstitial, rewarded, app open).
 * An empty ad unit id fails to load; any other loads at once. A show plays the whole ad at once:
 * displayed, revenue paid, then hidden. Callbacks arrive on the main looper.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {

    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    /** The loaded ad, or null when none is ready. */
    private MaxAd readyAd;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return readyAd != null;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    readyAd = null;
                    // Only an empty id fails in this stub, while AppLovin MAX also fails a load
                    // when no network fills it.
                    listener.onAdLoadFailed(adUnitId, new MaxError("No ad unit id"));
                } else {
                    readyAd = new MaxAd(adUnitId, format);
                    listener.onAdLoaded(readyAd);
                }
            }
        });
    }

    public void showAd() {
        final MaxAd ad = readyAd;
        readyAd = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    listener.onAdDisplayFailed(new MaxAd(adUnitId, format), new MaxError("Ad not ready"));
                    return;
                }
                listener.onAdDisplayed(ad);
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                onPlayed(ad);
                // Hidden at once in this stub, while AppLovin MAX reports the hide only when the
                // user closes the ad.
                listener.onAdHidden(ad);
            }
        });
    }

    /** Called after the ad has been displayed and before it is hidden. */
    void onPlayed(MaxAd ad) {
    }
}
