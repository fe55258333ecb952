/*
 * Holds only its two fields; SharePicture itself contributes none.
 */
package com.dalrevex.sdk.share;

/**
 * A link share: the page URL and the text quoted with it.
 */
public class ShareLinkPicture extends SharePicture {
    public String shareLinkUrl;
    public String quote;
}
