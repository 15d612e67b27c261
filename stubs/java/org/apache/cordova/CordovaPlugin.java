/*
 * Stand-in for Apache Cordova's Android framework (not served by any registry reached here):
 * the base class of a plug-in, with the members this project calls.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    /** Set by CordovaActivity when it creates the plug-in. */
    public CordovaInterface cordova;

    /**
     * Runs an action called from the web page.
     *
     * @return false when the action is not known
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        return false;
    }
}
