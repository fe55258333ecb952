/*
 * Serializable so it can travel as the "pstResult" intent extra to PstActivity, where each Channel
 * becomes a button.
 */
package com.dalrevex.sdk.pst.bean;

import java.io.Serializable;
import java.util.List;

/** The payment route for a purchase (psts "2" web, "3" PST channels) and the PST channels. */
public class PstResult implements Serializable {
    public String psts;
    public List<Channel> channels;

    public static class Channel implements Serializable {
        public String name;
        public String url;
    }
}
