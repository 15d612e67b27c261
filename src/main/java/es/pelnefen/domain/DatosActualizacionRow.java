/*
 * Plain holder for one row of the datosActualizacion table, filled and read through DatosAdapter
 * and keyed by codigoFeria. Every field is a String, including the flag-like ones, which the tests
 * read as "0" or "1".
 */
package es.pelnefen.domain;

/**
 * Fila de la tabla datosActualizacion: estado de la última actualización de una feria.
 */
public class DatosActualizacionRow {

	private String fecha;
	private String estado;
	private String ruta;
	/**
	 * Pending-update flag as text: the tests read "1" after a check finds the server newer, and
	 * "1" is still there when the download fails.
	 */
	private String actPendiente;
	/**
	 * Assets-copied flag as text; the tests expect "" for a fair whose row was first written with
	 * nothing for it.
	 */
	private String assetsCopiado;
	private String codigoFeria;

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getRuta() {
		return ruta;
	}

	public void setRuta(String ruta) {
		this.ruta = ruta;
	}

	public String getActPendiente() {
		return actPendiente;
	}

	public void setActPendiente(String actPendiente) {
		this.actPendiente = actPendiente;
	}

	public String getAssetsCopiado() {
		return assetsCopiado;
	}

	public void setAssetsCopiado(String assetsCopiado) {
		this.assetsCopiado = assetsCopiado;
	}

	public String getCodigoFeria() {
		return codigoFeria;
	}

	public void setCodigoFeria(String codigoFeria) {
		this.codigoFeria = codigoFeria;
	}
}
