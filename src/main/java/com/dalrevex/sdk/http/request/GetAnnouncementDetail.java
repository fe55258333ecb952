/*
 * messageId is an int that picks one announcement within the given serverId.
 */
package com.dalrevex.sdk.http.request;

/** One announcement of a game server. */
public class GetAnnouncementDetail {
    public String serverId;
    public int messageId;

    public GetAnnouncementDetail(String serverId, int messageId) {
        this.serverId = serverId;
        this.messageId = messageId;
    }
}
