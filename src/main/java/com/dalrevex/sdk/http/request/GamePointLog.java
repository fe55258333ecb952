/*
 * logs starts as an empty list, so an upload with no entries is sent as an empty array.
 */
package com.dalrevex.sdk.http.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The game's own logs, uploaded under its cluster. */
public class GamePointLog {
    public String gameCluster;
    public List<Map<String, Object>> logs = new ArrayList<>();
}
