/*
 * Small replacement for Firebase Analytics (the served package cannot run here): each event is
 * logged with its parameters under the tag "FA".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("Logging event: ").append(name);
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        // Only logs in this stub, while Firebase Analytics validates the event and queues it for
        // upload.
        Log.i("FA", text.toString());
    }
}
