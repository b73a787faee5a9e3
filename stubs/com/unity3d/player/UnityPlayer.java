/*
 * Stand-in for Unity's UnityPlayer (the engine is not rebuilt here). It renders nothing; it keeps
 * the activity that created it and logs each message sent to the game under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs in this stub, while Unity calls the named method on that game object.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
