// Stand-in for a MAX error (com.applovin.mediation.MaxError).
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getMediatedNetworkErrorCode() {
        // Fixed at 0 in this stub, while the real error carries the mediated network's own code.
        return 0;
    }
}
