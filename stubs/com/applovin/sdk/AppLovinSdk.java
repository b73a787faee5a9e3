/*
 * Stand-in for the AppLovin SDK (an ad service, not rebuilt here). Initialisation completes at
 * once on the main looper and hands the listener a configuration read from the device.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkConfiguration configuration;
    private final AppLovinCmpService cmpService = new AppLovinCmpService();
    private boolean initialized;

    private AppLovinSdk(Context context) {
        this.context = context;
        configuration = new AppLovinSdkConfiguration(context);
    }

    /** One SDK for the application that the context belongs to. */
    public static synchronized AppLovinSdk getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppLovinSdk(app);
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public AppLovinCmpService getCmpService() {
        return cmpService;
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Set after one main-looper turn in this stub, while AppLovin's initialisation
                // first fetches settings from its servers.
                initialized = true;
                if (listener != null) {
                    listener.onSdkInitialized(configuration);
                }
            }
        });
    }
}
