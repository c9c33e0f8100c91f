/*
 * Feeds push messages to the messaging service and follows them through storage, home's redirect
 * to the list, reading a row, and back to home. Also checks that a new device token is sent in the
 * next sign-in request.
 */
package com.fenlaro.sfmlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlaro.sfmlite.app.HomeActivity;
import com.fenlaro.sfmlite.app.LoginActivity;
import com.fenlaro.sfmlite.app.NotificationListActivity;
import com.fenlaro.sfmlite.appUtils.MyFirebaseMessagingService;
import com.fenlaro.sfmlite.appUtils.SharedP;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** Push messages are stored, shown while unread, and read from the list. */
public class NotificationTest extends AppTestBase {

    /**
     * Builds and creates a fresh service on every call.
     */
    private MyFirebaseMessagingService messaging() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private void push(String id, String title) {
        // The body is one JSON string, and its image URL points at the test server.
        String body = "{\"notification_id\":\"" + id + "\",\"notification_time\":\"" + System.currentTimeMillis()
                + "\",\"notification_type\":\"1\",\"notification_image\":\"" + server.baseUrl() + "banner.png"
                + "\",\"notification_title\":\"" + title + "\",\"notification_message\":\"New scheme this week\"}";
        messaging().onMessageReceived(new RemoteMessage(Map.of("body", body)));
    }

    @Test
    public void anUnreadPushOpensTheListOverHomeUntilItIsRead() {
        signIn(1);
        push("7", "Diwali offer");
        // A second push with the same notification_id is not stored twice.
        push("7", "Diwali offer");
        assertEquals(1, (int) db().getNotificationCounts());

        open(HomeActivity.class, null);
        // Opening home while a notification is unread sends the user to the list.
        assertEquals(NotificationListActivity.class.getName(), nextScreen());

        NotificationListActivity list = open(NotificationListActivity.class, null).get();
        // Opening the list clears the new-arrival flag.
        assertFalse(SharedP.newArived);
        ListView rows = list.findViewById(R.id.notification_list);
        assertEquals(1, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Diwali offer", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("New scheme this week", ((TextView) row.findViewById(R.id.txt_message)).getText().toString());
        // Tapping the row marks it read, so no unread count remains.
        row.performClick();
        assertEquals(0, (int) db().getNotificationCounts());

        list.onBackPressed();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Back returns to home with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aNewTokenIsSentWithTheNextSignIn() {
        // The token arrives before anyone signs in, and the login request must carry it as
        // FcmToken.
        messaging().onNewToken("device-token-1");
        LoginActivity login = open(LoginActivity.class, null).get();
        ((EditText) login.findViewById(R.id.emp_code)).setText("E100");
        ((EditText) login.findViewById(R.id.password)).setText("1234");
        login.findViewById(R.id.btn_signin).performClick();

        assertEquals("device-token-1", awaitCall("Login_V2").get("FcmToken").getAsString());
    }
}
