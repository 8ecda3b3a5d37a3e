/*
 * Posts the Notification parceled in the intent's "notification" extra through
 * NotificationManagerCompat. It uses the "notification-id" extra as the id, or 0 when that extra
 * is absent, so a later post with the same id replaces the earlier notification.
 */
package com.garrivia.chickenfree;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

/** Posts the notification its intent carries, under the id it carries. */
public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra("notification");
        NotificationManagerCompat.from(context).notify(intent.getIntExtra("notification-id", 0), notification);
    }
}
