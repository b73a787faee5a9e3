/*
 * Stand-in for AppLovin's consent (CMP) service: no consent form exists here, so showing the flow
 * logs it and completes on the main looper with no error.
 */
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinCmpService {

    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    public void showCmpForExistingUser(Activity activity, final OnCompletedListener listener) {
        Log.i("AppLovinSdk", "Showing the consent flow for the existing user of " + activity.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always a null error in this stub, while AppLovin shows its consent form before
                // completing.
                listener.onCompleted(null);
            }
        });
    }
}
