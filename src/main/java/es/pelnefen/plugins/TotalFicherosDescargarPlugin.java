/*
 * Counts, on the Cordova thread pool, the files still to download into Comunes.SD_PATH_RECURSO and
 * answers with a two-string JSON array: the count and a size. The size comes from the static
 * Comunes.tamFichDescargados. Each call overwrites the instance's callback and DatosAdapter
 * fields.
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
import org.json.JSONArray;
import org.json.JSONException;

public class TotalFicherosDescargarPlugin extends CordovaPlugin {
	

	private static final String TAG = "TotalFicherosDescargarPlugin";
	private TotalFicherosDescargarPlugin objeto = null;
	/**Contexto de la ActivityCallback*/
	public CallbackContext callbackcon;
	public DatosAdapter db;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean result=false;
		try{
			this.callbackcon =callbackContext;
			db = new DatosAdapter(cordova.getActivity().getApplicationContext());
			objeto = this;
			// execute returns true once the task is queued; the answer arrives later from the pool
			// thread.
			cordova.getThreadPool().execute(new Runnable() {
			    public void run() {
			    	TotalFicherosDescargar(callbackContext);
			    }
			  });
			result=true;
		}catch (Exception e) {
	         Log.e(TAG,"Excepción en método execute de TotalFicherosDescargarPlugin. " + e.getStackTrace().toString());
	         callbackContext.error(e.toString());
	         result=false;
		}
		return result;
	}
	
	/**
	 * 
	 * Método para obtener el número total de ficheros a descargar. The answer goes to this
	 * call's own callback, so a second call cannot take it.
	 */
	private void TotalFicherosDescargar(CallbackContext callback)
	{
		File sdDirectory = new File(Comunes.SD_PATH_RECURSO);
		CatalogoManager manager = new CatalogoManager(objeto.cordova.getActivity().getApplicationContext().getAssets(),db,sdDirectory);		
		
		
		
		int totalFichDescargar = manager.obtenerTotalFicherosDescargar();
		// -1 from the manager means the count failed and is answered with ERROR_GENERICO.
		if(totalFichDescargar != -1)
		{
	    	ArrayList<String>tempArrayList = new ArrayList<String>();
			// Counts up to NUMFICHEROS_CONFIG are sent as 0, so a count equal to that constant
			// reports nothing to download.
			if(totalFichDescargar <= Comunes.NUMFICHEROS_CONFIG)
				totalFichDescargar = 0;
			tempArrayList.add(String.valueOf(totalFichDescargar));
			
			// Sizes under 1 are raised to 1.0, so a size of 0 is sent as "1.0".
			double tamFichDescargar = Comunes.tamFichDescargados < 1 ? 1.0 : Comunes.tamFichDescargados;
			tempArrayList.add(String.valueOf(tamFichDescargar));
	    	JSONArray jsonData=new JSONArray(tempArrayList);
	    	callback.success (jsonData);
		}
		else
		{
			callback.error(Comunes.ERROR_GENERICO);
		}
		
	}

}
