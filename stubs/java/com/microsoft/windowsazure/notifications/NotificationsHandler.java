/*
 * Stand-in for the Azure notifications handler library (not served by any registry reached
 * here): the app's handler of push messages.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

    /** Called with the extras of each push message. */
    public void onReceive(Context context, Bundle bundle) {
    }
}
