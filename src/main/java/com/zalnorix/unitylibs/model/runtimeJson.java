package com.zalnorix.unitylibs.model;

/**
 * The remote config that DeviceUtil downloads from the "ConfigURL" meta-data and parses with Gson.
 * The defaults leave every feature off.
 */
public class runtimeJson {
    /** 1 turns on the Taichi revenue events. */
    public int open_Taichi = 0;
    /** 1 turns on the Firebase ad_impression events. */
    public int open_ARO = 0;
    /** "divisor,remainder" for skipping ad_impression events; empty skips none. */
    public String rate_ARO = "";
    /** Network country codes read by DeviceUtil.IsCloseTA. */
    public String closeTAIso = "";
    /** 1 reports Unity errors to TA in release builds. */
    public int unitycrash = 0;
}
