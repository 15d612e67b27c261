/*
 * Covers the QR flow through ObtenerDatosCodigoQRPlugin and SincronizarCodigosQRPlugin. A scan
 * made online asks the accreditation service and stores the code as synced. A scan made offline
 * stores the code unsynced. A repeat scan answers YA_EXISTE. Synchronisation sends the unsynced
 * codes, deletes the ones the service rejects and keeps them only when the service is unreachable.
 * The answer is a single code for the worst outcome.
 */
package es.pelnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.CodigoQR;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** QR scans and their synchronisation with the accreditation service. */
public class CodigosQRTest extends CatalogoTestBase {

    @Before
    public void app() {
        arrancarApp();
    }

    @Test
    public void onlineScanAnswersTheHolderAndARepeatAnswersYaExiste() throws Exception {
        // An online scan answers conexion "1" with the holder's data and leaves nothing unsynced.
        JSONObject r = leerQR("QR0001", true);
        assertEquals("1", r.getString("conexion"));
        assertEquals("Ana García", r.getString("nombre"));
        assertEquals("Talleres Ejemplo S.L.", r.getString("empresa"));
        assertEquals("ana@example.com", r.getString("email"));
        assertTrue(db().getCodigosQRNoSincronizados("FI17").isEmpty());

        // The repeat is caught locally even when the scan is offline, and the answer carries the
        // code back.
        r = leerQR("QR0001", false);
        assertEquals("YA_EXISTE", r.getString("existe"));
        assertEquals("QR0001", r.getString("codigoQR"));
    }

    @Test
    public void offlineScanIsStoredUnsynced() throws Exception {
        JSONObject r = leerQR("QR0002", false);

        // An offline scan answers conexion "0" and stores the code unsynced.
        assertEquals("0", r.getString("conexion"));
        List<CodigoQR> pendientes = db().getCodigosQRNoSincronizados("FI17");
        assertEquals(1, pendientes.size());
        assertEquals("QR0002", pendientes.get(0).getCodigoQR());
    }

    @Test
    public void serviceAnswersOtherThanTheCodeAreMappedAndNotStored() throws Exception {
        // Each rejection from the service maps to its own conexion code. With the server stopped,
        // GetAcreditation returns SERVICIO_NO_DISPONIBLE, which maps to "102". None of these codes
        // is stored.
        assertEquals("100", leerQR("QR9999", true).getString("conexion"));
        assertEquals("104", leerQR("QR0900", true).getString("conexion"));
        assertEquals("103", leerQR("QR0901", true).getString("conexion"));
        assertEquals("102", conServidorParado(() -> leerQR("QR0001", true)).getString("conexion"));
        assertEquals(null, db().alreadyExists("QR0001"));
    }

    @Test
    public void sincronizarUpdatesTheFoundCodes() throws Exception {
        leerQR("QR0002", false);

        // Once every code is found, the answer is true and the code stays in the database, now
        // synced.
        assertEquals("[OK true]", llamar("SincronizarCodigosQRPlugin", "sincronizar", "[{\"codigoFeria\":\"FI17\"}]").toString());

        DatosAdapter db = db();
        assertTrue(db.getCodigosQRNoSincronizados("FI17").isEmpty());
        assertTrue(db.alreadyExists("QR0002") != null);
    }

    @Test
    public void sincronizarAnswersTheWorstOutcome() throws Exception {
        // Out of date only: deleted, "4".
        leerQR("QR0901", false);
        // The sections run in sequence, and each leaves no codes behind, so the next answer
        // depends only on its own scans.
        assertEquals("[OK 4]", sincronizar());
        assertEquals(null, db().alreadyExists("QR0901"));

        // Not available beats out of date: both deleted, "2".
        leerQR("QR0901", false);
        leerQR("QR0900", false);
        // When one code is out of date and one is not available, the answer is "2" for not
        // available, and both codes are deleted.
        assertEquals("[OK 2]", sincronizar());
        assertTrue(db().getCodigosQRNoSincronizados("FI17").isEmpty());

        // No service: kept for later, "1".
        leerQR("QR0002", false);
        // An unreachable service answers "1" and keeps the code unsynced for a later try.
        assertEquals("[OK 1]", conServidorParado(this::sincronizar));
        assertEquals(1, db().getCodigosQRNoSincronizados("FI17").size());
    }

    private String sincronizar() throws Exception {
        return llamar("SincronizarCodigosQRPlugin", "sincronizar", "[{\"codigoFeria\":\"FI17\"}]").toString();
    }

    private JSONObject leerQR(String codigo, boolean conexion) throws Exception {
        // existeConexion is sent as a JSON boolean, unquoted. The leer action must answer exactly
        // one OK result.
        List<String> r = llamar("ObtenerDatosCodigoQRPlugin", "leer", "[{\"codigoQR\":\"" + codigo
                + "\",\"existeConexion\":" + conexion + ",\"codigoFeria\":\"FI17\"}]");
        assertEquals(1, r.size());
        assertTrue(r.get(0), r.get(0).startsWith("OK "));
        return new JSONObject(r.get(0).substring(3));
    }
}
