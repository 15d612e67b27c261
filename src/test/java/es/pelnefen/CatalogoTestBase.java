/*
 * Shared setup for the app tests. It starts a server replacement once per JVM and points the
 * waCatalogoMovil property at it. Before each test it mounts the SD card, resets the process-wide
 * state in Comunes and deletes the PELNEFEN folder. llamar runs a plugin action through the
 * activity's exec, waits for the thread pool and the main looper, then returns the results that
 * the replaced appView recorded. conServidorParado stops the server for one call and restarts it.
 */
package es.pelnefen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.FeriaRow;
import es.pelnefen.servidor.ServidorCatalogo;
import es.pelnefen.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as the start joins it: the server replacement on a loopback port, the SD card mounted,
 * CatalogoActivity created, and calls made as the web page makes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CatalogoTestBase {

    /**
     * Root of the server's data, one folder per fair; servidor() resolves paths under FI17.
     */
    private static final File DATOS = new File(System.getProperty("servidor.datos"));
    /**
     * Static and started only while null, so every test class in the JVM shares one server and its
     * log list.
     */
    protected static ServidorCatalogo servidor;

    protected CatalogoActivity actividad;
    /**
     * Synchronized because plugin results may be added from thread-pool threads while the test
     * thread reads or clears the list.
     */
    protected final List<String> resultados = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void arrancarServidor() throws Exception {
        if (servidor == null) {
            // Port 0 lets the server pick any free port. base() then gives the address that is
            // actually bound.
            servidor = ServidorCatalogo.arrancar(DATOS, 0);
            System.setProperty("waCatalogoMovil", servidor.base());
        }
    }

    /** Comunes is process-wide: each test starts from the state of a new process. */
    @Before
    public void iniciar() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Comunes.CODIGO_FERIA = "FI17";
        Comunes.updateVariables();
        Comunes.ferias = new ArrayList<FeriaRow>();
        Comunes.resetDatosActualizacion();
        Comunes.resetDatosObtenerRuta();
        Comunes.totalFicherosDescargar = 0;
        Comunes.sd_soloLectura = false;
        // Fair files from an earlier test would change what the start and the update find, so the
        // folder is deleted.
        FileUtils.deleteDir(new File(Comunes.SD_PATH + "/PELNEFEN"));
    }

    protected CatalogoActivity arrancarApp() {
        actividad = Robolectric.buildActivity(CatalogoActivity.class).setup().get();
        // Each result is recorded as its status and message joined by a space, for example "OK
        // true". The tests take substring(3) to strip the "OK " prefix.
        actividad.appView = (resultado, callbackId) -> resultados.add(resultado.getStatus() + " " + resultado.getMessage());
        return actividad;
    }

    /** One call of the web page; answers every result it sent, once its work has finished. */
    protected List<String> llamar(String servicio, String accion, String args) throws Exception {
        resultados.clear();
        actividad.exec(servicio, accion, servicio + "1", args);
        // Waiting for the pool before idling the looper ensures that results posted at the end of
        // background work are delivered before the copy is taken.
        actividad.waitForThreadPool();
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<String>(resultados);
    }

    protected static <T> T conServidorParado(Callable<T> accion) throws Exception {
        // Reusing the old port keeps the address already in waCatalogoMovil valid. The finally
        // block restarts the server even when the call throws.
        int puerto = servidor.puerto();
        servidor.detener();
        try {
            return accion.call();
        } finally {
            servidor = ServidorCatalogo.arrancar(DATOS, puerto);
        }
    }

    /** The app's database, open. */
    protected static DatosAdapter db() {
        // Each call builds and opens a new adapter.
        return new DatosAdapter(RuntimeEnvironment.getApplication()).open();
    }

    protected static String leer(File fichero) throws Exception {
        return new String(Files.readAllBytes(fichero.toPath()), "UTF-8");
    }

    protected static File servidor(String ruta) {
        return new File(DATOS, "FI17/" + ruta);
    }
}
