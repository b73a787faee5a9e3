/*
 * Static helper layer that sits between a Unity game and Android, covering remote config, debug
 * logging, media saving, store navigation and small persisted counters. Init must run first: it
 * stores the Application, opens the USER_DATA preferences and starts a background thread that
 * downloads and parses the remote JSON config into configJson, raising isConfigInit when done.
 * Most other methods then read the shared application field, and several also use the current
 * Unity activity. Results go back to Unity through sendUnityMessage as AdsManager.SaveMediaOK
 * messages, with "0" for success and "2" for a failed copy.
 */
package com.zalnorix.unitylibs.tools;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.applovin.sdk.AppLovinSdkConfiguration;
import com.zalnorix.unitylibs.ZalnoRixActivity;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.analytics.ThinkingAnalyticsManager;
import com.zalnorix.unitylibs.model.runtimeJson;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {

    static String TAG = "DeviceUtil";
    /**
     * Starts as a default instance, so callers that read it before the download finishes see
     * default field values; volatile so the swap made on the download thread is visible to other
     * threads.
     */
    public static volatile runtimeJson configJson = new runtimeJson();

    static Application application;
    static long appVersionCode = 0;
    static String appVersionName = "";

    private static final String USER_DATA = "USER_DATA";
    private static final String TAICHI_TROAS_CACHE = "TAICHI_TROAS_CACHE";
    private static final String SHOW_AD_NUM = "SHOW_AD_NUM";

    /**
     * IsNotchScreen returns this unchanged; nothing in this class assigns it.
     */
    public static boolean isNotchScreen = false; //判断是否是刘海屏

    private static SharedPreferences sharedPref;
    private static SharedPreferences.Editor sharedPrefEdit;
    public static void Init(Context ctx){
        application = (Application) ctx.getApplicationContext();
        // The preferences come from the passed context, not from application, so they are opened
        // before the null check below.
        sharedPref = ctx.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
        // One editor is kept for the process life and reused by every setter; SetShowAdNum and
        // SetTaichiVal depend on Init having set it.
        sharedPrefEdit = sharedPref.edit();
        if (application == null){
            DebugLog(TAG,"application 不能为空");
            return;
        }

        // The config fetch does network I/O, which Android forbids on the main thread, so it runs
        // on its own thread; an IOException is only printed, leaving configJson at its defaults
        // and isConfigInit false.
        Thread jsonThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GetRuntimeJson();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        jsonThread.start();
    }

    /**
     * Set only after parseJson has assigned configJson, so true means the downloaded config is in
     * place.
     */
    public static volatile boolean isConfigInit = false;
    static void GetRuntimeJson() throws IOException {
        // The URL comes from the ConfigURL meta-data entry in the manifest.
        String str = readMetaStringFromManifest("ConfigURL");
        URL configUrl =  new URL(str);
        DebugLog(TAG,"startgamejson==="+str);
        HttpURLConnection connection = (HttpURLConnection) configUrl.openConnection();
        // Only the read timeout is set; the connect step keeps the platform default.
        connection.setReadTimeout(5000);
        connection.setRequestMethod("GET");
        int responseCode = connection.getResponseCode();
        try {
            // Any status other than 200 skips parsing, so the defaults stay and isConfigInit stays
            // false.
            if(responseCode == HttpURLConnection.HTTP_OK){
                parseJson(connection.getInputStream());
            }
        } finally {
            // In the finally block so the connection is released whether or not parsing throws.
            connection.disconnect();
        }
    }
    static void parseJson(InputStream inputStream) throws IOException {
        DebugLog(TAG,"loadgamejsonback===");
        StringBuilder builder = new StringBuilder();
        try (InputStreamReader isr = new InputStreamReader(inputStream);
             BufferedReader br = new BufferedReader(isr)) {
            String temp;
            // readLine drops line breaks, so the lines are joined with nothing between them; this
            // is harmless for JSON, where line breaks only separate tokens.
            while((temp = br.readLine())!= null){
                builder.append(temp);
            }
        }
        DebugLog(TAG,"gamejson==="+builder.toString());
        Gson gson = new Gson();
        // Gson maps JSON keys onto runtimeJson fields by name; keys with no matching field are
        // ignored.
        configJson = gson.fromJson(builder.toString(),runtimeJson.class);
        isConfigInit = true;
        DebugLog(TAG,"open_Taichi==="+configJson.open_Taichi);
        DebugLog(TAG,"open_ARO==="+configJson.open_ARO);
        DebugLog(TAG,"rate_ARO==="+configJson.rate_ARO);
        DebugLog(TAG,"closeTAIso==="+configJson.closeTAIso);
        DebugLog(TAG,"unitycrash==="+configJson.unitycrash);
    }
    public static Application getApplication(){
        return application;
    }
    public static boolean IsDebugMode(){
        // Reads the manifest on every call with no caching, so each DebugLog pays for a package
        // manager lookup.
        return readMetaBooleanFromManifest("DEBUG_MODEL");
    }
    public static void DebugLog(String tag, String str){
        DebugLog(tag,str,false);
    }
    /**
     * Logs and toasts only when the DEBUG_MODEL manifest flag is true; in release builds the call
     * does nothing.
     */
    public static void DebugLog(String tag,String str,boolean isToast){
        if (IsDebugMode()){
            Log.d(tag, str);
            if(isToast){
                Toast.makeText(application, str,Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * In debug builds the error is logged and toasted; otherwise it is sent as a UnityErrorLog
     * analytics event only when the remote config has unitycrash equal to 1.
     */
    public static void OnUnityError(String condition, String stackTrace){
        if (IsDebugMode()){
            Log.e("UnityErr",condition + "===" + stackTrace);
            Toast.makeText(application, stackTrace,Toast.LENGTH_LONG).show();
        } else {
            if(configJson.unitycrash == 1){
                try {
                    JSONObject object = new JSONObject();
                    object.put("condition",condition);
                    object.put("stackTrace",stackTrace);
                    //上报到服务端
                    ThinkingAnalyticsManager.SetTrackEvent("UnityErrorLog",object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Get AppVersionCode
     * @return AppVersionCode
     */
    public static long getAppVersionCode(){
        // Zero means not looked up yet; a failed lookup leaves it at 0, so the next call tries
        // again.
        if (appVersionCode == 0){
            try {
                PackageInfo packageInfo = application.getApplicationContext()
                        .getPackageManager()
                        .getPackageInfo(application.getPackageName(), 0);
                // getLongVersionCode exists from API 28 (P) on; older devices use the int
                // versionCode field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    appVersionCode = packageInfo.getLongVersionCode();
                }else {
                    appVersionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("VerCode", e.getMessage());
            }
        }
        Log.d("VerCode", "getAppVersionCode: "+appVersionCode);
        return appVersionCode;
    }

    /**
     * Get App Version name
     * @return AppVersionName
     */
    public static String getAppVersionName(){
        // Cached the same way: an empty name triggers a fresh lookup on each call.
        if (TextUtils.isEmpty(appVersionName)){
            try {
                appVersionName = application.getApplicationContext()
                        .getPackageManager()
                        .getPackageInfo(application.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("VerName", e.getMessage());
            }
        }
        Log.d("VerName", "getAppVersionName: "+appVersionName);
        return appVersionName;
    }

    //读取AndroidMainfast App meta-data配置
    public static String readMetaStringFromManifest(String key){
        // Stays "" when the lookup throws, for example when the app has no meta-data bundle; a
        // missing key gives null from Bundle.getString instead.
        String Value="";
        try  {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Value = appInfo.metaData.getString(key);
        }  catch  (Exception e) {
            e.printStackTrace();
        }
        return Value;
    }

    //读取AndroidMainfast App meta-data配置
    public static boolean readMetaBooleanFromManifest(String key){
        boolean Value=false;
        try  {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // Returns false when the key is absent, and the catch below also turns any lookup
            // failure into false.
            Value = appInfo.metaData.getBoolean(key,false);
        }  catch  (Exception e) {}
        return Value;
    }

    /**
     * JSON 字符串转成JSON对象，解析失败或为空时返回null
     */
    public static JSONObject convertJsonStringToObject(String dataString) {
        // The literal text "null" is treated like an empty string, so callers get null rather than
        // a parse error.
        if(dataString == null || TextUtils.isEmpty(dataString) || dataString.equals("null")) {
            return null;
        }

        try {
            return new JSONObject(dataString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static  boolean IsNotchScreen(){
        return isNotchScreen;
    }

    public static int GetStatusBarHeight(){
        Resources resources = application.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Estimates a 25dp bar and rounds up; at density 2.75 this is 25 × 2.75 = 68.75, giving 69
        // pixels.
        return (int)Math.ceil(25 * dm.density);
    }

    public void startPay(String paytype, String purchaseJson) {
    }

    public static void vibrator(long ms){
        Vibrator vibrator = (Vibrator)application.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(ms);
        }
    }

    /**
     * Maps each source path to the path returned by ExtensionUtil.insert2Album; it is never
     * cleared, so each path is inserted at most once for the process life.
     */
    public static HashMap<String, String> mSharePath = new HashMap<>();

    public static void saveToAlbum(String filePath,int type){
        DebugLog(TAG,"saveToAlbum:"+filePath+"==="+type);
        // On Android 10 and up a path already in mSharePath is not inserted again, and success "0"
        // is reported either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //安卓10及以上
            if(!mSharePath.containsKey(filePath)){
                String newFilePath = ExtensionUtil.insert2Album(UnityPlayer.currentActivity,filePath);
                mSharePath.put(filePath,newFilePath);
            }
            sendUnityMessage("AdsManager", "SaveMediaOK", "0");
        } else {
            saveToAlbumV2(filePath,type);
        }
    }

    /**
     * Also callable directly, which is the only way to reach the first branch, since saveToAlbum
     * sends API 29 and up elsewhere.
     */
    public static void saveToAlbumV2(String filePath,int type){
        DebugLog(TAG,"saveToAlbumV2:"+filePath+"==="+type);
        // In this branch a type other than 0 or 1 saves nothing and sends no message to Unity.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){ //安卓10及以上
            if (DeviceUtil.checkPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                if(type == 0){
                    //图片
                    File file = new File(filePath);
                    saveImage(UnityPlayer.currentActivity,file);
                    sendUnityMessage("AdsManager", "SaveMediaOK", "0");
                }
                else if(type == 1)
                {
                    //视频
                    File file = new File(filePath);
                    saveVideo(UnityPlayer.currentActivity,file);
                    sendUnityMessage("AdsManager", "SaveMediaOK", "0");
                }
            }else{
                // Without the permission only the system request is shown; no message goes to
                // Unity and the save is not retried here.
                DeviceUtil.requestPermission(UnityPlayer.currentActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else { //安卓9及以下
            if (DeviceUtil.checkPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The copy goes to the root of external storage under the source's last path
                // segment, so /a/b/shot.png becomes <external root>/shot.png and overwrites any
                // file of that name.
                File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Uri.parse(filePath).getLastPathSegment());
                File oldFile = new File(filePath);
                ArrayList<String> pathList = new ArrayList<>();
                ArrayList<String> typeList = new ArrayList<>();
                int ret = copyFile(oldFile,newFile);
                if(ret == 0){
                    pathList.add(newFile.getAbsolutePath());
                    // Type 0 is scanned as PNG; every other type, not just 1, is scanned as MP4.
                    if(type == 0){
                        typeList.add("image/png");
                    }else {
                        typeList.add("video/mp4");
                    }
                    SingleMediaScanner singleMediaScanner = new SingleMediaScanner(UnityPlayer.currentActivity,pathList,typeList);
                    singleMediaScanner.scanFile();
                    //成功
                    sendUnityMessage("AdsManager", "SaveMediaOK", "0");
                }else {
                    //失敗
                    sendUnityMessage("AdsManager", "SaveMediaOK", "2");
                }
            }else {
                DeviceUtil.requestPermission(UnityPlayer.currentActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Returns 0 on success and -1 on any exception; try-with-resources closes both streams on
     * every path, including failure.
     */
    private static int copyFile(File oldFile,File newFile) {
        try (InputStream is = new FileInputStream(oldFile);
             OutputStream os = new FileOutputStream(newFile)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, so the loop stops there; it would also stop on a
            // 0-byte read, which a blocking file stream does not return.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            return 0;
        }catch (Exception e){
            return -1;
        }
    }

    //保存图片到相册
    public static void saveImage(Context context, File file) {
        // Registers the file in MediaStore under its existing path, without copying it, then
        // broadcasts a scan request for the same file.
        ContentResolver localContentResolver = context.getContentResolver();
        ContentValues localContentValues = getImageContentValues(file, System.currentTimeMillis());
        localContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    public static ContentValues getImageContentValues(File paramFile, long paramLong) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.Images.Media.TITLE, paramFile.getName());
        localContentValues.put(MediaStore.Images.Media.DISPLAY_NAME, paramFile.getName());
        // Every image is labelled image/jpeg here, whatever its real format.
        localContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        localContentValues.put(MediaStore.Images.Media.DATE_TAKEN, paramLong);
        localContentValues.put(MediaStore.Images.Media.DATE_MODIFIED, paramLong);
        localContentValues.put(MediaStore.Images.Media.DATE_ADDED, paramLong);
        localContentValues.put(MediaStore.Images.Media.ORIENTATION, 0);
        // DATA points the MediaStore row at the file's absolute path, so the file must stay where
        // it is for the gallery entry to work.
        localContentValues.put(MediaStore.Images.Media.DATA, paramFile.getAbsolutePath());
        localContentValues.put(MediaStore.Images.Media.SIZE, paramFile.length());
        return localContentValues;
    }

    //保存视频到相册
    public static void saveVideo(Context context, File file) {
        ContentResolver localContentResolver = context.getContentResolver();
        ContentValues localContentValues = getVideoContentValues(file, System.currentTimeMillis());
        // Unlike saveImage, the scan intent carries the content URI returned by insert rather than
        // a file URI.
        Uri localUri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
        context.sendBroadcast(localIntent);
    }

    public static ContentValues getVideoContentValues(File paramFile, long paramLong) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.Video.Media.TITLE, paramFile.getName());
        localContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, paramFile.getName());
        localContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        localContentValues.put(MediaStore.Video.Media.DATE_TAKEN, paramLong);
        localContentValues.put(MediaStore.Video.Media.DATE_MODIFIED, paramLong);
        localContentValues.put(MediaStore.Video.Media.DATE_ADDED, paramLong);
        localContentValues.put(MediaStore.Video.Media.DATA, paramFile.getAbsolutePath());
        localContentValues.put(MediaStore.Video.Media.SIZE, paramFile.length());
        return localContentValues;
    }

    /**
     * An empty permission name falls back to WRITE_EXTERNAL_STORAGE; below Android 6 (M)
     * permissions are granted at install, so the method returns true.
     */
    public static boolean checkPermission(Context ctx, String writePermission) {
        if (TextUtils.isEmpty(writePermission)) {
            writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ctx.checkSelfPermission(writePermission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    public static void requestPermission(Activity ctx, String writePermission) {
        if (TextUtils.isEmpty(writePermission)) {
            writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 2 reaches the activity's onRequestPermissionsResult; below Android 6
            // nothing is requested.
            ctx.requestPermissions(new String[]{writePermission}, 2);
            return;
        }
    }

    public static void sendUnityMessage(String gameObject, String methodName, String message) {
        // Empty object or method names are skipped, since Unity could not route the message; any
        // exception from the send is logged, not rethrown.
        if (gameObject.length() == 0 || methodName.length() == 0) {
            return;
        }
        try {
            UnityPlayer.UnitySendMessage(gameObject, methodName, message);
        } catch (Exception e) {
            Log.e(TAG, "sendUnityMessage: 异常");
        }
    }

    //渠道名 -> 应用商店包名
    public static LinkedHashMap<String,String> shopList = new LinkedHashMap<String,String>(){
        {
            put("google", "com.android.vending");
        }
    };

    /**
     * Opens this app's store page; the intent is pinned to the channel's store only when that
     * store is installed and enabled, otherwise Android picks any handler for the market URI.
     */
    public static void checkPlatformMarket(){
        try{
            String pckName = getPlatformChannelPkgName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + application.getPackageName());
            if(checkAppInstalled(pckName)){
                intent.setPackage(pckName);
            }
            intent.setData(uri);
            // NEW_TASK is needed because the activity is started from the application context, not
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }catch (Exception e){
            DebugLog("Market",e.getMessage());
        }
    }

    /**
     * Tries the channel's store first, then falls back to the first installed store in shopList;
     * if none is found the intent stays unpinned.
     */
    public static void checkStoreReview(){
        try{
            //default
            String pckName = getPlatformChannelPkgName();
            //gp
            boolean installed = checkAppInstalled(pckName);
            if (!installed){
                pckName = "";
            }

            //others
            if(TextUtils.isEmpty(pckName)){
                //checkshop
                pckName = getExistAppShop();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + application.getPackageName());
            if(checkAppInstalled(pckName)){
                intent.setPackage(pckName);
            }
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }catch (Exception e){
            DebugLog("Store",e.getMessage());
        }
    }

    /**
     * Returns the first installed and enabled store package in shopList order, or "" when none is.
     */
    public static String  getExistAppShop(){
        String checkShop = "";
        for (String s : shopList.keySet()){
            String pck = shopList.get(s);
            if(checkAppInstalled(pck)){
               checkShop = pck;
               break;
            }
        }
        return checkShop;
    }

    /**
     * The channel name comes from the CHANNEL_NAME manifest entry; a channel not in shopList
     * yields "".
     */
    private static String getPlatformChannelPkgName(){
        String pckName = "";
        String channelName = getAppChannelNAME();
        if(shopList.containsKey(channelName)){
            pckName= shopList.get(channelName);
        }
        return pckName;
    }

    private static String getPckNameForShop(String shopName){
        String pckName = "";
        if(shopList.containsKey(shopName)){
            pckName= shopList.get(shopName);
        }
        return pckName;
    }

    //checkshop 以逗号分隔，如 google,amazon,huawei
    public static String checkStore(String checkshop){
        String pckName = "";
        if(TextUtils.isEmpty(checkshop)){
            return "";
        }
        if(checkshop.contains(",")){
            String[] arr = checkshop.split(",");
            String pck ="";
            for(String s : arr){
                pck = getPckNameForShop(s);
                if(checkAppInstalled(pck)){
                    return pck;
                }
            }
        }else {
            pckName= getPckNameForShop(checkshop);
            if(checkAppInstalled(pckName)){
                return pckName;
            }
        }
        return "";
    }

    public static void openShop(String fixPckName){
        try{
           String pckName = fixPckName;
           // A caller-given package is used without checking that it is installed; only when empty
           // does it fall back to the channel's store package.
           if(TextUtils.isEmpty(pckName)){
               pckName = getPlatformChannelPkgName();
           }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + application.getPackageName());
            if(!TextUtils.isEmpty(pckName)){
                intent.setPackage(pckName);
            }
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any exception here, including no matching activity, is swallowed silently.
            application.startActivity(intent);
        }catch (Exception e){
        }
    }

    private static boolean checkAppInstalled(String pckName){
        // Empty means no store was found, so no lookup is made.
        if(pckName.isEmpty()){
            return false;
        }
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(pckName, 0);
            // A package that is installed but disabled counts as not installed.
            if(appInfo.enabled){
                return true;
            }
        }catch (Exception e){
        }
        return false;
    }

    /**
     * Returns "" when Init has not run or the lookup fails; a bundle without CHANNEL_NAME yields
     * null from getString.
     */
    private static String getAppChannelNAME(){
        if(application == null){
            return "";
        }
        String channelName = "";
        try {
            PackageManager pm = application.getApplicationContext().getPackageManager();
            if(pm != null){
                ApplicationInfo appInfo = pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                if(appInfo.metaData != null){
                    channelName = appInfo.metaData.getString("CHANNEL_NAME");
                }

            }
        }catch (Exception e){
        }

        return channelName;
    }

    public static void startSettingPage(){
        DebugLog(TAG,"startSettingPage===");
        Intent localIntent = new Intent();
        // Opens the system details screen for this app, where the user can grant a previously
        // refused permission.
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UnityPlayer.currentActivity.startActivity(localIntent);
    }

    /**
     * Returns false until the remote config is loaded; after that, false when the network country
     * ISO is found in closeTAIso, and true when it is not found or is empty.
     */
    public static boolean IsCloseTA(){
        if(!isConfigInit){
            return false;
        }
        String networkCountryISO = getNetworkCountryISO();
        boolean isClose = true;
        if(TextUtils.isEmpty(networkCountryISO)){
            isClose = true;
        }else{
            int indexof = configJson.closeTAIso.indexOf(networkCountryISO);
            if(indexof >= 0){
                return false;
            }
        }
        return isClose;
    }

    public static String getNetworkCountryISO(){
        if(application != null){
            TelephonyManager tm = (TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE);
            // Uses the current mobile network's country, so it returns an empty string when the
            // device is not on a cellular network.
            return tm.getNetworkCountryIso();
        }
        return "";
    }

    public static int GetShowAdNum(){
        // Defaults to 0 when nothing has been stored yet.
        int val = sharedPref.getInt(SHOW_AD_NUM,0);
        DebugLog(TAG,"GetShowAdNum===" + val);
        return val;
    }

    public static void SetShowAdNum(int num){
        sharedPrefEdit.putInt(SHOW_AD_NUM,num);
        // commit writes synchronously on the calling thread, so the value is on disk when the
        // method returns.
        sharedPrefEdit.commit();
    }

    public static float GetTaichiVal(){
        // Defaults to 0 when nothing has been stored yet.
        return sharedPref.getFloat(TAICHI_TROAS_CACHE,0);
    }

    public static void SetTaichiVal(float num){
        sharedPrefEdit.putFloat(TAICHI_TROAS_CACHE,num);
        sharedPrefEdit.commit();
    }

    public static boolean IsGDPRRegion()
    {
        // True only when the AppLovin SDK configuration held in AdsManager.cfug reports the user's
        // geography as GDPR.
        return AdsManager.cfug == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR;
    }

    public static void showAppLovinConsentFlow()
    {
        // Goes through the running ZalnoRixActivity instance, so it needs that activity to exist.
        ZalnoRixActivity.instance().showAppLovinConsentFlow();
    }
}
