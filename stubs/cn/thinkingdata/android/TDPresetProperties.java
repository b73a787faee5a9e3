/*
 * Part of the ThinkingData replacement: the preset properties, read from the real device and
 * package.
 */
package cn.thinkingdata.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects device and package facts once, at construction, from the locale, display, telephony and
 * connectivity services and package manager, and toEventPresetProperties copies them into a new
 * JSON object each call; a missing service or package gives an empty string, no connected network
 * gives "NULL", and zone_offset is hours, so +5:30 gives 5.5.
 */
public class TDPresetProperties {

    public String bundleId;
    public String os = "Android";
    public String systemLanguage;
    public int screenWidth;
    public int screenHeight;
    public String deviceModel = Build.MODEL;
    public String deviceId;
    public String carrier;
    public String manufacture = Build.MANUFACTURER;
    public String networkType;
    public String osVersion = Build.VERSION.RELEASE;
    public String appVersion;
    public double zoneOffset;

    TDPresetProperties(Context context, String deviceId) {
        this.deviceId = deviceId;
        bundleId = context.getPackageName();
        systemLanguage = Locale.getDefault().getLanguage();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        carrier = tm == null ? "" : tm.getNetworkOperatorName();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        networkType = network == null || !network.isConnected() ? "NULL" : network.getTypeName();
        try {
            appVersion = context.getPackageManager().getPackageInfo(bundleId, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        zoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }

    /** The properties as they are added to each tracked event. */
    public JSONObject toEventPresetProperties() {
        JSONObject properties = new JSONObject();
        try {
            properties.put("bundle_id", bundleId);
            properties.put("os", os);
            properties.put("system_language", systemLanguage);
            properties.put("screen_width", screenWidth);
            properties.put("screen_height", screenHeight);
            properties.put("device_model", deviceModel);
            properties.put("device_id", deviceId);
            properties.put("carrier", carrier);
            properties.put("manufacture", manufacture);
            properties.put("network_type", networkType);
            properties.put("os_version", osVersion);
            properties.put("app_version", appVersion);
            properties.put("zone_offset", zoneOffset);
        } catch (JSONException e) {
            // Only a non-finite number throws, and none of these is one.
        }
        return properties;
    }
}
