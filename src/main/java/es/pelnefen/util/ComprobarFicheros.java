package es.pelnefen.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import es.pelnefen.Comunes;
import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.DatosActualizacionRow;
import es.pelnefen.service.EnviarLogErrorService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Esta clase se encarga de realizar ciertas comprobaciones sobre los 
 * ficheros de la aplicación, para convenientemente borrar datos de la 
 * base de datos y borrar ficheros o restaurarlos desde los assets, según 
 * sea conveniente.
 */
public class ComprobarFicheros {

	/*
	 * Ficheros sensibles que, si faltan en la SD, se restauran desde los assets
	 * en lugar de reiniciar la descarga de ficheros.
	 */
	private final String SENSIBLE_FILE_NO_RESTART_IMG_RECINTO = "xml/imgrecinto.xml";
	private final String SENSIBLE_FILE_NO_RESTART_IMG_STANDS = "xml/imgstands.xml";
	private final String SENSIBLE_FILE_NO_RESTART_INDICE_STANDS_EMPRESAS = "xml/indice_stands_empresas.xml";
	
	private Context ctx;
	private DatosAdapter db;
	private List<String> sensibleFilesList = new ArrayList<String>();
	
	/**
	 * Constructor del objeto.
	 */
	public ComprobarFicheros(Context contex) {
		ctx = contex;
		
		db = new DatosAdapter(ctx);
		
		// Rellenamos la lista de ficheros sensibles
		sensibleFilesList.add("recurso/cabecera_feria.jpg");
		sensibleFilesList.add("recurso/configuracion.xml");
		sensibleFilesList.add("recurso/listaficheros.xml");
		sensibleFilesList.add("recurso/traducciones_fijas.xml");
		sensibleFilesList.add(SENSIBLE_FILE_NO_RESTART_INDICE_STANDS_EMPRESAS);
		sensibleFilesList.add(SENSIBLE_FILE_NO_RESTART_IMG_RECINTO);
		sensibleFilesList.add(SENSIBLE_FILE_NO_RESTART_IMG_STANDS);
	}
	
	/**
	 * Obtenemos los ficheros que deben existir, para comprobar su existencia. En caso de no existir
	 * en la SD, los ficheros que no obligan a reiniciar se intentan volver a generar a partir de
	 * los Assets; si falta cualquier otro, se borran los datos de actualización y el directorio
	 * de la aplicación y se envía un log de error.
	 */
	public void doComprobarFicherosSensibles() throws Exception {
		
		// A version change wipes the update rows and fair folders itself, so checking files that
		// were just deleted would only report them as missing.
		if (checkIfIsNewVersion()) {
			// Terminamos inmediatamente.
			return;
		}
		
		db.open();
		List<DatosActualizacionRow> datosActualizaciones = db.getAllRowDatosActualizacionRows();
		db.close();
		
		boolean faltaFichero = false;
		String ficheros = "";
		
		// With no update rows nothing was downloaded yet, so no file is checked and faltaFichero
		// stays false.
		if (!datosActualizaciones.isEmpty()) {
			
			// Every path here is built as SD_PATH + "/PELNEFEN/" + fair code, so a missing root
			// folder means no fair on the SD has its files and every update row is deleted at
			// once.
			File pelnefenDirectory = new File(Comunes.SD_PATH + "/" + "PELNEFEN/");
			
			if (!pelnefenDirectory.exists()) {
				// Si el directorio "PELNEFEN" no existe entonces borramos los datos de actualización.
				db.open();
				db.deleteAllRows();
				db.close();
			} else {
			
				for (DatosActualizacionRow row : datosActualizaciones) {
					
					// Rows with a null or empty fair code are skipped; that code would point the
					// checked path at the PELNEFEN root.
					if (row != null && row.getCodigoFeria() != null && !row.getCodigoFeria().isEmpty()) {
						
						File SDFairDirectory = new File(Comunes.SD_PATH + "/" + "PELNEFEN/" + row.getCodigoFeria());
						
						if (!SDFairDirectory.exists()) {
							// Si el directorio de la feria no existe entonces borramos los datos
							// de actualización para esa feria.
							db.open();
							db.deleteAllRowsByCodigoFeria(row.getCodigoFeria());
							db.close();
						} else {
							
							for (String fichero : sensibleFilesList) {
								
								String rutaFichero = Comunes.SD_PATH + "/" + "PELNEFEN/" + row.getCodigoFeria() + "/" + fichero;
								File fic = new File(rutaFichero);
								if (!fic.exists()) {
									
									// Only these three XML files can be rebuilt from the assets;
									// any other missing sensitive file marks the whole download as
									// broken.
									if (fichero.equals(SENSIBLE_FILE_NO_RESTART_IMG_RECINTO)
											|| fichero.equals(SENSIBLE_FILE_NO_RESTART_IMG_STANDS)
											|| fichero.equals(SENSIBLE_FILE_NO_RESTART_INDICE_STANDS_EMPRESAS)) {
										
										// Se restaura desde los assets si el fichero existe en ellos
										String rutaFicheroOriginal = "www/datos/ferias/" + row.getCodigoFeria() + "/" + fichero;
										
										// The asset folder is listed first so a file that was
										// never packaged for this fair is silently left missing
										// instead of making open() throw.
										String[] filesList = ctx.getApplicationContext().getAssets().list("www/datos/ferias/" + row.getCodigoFeria() + "/" + fichero.substring(0, fichero.lastIndexOf('/')));
										
										// The name after the last slash is compared, e.g.
										// "xml/imgstands.xml" is looked up as "imgstands.xml"
										// inside the "xml" asset folder.
										if (Arrays.asList(filesList).contains(fichero.substring(fichero.lastIndexOf('/')+1, fichero.length()))) {
										
											InputStream in = ctx.getApplicationContext().getAssets().open(rutaFicheroOriginal);
									        OutputStream out = null;
									        try {
									        out = new FileOutputStream(rutaFichero);
									        byte[] buffer = new byte[1024];
									        int read;
									        
									        for(;;){
									        	read = in.read(buffer);
									            if(read != -1){
									              out.write(buffer, 0, read);
									            } else break;
									        }
									        
									        out.flush();
									        } finally {
									        	in.close();
									        	if (out != null) out.close();
									        }
										}
									} else {
									
										faltaFichero = true;
										// Each entry ends with a comma so the last one can be cut
										// off when the log message is built.
										ficheros += " feria " + row.getCodigoFeria() + ", fichero: " + fichero + ",";
									}
								}
							}
						}
					}
				}
			}
		}
		
		if (faltaFichero) {
			
			/*
			 * Se borran todos los datos de descarga de ficheros de actualizaciones de las ferias
			 * y el directorio de la aplicación, y se envía un log con los ficheros que faltan.
			 */
			db.open();
			db.deleteAllRows();
			db.close();
			
			// The update rows are deleted before the folder so the database never lists downloads
			// whose files are gone.
			FileUtils.deleteDir(new File(Comunes.SD_PATH + "/" + "PELNEFEN/"));
			
			// The last character is dropped to remove the trailing comma; ficheros is never empty
			// here, because faltaFichero is only set together with an appended entry.
			String paramWS = "mensaje=" + URLEncoder.encode("APPCLIENT: Se ha producido un error en la gestión de ficheros: " + ficheros.substring(0, ficheros.length()-1)) + "&categoria=2";
			
			EnviarLogErrorService enviarLogs = new EnviarLogErrorService();
        	enviarLogs.execute(Comunes.LOG_ERROR_COMPROBACION_FICHEROS_WS_DESA + paramWS);
		}
	}
	
	/**
	 * Mira si es una nueva versión de la aplicación; en ese caso borra los datos de actualización
	 * y los directorios de las ferias, y guarda la nueva versión.
	 * 
	 * @return true si es una nueva versión de la aplicación
	 * @throws PackageManager.NameNotFoundException 
	 */
	private boolean checkIfIsNewVersion() throws PackageManager.NameNotFoundException {
		
		boolean isNewVersion = false;
		
		// The rows are read before the version check because the version path deletes them but
		// still needs the fair codes to remove their folders.
		db.open();
		List<DatosActualizacionRow> datosActualizaciones = db.getAllRowDatosActualizacionRows();
		db.close();

		PackageManager manager = ctx.getPackageManager();
		PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
		
		int currentVersionCode = info.versionCode;
		
		db.open();
		int dbVersionCode = db.getAppVersionCode();
		db.close();
		
		// A stored value of -1 means no version was saved yet; a lower stored code means an
		// upgrade, while an equal or higher one leaves everything as it is.
		if (dbVersionCode != -1 && dbVersionCode < currentVersionCode) {
			
			String dbVersionCodeString = currentVersionCode + "";
			
			db.open();
			
			/*
			 * Se borran los datos de la Base de Datos y posteriormente se guarda
			 * la nueva versión de la aplicación, para futuras comprobaciones.
			 */
			db.deleteAllRows();
			db.updateAppVersionCode(dbVersionCodeString);
			
			db.close();
			
			// Borramos los directorios de las ferias.
			// Se da la opción que la versión anterior a esta hubiese descargado ferias o no.
			if (!datosActualizaciones.isEmpty()) {
				for (DatosActualizacionRow row : datosActualizaciones) {
					FileUtils.deleteDir(new File(Comunes.SD_PATH + "/" + "PELNEFEN/" + row.getCodigoFeria()));
				}
			} else {
				// Without update rows only the default fair's folder is removed, since there are
				// no other known fair codes.
				FileUtils.deleteDir(new File(Comunes.SD_PATH + "/" + "PELNEFEN/" + Comunes.CODIGO_FERIA));
			}
			
			isNewVersion = true;
			
		} else if (dbVersionCode == -1) {
			
			// Se añade por primera vez a la base de datos
			String dbVersionCodeString = currentVersionCode + "";
			
			db.open();
			// On the first run the version is only stored, and false is returned so the file check
			// still goes ahead.
			db.insertRowConfiguracionPN("VersionCode", dbVersionCodeString);
			db.close();
		}
		
		return isNewVersion;
	}

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public DatosAdapter getDb() {
		return db;
	}

	public void setDb(DatosAdapter db) {
		this.db = db;
	}

}
