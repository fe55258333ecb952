package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's Graph API friends request: the friends of each user are kept in
 * FRIENDS (user id to friend ids) and answered in the Graph shape {"data":[{"id"}],"summary"}.
 */
public class GraphRequest {
    public static final Map<String, List<String>> FRIENDS = new HashMap<>();

    public static void executeMyFriendsRequest(AccessToken token, FacebookCallback<JSONObject> callback) {
        if (token == null) {
            callback.onError("No signed-in Facebook user");
            return;
        }
        // Answers at once on the calling thread; a Facebook SDK Graph request goes over the
        // network and calls back later.
        try {
            JSONArray data = new JSONArray();
            List<String> friends = FRIENDS.containsKey(token.getUserId()) ? FRIENDS.get(token.getUserId()) : new ArrayList<>();
            for (String id : friends) {
                data.put(new JSONObject().put("id", id));
            }
            callback.onSuccess(new JSONObject().put("data", data).put("summary", new JSONObject().put("total_count", friends.size())));
        } catch (JSONException e) {
            callback.onError(e.getMessage());
        }
    }
}
