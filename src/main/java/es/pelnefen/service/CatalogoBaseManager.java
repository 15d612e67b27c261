package es.pelnefen.service;

import android.content.res.AssetManager;
import android.util.Log;

import es.pelnefen.Comunes;
import es.pelnefen.db.DatosAdapter;
import es.pelnefen.plugins.IEventsDescargaFicheros;
import es.pelnefen.util.FileUtils;

import java.io.File;

/**
 * @info <pre>	Controlador base de actualización de datos, de descarga o instalación de recursos
 *			 	y del mecanismo de la verificación de actualizaciones pendientes.</pre>
 */
public class CatalogoBaseManager {
	
	/**
	 * Tag used for every Log call in this class; the subclass declares its own.
	 */
	private static final String TAG = "CatalogoBaseManager";
	
	protected DatosAdapter db = null;

	/**
	 * Stays null when built with the (db, documentsDir) constructor, so
	 * dowloadFilesConfigFromServer then throws inside its try and returns false.
	 */
	protected Downloader downloader = null;
	
	protected File documentsDir = null;
	
	protected AssetManager assetMgr = null;

	public IEventsDescargaFicheros eventoDescargaFich = null;
	
	/**
	 * Crea un manager para la descarga de ficheros (Catalogo, Feria, Stand)
	 * con el puntero desde el AssetManager de la aplicación.
	 * 
	 * @param assetMgr puntero AssetManager de la aplicación.
	 */
	public CatalogoBaseManager(AssetManager assetMgr, DatosAdapter db, File documentsDir) {
		this.assetMgr = assetMgr;
		this.downloader = new Downloader();
		this.db = db;		
		this.documentsDir = documentsDir;
	}
	
	/**
	 * Crea un manager para la descarga de ficheros (Catalogo, Feria, Stand)
	 * sin AssetManager ni Downloader.
	 * 
	 * @param db - Database Conexion de la bd.
	 * @param documentsDir - Ruta donde se va a volcar la descarga.
	 */
	public CatalogoBaseManager(DatosAdapter db, File documentsDir) {
		this.db = db;		
		this.documentsDir = documentsDir;
	}

	/**
	 * Crea un manager para la descarga de ficheros (Catalogo, Feria, Stand)
	 * con un evento al que tiene que informar de cada archivo descargado.
	 * 
	 * @param db - Database Conexion de la bd.
	 * @param documentsDir - Ruta donde se va a volcar la descarga.
	 * @param eventoDescarga - Evento al que informar.
	 */
	public CatalogoBaseManager(DatosAdapter db, File documentsDir, IEventsDescargaFicheros eventoDescarga) {
		// No AssetManager is kept here, so assetMgr stays null unless a subclass sets it.
		this.downloader = new Downloader();
		this.db = db;		
		this.documentsDir = documentsDir;
		this.eventoDescargaFich = eventoDescarga;		
	}		
	
	
	
	/*
	 * ---------------------------------------------------------------
	 * METODOS PROTECTED (de ayuda para los extendidos)
	 * ---------------------------------------------------------------
	 */	
	
	/**
	 * Descarga los ficheros de configuración y lista de ficheros del servidor.
	 * @return true si ambos ficheros se han descargado correctamente.
	 */
	protected boolean dowloadFilesConfigFromServer() {
		
		// Stays false on every early return, so a failed first download skips the second one.
		boolean result = false;
		
		try {
			/************************/			
			/*     CONFIGURACIÓN    */			
			/************************/			

			String urlFicheroDescargar = (Comunes.APP_PATH_FERIA+"&Tipo=R&Fichero=" + Comunes.CONFIGURACION_FILE_NAME_SERVER);

			File downloadFile = FileUtils.getFile(Comunes.CONFIGURACION_URL_NAME_LOCAL);

			// Each file adds one to Comunes.numFichDescargados and its size in MB to
			// Comunes.tamFichDescargados only after a successful download; 2,097,152 bytes add
			// 2.0.
			boolean okDownload = downloader.downloadUrl(urlFicheroDescargar, downloadFile, true);

			if(!okDownload) {
				String msgError = "Error bajando configuracion.xml del servidor.";
				Log.e(TAG,msgError);
				return result;
			} else {
				Comunes.numFichDescargados++;
				Comunes.tamFichDescargados += downloadFile.length() / 1048576.0; // MB
				
				// Gestionamos evento de nuevo fichero a descargar.
				if(eventoDescargaFich!=null) {
					// The listener is told only after the file is already on disk, and only when
					// one was given.
					eventoDescargaFich.FicheroADescargar(Comunes.CONFIGURACION_FILE_NAME_SERVER);
				}
			}
			

			/************************/			
			/*   LISTA DE FICHEROS */			
			/************************/			

			String urlFicheroDescargar2 = (Comunes.APP_PATH_FERIA+"&Tipo=R&Fichero=" + Comunes.LISTA_FICHEROS_FILE_NAME_SERVER);

			File downloadFile2 = FileUtils.getFile(Comunes.LISTA_FICHEROS_URL_NAME_LOCAL);

			boolean okDownload2 = downloader.downloadUrl(urlFicheroDescargar2, downloadFile2, true);


			if(!okDownload2) {
				String msgError = "Error bajando listaficheros.xml del servidor.";
				Log.e(TAG, msgError);
				return result;
			} else {
				Comunes.numFichDescargados++;
				// Dividing by 1048576.0 keeps the fraction: 524288 bytes add 0.5 MB.
				Comunes.tamFichDescargados += downloadFile2.length() / 1048576.0; // Lo pongo en MB

				//Gestionamos evento de nuevo fichero a descargar.
				if(eventoDescargaFich!=null) {
					eventoDescargaFich.FicheroADescargar(Comunes.LISTA_FICHEROS_FILE_NAME_SERVER);
				}								

			}
			
			// Todo correcto hasta aquí
			result = true;
			
		} catch (Exception OutEx) {						
			// Any exception, including a null downloader, is reported as false, with nothing
			// logged and the counters kept for any file already fetched.
			result = false;
		}
	
		return result;
	}


	
}
