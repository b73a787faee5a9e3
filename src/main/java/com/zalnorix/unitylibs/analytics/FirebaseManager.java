package com.zalnorix.unitylibs.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseManager
{

    static String TAG = "FB";

    private static FirebaseAnalytics mFirebaseAnalytics;
    public static void Init(Context context)
    {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
    /**
     * key is a flat comma list of key,type,value triples. The type is ignored and every value is
     * stored as a string. For example, "level,int,5" gives level="5". The number of parts must be
     * a multiple of three. An empty value, the last one included, is kept as "". An empty key logs
     * the event with no parameters.
     */
    public static void SetTrackEvent(String event,String key)
    {
        if(mFirebaseAnalytics != null) {
            if(key.length() > 0)
            {
                Bundle data = new Bundle();
                String[] arr = key.split(",", -1); //键(key)、类型(type)、值(value)，组合；每个键值对用逗号(,)分割
                for(int i = 0;i < arr.length;i+=3)
                {
                    data.putString(arr[i],arr[i+2]);
                }
                logEvent( event,data );

            }else {
                logEvent( event ,null);
            }
        }
        else
        {
            DeviceUtil.DebugLog(TAG,"请先初始化Firebase");
        }
    }
    /**
     * Any exception is caught and logged, including a call made before Init.
     */
    public static void logEvent( String name, Bundle bd)
    {

        try
        {
            mFirebaseAnalytics.logEvent( name, bd );
            DeviceUtil.DebugLog(TAG,"logFirebaseEvent name = " + name);
        }
        catch ( Exception e )
        {
            Log.e(TAG, "logFirebaseEvent name = " + name + e.getMessage() );
        }
    }




}
