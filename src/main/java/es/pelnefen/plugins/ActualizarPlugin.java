/*
 * Runs a catalogue update for every fair in Comunes.ferias on a Cordova background thread and
 * streams progress to the web side through one callback that is kept open. execute stores the
 * callback and opens a DatosAdapter, then actualizarFicheros hands the work to the thread pool.
 * The plugin passes itself to CatalogoManager as the IEventsDescargaFicheros listener, and its
 * listener methods send intermediate OK results. Every progress message is a seven-element JSON
 * array of counters and the path, read from Comunes, whose last element gives the event kind: 0
 * processed, 1 downloaded, 2 finished. All state is shared through Comunes static fields, and the
 * loop switches CODIGO_FERIA per fair and restores it at the end.
 */
package es.pelnefen.plugins;

import android.util.Log;

import es.pelnefen.Comunes;
import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.FeriaRow;
import es.pelnefen.service.CatalogoManager;
import es.pelnefen.xml.DatosHandler;

import java.io.File;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ActualizarPlugin extends CordovaPlugin implements IEventsDescargaFicheros{
	public String mProcessDataCallbackId;
	/**
	 * Target of every message, including listener calls that arrive after execute has returned;
	 * each new execute call replaces it.
	 */
	private CallbackContext callbackcon;
	public DatosAdapter db;
	private static final String TAG = "ActualizarPlugin";
	/**
	 * Reference to this plugin for use inside the Runnable and as the listener handed to each
	 * CatalogoManager.
	 */
	private ActualizarPlugin objeto = null;

	/**
	 * Ignores action and args and returns true once the work is scheduled; the update outcome
	 * arrives later through the callback. If setup throws, the callback gets an error and false is
	 * returned.
	 */
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean devolver = true;
		try {
			callbackcon = callbackContext;
			mProcessDataCallbackId = callbackContext.getCallbackId();
			objeto = this;
			db = new DatosAdapter(this.cordova.getActivity().getApplicationContext());
			// Remembers the selected fair so it can be restored after the per-fair loop switches
			// CODIGO_FERIA.
			Comunes.CODIGO_FERIA_TEMPORAL = Comunes.CODIGO_FERIA;
			actualizarFicheros();

		} catch (Exception e) {
			callbackContext.error("Expected one non-empty string argument.");
			devolver = false;
		}
		return devolver;
	}


	private void actualizarFicheros(){

		// execute returns before any file work happens, so every outcome must go through
		// callbackcon.
		this.cordova.getThreadPool().execute(new Runnable() {

			public void run() {

				boolean actualizacionOk = false;
				boolean okProcessRows = false;
				try{
					ArrayList<String> tempArrayList = new ArrayList<String>();
					// Counters are cleared before the first manager runs, so progress figures
					// describe only this run.
					Comunes.resetDatosActualizacion();
					Comunes.CODIGO_FERIA_TEMPORAL = Comunes.CODIGO_FERIA;
					File catalogoDir = new File(Comunes.APP_PATH);
					CatalogoManager manager = new CatalogoManager(cordova.getActivity().getApplicationContext().getAssets(),db ,catalogoDir,objeto);
					// The result sets the stored status: null saves an error record, separately
					// for a read-only SD; otherwise an OK record is saved, pending when assets
					// remain. Example: totalFicherosAssets 3 gives CON_ACTUALIZACION_PENDIENTE, 0
					// gives SIN_ACTUALIZACION_PENDIENTE.
					String rutaApp = manager.obtenerRuta();
					if (rutaApp == null){//error
						if (Comunes.sd_soloLectura) {
							@SuppressWarnings("unused")
							PluginResult pr = new PluginResult(PluginResult.Status.ERROR, Comunes.ERROR_SD);
							Comunes.guardaDatosActualizacion(db, Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, null, null);
						}
						else{
							@SuppressWarnings("unused")
							PluginResult pr = new PluginResult(PluginResult.Status.ERROR, Comunes.ERROR_GENERICO);
							Comunes.guardaDatosActualizacion(db, Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, Comunes.SIN_ACTUALIZACION_PENDIENTE, null);
						}	

					}
					else if (Comunes.totalFicherosAssets == 0) {
						//Se guarda en base de datos la actualizacion y sin pendientes
						Comunes.guardaDatosActualizacion(db, Comunes.obtenerFechaActual(), Comunes.ESTADO_OK, Comunes.APP_PATH, Comunes.SIN_ACTUALIZACION_PENDIENTE, null);
					} else {
						//Se guarda en base de datos la actualizacion pero con pendientes
						Comunes.guardaDatosActualizacion(db, Comunes.obtenerFechaActual(), Comunes.ESTADO_OK, Comunes.APP_PATH, Comunes.CON_ACTUALIZACION_PENDIENTE, null);
					}
					//Una vez ya están todos los ficheros de configuración locales actualizados se procede analizar cada uno de ellos.
					for (FeriaRow feria: Comunes.ferias){
						// The Comunes globals are switched to this fair before APP_PATH is read
						// for its manager.
						Comunes.CODIGO_FERIA = feria.getValor();
						Comunes.updateVariables();

						//Aqui se comprueba si existen ficheros de actualizaciones
						File catalogoDir1 = new File(Comunes.APP_PATH);
						// actualizacionOk and okProcessRows are overwritten on each pass, so after
						// the loop they hold the last fair's outcome; a failed fair sends an error
						// and the loop goes on.
						actualizacionOk = new CatalogoManager(cordova.getActivity().getApplicationContext().getAssets(),db ,catalogoDir1,objeto).actualizarFicheros();
						if (actualizacionOk) {
							// APP_PATH is set to the SD catalogue directory before the record is
							// saved, so the stored path and later messages use it.
							Comunes.APP_PATH = Comunes.SD_PATH + "/" + Comunes.CATALOGO_DIR_SD;
							//Se guarda en base de datos la actualizacion y sin pendientes
							Comunes.guardaDatosActualizacion(db, Comunes.obtenerFechaActual(), Comunes.ESTADO_OK, Comunes.APP_PATH, Comunes.SIN_ACTUALIZACION_PENDIENTE, Comunes.ASSETS_COPIADO);								
							//Se lee el fichero y vuelve a cargar en base de datos la configuracion 
							File configuracionFile = new File(Comunes.CONFIGURACION_URL_NAME_LOCAL);
							// Rereads the local configuration file into the database; this result
							// decides between the final success message and an error.
							okProcessRows = new DatosHandler(cordova.getActivity().getApplicationContext().getAssets(),db,false).processRows(configuracionFile,Comunes.ENCODING_UTF8);
						} else {
							objeto.callbackcon.error(Comunes.ERROR_GENERICO);
						}
					}			
					// Restores the fair that was selected before the loop.
					Comunes.CODIGO_FERIA = Comunes.CODIGO_FERIA_TEMPORAL;
					Comunes.updateVariables();
					//Se ha actualizado correctamente. Se procede a obtener los datos para enviarlos al Mobile
					if (actualizacionOk) {
						tempArrayList = new ArrayList<String>();	
						tempArrayList.add(String.valueOf(Comunes.numFichDescargados));//Temp0
						tempArrayList.add(String.valueOf(Comunes.totalFicherosDescargar));//Temp1
						tempArrayList.add(String.valueOf(Comunes.tamFichDescargados));//Temp2
						tempArrayList.add(String.valueOf(Comunes.numFichProcesadosAssets));//Temp3
						tempArrayList.add(String.valueOf(Comunes.totalFicherosAssets));//Temp4
						tempArrayList.add(Comunes.APP_PATH);//Temp5
						tempArrayList.add("2");//Temp6 //2 --> Se refiere a que ha terminado el proceso de actualizacion
					}

					// The finished message (marker 2) keeps the callback open like the progress
					// messages.
					if  (okProcessRows) {
						JSONArray jsonData = new JSONArray(tempArrayList);
						PluginResult result = new PluginResult(PluginResult.Status.OK, jsonData);
						result.setKeepCallback(true);

						objeto.callbackcon.sendPluginResult(result);
					} else {
						objeto.callbackcon.error(Comunes.ERROR_GENERICO);
					}
				}
				catch(Exception e) 
				{    
					// Any exception in the run ends with a generic error on the callback.
					Log.e(TAG,"Excepción en método execute de ActualizarPlugin. "+e.getMessage());
					e.printStackTrace();
					objeto.callbackcon.error(Comunes.ERROR_GENERICO);
				}
			}

		});


	}

	/**
	 * Listener call for a downloaded file, sent with marker 1; nomfichero is only logged, and the
	 * counters come from Comunes.
	 */
	public void FicheroADescargar(String nomfichero) {
		Log.d(TAG, "FicheroADescargar() called. Processed data: "+nomfichero);
		ArrayList<String> tempArrayList = new ArrayList<String>();	
		tempArrayList.add(String.valueOf(Comunes.numFichDescargados));//Temp0
		tempArrayList.add(String.valueOf(Comunes.totalFicherosDescargar));//Temp1
		tempArrayList.add(String.valueOf(Comunes.tamFichDescargados));//Temp2
		tempArrayList.add(String.valueOf(Comunes.numFichProcesadosAssets));//Temp3
		tempArrayList.add(String.valueOf(Comunes.totalFicherosAssets));//Temp4
		tempArrayList.add(Comunes.APP_PATH);//Temp5
		tempArrayList.add("1");//Temp6 //1 --> Se refiere a que se ha descargado un fichero
		JSONArray jsonData = new JSONArray(tempArrayList);
		PluginResult result = new PluginResult(PluginResult.Status.OK, jsonData);
		result.setKeepCallback(true);

		callbackcon.sendPluginResult(result);
	}

	/**
	 * Listener call for a download failure; it reports a generic error.
	 */
	public void ErrorAlDescargarFicheros() {
		objeto.callbackcon.error(Comunes.ERROR_GENERICO);					
	}


	/**
	 * Listener call for a processed file, sent with marker 0 and the callback kept open.
	 */
	public void FicherosProcesados() {
		Log.d(TAG, "Ficheros Procesados: " + Comunes.numFichProcesadosAssets);
		ArrayList<String> tempArrayList = new ArrayList<String>();	
		tempArrayList.add(String.valueOf(Comunes.numFichDescargados));
		tempArrayList.add(String.valueOf(Comunes.totalFicherosDescargar));
		tempArrayList.add(String.valueOf(Comunes.tamFichDescargados));
		tempArrayList.add(String.valueOf(Comunes.numFichProcesadosAssets));
		tempArrayList.add(String.valueOf(Comunes.totalFicherosAssets));
		tempArrayList.add(Comunes.APP_PATH);
		tempArrayList.add("0");//Temp6 //0 --> Se refiere a que se ha ha procesado un fichero

		JSONArray jsonData = new JSONArray(tempArrayList);
		PluginResult result = new PluginResult(PluginResult.Status.OK, jsonData);
		result.setKeepCallback(true);

		callbackcon.sendPluginResult(result);

	}

}
