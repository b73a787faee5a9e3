/*
 * Small replacement for Facebook's app events logger (the served package cannot run here): each
 * app event is logged under the tag "AppEvents".
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        // Only logs in this stub, while Facebook's logger queues the event for upload.
        Log.i("AppEvents", "Logging event: " + eventName + " for " + packageName);
    }
}
