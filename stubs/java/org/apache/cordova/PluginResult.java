/*
 * Stand-in for Apache Cordova's Android framework: one result sent to the web page.
 */
package org.apache.cordova;

import org.json.JSONArray;

public class PluginResult {

    /**
     * Cordova's Status also has NO_RESULT, INVALID_ACTION, JSON_EXCEPTION and more.
     */
    public enum Status { OK, ERROR }

    private final Status status;
    private final String message;
    private boolean keepCallback = false;

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public PluginResult(Status status, JSONArray message) {
        this(status, message.toString());
    }

    /** Keeps the callback open for more results of the same call. */
    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    /** The text, or the JSON array's text. */
    public String getMessage() {
        return message;
    }
}
