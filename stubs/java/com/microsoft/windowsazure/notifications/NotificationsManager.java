/*
 * Stand-in for the Azure notifications handler library: remembers which handler receives the
 * app's push messages. Registering with the push service itself (the sender id) is the device's
 * part and is not done here.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public class NotificationsManager {

    static final String PREFERENCES = "com.microsoft.windowsazure.notifications";
    static final String HANDLER_CLASS = "handlerClass";

    public static void handleNotifications(Context context, String gcmAppId,
            Class<? extends NotificationsHandler> notificationsHandlerClass) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(HANDLER_CLASS, notificationsHandlerClass.getName()).commit();
    }
}
