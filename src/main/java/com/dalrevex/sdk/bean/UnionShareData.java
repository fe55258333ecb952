/*
 * Built once through its constructor; there are no setters, so the four values can't be replaced
 * afterwards.
 */
package com.dalrevex.sdk.bean;

/**
 * What to share into Instagram: mediaType "screenshot", "image" or "video"; platformType
 * "instagram_feed", "instagram_story" or anything else for a plain send. images / videos hold
 * URLs, content or file URIs, or plain paths; only the first entry is shared.
 */
public class UnionShareData {
    private String mediaType;
    private String platformType;
    private String[] images;
    private String[] videos;

    /**
     * The arrays are stored as given and the getters return those same arrays, so a later change
     * to them shows through.
     */
    public UnionShareData(String mediaType, String platformType, String[] images, String[] videos) {
        this.mediaType = mediaType;
        this.platformType = platformType;
        this.images = images;
        this.videos = videos;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getPlatformType() {
        return platformType;
    }

    public String[] getImages() {
        return images;
    }

    public String[] getVideos() {
        return videos;
    }
}
