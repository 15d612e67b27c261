package es.pelnefen.domain;

/**
 * Un código QR leído, o la respuesta del servicio de acreditaciones para él. En la respuesta,
 * codigoQR es el código pedido cuando se encontró y, si no, la palabra de estado del servicio
 * (NO_EXISTE, NO_DISPONIBLE, NO_DISPONIBLE_FECHA, SERVICIO_NO_DISPONIBLE).
 */
public class CodigoQR {

	private Integer id;
	private String codigoQR;
	private String nombre;
	private String empresa;
	private String mail;
	/**
	 * Kept as text in the form the database rows use, for example "01/02/2017 10:00:00".
	 */
	private String fecha;
	/** Estado de sincronización: 1 sincronizado, 2 sin sincronizar (EstadoCodigoQR). */
	private int sincronizado;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCodigoQR() {
		return codigoQR;
	}

	public void setCodigoQR(String codigoQR) {
		this.codigoQR = codigoQR;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public int getSincronizado() {
		return sincronizado;
	}

	public void setSincronizado(int sincronizado) {
		this.sincronizado = sincronizado;
	}
}
