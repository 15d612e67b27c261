/*
 * Stand-in for Apache Cordova's Android framework: the app's activity and its plug-in bridge.
 * When created it reads the plug-ins of res/xml/config.xml; exec runs one call of the web page
 * as Cordova's bridge does. No web page is loaded: whoever plays it sets appView, which receives
 * every result, and calls exec.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class CordovaActivity extends Activity {

    private static final String TAG = "CordovaActivity";

    /** The web page's side. */
    public CordovaWebView appView;

    /** Service name of each feature of config.xml, and its class. */
    private final Map<String, String> pluginClasses = new HashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    /**
     * One thread runs the queued work in order, which waitForThreadPool relies on. Cordova's own
     * pool is a cached pool that can run tasks in parallel.
     */
    private final ExecutorService threadPool = Executors.newSingleThreadExecutor();

    private final CordovaInterface cordovaInterface = new CordovaInterface() {
        public Activity getActivity() {
            return CordovaActivity.this;
        }

        public ExecutorService getThreadPool() {
            return threadPool;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfig();
    }

    private void loadConfig() {
        int id = getResources().getIdentifier("config", "xml", getPackageName());
        XmlResourceParser xml = getResources().getXml(id);
        try {
            String feature = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "feature".equals(xml.getName())) {
                    feature = xml.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.START_TAG && "param".equals(xml.getName()) && feature != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    pluginClasses.put(feature, xml.getAttributeValue(null, "value"));
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    feature = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error reading config.xml", e);
        } finally {
            xml.close();
        }
    }

    /**
     * Runs the action of the named plug-in with the JSON array of arguments. The plug-in is
     * created on its first call. An unknown service, an action the plug-in does not know, bad
     * JSON and an exception the plug-in throws are answered with an error.
     */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, appView);
        // Every failure here answers with status ERROR. Cordova answers CLASS_NOT_FOUND_EXCEPTION,
        // INVALID_ACTION or JSON_EXCEPTION instead.
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.error("Class not found: " + service);
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(rawArgs), callbackContext)) {
                callbackContext.error("Invalid action: " + action);
            }
        } catch (JSONException e) {
            callbackContext.error("JSON error: " + e.getMessage());
        } catch (Exception e) {
            LOG.e(TAG, "Uncaught exception from plugin: " + Log.getStackTraceString(e));
            callbackContext.error(e.getMessage());
        }
    }

    private CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        String className = pluginClasses.get(service);
        if (plugin == null && className != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.cordova = cordovaInterface;
                plugins.put(service, plugin);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "Cannot create plugin " + className, e);
            }
        }
        return plugin;
    }

    /** Waits until the work handed to the thread pool so far has finished. */
    public void waitForThreadPool() throws Exception {
        threadPool.submit(new Runnable() {
            public void run() {
            }
        }).get();
    }

    @Override
    protected void onDestroy() {
        threadPool.shutdown();
        super.onDestroy();
    }
}
