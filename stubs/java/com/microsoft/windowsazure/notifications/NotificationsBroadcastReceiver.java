/*
 * Stand-in for the Azure notifications handler library: the receiver the manifest declares for
 * push messages. It creates the handler that NotificationsManager remembers and hands it the
 * message's extras.
 */
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationsBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String handlerClass = context.getSharedPreferences(NotificationsManager.PREFERENCES, Context.MODE_PRIVATE)
                .getString(NotificationsManager.HANDLER_CLASS, null);
        if (handlerClass == null) {
            Log.w(TAG, "No handler registered: message dropped");
            return;
        }
        try {
            NotificationsHandler handler = (NotificationsHandler) Class.forName(handlerClass)
                    .getDeclaredConstructor().newInstance();
            handler.onReceive(context, intent.getExtras());
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Cannot create handler " + handlerClass, e);
        }
    }
}
