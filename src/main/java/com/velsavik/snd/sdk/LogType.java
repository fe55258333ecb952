/*
 * Holds the two log levels: 0 for a plain log and 1 for an error.
 */
package com.velsavik.snd.sdk;

/**
 * The type GoatSDKWrapper.Log hands to SDKCallback.OnLog.
 */
public class LogType {
    public static final int Log = 0;
    public static final int Error = 1;
}
