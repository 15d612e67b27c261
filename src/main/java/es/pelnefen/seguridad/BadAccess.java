package es.pelnefen.seguridad;

import java.util.Date;

/**
 * Failed-access record for one IP: the address, the time of the last failure and the failure
 * count. Security keeps one per IP and changes it in place.
 */
public class BadAccess {
	
	/**
	 * Constructor 
	 */
	public BadAccess(){}
	
	/**
	 * Constructor
	 * @param lsIp String IP de acceso malintencionado
	 * @param ldFecha Date con fecha del último mal acceso
	 * @param lnErrores int con el número de errores
	 */
	public BadAccess(String lsIp, Date ldFecha, int lnErrores)
	{
		// Values are stored as given, with no checks.
		this.msIp=lsIp;
		this.mdFecha=ldFecha;
		this.mnErrores=lnErrores;
	}

	/**IP de acceso malintencionado*/
	private String msIp;
	/**Fecha del último mal acceso*/
	private Date mdFecha;
	/**Número de errores*/
	private int mnErrores;
	
	/**
	 * Obtiene IP de acceso malintencionado
	 * @return msIp String con IP de acceso malintencionado
	 */
	public String getMsIp() {
		return msIp;
	}
	
	/**
	 * Fija IP de acceso malintencionado
	 * @param msIp String con IP de acceso malintencionado
	 */
	public void setMsIp(String msIp) {
		this.msIp = msIp;
	}
	
	/**
	 * Obtiene fecha del último mal acceso
	 * @return mdFecha Date con fecha del último mal acceso
	 */
	public Date getMdFecha() {
		return mdFecha;
	}
	
	/**
	 * Fija fecha del último mal acceso
	 * @param mdFecha Date con la fecha del último mal acceso
	 */
	public void setMdFecha(Date mdFecha) {
		this.mdFecha = mdFecha;
	}
	
	/**
	 * Obtiene número de errores
	 * @return mnErrores int número de errores
	 */
	public int getMnErrores() {
		return mnErrores;
	}
	
	/**
	 * Fija número de errores
	 * @param mnErrores int número de errores
	 */
	public void setMnErrores(int mnErrores) {
		// No range check here. Security compares this count against its maximum number of errors.
		this.mnErrores = mnErrores;
	}
}
