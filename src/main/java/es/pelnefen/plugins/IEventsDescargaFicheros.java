/*
 * Listener for download progress, processed files and download failure.
 */
package es.pelnefen.plugins;

public interface IEventsDescargaFicheros {
	public void FicheroADescargar(String nomfichero);	
	public void FicherosProcesados();
	public void ErrorAlDescargarFicheros();
}
