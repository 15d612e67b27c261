package es.pelnefen.util;

import android.content.res.AssetManager;
import android.os.Environment;

import es.pelnefen.Comunes;
import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.DatosActualizacionRow;
import es.pelnefen.plugins.IEventsDescargaFicheros;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Clase con métodos de utilidad para ficheros.
 */
public class FileUtils {

	/**
	 * Deletes depth first and stops at the first child that cannot be deleted, returning false and
	 * leaving the rest in place; a plain file is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		
		if (dir.isDirectory()) {
			String[] children = dir.list();
			
			for (int i = 0; i < children.length; i++) {
				// A directory can only be deleted once it is empty, so every child must be removed
				// first.
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		
		// The directory is now empty so delete it
		
		return dir.delete();
	}
	
	/**
	 * Obtiene el árbol de directorios y nombre de un fichero. Añade los directorios necesarios.
	 * 
	 * @param path directorio raíz
	 * @param file ruta interna y nombre del fichero
	 * @return objeto File correspondiente al fichero
	 */
	public static File getFile(File path, String file) {
		
		// Everything before the last slash is treated as subfolders under path and created; e.g.
		// "xml/a/b.xml" creates path/xml/a and returns path/xml/a/b.xml.
		int iFinPath = file.lastIndexOf("/");
		
		String fileName = file;
		
		if (iFinPath != -1) {
			String pathName = file.substring(0, iFinPath);
			fileName = file.substring(iFinPath + 1);
			path = new File(path, pathName);
			// Only the folders are created here; the file itself is not.
			path.mkdirs();
		}
		
		return new File(path, fileName);
	}
	
	/**
	 * Obtiene el objeto File correspondiente al fichero indicado.
	 * 
	 * @param fileName ruta y nombre del fichero
	 * @return objeto File correspondiente al fichero
	 */
	public static File getFile(String fileName) {
		
		return new File(fileName);
	}
	
	/**
	 * Procesa la ruta indicada (actualmente no realiza ninguna acción).
	 * 
	 * @param fichero el fichero a procesar
	 */
	public static void process(File fichero) {
	}
	
	/**
	 * Procesa el fichero de la ruta indicada y realiza la misma llamada recursiva
	 * para todos los ficheros del directorio.
	 * 
	 * @param parent Objeto que representa la ruta del fichero
	 */
	public static void visitAllDirsAndFiles(File parent) {
		// Visits the parent first (pre-order) and then each child, whether it is a file or a
		// folder.
		process(parent);
	
		if(parent.isDirectory()){
			
			String[] children = parent.list();
			for(int i=0; i<children.length; i++){
				visitAllDirsAndFiles(new File(parent, children[i]));
			}
		}
	}
	
	/**
	 * Procesa el fichero de la ruta indicada y realiza la misma llamada recursiva
	 * para todos los directorios.
	 * 
	 * @param parent Objeto que representa la ruta del fichero
	 */
	public static void visitAllDirs(File parent) {
		
	    if(parent.isDirectory()){
	    	
	    	// Only folders are passed to process; plain files are never visited.
	    	process(parent);
	    	
	    	String[] children = parent.list();
	    	for(int i=0; i<children.length; i++){
	    		visitAllDirs(new File(parent, children[i]));
	    	}
	    }
	}
	
	/**
	 * Procesa el fichero de la ruta indicada y, si es un directorio, se realiza la misma llamada recursiva
	 * para todos los ficheros del directorio.
	 * 
	 * @param parent Objeto que representa la ruta del fichero
	 */
	public static void visitAllFiles(File parent) {
		
			if(parent.isDirectory()){
				String[] children = parent.list();
				for(int i=0; i<children.length; i++){
					visitAllFiles(new File(parent, children[i]));
				}
			}
			else{
				// Only leaf files are processed; folders are just walked through.
				process(parent);
			}
	}
	
	
	/**
	 * The streams are closed in finally, so the file handles are released even when the copy
	 * throws.
	 */
	public static void Copiar(File descargaFile, File destinoFile) throws Exception {
		
		InputStream in = new FileInputStream(descargaFile);
		OutputStream out = null;
		 
		byte[] buffer = new byte[1024];
		int len;
		
		try {
			
			out = new FileOutputStream(destinoFile);
			
			// Copy the bits from instream to outstream
			while ((len = in.read(buffer)) > 0){
				out.write(buffer, 0, len);
			}
			
			out.flush();
						
		} catch (Exception e) {
			
			throw e;
		} finally {
			
			in.close();
			if (out != null) out.close();
		}
	}
	
	/**
	 * A response other than 200 writes nothing and is thrown as an IOException, so the caller
	 * does not take the file as saved.
	 */
	public static void guardarFicheroFormatoJSON(String nombreFich, String rutaFichero) throws Exception {
		
        URL url = null;
        InputStream is = null;
        OutputStream out = null;
        HttpURLConnection ucon = null;

        try {
        	
            url = new URL(rutaFichero);
            ucon = (HttpURLConnection) url.openConnection();
            
            ucon.setRequestMethod("GET");
            
            // A connect or read step that stalls for more than 2 seconds fails with a
            // SocketTimeoutException, which is rethrown to the caller.
            ucon.setConnectTimeout(2000);
            ucon.setReadTimeout(2000);
            
            ucon.connect();
            
            if ( ucon.getResponseCode() == 200 ) {
            	
		        is = ucon.getInputStream();
		        
		        // The text before the first dot is kept and ".json" is added, e.g. "stands.v2.xml"
		        // is saved as "stands.json" under SD_PATH_XML.
		        String filePath = Comunes.SD_PATH_XML + "/" + nombreFich.split("\\.")[0] + Comunes.EXTENSION_JSON;
		        
		        out = new FileOutputStream(filePath);
		
		        // copy closes the output stream itself and reports failures only through its
		        // return value: a failed copy is thrown as an IOException.
		        boolean copiado = FileUtils.copy(is, out);
		        
		        is.close();
		        if (!copiado) throw new IOException("Error al guardar " + filePath);
            } else {
            	throw new IOException(rutaFichero + " responde " + ucon.getResponseCode());
            }
        } catch (SocketTimeoutException se) {
        	
        	throw se;
        } catch (MalformedURLException mue) {
        	
        	throw mue;
        } catch (IOException ioe){
         
        	throw ioe;
        } catch (Exception e) {
        	
        	throw e;
        } finally {
        	
            if (ucon != null) {
                ucon.disconnect();
            }
        }
		
	}
	
	/**
	 * Copies until end of stream and always closes fos, but never is; the caller is expected to
	 * close the input.
	 */
	protected static boolean copy(InputStream is, OutputStream fos) {
		
		boolean resul = true;
		byte[] buffer = new byte[1024];
		int len;
		
		try {
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			
		} catch (FileNotFoundException e) {
			
			resul = false;
		} catch (IOException e) {
			
			resul = false;
		} finally {
			
			try {
				fos.close();
			} catch (IOException e) {
				
				resul = false;
			}
		}
		
		return resul;
	}
	
	public static boolean CopiarFicherosConfigToSD(AssetManager assetMgr) {
		
		InputStream in = null;
		OutputStream out = null;
		boolean resul = true;
		byte[] buffer;
		int read;
		 
		try {

			// OPERACIONES CON EL FICHERO DE CONFIGURACION_NUEVO
			in = assetMgr.open(Comunes.ASSETS_PATH_RECURSO + "/" + Comunes.CONFIGURACION_FILE_NAME_SERVER);
			// The packaged copies are written under new names so the config and file list already
			// on the SD are not overwritten.
			out = new FileOutputStream(Comunes.SD_PATH_RECURSO + "/" + Comunes.CONFIGURACION_FILE_NAME_SERVER_NUEVO);
					
			buffer = new byte[1024];
			
			for(;;){
	            read = in.read(buffer);
	            if(read != -1){
	            	out.write(buffer, 0, read);
	            } else break;
	        }
			
			in.close();
	        out.flush();
	        out.close();
			
			// OPERACIONES CON EL FICHERO DE LISTA DE FICHEROS NUEVA
			in = assetMgr.open(Comunes.ASSETS_PATH_RECURSO + "/" + Comunes.LISTA_FICHEROS_FILE_NAME_SERVER);
			out = new FileOutputStream(Comunes.SD_PATH_RECURSO + "/" + Comunes.LISTA_FICHEROS_FILE_NAME_SERVER_NUEVO);
					
			buffer = new byte[1024];
				
			for(;;){
				
	            read = in.read(buffer);
	            
	            if(read != -1){
	            	out.write(buffer, 0, read);
	            } else break;
	        }
			
			in.close();
	        out.flush();
	        out.close();
			
		}
		catch (Exception e) { 
			
			// Any failure just returns false, and a file may be left half written; the open
			// streams are closed.
			resul = false;
			try { if (in != null) in.close(); if (out != null) out.close(); } catch (IOException ioe) { }
		}
		
		return resul;
	}	
	
	public static boolean CopiarAssetsToSD(AssetManager assetMgr, IEventsDescargaFicheros evento) throws Exception {
		
		InputStream in = null;
		OutputStream out = null;
		String estado = null;
		String[] listaFich = null;
		byte[] buffer;
		int read;
		
		try {
			
			// Comprobar estado del dispositivo.
			estado = Environment.getExternalStorageState();
			
			// Comprobar si la SD está montada y se puede escribir.
			if (!(Environment.MEDIA_MOUNTED.equals(estado) && checkFsWritable())) {
				
				Comunes.sd_soloLectura = true;
				
				return false;
			}
			
			//Chequeamos y creamos si fuera necesario, la estructura completa de directorios en la SD.
			File f = new File(Comunes.APP_PATH);
			
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			
			f = new File(Comunes.SD_PATH_IMG);
			
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			
			// Files are copied in the order img, recurso, xml, and each target folder is created
			// before its copy.
			listaFich = assetMgr.list(Comunes.ASSETS_PATH_IMG);
			
			//Copiamos los ficheros.
			for (String nombreFich : listaFich) {
				
				in = assetMgr.open(Comunes.ASSETS_PATH_IMG + "/" + nombreFich);
				out = new FileOutputStream(Comunes.SD_PATH_IMG + "/" + nombreFich);
						
				buffer = new byte[1024];
				
				for(;;){
		            read = in.read(buffer);
		            if(read != -1){
		              out.write(buffer, 0, read);
		            } else break;
		        }
				
				in.close();
		        out.flush();
		        out.close();
		        if(evento != null)
		        {
		        	// The counter is only advanced when a listener is given, so it matches
		        	// obtenerNumFicherosAssets only for runs that report progress.
		        	Comunes.numFichProcesadosAssets= Comunes.numFichProcesadosAssets+1; 
		        	evento.FicherosProcesados();
		        }
			}
			
			f = new File(Comunes.SD_PATH_RECURSO);
			
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			
			listaFich = assetMgr.list(Comunes.ASSETS_PATH_RECURSO);
			
			// Copiamos los ficheros
			for (String nombreFich : listaFich) {
				
				in = assetMgr.open(Comunes.ASSETS_PATH_RECURSO + "/" + nombreFich);
				out = new FileOutputStream(Comunes.SD_PATH_RECURSO + "/" + nombreFich);
						
				buffer = new byte[1024];
				
				for(;;){
		            read = in.read(buffer);
		            if(read != -1){
		              out.write(buffer, 0, read);
		            } else break;
		        }
				
				in.close();
		        out.flush();
		        out.close();
		        if(evento != null)
		        {
		        	Comunes.numFichProcesadosAssets= Comunes.numFichProcesadosAssets+1; 
		        	evento.FicherosProcesados();
		        }
			}
			
			f = new File(Comunes.SD_PATH_XML);
			
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			
			listaFich = assetMgr.list(Comunes.ASSETS_PATH_XML);
			
			//Copiamos los ficheros.
			for (String nombreFich : listaFich) {
				
				in = assetMgr.open(Comunes.ASSETS_PATH_XML + "/" + nombreFich);
				out = new FileOutputStream(Comunes.SD_PATH_XML + "/" + nombreFich);
						
				buffer = new byte[1024];
				
				for(;;){
		            read = in.read(buffer);
		            if(read != -1){
		              out.write(buffer, 0, read);
		            } else break;
		        }
				
				in.close();
		        out.flush();
		        out.close();
		        if(evento != null)
		        {
		        	Comunes.numFichProcesadosAssets= Comunes.numFichProcesadosAssets+1; 
		        	evento.FicherosProcesados();
		        }
			}

		} catch (Exception e) {
			
			// A failure partway through returns false after some files may already have been
			// copied, and the counter stays at its partial value; the open streams are closed.
			try { if (in != null) in.close(); if (out != null) out.close(); } catch (IOException ioe) { }
			return false;
		}
	
		return true; 
	}
	
	public static boolean comprobarEsInstalacionInicial(DatosAdapter db){
		
		boolean esInicial = false;
		
		db.open();
		
		DatosActualizacionRow row = db.getRowDatosActualizacionByFeria(Comunes.CODIGO_FERIA);
		
		db.close();
		
		// Counts as a first install when the default fair has no row, when its stored path does
		// not point under SD_PATH, or when any of the img, xml or recurso folders is missing.
		esInicial = (row == null || row.getRuta().indexOf(Comunes.SD_PATH) == -1) || (!comprobarExisteDirecotiosAplicacionSD());
		
		return esInicial;
	}
	
	public static boolean comprobarExisteDirecotiosAplicacionSD(){
		
		boolean resul = true;
		File ficheroImg = new File(Comunes.SD_PATH_IMG);
		File ficheroXml = new File(Comunes.SD_PATH_XML);
		File ficheroRecurso = new File(Comunes.SD_PATH_RECURSO);
		
		resul = ficheroImg.isDirectory() && ficheroXml.isDirectory() && ficheroRecurso.isDirectory();
		
		return resul;
	}
	
	public static boolean crearDirectoriosAplicacionSD(){
		
		boolean resul = true;
		
		try{
			
			File f = new File(Comunes.SD_PATH + "/" + Comunes.CATALOGO_DIR_SD);
			// Only the result of this first mkdirs is returned; later folders only change the
			// result if they throw.
			if (!f.isDirectory()) resul = f.mkdirs(); 
			// A .nomedia file in each folder keeps the Android media scanner from indexing the
			// app's images; createNewFile leaves an existing one unchanged.
			File f_NoMedia = new File(Comunes.SD_PATH + "/" + Comunes.CATALOGO_DIR_SD + "/" + ".nomedia");
			f_NoMedia.createNewFile();
			
			f = new File(Comunes.SD_PATH_IMG);
			if (!f.isDirectory()) f.mkdirs();
			f_NoMedia = new File(Comunes.SD_PATH_IMG + "/" + ".nomedia");
			f_NoMedia.createNewFile();
			
			f = new File(Comunes.SD_PATH_RECURSO);
			if (!f.isDirectory()) f.mkdirs();
			f_NoMedia = new File(Comunes.SD_PATH_RECURSO + "/" + ".nomedia");
			f_NoMedia.createNewFile();
			
			f = new File(Comunes.SD_PATH_XML);
			if (!f.isDirectory()) f.mkdirs();
			f_NoMedia = new File(Comunes.SD_PATH_XML + "/" + ".nomedia");
			f_NoMedia.createNewFile();
		
		}catch(Exception e){
		
			resul = false;
		}
		
		return resul;
	}	
	
	public static long obtenerNumFicherosAssets(AssetManager assetMgr) throws IOException{
		String[] listaFich = assetMgr.list(Comunes.ASSETS_PATH_IMG);
		long num_img = listaFich.length;
		listaFich = assetMgr.list(Comunes.ASSETS_PATH_RECURSO);
		long num_recurso = listaFich.length;
		listaFich = assetMgr.list(Comunes.ASSETS_PATH_XML);
		long num_xml = listaFich.length;
		// This total is the number of progress events CopiarAssetsToSD sends when every file is
		// copied.
		return num_img +num_recurso+num_xml;
	}
	/**
	 * Comprueba si se puede escribir en el sistema de ficheros de la SD.
	 * 
	 * @return true si se puede escribir, false en caso contrario
	 */
	public static boolean checkFsWritable() {
	
		// Usa el directorio DCIM (creándolo si no existe) para hacer la comprobación.
		String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
		File directory = new File(directoryName);
		
		// Writability is tested on the DCIM folder, which is created if it is missing, and not on
		// the app's own folders.
		if (directory.isDirectory() == false && directory.mkdirs() == false) { 
			return false;
		} else {
			return directory.canWrite();
		}
	}
	
	/**
	 * Crea un directorio con el nombre y la ruta indicados; en caso de que exista ya un fichero con el mismo nombre
	 * se borra antes.
	 * 
	 * @param dir la ruta del fichero
	 * @param name el nombre del fichero
	 */
	public static void createFile(String dir, String name) throws IOException {
		
		File file = new File(dir, name);
		
		// Whatever already exists under that name is deleted first, but a folder that is not empty
		// cannot be deleted, and mkdirs then leaves it as it is.
		if (file.exists()) {
			file.delete();
		}
		
		file.mkdirs();
	}
	
	/**
	 * Crea un directorio con el nombre y la ruta indicados; en caso de que exista ya un fichero con el mismo nombre
	 * se borra antes.
	 * 
	 * @param fileName ruta y nombre del fichero
	 */
	public static void createFile(String fileName) throws IOException {
		File file = new File(fileName);
		
		if (file.exists()) {
			file.delete();
		}
		
		file.mkdirs();
	}

}
