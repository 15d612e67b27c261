/*
 * Feeds hand-written file lists to DatosHandler and TotalFiles2DownloadHandler, using the local
 * database and the test server. It checks which rows get downloaded, reported and recorded. Each
 * list is written as a temporary XML file in the SD resource folder, so the app folders must exist
 * first. The listener records each announced file name, and an "error" marker, in order, and the
 * tests compare that list whole. Rows are matched by name, type and the fair code FI17.
 */
package es.pelnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.ListaFicherosRow;
import es.pelnefen.plugins.IEventsDescargaFicheros;
import es.pelnefen.util.FileUtils;
import es.pelnefen.xml.DatosHandler;
import es.pelnefen.xml.TotalFiles2DownloadHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The server's lists as the update reads them: what is newer, what is downloaded, what is counted. */
public class ListasXmlTest extends CatalogoTestBase {

    private final List<String> eventos = new ArrayList<String>();
    private final IEventsDescargaFicheros evento = new IEventsDescargaFicheros() {
        public void FicheroADescargar(String nomfichero) {
            eventos.add(nomfichero);
        }

        // The end-of-processing signal is not recorded, so eventos holds only announced names and
        // errors.
        public void FicherosProcesados() {
        }

        public void ErrorAlDescargarFicheros() {
            eventos.add("error");
        }
    };

    @Before
    public void carpetas() {
        // Runs before each test, because escribir puts its files in SD_PATH_RECURSO and downloads
        // go to SD_PATH_XML.
        FileUtils.crearDirectoriosAplicacionSD();
    }

    @Test
    public void aNewerVersionIsDownloadedAndAnEqualOneIsNot() throws Exception {
        DatosAdapter db = db();
        db.insertRowListaFicheros(fichero("traducciones_fijas.xml", "rec", 2, 0));
        db.insertRowListaFicheros(fichero("imgstands.xml", "xml", 1, 0));

        // imgstands.xml goes from version 1 to 2 and is fetched. traducciones_fijas.xml is already
        // at version 2, so it is neither announced nor written.
        boolean ok = procesar(lista("<f nombre=\"traducciones_fijas.xml\" tipo=\"rec\" tam=\"163\" ver=\"2\"/>"
                + "<f nombre=\"imgstands.xml\" tipo=\"xml\" tam=\"134\" ver=\"2\"/>"));

        assertTrue(ok);
        assertEquals(List.of("imgstands.xml"), eventos);
        assertEquals(leer(servidor("xml/imgstands.xml")), leer(new File(Comunes.SD_PATH_XML, "imgstands.xml")));
        assertFalse(new File(Comunes.SD_PATH_RECURSO, "traducciones_fijas.xml").exists());
        // The stored version follows the download, so a later list that still says version 2 finds
        // nothing to fetch.
        assertEquals(2, db().getRowListaFicheros("imgstands.xml", "xml", "FI17").getVersion());
    }

    @Test
    public void aFailedDownloadStopsTheLaterRowsAndIsReported() throws Exception {
        db().insertRowListaFicheros(fichero("no_existe.xml", "xml", 1, 10));

        // The first row's file is not on the server, so processing stops there. imgstands.xml,
        // though it is new, is never fetched.
        boolean ok = procesar(lista("<f nombre=\"no_existe.xml\" tipo=\"xml\" tam=\"10\" ver=\"2\"/>"
                + "<f nombre=\"imgstands.xml\" tipo=\"xml\" tam=\"134\" ver=\"2\"/>"));

        assertFalse(ok);
        assertEquals(List.of("no_existe.xml", "error"), eventos);
        assertFalse(new File(Comunes.SD_PATH_XML, "imgstands.xml").exists());
        // Still the old version, so the next update tries it again.
        assertEquals(1, db().getRowListaFicheros("no_existe.xml", "xml", "FI17").getVersion());
    }

    @Test
    public void aDownloadThatThrowsOrAListThatCannotBeReadFailsTheParse() throws Exception {
        File unaFila = lista("<f nombre=\"imgstands.xml\" tipo=\"xml\" tam=\"134\" ver=\"2\"/>");
        // conServidorParado, from the test base, runs the call with the server down. The row that
        // was never in the database is not added either.
        assertFalse(conServidorParado(() -> procesar(unaFila)));
        assertNull(db().getRowListaFicheros("imgstands.xml", "xml", "FI17"));

        // The closing ficheros tag is missing, so the list cannot be parsed and the call answers
        // false.
        assertFalse(procesar(escribir("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ficheros>"
                + "<f nombre=\"imgstands.xml\" tipo=\"xml\" tam=\"134\" ver=\"2\"/>")));
    }

    @Test
    public void fechaVersionNewerThanTheLocalOneMarksAnUpdate() throws Exception {
        String config = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><c><p id=\"Fecha_Version\" d=\"Fecha Versión\" v=\"%s\"/></c>";
        // This handler is built without a listener. The dates are read day first. 1 February
        // leaves the flag false. 1 January is older, so it neither replaces the stored value nor
        // raises the flag. 15 February is later, so it is stored and raises the flag.
        new DatosHandler(RuntimeEnvironment.getApplication().getAssets(), db(), false)
                .processRows(escribir(String.format(config, "01/02/2017 09:00:00")), "UTF-8");
        assertFalse(Comunes.actualizacionPendiente);

        new DatosHandler(RuntimeEnvironment.getApplication().getAssets(), db(), false)
                .processRows(escribir(String.format(config, "01/01/2017 09:00:00")), "UTF-8");
        assertFalse(Comunes.actualizacionPendiente);
        assertEquals("01/02/2017 09:00:00", db().getRowConfiguracion("Fecha_Version", "FI17").getValor());

        new DatosHandler(RuntimeEnvironment.getApplication().getAssets(), db(), false)
                .processRows(escribir(String.format(config, "15/02/2017 18:30:00")), "UTF-8");
        assertTrue(Comunes.actualizacionPendiente);
        assertEquals("15/02/2017 18:30:00", db().getRowConfiguracion("Fecha_Version", "FI17").getValor());
    }

    @Test
    public void totalCountsNewAndNewerRowsAndAddsTheirSize() throws Exception {
        DatosAdapter db = db();
        db.insertRowListaFicheros(fichero("a.xml", "xml", 1, 10));
        db.insertRowListaFicheros(fichero("b.xml", "xml", 2, 10));

        // a.xml rises to version 2 and counts. b.xml as xml is unchanged and does not count. b.xml
        // as img has no stored row, so it counts as new. Total: 2.
        int total = new TotalFiles2DownloadHandler(db()).processRows(lista(
                "<f nombre=\"a.xml\" tipo=\"xml\" tam=\"1048576\" ver=\"2\"/>"
                + "<f nombre=\"b.xml\" tipo=\"xml\" tam=\"1048576\" ver=\"2\"/>"
                + "<f nombre=\"b.xml\" tipo=\"img\" tam=\"524288\" ver=\"1\"/>"));

        assertEquals(2, total);
        // The counted sizes add up in MiB: 1048576 + 524288 bytes = 1.5, held in the static
        // Comunes.tamFichDescargados.
        assertEquals(1.5, Comunes.tamFichDescargados, 0.0);
    }

    private boolean procesar(File lista) throws Exception {
        // Every list is read as UTF-8 and reported to the recording listener.
        return new DatosHandler(RuntimeEnvironment.getApplication().getAssets(), db(), evento, false).processRows(lista, "UTF-8");
    }

    private static File lista(String filas) throws Exception {
        return escribir("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ficheros>" + filas + "</ficheros>");
    }

    private static File escribir(String xml) throws Exception {
        File f = File.createTempFile("lista", ".xml", new File(Comunes.SD_PATH_RECURSO));
        Files.write(f.toPath(), xml.getBytes("UTF-8"));
        return f;
    }

    private static ListaFicherosRow fichero(String nombre, String tipo, int version, long tam) {
        ListaFicherosRow row = new ListaFicherosRow();
        row.setNombre(nombre);
        row.setTipo(tipo);
        row.setVersion(version);
        row.setTamanio(tam);
        row.setCodigoFeria("FI17");
        return row;
    }
}
