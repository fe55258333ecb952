/*
 * Keeps the ad positions in one static map shared by every caller. requestAdPosition replaces the
 * map's contents with the server's list, while getFirstKey and getAdPosition read from it. Every
 * access that changes or reads entries locks on the map itself.
 */
package com.dalrevex.sdk.applovin.storage;

import android.app.Activity;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.AdPosition;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The game's ad positions from the server, by identify, in the server's order.
 */
public class UnionAdStorage {

    /**
     * A LinkedHashMap keeps insertion order, so the first key is the server's first position. A
     * later position with the same identify replaces the earlier value but keeps the earlier
     * place.
     */
    private static final Map<String, AdPosition> positions = new LinkedHashMap<>();

    /**
     * Fetches the positions; the dispatcher gets their identifies. A failure is only logged.
     */
    public static void requestAdPosition(Activity activity, final DispatcherSuccess<Set<String>> dispatcher) {
        UnionHttpApi.post(activity, "/api/ad/positions", null, new DispatcherCallback<List<AdPosition>>() {
            @Override
            public void onSuccess(String msg, List<AdPosition> list) {
                synchronized (positions) {
                    // The map is cleared before it is filled, so a null list leaves it empty.
                    positions.clear();
                    if (list != null) {
                        for (AdPosition position : list) {
                            positions.put(position.identify, position);
                        }
                    }
                }
                // The dispatcher gets the map's live key view, which a later successful request
                // changes.
                DispatcherManager.getInstance().onSuccess(dispatcher, msg, positions.keySet());
            }

            @Override
            public void onFailure(int code, String message) {
                // Failures and errors are only logged. The dispatcher is never called for them,
                // and the previous positions stay as they were.
                Logger.print("UnionAdStorage", "requestAdPosition", code, message);
            }

            @Override
            public void onError(Exception e) {
                Logger.print("UnionAdStorage", "requestAdPosition", e);
            }
        }, new TypeToken<Resp<List<AdPosition>>>() {
        });
    }

    /**
     * The first position's identify, or "" when there is none.
     */
    public static String getFirstKey() {
        synchronized (positions) {
            // For example, positions stored as "a" then "b" give "a".
            return positions.isEmpty() ? "" : positions.keySet().iterator().next();
        }
    }

    public static AdPosition getAdPosition(String identify) {
        synchronized (positions) {
            // Returns null for an unknown identify, or before any request has succeeded.
            return positions.get(identify);
        }
    }
}
