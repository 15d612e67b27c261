/*
 * Launches CatalogoActivity under Robolectric and checks what its start does. It stores the
 * version code, tracks whether the activity is visible, turns push broadcasts into notifications,
 * and checks the sensitive files of a fair that was downloaded earlier. descargada puts a fair's
 * update row and empty files in place before the start. The tests then delete a file or change a
 * setting and observe how the start reacts. push sends the broadcast and reads back notification
 * id 1.
 */
package es.pelnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.DatosActualizacionRow;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start, push messages and the sensitive-files check. */
public class CatalogoActivityTest extends CatalogoTestBase {

    /**
     * Created empty by descargada. Deleting imgstands.xml makes the start restore it from the
     * assets, while deleting cabecera_feria.jpg makes it wipe the fair's update data.
     */
    private static final String[] SENSIBLES = {"recurso/cabecera_feria.jpg", "recurso/configuracion.xml",
        "recurso/listaficheros.xml", "recurso/traducciones_fijas.xml", "xml/indice_stands_empresas.xml",
        "xml/imgrecinto.xml", "xml/imgstands.xml"};

    @Test
    public void startStoresTheVersionCodeAndIsVisibleWhileOnScreen() {
        // setup() takes the activity through create, start and resume, so onResume has set
        // isVisible. pause() runs onPause, which clears it.
        ActivityController<CatalogoActivity> app = Robolectric.buildActivity(CatalogoActivity.class).setup();

        assertEquals(1, db().getAppVersionCode());
        assertTrue(CatalogoActivity.isVisible);
        app.pause();
        assertFalse(CatalogoActivity.isVisible);
    }

    @Test
    public void pushMessageShowsANotification() {
        arrancarApp();
        Notification n = push("Abrimos a las 10:00");

        assertNotNull(n);
        // The title carries the current fair's code.
        assertEquals("Catálogo FI17", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Abrimos a las 10:00", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushMessageIsDroppedWhenPushIsOff() {
        arrancarApp();
        db().close();
        // The setting is changed in CatalogoDB directly with SQL: Registro in configuracionPN is
        // set to "0", which turns push off, and the push is then dropped.
        SQLiteDatabase sql = RuntimeEnvironment.getApplication().openOrCreateDatabase("CatalogoDB", Context.MODE_PRIVATE, null);
        sql.execSQL("UPDATE configuracionPN SET valor = ? WHERE nombreParametro = ?", new Object[] {"0", "Registro"});
        sql.close();

        assertNull(push("Abrimos a las 10:00"));
    }

    @Test
    public void missingRestorableFileIsCopiedFromTheAssets() throws Exception {
        File feria = descargada();
        // Only a restorable file is missing, so the start copies it back from the assets and the
        // update row survives.
        new File(feria, "xml/imgstands.xml").delete();

        arrancarApp();

        byte[] asset = RuntimeEnvironment.getApplication().getAssets()
                .open("www/datos/ferias/FI17/xml/imgstands.xml").readAllBytes();
        assertEquals(new String(asset, "UTF-8"), leer(new File(feria, "xml/imgstands.xml")));
        assertNotNull(db().getRowDatosActualizacionByFeria("FI17"));
    }

    @Test
    public void missingSensitiveFileWipesTheUpdateDataAndSendsALog() throws Exception {
        File feria = descargada();
        new File(feria, "recurso/cabecera_feria.jpg").delete();
        // The server's log list is static and shared across tests, so only logs that arrive after
        // this count are examined.
        int logs = servidor.logs().size();

        arrancarApp();

        assertTrue(db().getAllRowDatosActualizacionRows().isEmpty());
        // The parent of the fair folder, the whole PELNEFEN folder, is removed along with the
        // update rows.
        assertFalse(feria.getParentFile().exists());
        // The log is sent from a background task. The loop polls up to 100 times at 50 ms (about 5
        // s), idling the main looper each time so the task can finish.
        for (int i = 0; i < 100 && servidor.logs().size() == logs; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(logs + 1, servidor.logs().size());
        String log = servidor.logs().get(logs);
        assertTrue(log, log.startsWith("categoria 2: ") && log.endsWith("feria FI17, fichero: recurso/cabecera_feria.jpg"));
    }

    @Test
    public void newVersionCodeWipesTheUpdateDataAndTheFairFolders() throws Exception {
        File feria = descargada();
        DatosAdapter db = db();
        // A stored VersionCode of "0" differs from the app's 1. The start therefore treats the app
        // as a new version, resets the version code to 1 and deletes the update rows and fair
        // folders.
        db.insertRowConfiguracionPN("VersionCode", "0");

        arrancarApp();

        assertEquals(1, db().getAppVersionCode());
        assertTrue(db().getAllRowDatosActualizacionRows().isEmpty());
        assertFalse(feria.exists());
    }

    /** A fair downloaded earlier: its update row and its sensitive files on the SD. */
    private File descargada() throws Exception {
        File feria = new File(Comunes.SD_PATH + "/PELNEFEN/FI17");
        for (String nombre : SENSIBLES) {
            File f = new File(feria, nombre);
            f.getParentFile().mkdirs();
            // The files stay zero-length: the start's check passes on presence alone.
            new FileOutputStream(f).close();
        }
        DatosActualizacionRow row = new DatosActualizacionRow();
        row.setCodigoFeria("FI17");
        row.setRuta(feria.getPath());
        row.setEstado("Ok");
        db().insertRowDatosActualizacion(row);
        return feria;
    }

    private static Notification push(String mensaje) {
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast uses the GCM receive action with the text in the "message" extra. Idling
        // the main looper lets the receiver run before the notification is read with a null tag
        // and id 1.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", mensaje));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(null, 1);
    }
}
