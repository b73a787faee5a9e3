/*
 * Turns ad events from the ad classes into text messages for the game. Every public method calls
 * send with its own name as the method and builds the text from its arguments. App open, banner,
 * MREC and native events send empty text, interstitial and rewarded events send the slot index,
 * and impression data and the rewarded end send comma-joined fields. send logs the pair under the
 * tag, then passes it to DeviceUtil.sendUnityMessage with the fixed game object.
 */
package com.zalnorix.unitylibs.ads;

import com.applovin.sdk.AppLovinSdkConfiguration;
import com.zalnorix.unitylibs.tools.DeviceUtil;

/**
 * Bridge from the ad classes to the game: each method sends one message to the game's
 * "AdsManager" object, named after the method, with its arguments joined by "," as the text.
 */
public class AdsManager {

    static String TAG = "AdsManager";
    /** The game object that receives the messages. */
    static String UNITY_OBJECT = "AdsManager";

    /** Set by ZalnoRixActivity when the AppLovin SDK is initialised; null until then. */
    public static AppLovinSdkConfiguration.ConsentFlowUserGeography cfug;

    /**
     * Logging comes first, so a message shows in the log even if the hand-off to the game throws.
     */
    private static void send(String methodName, String message) {
        // Log lines read "method===text", e.g. "OnRewardedAdOver===2,1".
        DeviceUtil.DebugLog(TAG, methodName + "===" + message);
        DeviceUtil.sendUnityMessage(UNITY_OBJECT, methodName, message);
    }

    //============AppOpen============
    public static void OnAppOpenLoaded() {
        send("OnAppOpenLoaded", "");
    }

    public static void OnAppOpenHidden() {
        send("OnAppOpenHidden", "");
    }

    //============Interstitial============
    public static void OnInterstitalAdLoaded(int index) {
        // The index is the slot number the game passed to the ad class's onInit; slot 3 sends the
        // text "3".
        send("OnInterstitalAdLoaded", String.valueOf(index));
    }

    public static void OnInterstialAdDisplayFailed(int index) {
        send("OnInterstialAdDisplayFailed", String.valueOf(index));
    }

    public static void OnInterstialAdDisplayed(int index) {
        send("OnInterstialAdDisplayed", String.valueOf(index));
    }

    public static void OnInterstialClick(int index) {
        send("OnInterstialClick", String.valueOf(index));
    }

    public static void OnInterstialAdOver(int index) {
        send("OnInterstialAdOver", String.valueOf(index));
    }

    public static void SendUnityAdImpressionData(String adType, String networkName, String networkPlacement, String revenue) {
        // Fields are joined as given, in this order, e.g. "inter,AppLovin,inter-unit,4.0".
        send("SendUnityAdImpressionData", adType + "," + networkName + "," + networkPlacement + "," + revenue);
    }

    //============Rewarded============
    public static void OnRewardedAdLoaded(int index) {
        send("OnRewardedAdLoaded", String.valueOf(index));
    }

    public static void OnRewardedAdDisplayFailed(int index) {
        send("OnRewardedAdDisplayFailed", String.valueOf(index));
    }

    public static void OnRewardedAdDisplayed(int index) {
        send("OnRewardedAdDisplayed", String.valueOf(index));
    }

    public static void OnRewardedAdClicked(int index) {
        send("OnRewardedAdClicked", String.valueOf(index));
    }

    public static void OnRewardedAdStarted(int index) {
        send("OnRewardedAdStarted", String.valueOf(index));
    }

    public static void OnRewardedAdCompleted(int index) {
        send("OnRewardedAdCompleted", String.valueOf(index));
    }

    public static void OnRewardedAdReward(int index) {
        send("OnRewardedAdReward", String.valueOf(index));
    }

    public static void OnRewardedAdOver(int index, int rewarded) {
        // Index, then the rewarded flag: a show that earned the reward sends "2,1", a close
        // without it sends "4,0".
        send("OnRewardedAdOver", index + "," + rewarded);
    }

    //============Banner============
    public static void OnBannerAdLoaded() {
        // Banner, MREC and native messages always send empty text, with no slot index.
        send("OnBannerAdLoaded", "");
    }

    public static void OnBannerAdLoadedFailed() {
        send("OnBannerAdLoadedFailed", "");
    }

    public static void OnBannerAdHidden() {
        send("OnBannerAdHidden", "");
    }

    public static void OnBannerAdDisplayFailed() {
        send("OnBannerAdDisplayFailed", "");
    }

    public static void OnBannerAdDisplayed() {
        send("OnBannerAdDisplayed", "");
    }

    public static void OnBannerAdClicked() {
        send("OnBannerAdClicked", "");
    }

    public static void OnBannerAdExpanded() {
        send("OnBannerAdExpanded", "");
    }

    public static void OnBannerAdCollaped() {
        send("OnBannerAdCollaped", "");
    }

    //============Mrec============
    public static void OnMrecAdLoaded() {
        send("OnMrecAdLoaded", "");
    }

    public static void OnMrecAdLoadFailed() {
        send("OnMrecAdLoadFailed", "");
    }

    public static void OnMrecAdHidden() {
        send("OnMrecAdHidden", "");
    }

    public static void OnMrecAdDisplayFailed() {
        send("OnMrecAdDisplayFailed", "");
    }

    public static void OnMrecAdDisplayed() {
        send("OnMrecAdDisplayed", "");
    }

    public static void OnMrecAdClicked() {
        send("OnMrecAdClicked", "");
    }

    public static void OnMrecAdExpanded() {
        send("OnMrecAdExpanded", "");
    }

    public static void OnMrecAdCollapsed() {
        send("OnMrecAdCollapsed", "");
    }

    //============Native============
    public static void OnNativeAdLoaded() {
        send("OnNativeAdLoaded", "");
    }

    public static void OnNativeAdLoadFailed() {
        send("OnNativeAdLoadFailed", "");
    }

    public static void OnNativeAdClicked() {
        send("OnNativeAdClicked", "");
    }
}
