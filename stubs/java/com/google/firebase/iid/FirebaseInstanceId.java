/*
 * Stand-in for Firebase's FirebaseInstanceId. This host has no registration with Google's messaging
 * servers, so there is no token, as on a device that hasn't registered yet.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
