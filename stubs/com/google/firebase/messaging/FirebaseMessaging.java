// Stand-in for Firebase Cloud Messaging (not served here): topic subscriptions are kept in memory
// for a test to read.
package com.google.firebase.messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final List<String> subscribedTopics = new CopyOnWriteArrayList<String>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        if (!subscribedTopics.contains(topic)) {
            subscribedTopics.add(topic);
        }
    }

    // ---- read by tests ----

    public List<String> getSubscribedTopics() {
        return subscribedTopics;
    }

    /** Forgets the subscriptions (the singleton outlives a test). */
    public void reset() {
        subscribedTopics.clear();
    }
}
