// Stand-in for a Vungle error (com.vungle.ads.VungleError).
package com.vungle.ads;

public class VungleError extends Exception {
    public static final int INVALID_APP_ID = 2;
    public static final int SDK_NOT_INITIALIZED = 6;
    public static final int AD_NOT_LOADED = 210;

    private final int code;

    public VungleError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
