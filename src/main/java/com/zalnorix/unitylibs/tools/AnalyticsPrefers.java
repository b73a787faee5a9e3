package com.zalnorix.unitylibs.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 用户属性，如果SDK没有实现，可使用该工具类进行存储
 */
public class AnalyticsPrefers {

    /**
     * These key strings are the names stored in the preferences file. Renaming one leaves values
     * saved earlier unreadable under the new key.
     */
    private final static String TRACK_NETWORK = "TRACK_NETWORK";
    private final static String OAID_NETWORK = "KK_OAID_NETWORK";
    private final static String USER_IDFA = "USER_IDFA";
    /**
     * GPS_ADID_NETWORK and USER_GP_GAID are separate keys, so setGpsAdId and setUserGAID never
     * overwrite each other.
     */
    private final static String GPS_ADID_NETWORK = "KK_GPS_ADID_NETWORK";
    private final static String USER_GP_GAID = "KK_USER_GP_GAID";

    private final static String USER_PROPERTY_FILE = "Analytics_User_property";
    private final static String USER_GP_ADMOB_GDPR = "user_gp_admob_gdpr";
    private final static String USER_GP_MAX_GDPR = "user_gp_max_gdpr";

    /**
     * Goes through the application context, so any Context works and all callers share the one
     * "Analytics_User_property" file.
     */
    private static SharedPreferences getSharedPreferences(Context context){
        return context.getApplicationContext().getSharedPreferences(USER_PROPERTY_FILE,Context.MODE_PRIVATE);
    }

    /**
     * 追踪用户当前属于不同的买量渠道,用于用户属性判断<br>
     * @param ctx - context
     * @param networkTrackDesc - 类型描述拼装,如：["Facebook","Taichi"]
     */
    public static void setTrackNetwork(Context ctx,String networkTrackDesc){
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following get in the same process already sees the value.
        getSharedPreferences(ctx)
                 .edit()
                 .putString(TRACK_NETWORK, networkTrackDesc)
                 .apply();
    }
    /**
     * 获取渠道追踪
     * @param ctx - context
     * @return 当前已知渠道信息
     */
    public static String getTrackNetwork(Context ctx){
        return getSharedPreferences(ctx)
                .getString(TRACK_NETWORK, "");
    }
    /**
     * 设置用户的IDFA
     * @param ctx - Context
     * @param idfa - User IDFA String
     */
    public static void setUserIDFA(Context ctx,String idfa){
        // Stores the value as given. A null IDFA removes the key, and getUserIDFA then returns "".
        getSharedPreferences(ctx)
                .edit()
                .putString(USER_IDFA, idfa)
                .apply();
    }
    /**
     * 获取用户的IDFA
     * @param ctx - Context object
     * @return User IDFA String
     */
    public static String getUserIDFA(Context ctx){
        return getSharedPreferences(ctx)
                .getString(USER_IDFA, "");
    }
    /**
     * 设置用户的OAID，为空时不保存
     * @param ctx - Context object
     * @param oaid - User oaid String
     */
    public static void setUserOAID(Context ctx,String oaid){
        // A null or empty OAID is ignored, so an OAID stored earlier survives a failed lookup.
        if (TextUtils.isEmpty(oaid)){
            return;
        }
        getSharedPreferences(ctx)
                .edit()
                .putString(OAID_NETWORK, oaid)
                .apply();
    }
    /**
     * 获取用户的OAID
     * @param ctx - Activity Context
     * @return User OAID String
     */
    public static String getUserOAID(Context ctx){
        return getSharedPreferences(ctx)
                .getString(OAID_NETWORK, "");
    }
    /**
     * 设置GPS Ad id，为空时不保存
     * @param ctx - Activity Context
     * @param gpsAdId - User GPS_ADID String
     */
    public static void setGpsAdId(Context ctx,String gpsAdId){
        // Same rule as setUserOAID: an empty id keeps the value stored earlier.
        if (TextUtils.isEmpty(gpsAdId)){
            return;
        }
        getSharedPreferences(ctx)
                .edit()
                .putString(GPS_ADID_NETWORK, gpsAdId)
                .apply();
    }
    /**
     * 获取GA发送的GPS Ad id
     * @param ctx - Activity Context
     * @return User GPS_ADID String
     */
    public static String getGpsAdId(Context ctx){
        return getSharedPreferences(ctx)
                .getString(GPS_ADID_NETWORK, "");
    }
    /**
     * 设置用户的GAID
     * @param ctx - Activity Context
     * @param gpsAdId - User GPS_ADID String
     */
    public static void setUserGAID(Context ctx,String gpsAdId){
        getSharedPreferences(ctx)
                .edit()
                .putString(USER_GP_GAID, gpsAdId)
                .apply();
    }
    /**
     * 获取GA的GPS Ad id
     * @param ctx - Activity Context
     * @return User GPS_ADID String
     */
    public static String getUserGAID(Context ctx){
        return getSharedPreferences(ctx)
                .getString(USER_GP_GAID, "");
    }
    /**
     * 用户运行时选择了ADMOB GDPR属性
     * @param ctx - Activity Context
     * @param consentResult - User Consent Result bool value
     */
    public static void setUserAdmobGDPR(Context ctx,boolean consentResult){
        getSharedPreferences(ctx)
                .edit()
                .putBoolean(USER_GP_ADMOB_GDPR, consentResult)
                .apply();
    }
    /**
     * 用户运行时ADMOB GDPR属性
     * @param ctx - Activity Context
     * @return User Consent Result bool  value
     */
    public static boolean getUserAdmobGDPR(Context ctx){
        // Returns false both when the user declined and when nothing was ever stored, so the two
        // cases cannot be told apart here.
        return getSharedPreferences(ctx)
                .getBoolean(USER_GP_ADMOB_GDPR, false);
    }
    /**
     * 用户运行时GDPR属性
     * @param ctx - Activity Context
     * @param consentShow - User Consent show result bool value
     */
    public static void setUserMaxGDPR(Context ctx,boolean consentShow){
        getSharedPreferences(ctx)
                .edit()
                .putBoolean(USER_GP_MAX_GDPR, consentShow)
                .apply();
    }
    /**
     * 用户运行时MAX GDPR属性
     * @param ctx - Activity Context
     * @return User Consent RedirectFlow Visibility Result bool value
     */
    public static boolean getUserMaxGDPR(Context ctx){
        return getSharedPreferences(ctx)
                .getBoolean(USER_GP_MAX_GDPR, false);
    }
}
