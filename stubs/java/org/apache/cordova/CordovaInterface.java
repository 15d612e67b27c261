/*
 * Stand-in for Apache Cordova's Android framework: what a plug-in reaches of its app.
 */
package org.apache.cordova;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    Activity getActivity();

    /** Threads for a plug-in's long work, off the thread that called it. */
    ExecutorService getThreadPool();
}
