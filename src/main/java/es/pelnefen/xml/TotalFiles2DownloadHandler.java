/*
 * Counts, before any download, how many files in the XML file list are missing locally or have a
 * newer server version, and adds up their size. processRows runs a SAX parse in which startElement
 * builds a row from each file element's attributes and endElement asks isRowUpdated whether the
 * stored version is absent or lower. Each such row increments Comunes.totalFiles2Download and adds
 * its size in megabytes to Comunes.tamFichDescargados. The count lives in that shared static
 * field, which processRows resets and then returns.
 */
package es.pelnefen.xml;

import android.util.Log;

import es.pelnefen.Comunes;
import es.pelnefen.db.DatosAdapter;
import es.pelnefen.domain.ListaFicherosRow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TotalFiles2DownloadHandler extends DefaultHandler {
	
	private static final String TAG = "TotalFiles2DownloadHandler";
	
	private DatosAdapter db = null;
	
	ListaFicherosRow listaFicherosRow = null;
	
    public TotalFiles2DownloadHandler() {
        super();
    }

    public TotalFiles2DownloadHandler(DatosAdapter db) {
        super();
        this.db = db;
    }

    @Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
    	
    	if(qName.equalsIgnoreCase(Comunes.ATRIBUTO_F_XML_LISTA_FICHEROS)){	
			listaFicherosRow = new ListaFicherosRow();
			listaFicherosRow.setCodigoFeria(Comunes.CODIGO_FERIA);
			for (int i = 0; i < attributes.getLength(); i++) {
				if(attributes.getQName(i).equalsIgnoreCase(Comunes.ATRIBUTO_NOMBRE_XML_LISTA_FICHEROS)){	
					listaFicherosRow.setNombre(attributes.getValue(i));
				}else if(attributes.getQName(i).equalsIgnoreCase(Comunes.ATRIBUTO_TIPO_XML_LISTA_FICHEROS)){	
					listaFicherosRow.setTipo(attributes.getValue(i));
				}else if(attributes.getQName(i).equalsIgnoreCase(Comunes.ATRIBUTO_TAMANIO_XML_LISTA_FICHEROS)){	
					listaFicherosRow.setTamanio(Long.parseLong(attributes.getValue(i)));
				}else if(attributes.getQName(i).equalsIgnoreCase(Comunes.ATRIBUTO_VERSION_XML_LISTA_FICHEROS)){	
					listaFicherosRow.setVersion(Integer.parseInt(attributes.getValue(i)));
				}
			}
		}
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if(qName.equalsIgnoreCase(Comunes.ATRIBUTO_F_XML_LISTA_FICHEROS)){
			// Checked when the element closes, using the row built at its start; a size of 1048576
			// bytes adds 1.0 MB.
			if(isRowUpdated(listaFicherosRow)) {
		    	Comunes.totalFiles2Download++;
		    	Comunes.tamFichDescargados += listaFicherosRow.getTamanio()/(1024.0*1024); //Paso de bytes a MB
			}
		}
	}
	
	/**
	 * Método que procesa el fichero xml con los datos de los ficheros a descargar 
	 * 
	 * @param xml
	 * @return
	 */
	public int processRows(File xml) {
		int countRowsUpdated = -1;
		InputStream inputStream = null;
		
		try {
			// Only the counter is reset; tamFichDescargados keeps whatever it held before this
			// pass.
			Comunes.totalFiles2Download = 0;
			
			inputStream = new FileInputStream(xml);
			InputSource inputSource = new InputSource(inputStream);
		    SAXParserFactory factory = SAXParserFactory.newInstance();
		    SAXParser parser = factory.newSAXParser();
		    XMLReader xmlreader = parser.getXMLReader();
		    xmlreader.setContentHandler(this);
		    xmlreader.parse(inputSource);
		    
		    // Reached only when the parse completes, so any failure, including a non-numeric size
		    // or version, leaves the result at -1.
		    countRowsUpdated = Comunes.totalFiles2Download;
		    
	    } catch (FileNotFoundException e) {
	        Log.e(TAG, "FileNotFoundException: " + e);
	    } catch (Exception e) {
	        Log.e(TAG, "Exception: " + e);
	    } finally {
		  	  db.close();
		  	  try { if (inputStream != null) inputStream.close(); } catch (IOException e) { }
	    }
	    
	    return countRowsUpdated;
    }

	/**
	 * Method that check if 'row' is updatable, if it has changed.
	 * 
	 * @param rowServer
	 * @return
	 */
	public boolean isRowUpdated(ListaFicherosRow rowServer) {
		
		// Any database error counts as not updated, leaving that row out of the count. Example:
		// stored version 2 against server 3 gives true; 3 against 3 gives false.
		boolean ok=false;
		
		try {
			db.open();
				
			ListaFicherosRow rowListaFichLocal = db.getRowListaFicheros(rowServer.getNombre(), rowServer.getTipo(), rowServer.getCodigoFeria());
			
			if(rowListaFichLocal == null 
				|| (rowListaFichLocal != null && rowListaFichLocal.getVersion() < rowServer.getVersion())) {
				Log.d(TAG, "row " + rowServer.getNombre() + " is updated...");
	    		ok = true;
			} 
		} catch (Exception ex) {
			Log.e(TAG, "[isRowUpdated] Error comprobando si 'row' es actualizable. ex: " + ex);
		}
    	    
    	return ok;
	}
}
