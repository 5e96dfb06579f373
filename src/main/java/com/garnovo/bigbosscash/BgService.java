/*
 * Puts itself in the foreground with an ongoing, low-importance notification each time it is
 * started, so the system treats the process as in active use; binding gets no interface, and on
 * Android 8 and later it first registers the channel it posts to.
 */
package com.garnovo.bigbosscash;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/** Keeps the app running in the foreground, with its ongoing notification, while the agent works. */
public class BgService extends Service {

    private static final String CHANNEL_ID = "bgservice";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // Channels and the two-argument Builder exist only from API 26; creating a channel whose
        // id already exists adds no second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Delivery", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Looking for delivery tasks")
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
