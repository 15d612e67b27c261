/*
 * Sends the fair's QR codes that are not yet synchronized to GetAcreditation, one by one, and
 * changes the local database to match each reply. A reply carrying the same code copies its name,
 * company and mail and marks the code synchronized. "NO_DISPONIBLE_FECHA" and any other unknown
 * code delete the local row, while "SERVICIO_NO_DISPONIBLE" keeps it. A single status string then
 * reports what was seen, checked in a fixed priority.
 */
package es.pelnefen.plugins;

import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.CodigoQR;
import es.pelnefen.domain.EstadoCodigoQR;
import es.pelnefen.service.GetAcreditation;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SincronizarCodigosQRPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        boolean existePeticionError = false;
        boolean existeNoDisponible = false;
        boolean existeFueraFecha = false;
        // This read is outside the try, so a missing first argument throws JSONException before
        // the database is opened.
        String codigoFeria = args.getJSONObject(0).getString("codigoFeria");
        DatosAdapter db = new DatosAdapter(cordova.getActivity().getApplicationContext());

        try {
            db.open();

            List<CodigoQR> codigosQRNoSincronizados = db.getCodigosQRNoSincronizados(codigoFeria);

            for (CodigoQR codigo : codigosQRNoSincronizados) {
                GetAcreditation acreditation = new GetAcreditation(codigoFeria, codigo.getCodigoQR());
                CodigoQR datosCodigoQR = acreditation.doGetAcreditation();

                // A null reply sets no flag and changes nothing, so the code stays unsynchronized
                // for a later run.
                if (datosCodigoQR != null) {
                    if (datosCodigoQR.getCodigoQR().equals(codigo.getCodigoQR())) {
                        codigo.setNombre(datosCodigoQR.getNombre());
                        codigo.setEmpresa(datosCodigoQR.getEmpresa());
                        codigo.setMail(datosCodigoQR.getMail());
                        // The status ID is kept as a string constant and parsed into the int the
                        // entity stores.
                        codigo.setSincronizado(Integer.parseInt(EstadoCodigoQR.CODIGO_QR_SINCRONIZADO_ID));
                        db.updateCodigoQRNoSincronizados(codigo);
                    } else if (datosCodigoQR.getCodigoQR().equals("NO_DISPONIBLE_FECHA")) {
                        existeFueraFecha = true;
                        db.deleteCodigoQR(codigo);
                    } else if (datosCodigoQR.getCodigoQR().equals("SERVICIO_NO_DISPONIBLE")) {
                        //Si el servicio no está disponible
                        existePeticionError = true;
                    } else {
                        existeNoDisponible = true;
                        db.deleteCodigoQR(codigo);
                    }
                }
            }
            db.close();

            // Priority is "2", then "1", then "4", then "true". One unknown code and one
            // "SERVICIO_NO_DISPONIBLE" reply in the same run give "2".
            if (existeNoDisponible) {
                callbackContext.success("2");
                return true;
            } else if (existePeticionError) {
                callbackContext.success("1");
                return true;
            } else if (existeFueraFecha) {
                callbackContext.success("4");
                return true;

            } else {
                callbackContext.success("true");
                return true;
            }
        } catch (Exception e) {

            // Rows updated or deleted before the exception keep those changes. Only the reply code
            // tells whether an unknown code had been found first.
            if (existeNoDisponible) {
                callbackContext.error("3");
                return true;
            }
            callbackContext.error("1");
            return true;
        } finally {
            // Runs after every return above, so the adapter is closed on each path once the try is
            // entered.
            db.close();
        }
    }


}
