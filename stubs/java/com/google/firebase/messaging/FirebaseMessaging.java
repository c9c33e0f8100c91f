/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging. Topics live on Google's messaging
 * servers, which this host can't reach, so subscribing changes nothing.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}
