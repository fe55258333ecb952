package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging: one registration token per app install (made when first
 * asked for), and the topics subscribed to, kept where a test can read them.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;
    public final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Fails until the default FirebaseApp exists.
     */
    public synchronized Task<String> getToken() {
        try {
            // Firebase's FirebaseMessaging.getInstance already throws without a default app; here
            // only getToken fails.
            String appId = FirebaseApp.getInstance().getAppId();
            if (token == null) {
                token = appId.replace(":", "") + ":" + UUID.randomUUID().toString().replace("-", "");
            }
            return new Task<>(token, null);
        } catch (IllegalStateException e) {
            return new Task<>(null, e);
        }
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Firebase rejects invalid topic names; no check here.
        topics.add(topic);
        return new Task<>(null, null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return new Task<>(null, null);
    }
}
