package es.pelnefen.domain;

/**
 * Una feria del catálogo: nombre interno ("Feria_1", ...), código de feria como valor y
 * descripción.
 */
public class FeriaRow {

	private String nombre;
	private String valor;
	private String descripcion;

	/**
	 * Only the code has a getter; nombre and descripcion are stored but not read in this class.
	 */
	public FeriaRow(String nombre, String valor, String descripcion) {
		this.nombre = nombre;
		this.valor = valor;
		this.descripcion = descripcion;
	}

	/**
	 * @return el código de la feria
	 */
	public String getValor() {
		return valor;
	}
}
