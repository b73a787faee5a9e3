/*
 * Main activity of the Unity game. onCreate stores itself as the shared instance, starts the
 * device helper and the analytics managers, and connects Tenjin with the manifest key before it
 * asks AppLovin to initialise. The AppLovin callback is the only place that fills AdsManager.cfug
 * and creates the app open ad manager. The game's later calls to showAppOpenAd,
 * OnTenjinCustomEvent and showAppLovinConsentFlow all depend on onCreate having run.
 */
package com.zalnorix.unitylibs;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.tenjin.android.TenjinSDK;
import com.unity3d.player.UnityPlayerActivity;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.ads.max.AppOpenADManager;
import com.zalnorix.unitylibs.analytics.FacebookManager;
import com.zalnorix.unitylibs.analytics.FirebaseManager;
import com.zalnorix.unitylibs.analytics.ThinkingAnalyticsManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;

/**
 * The game's main activity. It starts every SDK the library wraps, then the AppLovin SDK, whose
 * init callback creates the app open ad.
 */
public class ZalnoRixActivity extends UnityPlayerActivity {

    static String TAG = "ZalnoRix";

    /**
     * Set in onCreate, so instance() returns null until the first activity is created, and
     * afterwards returns the most recently created one.
     */
    private static ZalnoRixActivity mInstance;

    private TenjinSDK tenjin;
    private AppOpenADManager appOpenADManager;

    public static ZalnoRixActivity instance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;

        DeviceUtil.Init(this);
        FirebaseManager.Init(this);
        FacebookManager.Init(this);
        ThinkingAnalyticsManager.Init(this);

        // The key comes from the "TENJIN_KEY" meta-data. tenjin must be set here before the game
        // calls OnTenjinCustomEvent.
        tenjin = TenjinSDK.getInstance(this, DeviceUtil.readMetaStringFromManifest("TENJIN_KEY"));
        tenjin.connect();

        // The cutout is known once the window is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = getWindow().getDecorView();
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    // Null insets count as no notch. Below API 28 this flag is never written here.
                    DeviceUtil.isNotchScreen = insets != null && insets.getDisplayCutout() != null;
                    DeviceUtil.DebugLog(TAG, "isNotchScreen===" + DeviceUtil.isNotchScreen);
                }
            });
        }

        AppLovinSdk.getInstance(this).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // cfug is written only in this callback, so it stays null until AppLovin reports
                // init; the example host waits on exactly this.
                AdsManager.cfug = configuration.getConsentFlowUserGeography();
                DeviceUtil.DebugLog(TAG, "onSdkInitialized===" + configuration.getCountryCode() + "===" + AdsManager.cfug);
                // Created in the callback, so the app open manager never exists before the SDK is
                // initialised.
                appOpenADManager = new AppOpenADManager(getApplicationContext());
            }
        });
    }

    public void OnTenjinCustomEvent(String ename) {
        tenjin.eventWithName(ename);
    }

    public void showAppLovinConsentFlow() {
        AppLovinSdk.getInstance(this).getCmpService().showCmpForExistingUser(this, new AppLovinCmpService.OnCompletedListener() {
            @Override
            public void onCompleted(AppLovinCmpError error) {
                // A null error is logged as "ok".
                DeviceUtil.DebugLog(TAG, "showAppLovinConsentFlow completed===" + (error == null ? "ok" : error));
            }
        });
    }

    /** The game's show request for the app open ad; nothing happens before the SDK init created it. */
    public void showAppOpenAd() {
        if (appOpenADManager != null) {
            appOpenADManager.showAdIfReady();
        }
    }
}
