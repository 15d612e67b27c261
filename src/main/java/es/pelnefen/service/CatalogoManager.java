package es.pelnefen.service;

import android.content.res.AssetManager;
import android.util.Log;

import es.pelnefen.Comunes;
import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.DatosActualizacionRow;
import es.pelnefen.domain.FeriaRow;
import es.pelnefen.plugins.IEventsDescargaFicheros;
import es.pelnefen.util.FileUtils;
import es.pelnefen.xml.DatosHandler;
import es.pelnefen.xml.TotalFiles2DownloadHandler;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * @info 	Controlador principal del mecanismo de actualización.
 * 			Se puede utilizar para actualizar los cambios de la base de datos o para verificar si
 * 			es necesario actualizar algún recurso. Este mecanismo se compone de descarga de ficheros,
 * 			parseo, detección de tipos, gestión de recursos, etc.
 */
public class CatalogoManager extends CatalogoBaseManager {
	
	private static final String TAG = "CatalogoManager";

	/**
	 * These fields hide the parent's fields of the same name; the parent's code reads its own
	 * copies, which the constructors set through super.
	 */
	private DatosAdapter db = null;

	private AssetManager assetMgr = null;

	private File documentsDir = null;

	public CatalogoManager(AssetManager assetMgr, DatosAdapter db, File documentsDir) {
		super(assetMgr, db, documentsDir);
		// Replaces the Downloader the parent built, so this one gets the AssetManager.
		this.downloader = new Downloader(assetMgr);		
		this.assetMgr = assetMgr;
		this.db = db;
		this.documentsDir = documentsDir;
	}

	/**
	 * Contructor para CatalogoManager 
	 * @param assetMgr
	 * @param db
	 * @param documentsDir
	 * @param eventoDescarga
	 */
	public CatalogoManager(AssetManager assetMgr, DatosAdapter db, File documentsDir, IEventsDescargaFicheros eventoDescarga) {
		// This super constructor does not store the AssetManager; it is kept in this class's own
		// field just below.
		super(db,documentsDir,eventoDescarga);
		this.downloader = new Downloader(assetMgr);		
		this.assetMgr = assetMgr;
		this.db = db;
		this.documentsDir = documentsDir;
	}
	
	public CatalogoManager(DatosAdapter db, File documentsDir) {
		// This constructor and the next leave assetMgr null, so existenActualizacionesPendientes
		// and actualizarFicheros return false at once.
		super(db, documentsDir);
		this.db = db;
		this.downloader = new Downloader();		
	}	
	
	
	public CatalogoManager(DatosAdapter db, File documentsDir, IEventsDescargaFicheros eventoDescarga) {		
		super(db, documentsDir, eventoDescarga);
		this.db = db;
		this.downloader = new Downloader();		
		this.documentsDir = documentsDir;
	}	

	/**
	 * Returns the catalogue path for the current Comunes.CODIGO_FERIA without copying assets or
	 * writing update data; null on any exception.
	 */
	public String obtenerRutasinActualizar()
	{
		String localPath;
		DatosActualizacionRow rDatosAct;
		
		try {
		this.db.open();
		
		
		rDatosAct = this.db.getRowDatosActualizacionByFeria(Comunes.CODIGO_FERIA);

		if(rDatosAct != null && FileUtils.comprobarExisteDirecotiosAplicacionSD()){
        	
			// An empty or "Ok" state with assets already copied ("1") uses the stored path; any
			// other case keeps Comunes.APP_PATH.
			if(rDatosAct.getEstado().equals("") || rDatosAct.getEstado().equalsIgnoreCase(Comunes.ESTADO_OK)){
				if(!rDatosAct.getAssetsCopiado().equals(Comunes.ASSETS_COPIADO)) {
					localPath = Comunes.APP_PATH;
				} else {
					localPath = rDatosAct.getRuta();
				}
			} else {
				localPath = Comunes.APP_PATH;
			}
        }else{
        	// When there is no update row or no SD directories, the global path is reset to the
        	// assets folder.
        	Comunes.APP_PATH = "file:///android_asset/"+ Comunes.CATALOGO_DIR;
			localPath = Comunes.APP_PATH;
        }
		}catch(Exception e)
		{
			localPath = null;
			Log.e(TAG, "Exception in thread. " + e.getStackTrace().toString());
		}
		finally
		{
			// Runs after the catch too, so db.open() is always paired with a close, even when open
			// itself failed.
			this.db.close();
		}
		
		return localPath;
	}

	/**
	 * @return String - Ruta base del catálogo (puede ser sobre asset o sobre SD)
	 */
	public String obtenerRuta() {
		String result = null;
		DatosActualizacionRow rDatosAct;
		
		// Comunes.CODIGO_FERIA_TEMPORAL must already hold the active fair, since it is restored
		// from it after both loops.
		Comunes.CODIGO_FERIA = Comunes.CODIGO_FERIA_TEMPORAL;		
		Comunes.resetDatosObtenerRuta();
		
		// Recorremos las ferias para calcular el numero total de ficheros del assets
		for(FeriaRow row : Comunes.ferias) 
		{
			Comunes.CODIGO_FERIA = row.getValor();
			Comunes.updateVariables();
			
			Comunes.APP_PATH = "file:///android_asset/"+ Comunes.CATALOGO_DIR;
			try {
				// First pass only adds up asset file counts across all fairs, likely for progress
				// totals, before any copy starts in the second pass.
				Comunes.totalFicherosAssets = Comunes.totalFicherosAssets + FileUtils.obtenerNumFicherosAssets(assetMgr);
			} catch (IOException e) {
				Log.d(TAG, "Error al obtener el n\u00famero de ficheros a copiar en la SD procedente del assets");
			}
		}
		
		// The result is the path of the last fair in Comunes.ferias; an empty list returns null.
		for(FeriaRow row : Comunes.ferias) 
		{
			Comunes.CODIGO_FERIA = row.getValor();
			Comunes.updateVariables();
			
			try {
				
				this.db.open();
				
				rDatosAct = this.db.getRowDatosActualizacionByFeria(Comunes.CODIGO_FERIA);

	        	//Si existen los directorios en la SD y no hubo ningún error entonces indicamos cual es la última ruta de actualización
	        	if(rDatosAct != null && FileUtils.comprobarExisteDirecotiosAplicacionSD()){
	        	
					if(rDatosAct.getEstado().equals("") || rDatosAct.getEstado().equalsIgnoreCase(Comunes.ESTADO_OK)){								
						if(!rDatosAct.getAssetsCopiado().equals(Comunes.ASSETS_COPIADO)) {
															
							// Assets are copied again only when the row says they were not copied
							// yet ("1" marks done).
							boolean okAssets = FileUtils.CopiarAssetsToSD(assetMgr, eventoDescargaFich);
							
							if(okAssets) {
								//Obtenemos la ruta de catalogo de assets							
								result = Comunes.APP_PATH;		
								//Almacenamos fecha de e instalación incial ok.
								Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_OK, Comunes.APP_PATH, null, Comunes.ASSETS_COPIADO);
							} else {
								result = null;							
								Log.d(TAG, "Error al intentar descargar los ficheros de nuevo desde la instalaci\u00f3n inicial (assets) ya que la \u00faltima actualizaci\u00f3n fue err\u00f3nea");
								//Almacenamos fecha de error en instalación incial.
								Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, null, Comunes.ASSETS_SIN_COPIAR);
							}														
						} else {
							//Obtenemos la ruta de catálogo desde en la SD
							result = rDatosAct.getRuta();
							
							// Almacenamos la primera ejecución de instalación ok.
							Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_OK, Comunes.APP_PATH, null, null);
						}						
					}else{					
						// La última actualización fue errónea: volvemos a copiar los assets a la SD.
						boolean okAssets = FileUtils.CopiarAssetsToSD(assetMgr, eventoDescargaFich);
						
						if(okAssets) {
							result = Comunes.APP_PATH;
							Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_OK, Comunes.APP_PATH, null, Comunes.ASSETS_COPIADO);
						} else {
							result = null;
							Log.d(TAG, "Error al intentar descargar los ficheros de nuevo desde la instalaci\u00f3n inicial (assets) ya que la \u00faltima actualizaci\u00f3n fue err\u00f3nea");
							Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, null, Comunes.ASSETS_SIN_COPIAR);
						}
					}										
	        	}else{
	        		
	        		Comunes.APP_PATH = "file:///android_asset/"+ Comunes.CATALOGO_DIR;
	        		
	        		// Copiamos los datos del assets a la SD.
	        		boolean okAssets = FileUtils.CopiarAssetsToSD(assetMgr, eventoDescargaFich);	        		
					if(okAssets) {
						//Obtenemos la ruta de catalogo de assets
						result = Comunes.APP_PATH;
						//Almacenamos fecha de e instalación incial ok.
						Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_OK, Comunes.APP_PATH, null, Comunes.ASSETS_COPIADO);
					} else {
						result = null;																
						
						//Si el catalogo tiene acceso a assets y se ha producido un error al intentar copiar dichos assets a la SD almacenamos estado de ERROR
						
						//Almacenamos fecha de error en instalación incial.
						Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, null, Comunes.ASSETS_SIN_COPIAR);
					}
	            }
	        	
			}catch(Exception e)
			{
				result = null;			
				Log.e(TAG, "Exception in thread. " + e.getStackTrace().toString());
				// guardando en base de datos el erro de actualización de CATALOGO				
				Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, null, Comunes.ASSETS_SIN_COPIAR);
				// An exception stops the loop at once, so later fairs are skipped; the global fair
				// code is restored after the loop.
				break;
			}
			finally
			{
				this.db.close();
			}
		}
		
		Comunes.CODIGO_FERIA = Comunes.CODIGO_FERIA_TEMPORAL;
		Comunes.updateVariables();
		
		return result;
	}	
	
	/**
	 * Esta función devuelve:</pre>
	 * 	<ul>
	 * 		<li>true: Si hay datos pendientes a actualizar o instalar en el servidor.</li>
	 * 		<li>false: Si no hay datos pendientes a actualizar o instalar, o si ocurre algún error.</li>
	 * 	</ul>	
	 * @return
	 * @throws Exception
	 */
	public boolean existenActualizacionesPendientes(boolean actPendienteEjecucionAnterior) throws Exception {
		/**
		 * PASOS A REALIZAR PARA DEVOLVER TRUE o FALSE
		 * 1. Descargar fichero de configuración del servidor. ConfiguracionURL y Listaficheros
		 * 2. Parsear xml de configuración
		 * 3. Comparar con el parámetro pasado
		 */

		boolean result = false, okDownload = false, okProcessRows = false;
		
		try {
			
			// Needed by DatosHandler; a manager built without one reports no pending updates.
			if(assetMgr==null) {
				String msgError = "Error GRAVE: AssetManager is not set.";
				Log.e(TAG, msgError);
				return result;
			}
			
			// Comprobamos si esto es una instalación inicial para meter los datos del assets en la base de datos.
			if(FileUtils.comprobarEsInstalacionInicial(db)) {
				
				// Creamos los directorios de la aplicación en la SD.
				boolean okCrearDir = FileUtils.crearDirectoriosAplicacionSD();
				
				// Si no se ha podido crear las carpetas salimos.
				if(!okCrearDir) return result;
				else { // Si se han creado las carpetas bien (o ya estaban creadas) sigo para procesar los xmls.
					
					// Cargo los ficheros de congiguración del assets a la SD.
					boolean okCopyAssets = FileUtils.CopiarFicherosConfigToSD(assetMgr);
	
					if(okCopyAssets) {				
					
						//Procesamos los xml en local y actualizamos la BD del assets con su contenido.
						
						// CONFIGURACION (fichero de configuración)
						DatosHandler datosHandler = new DatosHandler(assetMgr, db, actPendienteEjecucionAnterior);
						// Only on the first install: the configuration and file list copied from
						// assets are loaded into the database before the server is checked.
						File fileConfigXml = new File(Comunes.CONFIGURACION_URL_NAME_LOCAL_NUEVO);
						okProcessRows = datosHandler.processRows(fileConfigXml,Comunes.ENCODING_UTF8);		
										
						// Si no se proceso bien el xml salimos por error.
						if(!okProcessRows) return result;
						
						// LISTAFICHEROS (fichero lista de ficheros)
						// OJO ahora si ponermos a true al último parámetro porque es lista de ficheros.
						DatosHandler datosHandler2 = new DatosHandler(assetMgr, db, true);
						File fileListaXml = new File(Comunes.LISTA_FICHEROS_URL_NAME_LOCAL_NUEVO);
						// This result is overwritten by the server parse below, so a failed local
						// list does not stop the check.
						okProcessRows = datosHandler2.processRows(fileListaXml, Comunes.ENCODING_UTF8);
						
						// Borramos los ficheros XML procesados.					
						fileConfigXml.delete();
						fileListaXml.delete();				    	
					}			
				}
			}
			
			

			okDownload = dowloadFilesConfigFromServer();

			if(!okDownload) {
				return result;
			} else {
				
				DatosHandler datosHandlerServer = new DatosHandler(assetMgr, db, actPendienteEjecucionAnterior);
				
				
				File configuracionFile = new File(Comunes.CONFIGURACION_URL_NAME_LOCAL);
				
				
				okProcessRows = datosHandlerServer.processRows(configuracionFile,Comunes.ENCODING_UTF8);
				
				// Si recibimos como resultado es que si hay actualizaciones pendientes diferentes a la enviada por parámetro...
				if(okProcessRows) result = true;
				else result = false;				
			}

		
		
		} catch(Exception e) {
			//guardando en base de datos el erro de actualización de CATALOGO							
			Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, null, (Comunes.actualizacionPendiente)?Comunes.CON_ACTUALIZACION_PENDIENTE:Comunes.SIN_ACTUALIZACION_PENDIENTE, null);
			result = false;			
			return result;
		}	
				
		// OJO QUE ESTO PUEDE PASAR TAMBIEN PORQUE YA ESTAS ACTUALIZADOS
		//Almacenamos fecha de última actualización ok.
		Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_OK, null, (Comunes.actualizacionPendiente)?Comunes.CON_ACTUALIZACION_PENDIENTE:Comunes.SIN_ACTUALIZACION_PENDIENTE, null);
		
		
		return result;
	}
	
	
	/**
	 * Método para indicar si la actualización de ficheros ha sido correcta.</p>
	 * Si fue correcta retorna <b>true</b> en caso contrario <b>false</b>. 
	 * @return boolean
	 * @throws Exception Lanza una excepción dependiendo del tipo de error ocurrido.
	 */
	public boolean actualizarFicheros() throws Exception {
		
		Log.i(TAG, "init...");
		
		boolean okDownload = false, okProcessRows = false;				
		
		try {
			
			//guardando en base de datos el inicio de la actualización de CATALOGO
			Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_INICIADO, null, Comunes.CON_ACTUALIZACION_PENDIENTE, null);	
			
			if(assetMgr==null) {
				String msgError = "Error GRAVE: AssetManager is not set.";
				Log.e(TAG, msgError);
				return okProcessRows;
			}
			
			okDownload = dowloadFilesConfigFromServer();

			if(!okDownload) {
				//guardando en base de datos el erro de actualización de CATALOGO							
				Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, null, Comunes.CON_ACTUALIZACION_PENDIENTE, null);
				okProcessRows = false;
			} else {
				String fileXMLListaFicheros = Comunes.LISTA_FICHEROS_URL_NAME_LOCAL;
				
				// Parseamos la lista de ficheros
				DatosHandler datosHandlerServer = new DatosHandler(assetMgr, db, eventoDescargaFich, false);
				
				Log.i(TAG, "inicio parseo " + fileXMLListaFicheros);
				File datosResourcesFile = new File(fileXMLListaFicheros);
				okProcessRows = datosHandlerServer.processRows(datosResourcesFile, Comunes.ENCODING_UTF8);	
				
				if(okProcessRows) {
					Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_OK, null, Comunes.SIN_ACTUALIZACION_PENDIENTE, null);
					Log.i(TAG, "ACTUALIZACI\u00d3N DE FICHEROS OK");
				} else {
					// A failed parse still records "Ok" but keeps the pending flag at "1" so the
					// update is retried.
					Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_OK, null, Comunes.CON_ACTUALIZACION_PENDIENTE, null);
					Log.i(TAG, "ACTUALIZACI\u00d3N DE FICHEROS ERR\u00d3NEA");
				}
			}				
		} catch(SocketTimeoutException sockEx) {			
			Log.e(TAG, "SocketTimeoutException " + sockEx);
			//guardando en base de datos el erro de actualización de CATALOGO							
			Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, null, Comunes.CON_ACTUALIZACION_PENDIENTE, null);
			// The new exception keeps the original one as its cause and message.
			throw new Exception(sockEx);
		}
		
		catch(MalformedURLException muex) {			
			Log.e(TAG, "Malformed URL: " + muex);			
			//guardando en base de datos el erro de actualización de CATALOGO							
			Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, null, Comunes.CON_ACTUALIZACION_PENDIENTE, null);
			throw new Exception(muex);
		}
		
		catch(IOException e) {			
			Log.d(TAG, "IOException: " + e);
			//guardando en base de datos el erro de actualización de CATALOGO							
			Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, null, Comunes.CON_ACTUALIZACION_PENDIENTE, null);
			throw new Exception(e);
		}
		
		catch(Exception ex) {			
			Comunes.guardaDatosActualizacion(this.db, Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, null, Comunes.CON_ACTUALIZACION_PENDIENTE, null);
			throw ex;
		}		
		return okProcessRows;
	}


	
	
	/**
	 * Sums the file counts of every fair's listaficheros.xml plus 2 per fair for the configuration
	 * and list files; returns -1 when a list cannot be read or on any exception.
	 */
	public int obtenerTotalFicherosDescargar() {
		
		Log.i(TAG, "getTotalFiles...");
		int result = 0;
		
		
		try {			
			TotalFiles2DownloadHandler totalFiles2DownloadHandler = new TotalFiles2DownloadHandler(this.db);					
					
			Log.i(TAG, "inicio parseo listaficheros.xml");
			
			// Saves the active fair, restored after the loop or on an exception.
			Comunes.CODIGO_FERIA_TEMPORAL = Comunes.CODIGO_FERIA;
			// The handler adds each newer file's size to this total, so it starts from zero.
			Comunes.tamFichDescargados = 0;
			File listaFichFile;
			
			for(FeriaRow feria : Comunes.ferias)
			{
				Comunes.CODIGO_FERIA = feria.getValor();  // Codigo feria es una variable global				
				// This overwrites the documentsDir field for each fair with its recurso folder on
				// the SD.
				this.documentsDir = new File(Comunes.SD_PATH + "/PELNEFEN/"+feria.getValor()+"/recurso");
				listaFichFile = new File(this.documentsDir, Comunes.LISTA_FICHEROS_FILE_NAME_SERVER);
				int filas = totalFiles2DownloadHandler.processRows(listaFichFile);
				// -1 from the handler (a list that cannot be read) makes the whole total -1.
				if(filas == -1) { result = -1; break; }
				result = result + filas + Comunes.NUMFICHEROS_CONFIG;
			}		
			
			Comunes.totalFiles2Download = result;
			Comunes.CODIGO_FERIA = Comunes.CODIGO_FERIA_TEMPORAL;
			Comunes.totalFicherosDescargar = Comunes.totalFiles2Download;
		} catch(Exception ex) {
			result = -1;
			Comunes.CODIGO_FERIA = Comunes.CODIGO_FERIA_TEMPORAL;
		}		
		return result;
	}	
	
	
}
