package com.dalrevex.sdk.storage;

/**
 * Process-wide flags shared by the SDK's flows.
 */
public class CommonStorage {
    /**
     * The account was cancelled: signIn skips the quick login until a login succeeds.
     */
    public static boolean ignoreSignIn = false;
    /**
     * Set by a successful login; the first trackRole after it reissues rewards silently and clears it.
     */
    public static boolean canSilentReward = false;
    /**
     * The player has not chosen an age yet: a purchase asks first when the config wants it.
     */
    public static boolean isNeedAge = true;
    /**
     * The player is under the EU consent flow.
     */
    public static boolean inEu = false;
}
