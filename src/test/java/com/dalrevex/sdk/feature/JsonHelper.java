package com.dalrevex.sdk.feature;
import com.google.gson.JsonObject;
import com.dalrevex.stub.BackendServer;
class JsonHelper {
    static void add(String serverId, String url) {
        JsonObject o = new JsonObject(); o.addProperty("serverId", serverId); o.addProperty("url", url);
        BackendServer.activities.add(o);
    }
}
