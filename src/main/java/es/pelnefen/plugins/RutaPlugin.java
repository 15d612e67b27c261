/*
 * Answers a Cordova call, whatever its action name, with the app path. It asks a CatalogoManager,
 * built over the directory in Comunes.APP_PATH, for a path without updating anything. On success
 * it writes that path back into the shared static Comunes.APP_PATH and replies with its directory
 * part, keeping the callback open. On a null path it replies with an error and records the update
 * state through Comunes.guardaDatosActualizacion. execute must set the callback and DatosAdapter
 * fields before obtenerRuta runs, because obtenerRuta reads them.
 */
package es.pelnefen.plugins;

import android.util.Log;

import es.pelnefen.Comunes;
import es.pelnefen.db.DatosAdapter;
import es.pelnefen.service.CatalogoManager;

import java.io.File;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class RutaPlugin extends CordovaPlugin {

    private static final String TAG = "RutaPlugin";
    private CallbackContext callbackcon;
    private RutaPlugin objeto = null;

    public String mProcessDataCallbackId;
    public DatosAdapter db;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        boolean result = false;
        try {
            this.callbackcon = callbackContext;
            mProcessDataCallbackId = callbackContext.getCallbackId();
            objeto = this;
            db = new DatosAdapter(cordova.getActivity().getApplicationContext());
            // Runs on the same thread as execute; true only means the call was taken, and
            // obtenerRuta sends any failure through the callback itself.
            obtenerRuta();
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "Excepción en método execute de rutaplugin. " + e.getStackTrace().toString());
            callbackContext.error(e.toString());
            result = false;
        }
        return result;
    }

    private void obtenerRuta() {
        try {

            File catalogoDir = new File(Comunes.APP_PATH);
            CatalogoManager manager = new CatalogoManager(cordova.getActivity().getApplicationContext().getAssets(), db, catalogoDir);
            String rutaApp = manager.obtenerRutasinActualizar();

            // A read-only SD card gives ERROR_SD but records ESTADO_OK with no pending value. Any
            // other cause gives ERROR_GENERICO and records ESTADO_ERROR with
            // SIN_ACTUALIZACION_PENDIENTE.
            if (rutaApp == null) {
                PluginResult result;
                if (Comunes.sd_soloLectura == true) {
                    result = new PluginResult(PluginResult.Status.ERROR, Comunes.ERROR_SD);
                    Comunes.guardaDatosActualizacion(db, Comunes.obtenerFechaActual(), Comunes.ESTADO_OK, Comunes.APP_PATH, null, null);
                } else {
                    result = new PluginResult(PluginResult.Status.ERROR, Comunes.ERROR_GENERICO);
                    Comunes.guardaDatosActualizacion(db, Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, Comunes.SIN_ACTUALIZACION_PENDIENTE, null);
                }
                objeto.callbackcon.sendPluginResult(result);

            } else {
                // Later readers of the static Comunes.APP_PATH see the new path.
                Comunes.APP_PATH = rutaApp;

                Log.d(TAG, "Ficheros Procesados: " + Comunes.numFichProcesadosAssets);
                ArrayList<String> tempArrayList = new ArrayList<String>();
                // Keeps everything up to and including the last slash, so "/a/b/index.html" is
                // sent as "/a/b/".
                tempArrayList.add(Comunes.APP_PATH.substring(0, Comunes.APP_PATH.lastIndexOf("/") + 1));
                JSONArray jsonData = new JSONArray(tempArrayList);
                PluginResult result;
                result = new PluginResult(PluginResult.Status.OK, jsonData);
                // Keeping the callback lets later results reach the same JavaScript callback id.
                result.setKeepCallback(true);
                callbackcon.sendPluginResult(result);

            }

        } catch (Exception e) {
            Log.e(TAG, "Excepción en método execute de RutaPlugin. " + e.getMessage());
            callbackcon.error(e.toString());

        }
    }

}
