package es.pelnefen.service;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Envía en segundo plano un log de error al servicio RegistrarLog: execute(url) hace el GET de la
 * url, que ya lleva el mensaje y la categoría.
 */
public class EnviarLogErrorService extends AsyncTask<String, Void, Void> {

	private static final String TAG = "EnviarLogErrorService";

	private static final int TIMEOUT = 10000;

	@Override
	protected Void doInBackground(String... urls) {

		// Each url is sent on its own. A failure is only logged, and the loop goes on with the
		// next url.
		for (String url : urls) {
			HttpURLConnection conexion = null;
			try {
				conexion = (HttpURLConnection) new URL(url).openConnection();
				conexion.setConnectTimeout(TIMEOUT);
				conexion.setReadTimeout(TIMEOUT);
				// getResponseCode makes the request; the body is never read.
				int respuesta = conexion.getResponseCode();
				if (respuesta != HttpURLConnection.HTTP_OK) {
					Log.e(TAG, "No se ha registrado el log: el servicio responde " + respuesta);
				}
			} catch (Exception e) {
				Log.e(TAG, "No se ha podido enviar el log: " + e);
			} finally {
				if (conexion != null) {
					conexion.disconnect();
				}
			}
		}
		// There is nothing to hand back to onPostExecute.
		return null;
	}
}
