/*
 * Receives Firebase Cloud Messaging data messages and relays them inside the app as broadcasts
 * limited to this package. onMessageReceived switches on the "type" data key. "notification"
 * payloads are parsed with Gson into a NotificationItem for showNotification. "message" payloads
 * are parsed twice, once as a MessageItem and once for their nested "account" object, and the two
 * are paired in a NotificationMessageItem for showMessageNotification. Each show method broadcasts
 * its item under its own action and extra key, then refreshes the matching repository, and
 * onCreate registers a notification channel on Android O and later.
 */
package com.sydelia.nationfinder.service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sydelia.nationfinder.model.item.AccountItem;
import com.sydelia.nationfinder.model.item.MessageItem;
import com.sydelia.nationfinder.model.item.NotificationItem;
import com.sydelia.nationfinder.model.item.NotificationMessageItem;
import com.sydelia.nationfinder.repository.ChatNotificationsRepository;
import com.sydelia.nationfinder.repository.NotificationsRepository;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Id under which createNotificationChannel registers the channel.
     */
    public static final String CHANNEL_ID = "com.sydelia.nationfinder.service";

    /**
     * Action and extra key pair used by showNotification; a receiver needs both to get the
     * NotificationItem back out of the intent.
     */
    public static final String NOTIFICATION_INTENT = "com.sydelia.nationfinder.invite";
    public static final String NOTIFICATION_CONTENT = "INVITE_CONTENT";

    /**
     * Action and extra key pair used by showMessageNotification for NotificationMessageItem
     * payloads.
     */
    public static final String MESSAGE_INTENT = "com.sydelia.nationfinder.message";
    public static final String MESSAGE_CONTENT = "MESSAGE_CONTENT";

    public static final String CHANNEL_NAME = "Default";

    private static final String TAG = "MessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        NotificationItem notificationItem;
        Gson gson = new Gson();
        String messageType;

        // A missing "type" key gives null, which matches neither branch, so such messages are only
        // logged.
        messageType = remoteMessage.getData().get("type");

        if (messageType != null && messageType.equals("notification")) {
            // Gson returns null for a null or empty payload string, which the check below filters
            // out before broadcasting.
            notificationItem = gson.fromJson(remoteMessage.getData().get("payload"), NotificationItem.class);

            if (notificationItem != null) {
                showNotification(notificationItem);
            }
        } else if (messageType != null && messageType.equals("message")) {
            MessageItem messageItem;
            AccountItem accountItem;

            String payload = remoteMessage.getData().get("payload");
            messageItem = gson.fromJson(payload, MessageItem.class);
            // The same payload is parsed again as a generic JsonObject so its nested "account"
            // object can be mapped to AccountItem separately from the message fields.
            accountItem = gson.fromJson(gson.fromJson(payload, JsonObject.class).get("account"), AccountItem.class);
            // The sender id comes from the account object and overwrites whatever Gson mapped into
            // the message's from field.
            messageItem.setFrom(accountItem.getId());

            showMessageNotification(new NotificationMessageItem(messageItem, accountItem));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
    }

    private void showNotification(NotificationItem item) {
        Intent i = new Intent(NOTIFICATION_INTENT);
        // Setting the package restricts delivery to receivers inside this app.
        i.setPackage(getPackageName());
        i.putExtra(NOTIFICATION_CONTENT, item);
        sendBroadcast(i);

        // Refreshes the notifications repository after the broadcast is sent.
        NotificationsRepository.getInstance().refresh();
    }

    private void showMessageNotification(NotificationMessageItem item) {
        Intent i = new Intent(MESSAGE_INTENT);
        i.setPackage(getPackageName());
        i.putExtra(MESSAGE_CONTENT, item);
        sendBroadcast(i);

        ChatNotificationsRepository.getInstance().refresh();
    }

    private void createNotificationChannel() {
        // NotificationChannel exists only from API 26 (O); on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * True only when the top activity of the most recent task belongs to the
     * "com.sydelia.nationfinder" package.
     */
    public boolean isForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent, and compares its top activity's package with
        // the app's own.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
        return runningTaskInfo.get(0).topActivity.getPackageName().equals("com.sydelia.nationfinder");
    }

}
