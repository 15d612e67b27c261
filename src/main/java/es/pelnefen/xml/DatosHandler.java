/*
 * Parses a downloaded XML list with SAX and brings local data up to date with it. A configuration
 * element carrying the version date is compared with the stored one and saved when newer. Each
 * file-list element is compared by version with its stored row; unless cargaInicial is set, its
 * file is downloaded into a directory chosen by type before the new version is stored. processRows
 * drives the parse, startElement fills the shared configurationRow or listaFicherosRow from
 * attributes, and endElement hands that same object to the matching download method, with the
 * shared ok flag becoming the result.
 */
package es.pelnefen.xml;

import android.content.res.AssetManager;
import android.util.Log;

import es.pelnefen.Comunes;
import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.ConfigurationRow;
import es.pelnefen.domain.ListaFicherosRow;
import es.pelnefen.plugins.IEventsDescargaFicheros;
import es.pelnefen.service.Downloader;
import es.pelnefen.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DatosHandler extends DefaultHandler {
	
	private static final String TAG = "DatosHandler";
	
	private DatosAdapter db = null;
	
	/**
	 * Goes false after the first failed file row, the first row whose handling throws, or a
	 * document that cannot be read; from then on later "f" rows are skipped and every start tag
	 * fires the error callback, so the final result of processRows is false.
	 */
	private boolean ok = true;
	private Downloader downloader = null;
	
	/**
	 * Filled by startElement and read by the matching endElement; each new configuration element
	 * replaces the previous object.
	 */
	ConfigurationRow configurationRow = null;
	/**
	 * Holds the file row being parsed, so a row is handled only when its element closes, using the
	 * attributes read at its start.
	 */
	ListaFicherosRow listaFicherosRow = null;
	
	private IEventsDescargaFicheros eventoDescarga = null;
	
	/**
	 * Makes endElement call the Inicial methods, which store server rows without fetching any
	 * file.
	 */
	private boolean cargaInicial = false;
	
    public DatosHandler() {
        super();
    }

    public DatosHandler(AssetManager assetMgr, DatosAdapter db, IEventsDescargaFicheros obj) {
        super();
        // The downloader is built from the asset manager and used only by
        // downloadListaFicherosRow.
        downloader = new Downloader(assetMgr);
        this.db = db;
        this.eventoDescarga = obj;
    }
    
    public DatosHandler(AssetManager assetMgr, DatosAdapter db, IEventsDescargaFicheros obj, boolean cargaInicial) {
        super();
        downloader = new Downloader(assetMgr);
        this.db = db;
        this.eventoDescarga = obj;
        this.cargaInicial = cargaInicial;
    }
    
    /**
     * No callback is set here, so eventoDescarga stays null and failures are not reported to a
     * listener.
     */
    public DatosHandler(AssetManager assetMgr, DatosAdapter db, boolean cargaInicial) {
        super();
        downloader = new Downloader(assetMgr);
        this.db = db;
        this.cargaInicial = cargaInicial;
    }

    @Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
    	
		// Configuration attributes are read whatever the state of ok, and endElement does not
		// check ok for them, so a configuration element after a failure is still compared and
		// stored.
		if(qName.equalsIgnoreCase(Comunes.ATRIBUTO_P_XML_CONFIGURACION)){	
			configurationRow = new ConfigurationRow();
			configurationRow.setCodigoFeria(Comunes.CODIGO_FERIA);
			
			// Attribute names match case-insensitively; unknown attributes are ignored.
			for (int i = 0; i < attributes.getLength(); i++) {
				if(attributes.getQName(i).equalsIgnoreCase(Comunes.ATRIBUTO_DESCRIPCION_XML_CONFIGURACION)){	
					configurationRow.setDescripcion(attributes.getValue(i));
				}else if(attributes.getQName(i).equalsIgnoreCase(Comunes.ATRIBUTO_VALOR_XML_CONFIGURACION)){	
					configurationRow.setValor(attributes.getValue(i));
				}else if(attributes.getQName(i).equalsIgnoreCase(Comunes.ATRIBUTO_ID_XML_CONFIGURACION)){	
					configurationRow.setId(attributes.getValue(i));
				}
			}		
		}
		
		// Once ok is false no new file row is built, so listaFicherosRow keeps the last row parsed
		// before the failure.
		if(ok) {
			if(qName.equalsIgnoreCase(Comunes.ATRIBUTO_F_XML_LISTA_FICHEROS)){	
				listaFicherosRow = new ListaFicherosRow();
				listaFicherosRow.setCodigoFeria(Comunes.CODIGO_FERIA);
				for (int i = 0; i < attributes.getLength(); i++) {
					if(attributes.getQName(i).equalsIgnoreCase(Comunes.ATRIBUTO_NOMBRE_XML_LISTA_FICHEROS)){	
						listaFicherosRow.setNombre(attributes.getValue(i));
					}else if(attributes.getQName(i).equalsIgnoreCase(Comunes.ATRIBUTO_TIPO_XML_LISTA_FICHEROS)){	
						listaFicherosRow.setTipo(attributes.getValue(i));
					}else if(attributes.getQName(i).equalsIgnoreCase(Comunes.ATRIBUTO_TAMANIO_XML_LISTA_FICHEROS)){	
						// Size and version must be decimal numbers; otherwise parseLong or
						// parseInt throws, which ends the parse and makes processRows return
						// false.
						listaFicherosRow.setTamanio(Long.parseLong(attributes.getValue(i)));
					}else if(attributes.getQName(i).equalsIgnoreCase(Comunes.ATRIBUTO_VERSION_XML_LISTA_FICHEROS)){	
						listaFicherosRow.setVersion(Integer.parseInt(attributes.getValue(i)));
					}
				}
			}
		} else {
			if(eventoDescarga != null) {
				eventoDescarga.ErrorAlDescargarFicheros();
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		try {
			if(qName.equalsIgnoreCase(Comunes.ATRIBUTO_P_XML_CONFIGURACION)){	
				// Only the configuration row whose description is the version-date key is
				// compared, and only while no update is marked pending, so a pending flag raised
				// by an earlier row makes later ones skip.
				if(configurationRow.getDescripcion().equalsIgnoreCase(Comunes.FECHA_VERSION) && !Comunes.actualizacionPendiente){
					if(cargaInicial) {
						downloadConfigurationRowInicial(configurationRow);
					} else {
						downloadConfigurationRow(configurationRow);
					}
				}
				
			} else if(qName.equalsIgnoreCase(Comunes.ATRIBUTO_F_XML_LISTA_FICHEROS)){
				// Each file row's outcome becomes ok, so the first row that returns false stops
				// every later row from being downloaded.
				if(ok) {
					if(cargaInicial) {
						ok = downloadListaFicherosRowInicial(listaFicherosRow);
					} else {
						ok = downloadListaFicherosRow(listaFicherosRow);
					}
				}
			}
			
		} catch (SocketTimeoutException sockEx) {
		    // The download methods log, record the error and rethrow; here the failure becomes ok
		    // = false and the parse carries on with every later file row skipped.
		    Log.e(TAG, "SocketTimeoutException " + sockEx);
		    ok = false;
	    	// Only a timeout is recorded here, as an error with the update still pending; the other
	    	// branches write nothing to the update log.
	    	Comunes.guardaDatosActualizacion(db,Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, Comunes.CON_ACTUALIZACION_PENDIENTE, null);
		    sockEx.printStackTrace();
	    } catch (MalformedURLException muex) {
	        Log.e(TAG, "Malformed URL: " + muex);
	        ok = false;
	        muex.printStackTrace();
	    } catch (IOException e) {
	        Log.d(TAG, "IOException: " + e);
	        ok = false;
	        e.printStackTrace();

	    } catch (Exception e) {
			// Any other failure, including ones thrown by the configuration methods, ends the same
			// way without a log entry.
			ok = false;
			e.printStackTrace();
	    }
	}
	
	/**
	 * Returns true only when the document was read whole and every file row succeeded. The
	 * database and the file are always closed at the end.
	 */
	public boolean processRows(File xml, String encoding) throws Exception {

    	boolean result = false;
    	InputStream inputStream = null;

    	try {    
	    
			// The file is read as bytes; the encoding is forced only when the caller passes
			// something other than Comunes.ENCODING_NO, otherwise the parser takes it from the
			// document.
			inputStream = new FileInputStream(xml);
			InputSource inputSource = new InputSource(inputStream);
			if (!encoding.equals(Comunes.ENCODING_NO))
				inputSource.setEncoding(encoding);
		    SAXParserFactory factory = SAXParserFactory.newInstance();
		    SAXParser parser = factory.newSAXParser();
		    XMLReader xmlreader = parser.getXMLReader();
		    xmlreader.setContentHandler(this);
		    // parse returns only after the whole document has gone through startElement and
		    // endElement, so every download happens inside this call.
		    xmlreader.parse(inputSource);
		    
	    } catch (SocketTimeoutException sockEx) {
	        Log.e(TAG, "SocketTimeoutException " + sockEx);
	        ok = false;
	    } catch (MalformedURLException muex) {
	        Log.e(TAG, "Malformed URL: " + muex);
	        ok = false;
	    } catch (IOException e) {
	        Log.d(TAG, "IOException: " + e);
	        ok = false;
	    } catch (Exception e) {
	        Log.e(TAG, "Exception: " + e);
	        ok = false;
	    } finally {
		  	  // db is closed here even though each download method opens and closes it itself; an
		  	  // IOException from closing the stream escapes this method.
		  	  db.close();
		  	  if (inputStream != null) inputStream.close();
	    }
	    
	    // ok is never set back to true, so a second call on the same instance after any failure
	    // also returns false.
	    if(ok)
	    	result = true;
    	
	    return result;
    }
	
	/**
	 * Download Configuration Row
	 * 
	 * @param rowServer
	 * @return
	 */
	public boolean downloadConfigurationRow(ConfigurationRow rowServer) throws Exception {
		
		// Returns true after storing the server row when no local row exists or the server date is
		// later; false when the stored date is equal or later.
		boolean okDescargaRow=true;
		
		try {
			db.open();
			// The row is looked up by the key "Fecha_Version"; both dates come from the value
			// field.
			ConfigurationRow rowConfigurationLocal = db.getRowConfiguracion(Comunes.FECHA_VERSION_ID, Comunes.CODIGO_FERIA);
			
			DateFormat dateFormatLog = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			
	    	// Both values must match dd/MM/yyyy HH:mm:ss; a value that does not parse throws
	    	// ParseException, which the catch below records and rethrows.
	    	Date fechaRowServer = dateFormatLog.parse(rowServer.getValor());
	    	Date fechaRowLocal = null;
	    	
	    	if(rowConfigurationLocal != null) {
	    		fechaRowLocal = dateFormatLog.parse(rowConfigurationLocal.getValor());
	    	}
		    // A missing local row is a first load and leaves the pending flag alone; an older
		    // local date raises actualizacionPendiente, which makes endElement skip any further
		    // version-date rows.
		    if( (rowConfigurationLocal == null) || (rowConfigurationLocal != null && fechaRowLocal.before(fechaRowServer)) ) {

		    	if(rowConfigurationLocal != null) {
		    		Comunes.actualizacionPendiente = true;
		    	}
	    		
		    	db.insertRowConfiguracion(rowServer);
		    	
		    	// Left holding the server date once the new row is stored.
		    	Comunes.FECHA_CONFIG_SERVER = rowServer.getValor();
		    	
		    } else {
		    	okDescargaRow = false;
		    	//No hay actualizaciones pendientes
		    	Comunes.actualizacionPendiente = false;
		    }
		} catch (Exception ex) {
			Log.e(TAG, "Error copiando row de configuración a directorio destino en catálogo. ex: " + ex);
			// The error is recorded without the pending-update marker, unlike the file-row
			// failures.
			Comunes.guardaDatosActualizacion(db,Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, null, null);
			throw ex;
		} finally {
	  	  db.close();
	    }
    	 	
		return okDescargaRow;
	}
	
	/**
	 * Método para descargar la informacion de la Fecha de version del servidor por primera vez
	 * 
	 * @param rowServer
	 * @return
	 * @throws Exception
	 */
	public boolean downloadConfigurationRowInicial(ConfigurationRow rowServer) throws Exception {
		
		// Same date comparison as downloadConfigurationRow, but the pending flag is cleared first,
		// so an equal or later local date leaves it false instead of setting it explicitly.
		boolean okDescargaRow = true;
		
		try {
			db.open();
			ConfigurationRow rowConfigurationLocal = db.getRowConfiguracion(Comunes.FECHA_VERSION_ID, Comunes.CODIGO_FERIA);
			
			DateFormat dateFormatLog = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			
	    	Date fechaRowServer = dateFormatLog.parse(rowServer.getValor());
	    	Date fechaRowLocal = null;
	    	
	    	if(rowConfigurationLocal != null) {
	    		fechaRowLocal = dateFormatLog.parse(rowConfigurationLocal.getValor());
	    	}
	    	
	    	//No hay actualizaciones pendientes ya que es la inicial
	    	Comunes.actualizacionPendiente = false;
	    	
		    if( (rowConfigurationLocal == null) || (rowConfigurationLocal != null && fechaRowLocal.before(fechaRowServer)) ) {

		    	if(rowConfigurationLocal != null) {
		    		Comunes.actualizacionPendiente = true;
		    	}
	    		
		    	db.insertRowConfiguracion(rowServer);
		    	
		    	Comunes.FECHA_CONFIG_SERVER = rowServer.getValor();
		    	
		    } else {
		    	okDescargaRow = false;
		    }
		} catch (Exception ex) {
			Log.e(TAG, "Error copiando row de configuración a directorio destino en catálogo. ex: " + ex);
			Comunes.guardaDatosActualizacion(db,Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, null, null);
			throw ex;
		} finally {
	  	  db.close();
	    }
    	 	
		return okDescargaRow;
	}
	
	/**
	 * Download Lista Ficheros Row
	 * 
	 * @return
	 */
	public boolean downloadListaFicherosRow(ListaFicherosRow rowServer) throws Exception {
		
		// Stays true when the stored version is already equal or higher, so an up-to-date file
		// counts as success without a download.
		boolean okDescargaRow=true;

		try {
			db.open();
			
			ListaFicherosRow rowListaFichLocal = db.getRowListaFicheros(rowServer.getNombre(), rowServer.getTipo(), Comunes.CODIGO_FERIA);
			
			int versionLocal = 0;
			int versionServer = rowServer.getVersion(); 
			
			if(rowListaFichLocal != null) {
				versionLocal = rowListaFichLocal.getVersion();
			}
			
			// Example: stored version 3 and server version 4 takes this branch; 4 and 4 skips it.
			// The counters below are bumped before the download, so they include files that later
			// fail.
			if(rowListaFichLocal == null || (rowListaFichLocal != null && versionLocal < versionServer)) {
				//Guardamos los datos totales de los ficheros que se van a descargar
		    	Comunes.numFichDescargados++;
		    	// Bytes become megabytes: a size of 2097152 adds 2.0.
		    	Comunes.tamFichDescargados += listaFicherosRow.getTamanio()/(1024.0*1024); //Paso de bytes a MB
		    	
					if(eventoDescarga != null) {
						eventoDescarga.FicheroADescargar(rowServer.getNombre());
					}
					
					//Variable donde guardaremos la url del fichero que hay que descargar según su tipo
					String urlFicheroDescargar = "";
					//Objeto File local para guardar el nuevo fichero que se va a descargar
					File ficheroLocal = null; 
					//Componemos la URL del fichero a descargar según el tipo
					if(rowServer.getTipo().equalsIgnoreCase("img")) {
						urlFicheroDescargar = Comunes.APP_PATH_FERIA + "&Tipo=" + Comunes.TipoFichero.Imagen.getTipo() + "&Fichero=" + rowServer.getNombre();
						ficheroLocal = ficheroEnDirectorio(Comunes.SD_PATH_IMG, rowServer.getNombre());
					}else if(rowServer.getTipo().equalsIgnoreCase("rec")) {
						urlFicheroDescargar = Comunes.APP_PATH_FERIA + "&Tipo=" + Comunes.TipoFichero.Recurso.getTipo() + "&Fichero=" + rowServer.getNombre();
						ficheroLocal = ficheroEnDirectorio(Comunes.SD_PATH_RECURSO, rowServer.getNombre());
					}else if(rowServer.getTipo().equalsIgnoreCase("xml")) {
						urlFicheroDescargar = Comunes.APP_PATH_FERIA + "&Tipo=" + Comunes.TipoFichero.Xml.getTipo() + "&Fichero=" + rowServer.getNombre();
						ficheroLocal = ficheroEnDirectorio(Comunes.SD_PATH_XML, rowServer.getNombre());
					} 
		
		       		// For a type other than img, rec or xml the URL is still empty and
		       		// ficheroLocal still null when they reach the downloader. A false result skips
		       		// the version update below, so the stored version stays old.
		       		okDescargaRow = downloader.downloadUrl(urlFicheroDescargar, ficheroLocal, true);
		            if(okDescargaRow){
		            	//Comprobamos si el fichero descargado tiene que guardarse también en formato JSON
		            	if(rowServer.getNombre().equalsIgnoreCase(Comunes.EXPOSITORES_FICHAS_XML)) {
		            		// Three named XML files are also saved in JSON form through FileUtils,
		            		// each paired with its own service URL constant.
		            		FileUtils.guardarFicheroFormatoJSON(Comunes.EXPOSITORES_FICHAS_XML, Comunes.EXPOSITORES_FICHAS_URL_SERVICIO_JSON);
		            		
		            	} else if(rowServer.getNombre().equalsIgnoreCase(Comunes.EXPOSITORES_LOGO_XML)) {
		            		FileUtils.guardarFicheroFormatoJSON(Comunes.EXPOSITORES_LOGO_XML, Comunes.EXPOSITORES_LOGO_URL_SERVICIO_JSON);
		            		
		            	} else if(rowServer.getNombre().equalsIgnoreCase(Comunes.EXPOSITORES_XML)) {
		            		//Guardamos el fichero en formato JSON
		            		FileUtils.guardarFicheroFormatoJSON(Comunes.EXPOSITORES_XML, Comunes.EXPOSITORES_URL_SERVICIO_JSON);
		            	}
		            	
		            	// The new version is recorded only once the file is saved, so a failed download
		            	// is retried on the next update.
		            	if(rowListaFichLocal == null) {
		            		db.insertRowListaFicheros(rowServer);
		            	} else {
		            		// The row is read again by the row's own codigoFeria, then inserted if
		            		// it is no longer there and updated otherwise.
		            		ListaFicherosRow rowListaFicheros = db.getRowListaFicheros(rowServer.getNombre(), rowServer.getTipo(), rowServer.getCodigoFeria());
		            		if(rowListaFicheros == null){
		            			db.insertRowListaFicheros(rowServer);
		            		} else {
		            			db.updateRowListaFicheros(rowServer);
		            		}
		            	}
		            } else {
		            	okDescargaRow = false;
		            }
			}		        
    	} catch (SocketTimeoutException sockEx) {
    		// Each catch logs the file name, records an error with the update still pending, and
    		// rethrows so endElement sets ok to false.
    		Log.e(TAG, "SocketTimeoutException - Error en método downloadListaFicherosRow al procesar el fichero " + rowServer.getNombre());
	    	Comunes.guardaDatosActualizacion(db,Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, Comunes.CON_ACTUALIZACION_PENDIENTE, null);
    		throw sockEx;
		   } catch (MalformedURLException muex) {
    		Log.e(TAG, "Malformed URL - Error en método downloadListaFicherosRow al procesar el fichero " + rowServer.getNombre());
	    	Comunes.guardaDatosActualizacion(db,Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, Comunes.CON_ACTUALIZACION_PENDIENTE, null);
	    	throw muex;
       } catch (IOException e) {
    		Log.d(TAG, "IOException - Error en método downloadListaFicherosRow al procesar el fichero " + rowServer.getNombre());
	    	Comunes.guardaDatosActualizacion(db,Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, Comunes.CON_ACTUALIZACION_PENDIENTE, null);
	    	throw e;
       } catch (Exception ex) {
    		Log.e(TAG, "IOException - Error en método downloadListaFicherosRow al procesar el fichero " + rowServer.getNombre());
	    	Comunes.guardaDatosActualizacion(db,Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, Comunes.CON_ACTUALIZACION_PENDIENTE, null);
    		throw ex;
       } finally {
			db.close();
       }
    	    
    	return okDescargaRow;
	}
	
	/**
	 * Resolves nombre inside directorio and rejects, with an IOException, any name whose canonical
	 * path leaves it, such as one starting with ../. The separator is appended to the base so that
	 * a sibling like base2/a is not taken as being under base.
	 */
	private static File ficheroEnDirectorio(String directorio, String nombre) throws IOException {
		File fichero = FileUtils.getFile(directorio + "/" + nombre);
		String base = new File(directorio + "/").getCanonicalPath();
		String prefijo = base.endsWith(File.separator) ? base : base + File.separator;
		if (!fichero.getCanonicalPath().startsWith(prefijo)) {
			throw new IOException("Nombre de fichero no válido: " + nombre);
		}
		return fichero;
	}
	
	/**
	 * Solo se va a utilizar en la carga inicial de datos.
	 * Download Lista Ficheros Row
	 * 
	 * @return
	 */
	public boolean downloadListaFicherosRowInicial(ListaFicherosRow rowServer) throws Exception {
		
		// Initial load: no file is fetched and no counters change; the server row is only inserted
		// or updated when it is new or of higher version, and the result is true unless an
		// exception is thrown.
		boolean okDescargaRow = true;

		try {
			db.open();
			
			ListaFicherosRow rowListaFichLocal = db.getRowListaFicheros(rowServer.getNombre(), rowServer.getTipo(), rowServer.getCodigoFeria());
			
			int versionLocal = 0;
			int versionServer = rowServer.getVersion(); 
			
			if(rowListaFichLocal != null) {
				versionLocal = rowListaFichLocal.getVersion();
			}
			
			if(rowListaFichLocal == null || (rowListaFichLocal != null && versionLocal < versionServer)) {
		    	
		    	if(rowListaFichLocal == null) {
		    		db.insertRowListaFicheros(rowServer);
		    	} else {
		    		ListaFicherosRow rowListaFicheros = db.getRowListaFicheros(rowServer.getNombre(), rowServer.getTipo(), rowServer.getCodigoFeria());
		    		if(rowListaFicheros == null){
		    			db.insertRowListaFicheros(rowServer);
		    		} else {
		    			db.updateRowListaFicheros(rowServer);
		    		}
		    		
		    	}
			}
	    	
       } catch (Exception ex) {
    		Log.e(TAG, "IOException - Error en método downloadListaFicherosRow al procesar el fichero " + rowServer.getNombre());
	    	Comunes.guardaDatosActualizacion(db,Comunes.obtenerFechaActual(), Comunes.ESTADO_ERROR, Comunes.APP_PATH, Comunes.CON_ACTUALIZACION_PENDIENTE, null);
    		throw ex;
       } finally {
			db.close();
       }
    	    
    	return okDescargaRow;
	}
}
