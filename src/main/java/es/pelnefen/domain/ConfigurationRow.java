package es.pelnefen.domain;

/**
 * Fila de la tabla configuracion: un parámetro ("p") del fichero de configuración de una feria.
 */
public class ConfigurationRow {

	/**
	 * Parameter name, for example "Fecha_Version". A fair holds one row per id, and inserting the
	 * same id again replaces its value.
	 */
	private String id;
	private String valor;
	private String descripcion;
	private String codigoFeria;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getCodigoFeria() {
		return codigoFeria;
	}

	public void setCodigoFeria(String codigoFeria) {
		this.codigoFeria = codigoFeria;
	}
}
