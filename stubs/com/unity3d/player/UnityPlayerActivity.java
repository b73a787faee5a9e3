/*
 * Stand-in for Unity's UnityPlayerActivity: creates the UnityPlayer stand-in and shows it as the
 * content view. Nothing is rendered.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No lifecycle events reach this player, unlike in Unity's activity.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
