/*
 * The start: runs the app under Robolectric against the server replacement (stubs/servidor), and
 * plays the parts the first commit does not hold: the device (the SD card is mounted), the web
 * page (it calls the plug-ins and prints their results) and the push service (it delivers
 * messages). Each line on standard input is one call:
 *   <service> <action> <JSON array of args>   a plug-in call, service as in res/xml/config.xml
 *   push <message>                           a push message delivered to the app
 * Each result is printed as it arrives (<service> OK|ERROR <message>), and so is what Android
 * shows in answer: a posted notification, an activity started for a viewer.
 */
package es.pelnefen.inicio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import es.pelnefen.CatalogoActivity;
import es.pelnefen.servidor.ServidorCatalogo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Inicio {

    public static void main(String[] args) throws Exception {
        ServidorCatalogo servidor = ServidorCatalogo.arrancar(new File(System.getProperty("servidor.datos")), 0);
        System.setProperty("waCatalogoMovil", servidor.base());
        System.out.println("servidor " + servidor.base());
        Result resultado = new JUnitCore().run(Inicio.class);
        for (Failure fallo : resultado.getFailures()) {
            System.err.println(fallo.getTrace());
        }
        servidor.detener();
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    private final Map<String, String> servicios = new HashMap<String, String>();
    private Notification ultimaNotificacion;

    @Test
    public void sesion() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CatalogoActivity actividad = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        actividad.appView = (resultado, callbackId) -> imprimir(servicios.get(callbackId) + " "
                + resultado.getStatus() + " " + resultado.getMessage());
        imprimir("app iniciada, SD en " + Environment.getExternalStorageDirectory());
        Application app = RuntimeEnvironment.getApplication();

        BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int llamadas = 0;
        for (String linea; (linea = entrada.readLine()) != null; ) {
            linea = linea.trim();
            if (linea.isEmpty()) {
                continue;
            }
            String[] partes = linea.split("\\s+", 3);
            if (partes[0].equals("push")) {
                app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                        .putExtra("message", partes.length > 1 ? linea.substring(5).trim() : ""));
            } else {
                String callbackId = partes[0] + (++llamadas);
                servicios.put(callbackId, partes[0]);
                actividad.exec(partes[0], partes.length > 1 ? partes[1] : "",
                        callbackId, partes.length > 2 ? partes[2] : "[]");
            }
            actividad.waitForThreadPool();
            shadowOf(Looper.getMainLooper()).idle();
            mostrarPantalla(app);
        }
        actividad.finish();
    }

    /** Prints what Android shows: a new notification, the activities started. */
    private void mostrarPantalla(Application app) {
        NotificationManager notificaciones = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notificaciones).getAllNotifications()) {
            if (n != ultimaNotificacion) {
                ultimaNotificacion = n;
                imprimir("notificación " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            imprimir("actividad " + i.getAction() + " " + i.getData() + " " + i.getType());
        }
    }

    private static synchronized void imprimir(String texto) {
        System.out.println(texto);
    }
}
