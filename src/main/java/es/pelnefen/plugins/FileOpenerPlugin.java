/*
 * Opens a bundled asset with an external viewer app. execute takes the file name from the last
 * path segment of args[0], copies that asset from Comunes.ASSETS_PATH_RECURSO into the external
 * cache directory, and launches an ACTION_VIEW intent on the copy. The MIME type is picked from an
 * extension found anywhere in the path. Success is answered as soon as the activity starts; an
 * exception in the copy or the launch is answered as an error.
 */
package es.pelnefen.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import es.pelnefen.Comunes;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class FileOpenerPlugin extends CordovaPlugin {

	private static final String TAG = "FileOpener";

	private Context contexto;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		// Stored first because copyFileToInternal reads the assets and cache directory through it.
		this.contexto = this.cordova.getActivity().getApplicationContext();
		try {
			String url = args.getString(0);

			String path = copyFileToInternal(url);
			openFile(path);
			callbackContext.success("true");
			result = true;
		} catch (Exception e) {
			Log.e(TAG, "Excepción en método execute de fileopener. "
					+ e.getStackTrace().toString());
			e.printStackTrace();
			callbackContext.error(e.toString());
		}
		return result;
	}

	private String copyFileToInternal(String url) throws IOException {

		String pathout = "";
		InputStream is = null;
		OutputStream os = null;
		try {
			// Example: "docs/folleto.pdf" gives "folleto.pdf"; with no slash, lastIndexOf gives -1
			// and the whole string is kept.
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			AssetManager am = this.contexto.getAssets();

			is = am.open(Comunes.ASSETS_PATH_RECURSO + "/" + fileName);

			java.io.File outFile;

			// The copy takes the asset's name, so opening the same file again overwrites the
			// earlier copy.
			outFile = new java.io.File(
					this.contexto.getExternalCacheDir(), fileName);

			pathout = outFile.getAbsolutePath();
			os = new FileOutputStream(pathout);

			byte[] buff = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			while ((len = is.read(buff)) > 0) {
				os.write(buff, 0, len);
			}

			os.flush();
			os.close();
			is.close();

		} catch (IOException e) {
			// A missing asset or a failed copy reaches execute, which answers the error.
			e.printStackTrace();
			throw e;
		} finally {
			// Closes the streams when an exception skipped the closes above.
			if (os != null) os.close();
			if (is != null) is.close();
		}
		return pathout;
	}

	private void openFile(String url) throws IOException {
		url = "file:///" + url;

		Uri uri = Uri.parse(url);
		Intent intent = null;

		// Substring tests in this order, first match wins: ".doc" already matches ".docx", and
		// "a.pdf.txt" is opened as PDF.
		if (url.contains(".doc") || url.contains(".docx")) {
			// Word document
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/msword");
		} else if (url.contains(".pdf")) {
			// PDF file
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/pdf");
		} else if (url.contains(".ppt") || url.contains(".pptx")) {
			// Powerpoint file
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		} else if (url.contains(".xls") || url.contains(".xlsx")) {
			// Excel file
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.ms-excel");
		} else if (url.contains(".rtf")) {
			// RTF file
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/rtf");
		} else if (url.contains(".wav")) {
			// WAV audio file
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "audio/x-wav");
		} else if (url.contains(".gif")) {
			// GIF file
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "image/gif");
		} else if (url.contains(".jpg") || url.contains(".jpeg")) {
			// JPG file
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "image/jpeg");
		} else if (url.contains(".txt")) {
			// Text file
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "text/plain");
		} else if (url.contains(".mpg") || url.contains(".mpeg")
				|| url.contains(".mpe") || url.contains(".mp4")
				|| url.contains(".avi")) {
			// Video files
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/*");
		} else {
			// Other extensions
			intent = new Intent(Intent.ACTION_VIEW);
			// Unknown extensions use a wildcard type, leaving the choice of app to the system.
			intent.setDataAndType(uri, "*/*");
		}

		// If no app handles the intent, Android throws ActivityNotFoundException, which execute
		// reports as an error.
		this.cordova.getActivity().startActivity(intent);
	}

}
