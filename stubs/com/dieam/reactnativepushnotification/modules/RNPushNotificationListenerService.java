// Stand-in for react-native-push-notification's listener (an npm library that needs the React
// Native runtime): it posts a notification with the message's title and body, and keeps the
// newest token.
package com.dieam.reactnativepushnotification.modules;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class RNPushNotificationListenerService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "rn-push-notification-channel";
    private static volatile String token;

    /** The newest token this service was given, or null. */
    public static String getToken() {
        return token;
    }

    @Override
    public void onNewToken(String token) {
        RNPushNotificationListenerService.token = token;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification content = message.getNotification();
        String title = content != null ? content.getTitle() : message.getData().get("title");
        String body = content != null ? content.getBody() : message.getData().get("message");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .build();
        manager.notify((int) System.currentTimeMillis(), notification);
    }
}
