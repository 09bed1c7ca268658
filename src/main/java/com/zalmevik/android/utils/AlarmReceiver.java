/*
 * Each time the broadcast arrives, this receiver posts a fixed album-expiry reminder with the
 * default sound. Tapping the reminder opens SplashActivity and clears the notification.
 */
package com.zalmevik.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zalmevik.android.R;
import com.zalmevik.android.activities.SplashActivity;

public class AlarmReceiver extends BroadcastReceiver {

    Notification myNotification;

    /**
     * Every post uses this one id, so a new reminder replaces one that is still showing instead of
     * adding a second.
     */
    private static final int MY_NOTIFICATION_ID = 1;

    NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myIntent = new Intent(context, SplashActivity.class);

        // FLAG_ONE_SHOT lets this pending intent be sent once. Request code 0 and an intent with
        // no extras mean each receive asks for the same pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, myIntent,
                PendingIntent.FLAG_ONE_SHOT);

        myNotification = new NotificationCompat.Builder(context)
                .setContentTitle("One of your album going to be expired after 14 days")
                .setTicker("")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();

        // Both fields are filled again on every receive, so nothing carries over from one
        // broadcast to the next.
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(MY_NOTIFICATION_ID, myNotification);

    }
}
