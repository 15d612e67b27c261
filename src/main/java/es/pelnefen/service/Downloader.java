package es.pelnefen.service;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Descarga ficheros del servidor del catálogo a la SD.
 */
public class Downloader {

	private static final int TIMEOUT_CONEXION = 10000;
	private static final int TIMEOUT_LECTURA = 30000;

	public Downloader() {
	}

	/**
	 * Los ficheros se descargan siempre del servidor; los del assets los copia FileUtils.
	 */
	public Downloader(AssetManager assetMgr) {
		this();
	}

	/**
	 * Descarga la url con un GET y, si el servidor responde 200, guarda el cuerpo en el fichero.
	 * 
	 * @param url dirección del fichero
	 * @param file fichero local de destino, que se sobrescribe
	 * @param crearDirectorios si se crea la carpeta del fichero cuando no existe
	 * @return true si se ha descargado; false si el servidor responde otra cosa
	 * @throws IOException SocketTimeoutException si se agota el tiempo, MalformedURLException si
	 *         la url no es válida, u otro error de entrada/salida
	 */
	public boolean downloadUrl(String url, File file, boolean crearDirectorios) throws IOException {

		// openConnection does not connect yet. The timeouts must be set before getResponseCode,
		// which makes the request.
		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();

		try {
			conexion.setRequestMethod("GET");
			conexion.setConnectTimeout(TIMEOUT_CONEXION);
			conexion.setReadTimeout(TIMEOUT_LECTURA);

			// A non-200 answer returns before the file is opened, so an existing file is left
			// untouched.
			if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}

			if (crearDirectorios && file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}

			InputStream in = conexion.getInputStream();
			// Opening the stream truncates any earlier content of the file.
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int leidos;
				while ((leidos = in.read(buffer)) != -1) {
					out.write(buffer, 0, leidos);
				}
			} finally {
				// Both streams are closed here even if the copy throws, and disconnect still runs
				// in the outer finally.
				in.close();
				out.close();
			}
			return true;
		} finally {
			conexion.disconnect();
		}
	}
}
