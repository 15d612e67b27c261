/*
 * Checks, fair by fair, whether catalogue updates are pending, and answers the web side with
 * "true" or "false". execute rebuilds Comunes.ferias, reads the request object and runs the check
 * on the thread pool. The request's existenFeriasMultiples flag selects either the listed fairs or
 * a single fair built from the current CODIGO_FERIA. For each fair, the stored update record and
 * whether the SD directories exist decide how CatalogoManager.existenActualizacionesPendientes is
 * called. The results are merged across fairs, and the original fair is restored before the answer
 * is sent.
 */
package es.pelnefen.plugins;

import android.util.Log;

import es.pelnefen.Comunes;
import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.DatosActualizacionRow;
import es.pelnefen.domain.FeriaRow;
import es.pelnefen.service.CatalogoManager;
import es.pelnefen.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComprobarActualizacionPlugin extends CordovaPlugin {
	public String mProcessDataCallbackId;
	public CallbackContext callbackcon;
	public DatosAdapter db;
	private static final String TAG = "ComprobarActualizacionPlugin";

	JSONObject mJsonObject;
	private ComprobarActualizacionPlugin objeto = null;

	/**
	 * Returns true once the check is scheduled; if args[0] is not a JSON object or setup throws,
	 * the error goes to the callback and false is returned.
	 */
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean devolver = false;
		try {
			// Replaced on each call; this list is what ActualizarPlugin later iterates.
			Comunes.ferias = new ArrayList<FeriaRow>();
			callbackcon = callbackContext;
			mProcessDataCallbackId = callbackContext.getCallbackId();
			objeto = this;

			mJsonObject = args.getJSONObject(0);
			db = new DatosAdapter(this.cordova.getActivity()
					.getApplicationContext());	
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					CompruebaActualizacionPluggin();
				}
			});
			
			devolver = true;
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
		return devolver;
	}

	private void CompruebaActualizacionPluggin() {
		try {

			if (mJsonObject.getString("existenFeriasMultiples")
					.equalsIgnoreCase(Comunes.EXISTEN_MULTIPLES_FERIAS)) {
				JSONArray mJsonArrayFerias = mJsonObject
						.getJSONArray("ferias");

				for (int i = 0; i < mJsonArrayFerias.length(); i++) {
					JSONObject mJsonObjectFeria = mJsonArrayFerias
							.getJSONObject(i);
					// Names are numbered from 1: the second entry becomes "Feria_2".
					FeriaRow feria = new FeriaRow("Feria_" + (i + 1),
							mJsonObjectFeria.getString("codigoFeria"),
							mJsonObjectFeria.getString("descripcionFeria"));
					Comunes.ferias.add(feria);
				}
			} else {
				// { "existenFeriasMultiples":"0"}
				FeriaRow feria = new FeriaRow("Feria_princiapl",
						Comunes.CODIGO_FERIA, "Feria");
				Comunes.ferias.add(feria);
			}

			Comunes.CODIGO_FERIA_TEMPORAL = Comunes.CODIGO_FERIA;

			File catalogoDir = new File(Comunes.SD_PATH_RECURSO);

			// A single manager on SD_PATH_RECURSO serves every fair in the loop.
			CatalogoManager manager = new CatalogoManager(this.objeto.cordova
					.getActivity().getApplicationContext().getAssets(),db,catalogoDir);

			boolean comprobacionOk = false;
			boolean actualizacionPendienteLocal = false;

			Comunes.resetDatosActualizacion();
			for (FeriaRow feria : Comunes.ferias) {
				Comunes.CODIGO_FERIA = feria.getValor();
				Comunes.updateVariables();
				
				//Obtenemos los datos de actualizaciones de la feria.
				db.open();				
				DatosActualizacionRow oDatosActualizacionRow = db.getRowDatosActualizacionByFeria(Comunes.CODIGO_FERIA);
				db.close();
				boolean comprobacionOKInterna;
				// A stored record marked pending, or an existing record with the SD directories
				// missing, flags the fair as pending. Missing directories also delete all database
				// rows before the check; a fair with no record is checked with false.
				if (oDatosActualizacionRow != null && (oDatosActualizacionRow.getActPendiente().equals(Comunes.CON_ACTUALIZACION_PENDIENTE) || !FileUtils.comprobarExisteDirecotiosAplicacionSD())){
					Comunes.actualizacionPendiente = true;
					if(FileUtils.comprobarExisteDirecotiosAplicacionSD()){
						comprobacionOKInterna = manager.existenActualizacionesPendientes(true);
					}
					else{
						db.open();
						db.deleteAllRows();
						db.close();
						comprobacionOKInterna = manager.existenActualizacionesPendientes(false);
					}
				}
				else{					
					comprobacionOKInterna = manager.existenActualizacionesPendientes(false);
				}
				

				// comprobacionOk is an OR across fairs; the pending flag is collected locally and
				// cleared so one fair's value does not carry into the next.
				if (!comprobacionOk && comprobacionOKInterna)
					comprobacionOk = true;
				if (Comunes.actualizacionPendiente)
					actualizacionPendienteLocal = true;
				Comunes.actualizacionPendiente = false;
			}
			Comunes.actualizacionPendiente = actualizacionPendienteLocal;
			// Restores the originally selected fair and clears the update counters before the
			// answer is sent, since the web page may start the update as soon as it arrives.
			Comunes.CODIGO_FERIA = Comunes.CODIGO_FERIA_TEMPORAL;
			Comunes.updateVariables();
			Comunes.resetDatosActualizacion();
			// Example: one fair's check true and another fair pending gives "true"; if no check
			// returned true, the answer is "false" whatever the flags.
			if (comprobacionOk) {
				callbackcon.success(actualizacionPendienteLocal ? "true"
						: "false");
			} else {
				callbackcon.success("false");
			}
		} catch (Exception e) {
			Log.e(TAG,
					"Excepción en método execute de ComprobarActualizacionPlugin. "
							+ e);
			e.printStackTrace();
			// Any failure in the check is answered with the exception text.
			callbackcon.error(e.toString());
		}
	}
}
