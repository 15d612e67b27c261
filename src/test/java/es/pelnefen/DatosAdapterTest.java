/*
 * Exercises DatosAdapter and Comunes.guardaDatosActualizacion directly. It checks that update data
 * is kept per fair and that null arguments keep earlier values. It checks that configuration rows
 * are keyed by id and fair. It also checks that a version-3 database built by hand keeps its rows
 * when the adapter opens it.
 */
package es.pelnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.sqlite.SQLiteDatabase;

import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.ConfigurationRow;
import es.pelnefen.domain.DatosActualizacionRow;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The database that the catalogue update and the QR scans rest on. */
public class DatosAdapterTest extends CatalogoTestBase {

    @Test
    public void datosActualizacionIsOneRowPerFairAndKeepsWhatANullLeaves() {
        DatosAdapter db = db();
        // guardaDatosActualizacion writes the row of the fair in Comunes.CODIGO_FERIA, so
        // switching the code creates a second row rather than overwriting the first.
        Comunes.guardaDatosActualizacion(db, "d1", "Ok", "/sd/FI17", "1", "0");
        Comunes.CODIGO_FERIA = "FX99";
        Comunes.guardaDatosActualizacion(db, "d1", "Ok", "/sd/FX99", "1", "1");
        Comunes.CODIGO_FERIA = "FI17";

        // The null path and assets flag keep the stored "/sd/FI17" and "0", while the non-null "0"
        // replaces the pending flag "1".
        Comunes.guardaDatosActualizacion(db, "d2", "Error", null, "0", null);

        db.open();
        assertEquals(2, db.getAllRowDatosActualizacionRows().size());
        DatosActualizacionRow fi17 = db.getRowDatosActualizacionByFeria("FI17");
        assertEquals("Error", fi17.getEstado());
        assertEquals("/sd/FI17", fi17.getRuta());
        assertEquals("0", fi17.getActPendiente());
        assertEquals("0", fi17.getAssetsCopiado());
        assertEquals("Ok", db.getRowDatosActualizacionByFeria("FX99").getEstado());

        // A new fair takes nothing from another fair's row.
        Comunes.CODIGO_FERIA = "FX98";
        Comunes.guardaDatosActualizacion(db, "d3", "Ok", null, null, null);
        db.open();
        DatosActualizacionRow fx98 = db.getRowDatosActualizacionByFeria("FX98");
        // A fair without a row gets "" for fields passed as null, not another fair's values.
        assertEquals("", fx98.getRuta());
        assertEquals("", fx98.getAssetsCopiado());
    }

    @Test
    public void configuracionIsOneRowPerFair() {
        DatosAdapter db = db();
        db.insertRowConfiguracion(fila("01/02/2017 09:00:00", "FI17"));
        db.insertRowConfiguracion(fila("01/01/2016 09:00:00", "FX99"));

        // A second row with the same id and fair replaces the first value, and FX99's row is
        // untouched.
        db.insertRowConfiguracion(fila("15/02/2017 18:30:00", "FI17"));

        assertEquals("15/02/2017 18:30:00", db.getRowConfiguracion("Fecha_Version", "FI17").getValor());
        assertEquals("01/01/2016 09:00:00", db.getRowConfiguracion("Fecha_Version", "FX99").getValor());

        ConfigurationRow otroId = fila("01/03/2017 10:00:00", "FI17");
        otroId.setId("Version");
        // A different id on the same fair gets its own row instead of replacing Fecha_Version.
        db.insertRowConfiguracion(otroId);
        assertEquals("01/03/2017 10:00:00", db.getRowConfiguracion("Version", "FI17").getValor());
    }

    @Test
    public void version3DatabaseIsUpgradedKeepingItsRows() {
        // The old schema is written at the app's own database path before any adapter opens it, so
        // db() finds and upgrades it.
        File fichero = RuntimeEnvironment.getApplication().getDatabasePath("CatalogoDB");
        fichero.getParentFile().mkdirs();
        SQLiteDatabase v3 = SQLiteDatabase.openOrCreateDatabase(fichero, null);
        v3.execSQL("create table ficheros (id integer primary key, nombre text not null, tipo text key not null, "
                + "tamanio integer not null, version integer not null, codigoFeria text not null)");
        v3.execSQL("create table datosActualizacion (fecha text, estado text, ruta text, "
                + "actualizacionPendiente text, assetsCopiado text, codigoFeria text not null)");
        // In version 3 the key is codigoFeria alone.
        v3.execSQL("create table configuracion (id string not null, valor text not null, "
                + "descripcion text not null, codigoFeria string primary key not null)");
        v3.execSQL("create table codigosQR (id integer primary key, estado integer not null, codigo text not null, "
                + "datosCodigoQR blob not null, fecha text not null, codigoFeria text not null)");
        v3.execSQL("create table estadosCodigoQR (id integer primary key, estado text not null)");
        v3.execSQL("insert into ficheros (nombre, tipo, tamanio, version, codigoFeria) values (?, ?, ?, ?, ?)",
                new Object[] {"guia.pdf", "rec", 583, 3, "FI17"});
        // Estado 2 is the unsynced state, and the data blob holds only the code text.
        v3.execSQL("insert into codigosQR (estado, codigo, datosCodigoQR, fecha, codigoFeria) values (?, ?, ?, ?, ?)",
                new Object[] {2, "QR0002", "QR0002", "01/02/2017 10:00:00", "FI17"});
        // Stores 3 as the database's user version, which the adapter reads as the schema to
        // upgrade from.
        v3.setVersion(3);
        v3.close();

        DatosAdapter db = db();

        assertEquals(3, db.getRowListaFicheros("guia.pdf", "rec", "FI17").getVersion());
        assertNotNull(db.alreadyExists("QR0002"));
        // configuracionPN did not exist in version 3, yet the push setting reads "1" after the
        // upgrade.
        assertEquals("1", db.getConfigurationPushNotifications());
    }

    /**
     * Builds a Fecha_Version configuration row for one fair with the given date.
     */
    private static ConfigurationRow fila(String fecha, String feria) {
        ConfigurationRow row = new ConfigurationRow();
        row.setId("Fecha_Version");
        row.setDescripcion("Fecha Versión");
        row.setValor(fecha);
        row.setCodigoFeria(feria);
        return row;
    }
}
