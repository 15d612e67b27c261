package es.pelnefen.service;

import android.util.Log;

import es.pelnefen.Comunes;
import es.pelnefen.domain.CodigoQR;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Pide al servicio de acreditaciones los datos del asistente de un código QR.
 */
public class GetAcreditation {

	private static final String TAG = "GetAcreditation";

	private static final String SERVICIO_NO_DISPONIBLE = "SERVICIO_NO_DISPONIBLE";

	private static final int TIMEOUT = 10000;

	private String codigoFeria;
	private String codigoQR;

	public GetAcreditation(String codigoFeria, String codigoQR) {
		this.codigoFeria = codigoFeria;
		this.codigoQR = codigoQR;
	}

	/**
	 * @return el código con nombre, empresa y mail si el servicio lo encuentra; si no, un código
	 *         cuyo codigoQR es la palabra de estado del servicio, o SERVICIO_NO_DISPONIBLE cuando
	 *         no hay conexión, se agota el tiempo o el servicio no responde 200.
	 */
	public CodigoQR doGetAcreditation() {

		CodigoQR resultado = new CodigoQR();
		// Preset so that every failure path below returns this word without setting it again.
		resultado.setCodigoQR(SERVICIO_NO_DISPONIBLE);

		HttpURLConnection conexion = null;
		try {
			// Both values are URL-encoded as UTF-8. A null feria or code throws here, and the
			// result stays SERVICIO_NO_DISPONIBLE.
			String url = Comunes.WA_CATALOGO_MOVIL + "/wsAcreditaciones.svc/ObtenerDatosAcreditacion?Feria="
					+ URLEncoder.encode(codigoFeria, Comunes.ENCODING_UTF8) + "&Codigo="
					+ URLEncoder.encode(codigoQR, Comunes.ENCODING_UTF8);
			conexion = (HttpURLConnection) new URL(url).openConnection();
			conexion.setConnectTimeout(TIMEOUT);
			conexion.setReadTimeout(TIMEOUT);

			if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conexion.getInputStream();
				ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int leidos;
				while ((leidos = in.read(buffer)) != -1) {
					cuerpo.write(buffer, 0, leidos);
				}
				in.close();

				// The body is decoded as UTF-8 before it is parsed.
				JSONObject datos = new JSONObject(cuerpo.toString(Comunes.ENCODING_UTF8));
				// codigo is required: a body without it throws before anything is set, and the
				// result stays SERVICIO_NO_DISPONIBLE. The other fields use optString, so a
				// missing one becomes an empty string.
				resultado.setCodigoQR(datos.getString("codigo"));
				resultado.setNombre(datos.optString("nombre"));
				resultado.setEmpresa(datos.optString("empresa"));
				resultado.setMail(datos.optString("email"));
			} else {
				Log.e(TAG, "El servicio de acreditaciones responde " + conexion.getResponseCode());
			}
		} catch (Exception e) {
			Log.e(TAG, "Error al pedir la acreditación: " + e);
		} finally {
			if (conexion != null) {
				conexion.disconnect();
			}
		}

		return resultado;
	}
}
