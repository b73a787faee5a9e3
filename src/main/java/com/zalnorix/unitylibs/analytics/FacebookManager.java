/*
 * Holds one AppEventsLogger, created by Init, and logs named custom events through it. Init must
 * run first, because the logger is null until then.
 */
package com.zalnorix.unitylibs.analytics;

import android.content.Context;

import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.facebook.appevents.AppEventsLogger;

public class FacebookManager {
   static String TAG = "FaceBook";

   private static AppEventsLogger fblogger;
   public static void Init(Context context)
   {

       fblogger = AppEventsLogger.newLogger(  context );
   }
   public static void SetCustomEvent(String event)
   {

       fblogger.logEvent( event );
       DeviceUtil.DebugLog(TAG,"customevent==="+event);
   }
}
