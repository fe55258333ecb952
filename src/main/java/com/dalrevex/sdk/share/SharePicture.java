package com.dalrevex.sdk.share;

/**
 * Base of the share contents SDKBase.share hands to the plugins (see ShareLinkPicture).
 */
public class SharePicture {
}
