/*
 * Pairs each QR code synchronization state with an ID string and a label string: synchronized data
 * uses ID "1" and unsynchronized data uses ID "2".
 */
package es.pelnefen.domain;

public class EstadoCodigoQR {
	
	//	Estado 1 - Código sincronizado
	public static final String CODIGO_QR_SINCRONIZADO_ID     = "1";	
	public static final String CODIGO_QR_SINCRONIZADO_ESTADO = "DATOS SINCRONIZADOS";
	
	//	Estado 2 - Código sin sincronizar
	public static final String CODIGO_QR_NO_SINCRONIZADO_ID     = "2";	
	public static final String CODIGO_QR_NO_SINCRONIZADO_ESTADO = "DATOS NO SINCRONIZADOS";
}
