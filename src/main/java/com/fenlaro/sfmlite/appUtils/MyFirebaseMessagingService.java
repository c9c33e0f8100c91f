package com.fenlaro.sfmlite.appUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives push messages and token changes. A message's data is stored as a notification and
 * flags a new arrival for HomeActivity; a new token is kept for the next sign-in.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        new DBHelper(this).addNotification(remoteMessage.getData());
        SharedP.newArived = true;
    }

    @Override
    public void onNewToken(String token) {
        SharedP.setFcmToken(this, token);
    }
}
