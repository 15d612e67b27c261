/*
 * Stand-in for Apache Cordova's Android framework: the web page's side, which receives every
 * result a plug-in sends. Whoever plays the web page implements it.
 */
package org.apache.cordova;

public interface CordovaWebView {

    void sendPluginResult(PluginResult result, String callbackId);
}
