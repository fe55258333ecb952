package com.dalrevex.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the C++ game receiving SDKBase.callBack: stubs/native/union_sdk.c hands every
 * call here; they are kept in order and printed.
 */
public class NativeHost {
    /**
     * One call: apiName, code, message, result.
     */
    public static class Call {
        public final String apiName;
        public final int code;
        public final String message;
        public final String result;

        Call(String apiName, int code, String message, String result) {
            this.apiName = apiName;
            this.code = code;
            this.message = message;
            this.result = result;
        }
    }

    public static final List<Call> CALLS = new ArrayList<>();

    public static synchronized void onCallBack(String apiName, int code, String message, String result) {
        System.out.println("C++ callBack: " + apiName + " " + code + " " + message + " " + result);
        CALLS.add(new Call(apiName, code, message, result));
    }

    /**
     * The latest call for apiName, or null.
     */
    public static synchronized Call last(String apiName) {
        for (int i = CALLS.size() - 1; i >= 0; i--) {
            if (CALLS.get(i).apiName.equals(apiName)) {
                return CALLS.get(i);
            }
        }
        return null;
    }
}
