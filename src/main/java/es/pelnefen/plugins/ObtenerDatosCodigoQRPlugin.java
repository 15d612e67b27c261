package es.pelnefen.plugins;

import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.CodigoQR;
import es.pelnefen.domain.EstadoCodigoQR;
import es.pelnefen.service.GetAcreditation;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin that records a scanned QR code and, when online, fetches the attendee's accreditation
 * data. It always answers with a JSON string through a kept callback.
 */
public class ObtenerDatosCodigoQRPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		DatosAdapter db = new DatosAdapter(this.cordova.getActivity().getApplicationContext());

		try {
			
			JSONObject mJsonObject = args.getJSONObject(0);
			String codigoQR = mJsonObject.getString("codigoQR");
			// getBoolean throws if the key is missing, which leads to the error path.
			Boolean existeConexion = mJsonObject.getBoolean("existeConexion");
			String codigoFeria = mJsonObject.getString("codigoFeria");
			
			Format formatter;
			formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String fecha = formatter.format(new Date());
			db.open();
			boolean existe = false;
			
			// A code that has already been scanned is updated, not inserted, and the answer has
			// "existe":"YA_EXISTE".
			CodigoQR oCodigoQR = db.alreadyExists(codigoQR);
			if(oCodigoQR != null){
				existe = true;
				oCodigoQR.setFecha(fecha);
				int tmpId = oCodigoQR.getId();
				
				if (existeConexion) {
					//Si se tiene internet y existe en base de datos se comprueba si se consigue el nombre, empresa y e-mail y si es así se actualiza
					GetAcreditation ga = new GetAcreditation(codigoFeria, codigoQR);
					CodigoQR datosCodigoQR = ga.doGetAcreditation();
					// The returned codigoQR field doubles as a status: no answer or these literal
					// values mean no data, so the stored row is left unchanged.
					if (datosCodigoQR != null && !datosCodigoQR.getCodigoQR().equals("SERVICIO_NO_DISPONIBLE") && !datosCodigoQR.getCodigoQR().equals("NO_DISPONIBLE_FECHA") && !datosCodigoQR.getCodigoQR().equals("NO_DISPONIBLE")) {
						datosCodigoQR.setId(tmpId);
						// The row's code field is overwritten with the attendee data as JSON, and
						// the row is marked as synchronised (1). Each value is quoted and escaped.
						datosCodigoQR.setCodigoQR("{" + "\"nombre\":" + JSONObject.quote(datosCodigoQR.getNombre())+",\"empresa\":"+JSONObject.quote(datosCodigoQR.getEmpresa())+",\"email\":"+JSONObject.quote(datosCodigoQR.getMail())+"}");
						datosCodigoQR.setFecha(fecha);
						datosCodigoQR.setSincronizado(Integer.parseInt(EstadoCodigoQR.CODIGO_QR_SINCRONIZADO_ID));
						db.updateCodigo(datosCodigoQR);

					}
				}
				else{
					// Offline, only the read date of the existing row is updated.
					db.updateFechaLectura(oCodigoQR);
				}
				//Se procede a devolver el dato al método que ha hecho la consulta
				String datosDeueltos = "{" + "\"existe\":\"YA_EXISTE\",\"id\":\""+oCodigoQR.getId()+"\",\"codigoQR\":"+JSONObject.quote(codigoQR)+",\"fecha\":\""+fecha+"\"}";
				PluginResult result = new PluginResult(PluginResult.Status.OK, datosDeueltos);
				result.setKeepCallback(true);
				callbackContext.sendPluginResult(result);
			}
			if (!existe) {
				if (existeConexion) {
					GetAcreditation ga = new GetAcreditation(codigoFeria, codigoQR);
					PluginResult result;
					CodigoQR datosCodigoQR = ga.doGetAcreditation();
					// If the service returns null, "conexion":"-1" is answered.
					if (datosCodigoQR != null) {
						// A returned code different from the scanned one signals a service status.
						// It is mapped to a "conexion" value, with -1 for anything not recognised.
						if (!datosCodigoQR.getCodigoQR().equals(codigoQR)) {
							String QRCodeJSON = "{\"conexion\":\"-1\"}";

							if (datosCodigoQR.getCodigoQR().equals("NO_EXISTE"))
								 QRCodeJSON = "{\"conexion\":\"100\"}";
							else if (datosCodigoQR.getCodigoQR().equals("SERVICIO_NO_DISPONIBLE"))
								QRCodeJSON = "{\"conexion\":\"102\"}";
							else if (datosCodigoQR.getCodigoQR().equals("NO_DISPONIBLE_FECHA"))
								QRCodeJSON = "{\"conexion\":\"103\"}";
							else if (datosCodigoQR.getCodigoQR().equals("NO_DISPONIBLE"))
								QRCodeJSON = "{\"conexion\":\"104\"}";
							result = new PluginResult(PluginResult.Status.OK, QRCodeJSON);
							result.setKeepCallback(true);
							callbackContext.sendPluginResult(result);
						} else {
							String QRCodeJSON = "{" + "\"conexion\":\"1\",\"nombre\":"+JSONObject.quote(datosCodigoQR.getNombre())+",\"empresa\":"+JSONObject.quote(datosCodigoQR.getEmpresa())+",\"email\":"+JSONObject.quote(datosCodigoQR.getMail())+",\"fecha\":\""+fecha+"\",\"codigoQR\":" + JSONObject.quote(codigoQR)+"}";
							// A new code found online is stored as synchronised (1), with the
							// attendee JSON in place of the raw code.
							db.insertCodigoQR(codigoFeria,Integer.parseInt(EstadoCodigoQR.CODIGO_QR_SINCRONIZADO_ID), codigoQR, "{" + "\"nombre\":" + JSONObject.quote(datosCodigoQR.getNombre())+",\"empresa\":"+JSONObject.quote(datosCodigoQR.getEmpresa())+",\"email\":"+JSONObject.quote(datosCodigoQR.getMail())+"}", fecha);
							result = new PluginResult(PluginResult.Status.OK, QRCodeJSON);
							result.setKeepCallback(true);
							callbackContext.sendPluginResult(result);
						}
					} else {
						result = new PluginResult(PluginResult.Status.OK, "{\"conexion\":\"-1\"}");
						result.setKeepCallback(true);
						callbackContext.sendPluginResult(result);
					}
				}
				//Como se está sin internet se inserta el QR sin sincronizarlo y se devuelve al usuario los datos
				else {
					// Offline, the raw code is stored with status 2 (not synchronised) and
					// "conexion":"0" is returned.
					db.insertCodigoQR(codigoFeria, Integer.parseInt(EstadoCodigoQR.CODIGO_QR_NO_SINCRONIZADO_ID), codigoQR, codigoQR, fecha);
					String QRCodeJSON = "{" + "\"conexion\":\"0\",\"nombre\":\"\",\"empresa\":\"\",\"email\":\"\",\"fecha\":\""+fecha+"\",\"codigoQR\":" + JSONObject.quote(codigoQR) + "}";
					PluginResult  result = new PluginResult(PluginResult.Status.OK, QRCodeJSON );
					result.setKeepCallback(true);
					callbackContext.sendPluginResult(result);
				}
			}

		} catch (Exception e) {
			callbackContext.error(e.toString());
			return true;
		} finally {
			// Runs on every path, so the database opened above is always closed.
			db.close();
		}
		return true;
	}

}
