/*
 * Throttles actions per key. Each key remembers when it was last allowed, and a call within the
 * interval of that time is refused.
 */
package com.dalrevex.sdk.common.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/** Drops repeated calls: a key is allowed again only once the interval has passed. */
public class ClickLocker {

    private final long interval;
    private final Map<String, Long> lastAllowed = new HashMap<>();

    public ClickLocker(long interval) {
        this.interval = interval;
    }

    /** False when the same key was allowed less than the interval ago (SystemClock time). */
    public synchronized boolean allowClick(String key) {
        // elapsedRealtime is monotonic, so changing the wall clock neither unlocks nor locks keys.
        long now = SystemClock.elapsedRealtime();
        Long last = lastAllowed.get(key);
        // Example: interval 1000, allowed at 5000. A call at 5800 is refused and does not move the
        // mark, so a call at 6000 passes.
        if (last != null && now - last < interval) {
            return false;
        }
        lastAllowed.put(key, now);
        return true;
    }
}
