/*
 * Wraps the ThinkingAnalytics SDK behind static calls. Init builds one shared SDK instance from
 * manifest metadata and caches its IDs, and later calls read that static instance. Most methods
 * first return early when DeviceUtil.IsCloseTA() is true, and otherwise log and skip when Init has
 * not run yet. String overloads turn JSON text into a JSONObject and hand it to their JSONObject
 * twins, which make the SDK call. The last few methods forward events to Firebase, Facebook and
 * the activity without the TA close and init checks.
 */
package com.zalnorix.unitylibs.analytics;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDPresetProperties;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.zalnorix.unitylibs.ZalnoRixActivity;
import com.zalnorix.unitylibs.tools.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsManager {
    static String TAG = "TA";
    /**
     * Null until Init runs; each SDK-facing method checks it and only logs when it is still null.
     */
    static ThinkingAnalyticsSDK thinkingAnalyticsSDK = null;
    /**
     * Filled by Init; before that the getters return this initial value.
     */
    static String distinctId = "";
    static String deviceId = "";

    public static void Init(Context context){
        // 初始化实例
        String appId = DeviceUtil.readMetaStringFromManifest("TA_APP_ID");
        String serverUrl = DeviceUtil.readMetaStringFromManifest("TA_SERVER_URL");
        thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appId, serverUrl);
        // The IDs are cached before the IsCloseTA check, so GetDistinctId and GetDeviceId give
        // real values even when tracking is switched off.
        distinctId = thinkingAnalyticsSDK.getDistinctId();
        deviceId = thinkingAnalyticsSDK.getDeviceId();

        // When TA is closed the instance still exists, but auto-tracking is not enabled, and the
        // other tracking methods return early anyway.
        if (DeviceUtil.IsCloseTA())
            return;

        DeviceUtil.DebugLog(TAG, "Init: " + distinctId + "===" + deviceId);

        // 自动采集
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL); // APP安装事件
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);   // APP启动事件
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);     // APP退出事件
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);   // APP崩溃事件

        // Track logging is a static SDK switch, turned on only when DeviceUtil reports debug mode.
        if (DeviceUtil.IsDebugMode()) {
            ThinkingAnalyticsSDK.enableTrackLog(true);
        }

        // 开启自动采集
        thinkingAnalyticsSDK.enableAutoTrack(eventTypeList);
    }

    /**
     * Converts the text via DeviceUtil and delegates to the JSONObject overload, which overwrites
     * existing user properties through user_set.
     */
    public static void SetUserProperties(String sobj) {
        DeviceUtil.DebugLog(TAG, "SetUserProperties: " + sobj);

        if (DeviceUtil.IsCloseTA())
            return;

        if (thinkingAnalyticsSDK != null) {
            // If conversion yields null, the overload below treats it like a missing instance and
            // logs the same message, so nothing is sent.
            JSONObject kvs = DeviceUtil.convertJsonStringToObject(sobj);

            SetUserProperties(kvs);
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    public static void SetUserProperties(JSONObject jobj) {
        DeviceUtil.DebugLog(TAG, "SetUserPropertiesObj: " + jobj);

        if (DeviceUtil.IsCloseTA())
            return;

        // A null object lands in the same branch as a missing instance, so the log line does not
        // tell the two cases apart.
        if (thinkingAnalyticsSDK != null && jobj != null) {
            thinkingAnalyticsSDK.user_set(jobj);
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Unlike SetUserProperties, this adds the SDK's preset device fields before the set-once call,
     * so device data is stored along with the caller's keys.
     */
    public static void SetUserPropertiesOnce(String sobj) {
        DeviceUtil.DebugLog(TAG, "SetUserPropertiesOnce: " + sobj);

        if (DeviceUtil.IsCloseTA())
            return;

        if (thinkingAnalyticsSDK != null) {
            JSONObject kvs = DeviceUtil.convertJsonStringToObject(sobj);
            // Preset properties come from the SDK instance, which is why they are read inside the
            // null check.
            TDPresetProperties kvpres = thinkingAnalyticsSDK.getPresetProperties();
            // 转换到json
            kvpres.toEventPresetProperties();
            // These puts run after the caller's keys were parsed, so a caller key with the same
            // name, e.g. "os", is replaced by the preset value. One try wraps all puts: if one
            // throws, the rest are skipped but the partly filled object is still sent.
            try {
                kvs.put("bundle_id", kvpres.bundleId);  // APP包名
                kvs.put("os", kvpres.os); // 操作系统
                kvs.put("system_language", kvpres.systemLanguage); // 操作系统语言
                kvs.put("screen_width", kvpres.screenWidth); // 屏幕宽度
                kvs.put("screen_height", kvpres.screenHeight); // 屏幕高度
                kvs.put("device_model", kvpres.deviceModel); // 设备型号
                kvs.put("device_id", kvpres.deviceId); // 当前设备ID
                kvs.put("carrier", kvpres.carrier); // 运营商名称
                kvs.put("manufacture", kvpres.manufacture); // 设备的制造商
                kvs.put("network_type", kvpres.networkType); // 网络类型
                kvs.put("os_version", kvpres.osVersion); // 操作系统版本
                kvs.put("app_version", kvpres.appVersion); // APP版本
                kvs.put("zone_offset", kvpres.zoneOffset); // 时区
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SetUserPropertiesOnce(kvs);
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Called by both SetUserPropertiesOnce(String) and SetUserOnceSource; a null object is not
     * sent.
     */
    public static void SetUserPropertiesOnce(JSONObject jobj) {
        DeviceUtil.DebugLog(TAG, "SetUserPropertiesOnceObj: " + jobj);

        if (DeviceUtil.IsCloseTA())
            return;

        if (thinkingAnalyticsSDK != null && jobj != null) {
            thinkingAnalyticsSDK.user_setOnce(jobj);
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Logs only after the close check, unlike the set methods. Parses with new JSONObject
     * directly, so malformed JSON throws JSONException, which is printed, and nothing is sent.
     */
    public static void AddUserProperties(String sobj) {
        if (DeviceUtil.IsCloseTA())
            return;

        DeviceUtil.DebugLog(TAG, "AddUserProperties: " + sobj);

        if (thinkingAnalyticsSDK != null) {
            try {
                JSONObject jsonObject = new JSONObject(sobj);
                thinkingAnalyticsSDK.user_add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Single-key increment; on success nothing is logged, and a null instance only logs.
     */
    public static void AddUserProperties(String pname, Number val) {
        if (DeviceUtil.IsCloseTA())
            return;

        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.user_add(pname, val);
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Passes the whole array to the SDK in one call.
     */
    public static void UnSetUserProperties(String[] szprop) {
        if (DeviceUtil.IsCloseTA())
            return;

        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.user_unset(szprop);
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    public static void DeleteUser() {
        if (DeviceUtil.IsCloseTA())
            return;

        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.user_delete();
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Converts and delegates; unlike the user-property paths, a null conversion result still
     * records the event, just without properties.
     */
    public static void SetTrackEvent(String ename, String sobj) {
        DeviceUtil.DebugLog(TAG, "SetTrackEvent: " + ename + "===" + sobj);

        if (DeviceUtil.IsCloseTA())
            return;

        if (thinkingAnalyticsSDK != null) {
            JSONObject properties = DeviceUtil.convertJsonStringToObject(sobj);

            SetTrackEvent(ename, properties);
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    public static void SetTrackEvent(String ename, JSONObject jobj) {
        DeviceUtil.DebugLog(TAG, "SetTrackEventObj: " + ename + "===" + jobj);

        if (DeviceUtil.IsCloseTA())
            return;

        if (thinkingAnalyticsSDK != null) {
            // A null object falls back to track(ename), so the event is recorded with no custom
            // properties.
            if (jobj != null) {
                thinkingAnalyticsSDK.track(ename, jobj);
            }
            else {
                thinkingAnalyticsSDK.track(ename);
            }
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Parses strictly like AddUserProperties; on bad JSON the exception is printed and the current
     * super properties stay as they were.
     */
    public static void SetSuperProperties(String sobj) {
        if (DeviceUtil.IsCloseTA())
            return;

        if (thinkingAnalyticsSDK != null) {
            try {
                JSONObject kvs = new JSONObject(sobj);

                thinkingAnalyticsSDK.setSuperProperties(kvs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    public static void UnSetSuperProperty(String pname) {
        if (DeviceUtil.IsCloseTA())
            return;

        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.unsetSuperProperty(pname);
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    public static void ClearSuperProperties() {
        if (DeviceUtil.IsCloseTA())
            return;

        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.clearSuperProperties();
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Returns "" both when TA is closed and when Init has not run; otherwise the SDK's super
     * properties serialised with toString, e.g. {"level":3}.
     */
    public static String GetSuperProperties() {
        if (DeviceUtil.IsCloseTA())
            return "";

        if (thinkingAnalyticsSDK == null)
            return "";
        else
            return thinkingAnalyticsSDK.getSuperProperties().toString();
    }

    /**
     * Reads the value cached by Init, not the SDK, with no close or init check.
     */
    public static String GetDistinctId() {
        return distinctId;
    }

    public static String GetDeviceId() {
        return deviceId;
    }

    /*设置用户来源属性*/
    public static void SetUserSource(String network, String campaign) {
        if (DeviceUtil.IsCloseTA())
            return;

        // Network is always written under USER_SOURCE; campaign is added only when non-empty, so
        // an empty campaign leaves any stored USER_CAMPAIGN untouched. Both go through the
        // overwriting user_set path.
        if (thinkingAnalyticsSDK != null) {
            JSONObject kvs = new JSONObject();
            try {
                kvs.put("USER_SOURCE", network);

                if (!TextUtils.isEmpty(campaign))
                    kvs.put("USER_CAMPAIGN", campaign);

                SetUserProperties(kvs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    public static void SetUserOnceSource(String network) {
        if (DeviceUtil.IsCloseTA())
            return;

        // Same kind of source write, but through set-once and under its own key, so it is kept
        // beside USER_SOURCE.
        if (thinkingAnalyticsSDK != null) {
            JSONObject kvs = new JSONObject();
            try {
                kvs.put("USER_ONCE_SOURCE", network);

                SetUserPropertiesOnce(kvs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Forwards to FirebaseManager with no IsCloseTA or init check, so switching TA off does not
     * stop it.
     */
    public static void FBLogEvent(String eventName, String Param){
        FirebaseManager.SetTrackEvent(eventName, Param);
    }

    /**
     * Also forwards without the TA checks.
     */
    public static void FacebookEvent(String eventName){
        FacebookManager.SetCustomEvent(eventName);
    }

    public static void OnTenjinCustomEvent(String ename) {
        DeviceUtil.DebugLog(TAG, "tenjincustomevent===" + ename);

        // Null or empty names are dropped here, before the activity singleton is touched.
        if (!TextUtils.isEmpty(ename)) {
            ZalnoRixActivity.instance().OnTenjinCustomEvent(ename);
        }
    }
}
