/*
 * The paging fields are passed on as given; nothing here checks for a zero or negative page size
 * or index.
 */
package com.dalrevex.sdk.http.request;

/** One page of a game server's announcements. */
public class GetAnnouncementList {
    public String serverId;
    public int pageSize;
    public int pageIndex;

    public GetAnnouncementList(String serverId, int pageSize, int pageIndex) {
        this.serverId = serverId;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }
}
