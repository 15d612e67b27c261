package es.pelnefen.domain;

/**
 * Fila de la tabla ficheros: un fichero de la lista de ficheros de una feria, con su tamaño en
 * bytes y su versión.
 */
public class ListaFicherosRow {

	private String nombre;
	/**
	 * Kind of folder the file belongs to, for example "rec" or "xml". Lookups key on nombre, tipo
	 * and codigoFeria together.
	 */
	private String tipo;
	/**
	 * Size in bytes. The update total turns these into megabytes.
	 */
	private long tamanio;
	/**
	 * Stored version of the file. After a download it follows the server's version.
	 */
	private int version;
	private String codigoFeria;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public long getTamanio() {
		return tamanio;
	}

	public void setTamanio(long tamanio) {
		this.tamanio = tamanio;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getCodigoFeria() {
		return codigoFeria;
	}

	public void setCodigoFeria(String codigoFeria) {
		this.codigoFeria = codigoFeria;
	}
}
