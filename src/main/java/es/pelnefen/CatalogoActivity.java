package es.pelnefen;

import android.os.Bundle;
import android.util.Log;

import com.microsoft.windowsazure.notifications.NotificationsManager;

import es.pelnefen.notificaciones.MyNotificationsHandler;
import es.pelnefen.util.ComprobarFicheros;

import org.apache.cordova.CordovaActivity;

/**
 * Actividad principal de la aplicación: registra el manejador de notificaciones push y comprueba
 * los ficheros sensibles de las ferias descargadas.
 */
public class CatalogoActivity extends CordovaActivity {

	private static final String TAG = "CatalogoActivity";

	/** true mientras la actividad está en pantalla. */
	public static boolean isVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NotificationsManager.handleNotifications(this, Comunes.SenderId, MyNotificationsHandler.class);

		// Any failure of the check is only logged, so the activity still starts, with the
		// notifications already registered.
		try {
			new ComprobarFicheros(this).doComprobarFicherosSensibles();
		} catch (Exception e) {
			Log.e(TAG, "Error al comprobar los ficheros sensibles: " + Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so anything that runs during the pause already sees the
		// activity as hidden.
		isVisible = false;
		super.onPause();
	}
}
