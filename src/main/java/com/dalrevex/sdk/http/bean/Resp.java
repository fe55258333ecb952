/*
 * A plain holder that Gson fills by field name. Gson can build it through the no-argument
 * constructor, while the other constructor builds answers in code.
 */
package com.dalrevex.sdk.http.bean;

/** The envelope of every server answer and of every doApi answer: code 0 is success. */
public class Resp<T> {
    public int code;
    public String message;
    public T data;

    public Resp() {
    }

    public Resp(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
