/*
 * Drives the update plugins the way the web page does, through llamar:
 * ComprobarActualizacionPlugin, TotalFicherosDescargarPlugin, ActualizarPlugin and RutaPlugin, all
 * run against the server replacement. The calls depend on order. comprobar stores the file list,
 * configuration and pending flag. total counts from that stored list and fails without it.
 * actualizar downloads what total counted. Each test launches the activity first, so the results
 * reach the recording appView from the base class.
 */
package es.pelnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.FeriaRow;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

/** The catalogue update: check, count, update and path, against the server replacement. */
public class ActualizacionTest extends CatalogoTestBase {

    /**
     * Single-fair request with existenFeriasMultiples "0". The check covers only the current fair,
     * which the base setup sets to FI17.
     */
    private static final String UNA_FERIA = "[{\"existenFeriasMultiples\":\"0\"}]";

    @Before
    public void app() {
        arrancarApp();
    }

    @Test
    public void comprobarAnswersTrueWhenTheServerIsNewerAndLoadsTheBundledCatalogue() throws Exception {
        assertEquals(Arrays.asList("OK true"), llamar("ComprobarActualizacionPlugin", "comprobar", UNA_FERIA));

        DatosAdapter db = db();
        // comprobar does more than answer: it writes the file list, the Fecha_Version setting and
        // actPendiente "1" into the database. The later total and actualizar calls rely on these.
        assertEquals(1, db.getRowListaFicheros("guia.pdf", "rec", "FI17").getVersion());
        assertEquals("15/02/2017 18:30:00", db.getRowConfiguracion("Fecha_Version", "FI17").getValor());
        assertEquals("1", db.getRowDatosActualizacionByFeria("FI17").getActPendiente());
    }

    @Test
    public void comprobarWithSeveralFairsBuildsTheirList() throws Exception {
        List<String> r = llamar("ComprobarActualizacionPlugin", "comprobar", "[{\"existenFeriasMultiples\":\"1\","
                + "\"ferias\":[{\"codigoFeria\":\"FI17\",\"descripcionFeria\":\"Feria\"},"
                + "{\"codigoFeria\":\"FX99\",\"descripcionFeria\":\"Otra\"}]}]");

        // FX99 has nothing on the server: FI17 alone makes the answer.
        assertEquals(Arrays.asList("OK true"), r);
        // The fair list keeps the order of the request, so index 1 is FX99. The current fair stays
        // FI17 even though FX99 was checked too.
        assertEquals(2, Comunes.ferias.size());
        assertEquals("FX99", Comunes.ferias.get(1).getValor());
        assertEquals("FI17", Comunes.CODIGO_FERIA);
    }

    @Test
    public void comprobarWithoutArgumentsAnswersAnError() throws Exception {
        List<String> r = llamar("ComprobarActualizacionPlugin", "comprobar", "[]");
        // An empty argument array gives a single result, never a partial OK.
        assertEquals(1, r.size());
        assertTrue(r.get(0).startsWith("ERROR"));
    }

    @Test
    public void totalCountsTheNewerFilesAndTheirMegabytes() throws Exception {
        // total reads the list that comprobar stored. Its answer is a JSON array of the file count
        // and the size in megabytes, both as strings.
        llamar("ComprobarActualizacionPlugin", "comprobar", UNA_FERIA);

        // traducciones_fijas.xml and imgstands.xml newer, expositores.xml new, plus the two
        // configuration files; under 1 MB is answered as 1.
        assertEquals(Arrays.asList("OK [\"5\",\"1.0\"]"), llamar("TotalFicherosDescargarPlugin", "total", "[]"));
    }

    @Test
    public void totalWithoutADownloadedListAnswersAnError() throws Exception {
        // A fair is added to the list, but comprobar never runs, so no file list exists and total
        // falls back to the generic error message.
        Comunes.ferias.add(new FeriaRow("Feria_princiapl", "FI17", "Feria"));
        assertEquals(Arrays.asList("ERROR Se ha producido un error no esperado"),
                llamar("TotalFicherosDescargarPlugin", "total", "[]"));
    }

    @Test
    public void actualizarCopiesTheAssetsThenDownloadsEachNewerFile() throws Exception {
        llamar("ComprobarActualizacionPlugin", "comprobar", UNA_FERIA);
        llamar("TotalFicherosDescargarPlugin", "total", "[]");

        List<String> r = llamar("ActualizarPlugin", "actualizar", "[]");

        String sd = Comunes.SD_PATH + "/PELNEFEN/FI17";
        // Fifteen results arrive in three groups, told apart by field 6 of each progress array.
        // For example, i = 8 gives "0", i = 9 and i = 13 give "1", and i = 14 gives "2". The five
        // results in group "1" match the five files that total counted.
        assertEquals(9 + 5 + 1, r.size());
        for (int i = 0; i < r.size(); i++) {
            // substring(3) drops the "OK " prefix that the recording appView puts before each
            // message.
            JSONArray progreso = new JSONArray(r.get(i).substring(3));
            assertEquals(i < 9 ? "0" : i < 14 ? "1" : "2", progreso.getString(6));
        }
        assertEquals("5", new JSONArray(r.get(14).substring(3)).getString(0));

        assertEquals(leer(servidor("recurso/traducciones_fijas.xml")), leer(new File(sd, "recurso/traducciones_fijas.xml")));
        assertEquals(leer(servidor("xml/imgstands.xml")), leer(new File(sd, "xml/imgstands.xml")));
        // The server's json/expositores.json is saved under the xml folder on the SD card, so
        // source and target paths differ.
        assertEquals(leer(servidor("json/expositores.json")), leer(new File(sd, "xml/expositores.json")));
        assertTrue(new File(sd, "img/recinto.jpg").isFile());
        // The stored version of imgstands.xml moves to the server's value once it has been
        // downloaded.
        assertEquals(2, db().getRowListaFicheros("imgstands.xml", "xml", "FI17").getVersion());

        // Up to date now: the next check answers false and nothing is left to download.
        assertEquals(Arrays.asList("OK false"), llamar("ComprobarActualizacionPlugin", "comprobar", UNA_FERIA));
        // With no files left, the size part still answers 1.0, the same floor the count of five
        // had.
        assertEquals(Arrays.asList("OK [\"0\",\"1.0\"]"), llamar("TotalFicherosDescargarPlugin", "total", "[]"));
    }

    @Test
    public void actualizarWithTheServerDownAnswersAnError() throws Exception {
        llamar("ComprobarActualizacionPlugin", "comprobar", UNA_FERIA);

        // The server is down only for this call and is restarted on the same port afterwards.
        List<String> r = conServidorParado(() -> llamar("ActualizarPlugin", "actualizar", "[]"));

        assertEquals("ERROR Se ha producido un error no esperado", r.get(r.size() - 1));
        // After a failed download the flag stays "1", so the update is still pending for the next
        // try.
        assertEquals("1", db().getRowDatosActualizacionByFeria("FI17").getActPendiente());
    }

    @Test
    public void rutaIsTheAssetsBeforeTheCopyAndTheSdAfter() throws Exception {
        // Before any copy, the path is the bundled assets folder. JSON escapes its slashes as
        // "\/".
        assertEquals(Arrays.asList("OK [\"file:\\/\\/\\/android_asset\\/www\\/datos\\/ferias\\/\"]"),
                llamar("RutaPlugin", "ruta", "[]"));

        llamar("ComprobarActualizacionPlugin", "comprobar", UNA_FERIA);
        llamar("ActualizarPlugin", "actualizar", "[]");

        List<String> r = llamar("RutaPlugin", "ruta", "[]");
        // After an update the base path is the PELNEFEN folder on the SD card, not one fair's
        // folder.
        assertEquals(Comunes.SD_PATH + "/PELNEFEN/", new JSONArray(r.get(0).substring(3)).getString(0));
        assertFalse(r.get(0).contains("android_asset"));
    }
}
