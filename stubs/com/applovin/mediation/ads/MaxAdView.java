/*
 * Stand-in for AppLovin MAX's ad view (banner or MREC). A load with an ad unit id fills the view
 * with a plain grey creative and pays one impression; an empty id fails. A click on the view is
 * reported as an ad click. While auto-refresh is on, the ad reloads every 30 seconds. destroy
 * empties the view and stops its callbacks. Callbacks arrive on the main looper.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {

    /**
     * Fixed at 30 seconds in this stub, while AppLovin MAX takes the refresh interval from the ad
     * unit's settings on its servers.
     */
    private static final long REFRESH_MILLIS = 30000;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean autoRefresh = true;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null && listener != null) {
                    listener.onAdClicked(ad);
                }
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no listener set, a load does nothing in this stub, while AppLovin MAX loads
                // the ad anyway.
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onAdLoadFailed(adUnitId, new MaxError("No ad unit id"));
                    return;
                }
                ad = new MaxAd(adUnitId, format);
                removeAllViews();
                View creative = new View(getContext());
                creative.setBackgroundColor(Color.LTGRAY);
                addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onAdLoaded(ad);
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                scheduleRefresh();
            }
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
        scheduleRefresh();
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    public void destroy() {
        stopAutoRefresh();
        listener = null;
        revenueListener = null;
        ad = null;
        removeAllViews();
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refresh);
        if (autoRefresh && ad != null) {
            handler.postDelayed(refresh, REFRESH_MILLIS);
        }
    }
}
