/*
 * Holds the app's shared constants and mutable static state for a feria's catalogue. The asset
 * paths, SD-card paths and server URLs are derived from CODIGO_FERIA when the class loads, and
 * updateVariables rebuilds them after that code is reassigned. Code that switches feria must set
 * CODIGO_FERIA first and then call updateVariables, or every derived string keeps the old code.
 * Download and asset-copy progress live in static counters that the two reset methods clear.
 * guardaDatosActualizacion records an update's status through DatosAdapter, stamped with the
 * current feria code.
 */
package es.pelnefen;

import android.os.Environment;

import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.DatosActualizacionRow;
import es.pelnefen.domain.FeriaRow;
import es.pelnefen.domain.ListaFicherosRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Clase en la que se definirán constantes útiles para todo el programa.
 * 
 */
public class Comunes {

	public static final byte NUMFICHEROS_CONFIG = 2;

	/**
	 * Each file kind carries a one-letter code returned by getTipo; the configuration and
	 * file-list URLs below hard-code the same "R" in their "&Tipo=R" query part.
	 */
	public enum TipoFichero {
		 Imagen("I"),
		 Recurso("R"),
		 Xml("X");
		 
		 private String tipo;
		 private TipoFichero(String tipoFichero){
			 this.tipo = tipoFichero;
		 }
		 public String getTipo(){
			 return tipo;
		 }

	};
	
	public static final String ATRIBUTO_ID_XML_CONFIGURACION = "id";
	public static final String ATRIBUTO_VALOR_XML_CONFIGURACION = "v";
	public static final String ATRIBUTO_DESCRIPCION_XML_CONFIGURACION = "d";
	public static final String ATRIBUTO_P_XML_CONFIGURACION = "p";

	public static final String ATRIBUTO_NOMBRE_XML_LISTA_FICHEROS = "nombre";
	public static final String ATRIBUTO_TIPO_XML_LISTA_FICHEROS = "tipo";
	public static final String ATRIBUTO_F_XML_LISTA_FICHEROS = "f";
	public static final String ATRIBUTO_VERSION_XML_LISTA_FICHEROS = "ver";
	public static final String ATRIBUTO_TAMANIO_XML_LISTA_FICHEROS = "tam";

	public static final String ERROR_SD = "Error de lectura en la SD";
	
	/**
	 * Not final: reassigning it alone changes nothing else, since every path and URL below was
	 * concatenated once, so updateVariables must follow any change.
	 */
	public static String CODIGO_FERIA = "FI17";

	
	/*Directorios */
	public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Static initialisers run top to bottom, so each path here sees the ones above it; BARRA is a
	 * compile-time constant and is inlined, which is why using it before its declaration still
	 * gives "/" rather than null. With "FI17", ASSETS_PATH_IMG becomes
	 * "www/datos/ferias/FI17/img".
	 */
	public static String CATALOGO_DIR = "www/datos/ferias/" + CODIGO_FERIA;
	public static String CATALOGO_DIR_SD = "PELNEFEN/" + CODIGO_FERIA;
	public static String APP_PATH = "file:///android_asset/" + CATALOGO_DIR;
	public static String APP_PATH_IMG = APP_PATH
			+ Comunes.BARRA + "img";
	public static String APP_PATH_RECURSO = APP_PATH
			+ Comunes.BARRA + "recurso";
	public static String APP_PATH_XML = APP_PATH
			+ Comunes.BARRA + "xml";
	public static String SD_PATH_IMG = SD_PATH
			+ Comunes.BARRA + CATALOGO_DIR_SD + Comunes.BARRA + "img";
	public static String SD_PATH_RECURSO = SD_PATH
			+ Comunes.BARRA + CATALOGO_DIR_SD + Comunes.BARRA + "recurso";
	public static String SD_PATH_XML = SD_PATH
			+ Comunes.BARRA + CATALOGO_DIR_SD + Comunes.BARRA + "xml";
	public static String ASSETS_PATH_IMG = CATALOGO_DIR
			+ "/img";
	public static String ASSETS_PATH_RECURSO = CATALOGO_DIR
			+ "/recurso";
	public static String ASSETS_PATH_XML = CATALOGO_DIR
			+ "/xml";

	/**
	 * Base address of the maker's web services; the system property waCatalogoMovil, when set,
	 * names another (for runs on this machine, the server replacement's address).
	 */
	public static final String WA_CATALOGO_MOVIL = System.getProperty("waCatalogoMovil", "https://catalogo-movil.example/waCatalogoMovil");
	/**
	 * Ends in a query string, so every URL built on it appends further parameters with "&", not
	 * "?".
	 */
	public static String APP_PATH_FERIA = WA_CATALOGO_MOVIL + "/getrecurso.ashx?Feria=" + CODIGO_FERIA;

	public static final String CONFIGURACION_FILE_NAME_SERVER = "configuracion.xml";
	public static final String CONFIGURACION_FILE_NAME_SERVER_NUEVO = "configuracion_nuevo.xml";

	/**
	 * Gives the base URL followed by "?Feria=FI17&Tipo=R&Fichero=configuracion.xml" for the
	 * default code.
	 */
	public static String CONFIGURACION_URL_NAME_SERVER = APP_PATH_FERIA
			+ "&Tipo=R&Fichero=" + CONFIGURACION_FILE_NAME_SERVER;

	/**
	 * The downloaded copy and its "_nuevo" sibling sit side by side in the feria's SD "recurso"
	 * folder, so both move together when the feria changes.
	 */
	public static String CONFIGURACION_URL_NAME_LOCAL = SD_PATH_RECURSO
			+ Comunes.BARRA + CONFIGURACION_FILE_NAME_SERVER;
	public static String CONFIGURACION_URL_NAME_LOCAL_NUEVO = SD_PATH_RECURSO
			+ Comunes.BARRA + CONFIGURACION_FILE_NAME_SERVER_NUEVO;

	public static final String LISTA_FICHEROS_FILE_NAME_SERVER = "listaficheros.xml";
	public static final String LISTA_FICHEROS_FILE_NAME_SERVER_NUEVO = "listaficheros_new.xml";

	public static String LISTA_FICHEROS_URL_NAME_SERVER = APP_PATH_FERIA
			+ "&Tipo=R&Fichero=" + LISTA_FICHEROS_FILE_NAME_SERVER;

	public static String LISTA_FICHEROS_URL_NAME_LOCAL = SD_PATH_RECURSO
			+ Comunes.BARRA + LISTA_FICHEROS_FILE_NAME_SERVER;

	public static String LISTA_FICHEROS_URL_NAME_LOCAL_NUEVO = SD_PATH_RECURSO
			+ Comunes.BARRA + LISTA_FICHEROS_FILE_NAME_SERVER_NUEVO;

	public static final String BARRA = "/";
	/**
	 * These flag pairs are stored as the strings "1" and "0", not booleans, and are passed as such
	 * to guardaDatosActualizacion.
	 */
	public static final String ASSETS_COPIADO = "1";
	public static final String ASSETS_SIN_COPIAR = "0";
	public static final String ESTADO_OK = "Ok";
	public static final String ESTADO_ERROR = "Error";
	public static final String ESTADO_INICIADO = "Iniciado";
	public static final String CON_ACTUALIZACION_PENDIENTE = "1";
	public static final String SIN_ACTUALIZACION_PENDIENTE = "0";
	public static final String FECHA_VERSION = "Fecha Versión";
	public static final String FECHA_VERSION_ID = "Fecha_Version";
	public static final String ERROR_GENERICO = "Se ha producido un error no esperado";

	public static final String EXTENSION_JSON = ".json";
	public static final String ENCODING_NO = "";
	public static final String ENCODING_UTF8 = "UTF-8";
	public static final String ENCODING_88591 = "ISO-8859-1";

	/**
	 * Shared download progress; resetDatosActualizacion clears the first three of these but leaves
	 * totalFicherosDescargar as it is.
	 */
	public static boolean actualizacionPendiente = false;
	public static int numFichDescargados = 0;
	public static double tamFichDescargados = 0;
	public static long totalFicherosDescargar = 0;

	/**
	 * Asset-copy progress, cleared together by resetDatosObtenerRuta.
	 */
	public static int numFichProcesadosAssets = 0;
	public static long totalFicherosAssets = 0;

	public static boolean errorUltimaActualizacion = false;
	public static boolean sd_soloLectura = false;
	
	//Push
	public static String SenderId = "YOUR_SENDER_ID"; 
	public static String HubName = "YOUR_HUB_NAME"; 
	public static String HubListenConnectionString = "Endpoint=sb://notificaciones-push.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
	
	
	public static String FECHA_CONFIG_SERVER = "";
	public static String CODIGO_FERIA_TEMPORAL = "";
	public static int totalFiles2Download = 0;
	
	/**
	 * Shared, mutable lists that any caller can fill or clear; nothing in this class resets them.
	 */
	public static List<FeriaRow> ferias = new ArrayList<FeriaRow>();
	public static ArrayList<ListaFicherosRow> listaFicherosPendientes = new ArrayList<ListaFicherosRow>();
	
	public static final String EXPOSITORES_XML= "expositores.xml";
	public static final String EXPOSITORES_LOGO_XML= "expositores_logo.xml";
	public static final String EXPOSITORES_FICHAS_XML= "expositores_fichas.xml";

	public static final String FERIAS= "ferias";
	
	
	/**
	 * Like the paths, these embed CODIGO_FERIA and are rebuilt by updateVariables.
	 */
	public static  String EXPOSITORES_URL_SERVICIO_JSON= WA_CATALOGO_MOVIL + "/wsListaExpositores.svc/ObtenerExpositores?Feria=" + CODIGO_FERIA + "&tipoBusqueda=TODO&numEmpresas=9999999";
	public static  String EXPOSITORES_LOGO_URL_SERVICIO_JSON= WA_CATALOGO_MOVIL + "/wsListaExpositores.svc/ObtenerExpositoresImagenes?Feria=" + CODIGO_FERIA + "&tipoBusqueda=TODO&numEmpresas=9999999";
	public static  String EXPOSITORES_FICHAS_URL_SERVICIO_JSON= WA_CATALOGO_MOVIL + "/wsListaExpositores.svc/GetFichasEmpresas?Feria=" + CODIGO_FERIA;
	
	/**
	 * Neither log URL embeds the feria code, so updateVariables leaves them untouched.
	 */
	public static  String LOG_ERROR_COMPROBACION_FICHEROS_WS= WA_CATALOGO_MOVIL + "/wsListaExpositores.svc/RegistrarLog?";
	public static  String LOG_ERROR_COMPROBACION_FICHEROS_WS_DESA= WA_CATALOGO_MOVIL + "/wsListaExpositores.svc/RegistrarLog?";
	
	public static final String EXISTEN_MULTIPLES_FERIAS = "1";
	
	/**
	 * Builds a DatosActualizacionRow from the arguments and stores it. The feria code is not a
	 * parameter: it is read from CODIGO_FERIA at call time, so a row saved before updateVariables
	 * runs still carries the previous code.
	 */
	public static void guardaDatosActualizacion(DatosAdapter db, String fecha,
			String estado, String ruta, String actPendiente,
			String assetsCopiado) {

		DatosActualizacionRow datosActualizacionRow = new DatosActualizacionRow();
		datosActualizacionRow.setFecha(fecha);
		datosActualizacionRow.setEstado(estado);
		datosActualizacionRow.setRuta(ruta);
		datosActualizacionRow.setActPendiente(actPendiente);
		datosActualizacionRow.setAssetsCopiado(assetsCopiado);
		datosActualizacionRow.setCodigoFeria(CODIGO_FERIA);

		// Each call opens the adapter for this single insert and closes it afterwards, so callers
		// need not hold it open.
		db.open();

		db.insertRowDatosActualizacion(datosActualizacionRow);

		db.close();
	}

	/**
	 * Formats the current local time as day/month/year hours:minutes:seconds, each field
	 * zero-padded through rellenaCerosIzquierda.
	 */
	public static String obtenerFechaActual() {
		String fechaAct;
		Calendar fecha = Calendar.getInstance();

		fechaAct = rellenaCerosIzquierda(fecha.get(Calendar.DAY_OF_MONTH), 2)
				+ "/"
				+ rellenaCerosIzquierda(fecha.get(Calendar.MONTH) + 1, 2)
				+ "/" + rellenaCerosIzquierda(fecha.get(Calendar.YEAR), 2)
				+ " "
				+ rellenaCerosIzquierda(fecha.get(Calendar.HOUR_OF_DAY), 2)
				+ ":" + rellenaCerosIzquierda(fecha.get(Calendar.MINUTE), 2)
				+ ":" + rellenaCerosIzquierda(fecha.get(Calendar.SECOND), 2);

		return fechaAct;
	}

	/**
	 * Prepends "0" until the string reaches the requested width: 7 with width 2 gives "07", while
	 * 123 with width 2 stays "123" because nothing is ever cut off.
	 */
	public static String rellenaCerosIzquierda(int num, int posiciones) {
		String cad = String.valueOf(num);

		while (cad.length() < posiciones) {
			cad = "0" + cad;
		}

		return cad;
	}

	/**
	 * Clears the flag and counters before a new download run; totalFicherosDescargar is left for
	 * the caller to set.
	 */
	public static void resetDatosActualizacion() {
		actualizacionPendiente = false;
		numFichDescargados = 0;
		tamFichDescargados = 0;
	}

	public static void resetDatosObtenerRuta() {
		numFichProcesadosAssets = 0;
		totalFicherosAssets = 0;
	}

	/**
	 * Repeats the static initialisation in the same dependency order, using the current
	 * CODIGO_FERIA. SD_PATH and WA_CATALOGO_MOVIL are final and keep their load-time values.
	 * Example: after CODIGO_FERIA becomes "X1", SD_PATH_XML ends in "/PELNEFEN/X1/xml".
	 */
	public static void updateVariables() {
		CATALOGO_DIR = "www/datos/ferias/" + CODIGO_FERIA;
		CATALOGO_DIR_SD = "PELNEFEN/" + CODIGO_FERIA;
		APP_PATH = "file:///android_asset/" + CATALOGO_DIR;
		APP_PATH_IMG = APP_PATH
				+ Comunes.BARRA + "img";
		APP_PATH_RECURSO = APP_PATH
				+ Comunes.BARRA + "recurso";
		APP_PATH_XML = APP_PATH
				+ Comunes.BARRA + "xml";
		SD_PATH_IMG = SD_PATH
				+ BARRA + CATALOGO_DIR_SD + BARRA + "img";
		SD_PATH_RECURSO = SD_PATH
				+ BARRA + CATALOGO_DIR_SD + BARRA + "recurso";
		SD_PATH_XML = SD_PATH
				+ BARRA + CATALOGO_DIR_SD + BARRA + "xml";
		ASSETS_PATH_IMG = CATALOGO_DIR
				+ "/img";
		ASSETS_PATH_RECURSO = CATALOGO_DIR
				+ "/recurso";
		ASSETS_PATH_XML = CATALOGO_DIR
				+ "/xml";
		
		// Must be recomputed before the configuration and file-list URLs below, which are built on
		// it.
		APP_PATH_FERIA = WA_CATALOGO_MOVIL + "/getrecurso.ashx?Feria=" + CODIGO_FERIA;
		
		CONFIGURACION_URL_NAME_SERVER = APP_PATH_FERIA
				+ "&Tipo=R&Fichero=" + CONFIGURACION_FILE_NAME_SERVER;
		CONFIGURACION_URL_NAME_LOCAL = SD_PATH_RECURSO
				+ Comunes.BARRA + CONFIGURACION_FILE_NAME_SERVER;
		CONFIGURACION_URL_NAME_LOCAL_NUEVO = SD_PATH_RECURSO
				+ Comunes.BARRA + CONFIGURACION_FILE_NAME_SERVER_NUEVO;
		LISTA_FICHEROS_URL_NAME_SERVER = APP_PATH_FERIA
				+ "&Tipo=R&Fichero=" + LISTA_FICHEROS_FILE_NAME_SERVER;
		LISTA_FICHEROS_URL_NAME_LOCAL = SD_PATH_RECURSO
				+ Comunes.BARRA + LISTA_FICHEROS_FILE_NAME_SERVER;
		LISTA_FICHEROS_URL_NAME_LOCAL_NUEVO = SD_PATH_RECURSO
				+ Comunes.BARRA + LISTA_FICHEROS_FILE_NAME_SERVER_NUEVO;
		
		EXPOSITORES_URL_SERVICIO_JSON= WA_CATALOGO_MOVIL + "/wsListaExpositores.svc/ObtenerExpositores?Feria=" + CODIGO_FERIA + "&tipoBusqueda=TODO&numEmpresas=9999999";
		EXPOSITORES_LOGO_URL_SERVICIO_JSON= WA_CATALOGO_MOVIL + "/wsListaExpositores.svc/ObtenerExpositoresImagenes?Feria=" + CODIGO_FERIA + "&tipoBusqueda=TODO&numEmpresas=9999999";
		EXPOSITORES_FICHAS_URL_SERVICIO_JSON= WA_CATALOGO_MOVIL + "/wsListaExpositores.svc/GetFichasEmpresas?Feria=" + CODIGO_FERIA;

	}
}
