/*
 * Reports whether the user currently allows this app's notifications, through the support
 * library's NotificationManagerCompat.
 */
package com.minevo.arepay.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationCheckUtil {

    public static boolean notificationIsOpen(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
