/*
 * Holds the two result codes the wrapper reports itself: 0 for success and -2 for an exception.
 */
package com.velsavik.snd.sdk;

/**
 * Codes the wrapper itself puts in a callback; failures carry the SDK's own code instead.
 */
public class ErrCode {
    public static final int Success = 0;
    public static final int Exception = -2;
}
