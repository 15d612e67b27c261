/*
 * Stand-in for Apache Cordova's Android framework: its log helper, writing to android.util.Log.
 */
package org.apache.cordova;

import android.util.Log;

public class LOG {

    /**
     * Always logs, whereas Cordova's LOG.e first checks the set log level.
     */
    public static void e(String tag, String s) {
        Log.e(tag, s);
    }
}
