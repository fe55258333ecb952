/*
 * Plain public fields; any left unset stay null.
 */
package com.dalrevex.sdk.bean;

/** What a share shows: its texts, picture and link. */
public class UnionShareInfo {
    public String title;
    public String content;
    public String image;
    public String link;
}
