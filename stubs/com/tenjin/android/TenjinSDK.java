/*
 * Stand-in for the Tenjin attribution SDK (an attribution service, not rebuilt here): each call
 * logs what it would send, under the tag "Tenjin".
 */
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

public class TenjinSDK {

    private static TenjinSDK instance;

    private final String packageName;
    private final String apiKey;

    private TenjinSDK(Context context, String apiKey) {
        packageName = context.getPackageName();
        this.apiKey = apiKey;
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK(context.getApplicationContext(), apiKey);
        }
        return instance;
    }

    public void connect() {
        Log.i("Tenjin", "connect: " + packageName + " with api key " + apiKey);
    }

    public void eventWithName(String name) {
        // Only logs in this stub, while Tenjin's SDK sends the event to its servers.
        Log.i("Tenjin", "event: " + name);
    }
}
