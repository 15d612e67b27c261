package es.pelnefen.seguridad;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

/**
 * MD5 hash checks over text, date and seed, plus in-memory counting of failed accesses per IP.
 */
public class Security {

	/**Hashtable con los accesos que fallaron por si tienen malas intenciones*/
	private Hashtable<String, BadAccess> moBadAccess = new Hashtable<String, BadAccess>();
	
	/**Número máximo de errores aceptado*/
	private int mnMaxErrores = 3;
	
	/**Número máximo de minutos entre el último error y el actual para considerar
	 * los errores como consecutivos**/
	private int mnMinutosValied = 2;
	
	/**
	 * Comprueba hash pasado está relacionado con texto y con la fecha de hoy
	 * @param texto Texto a comprobar
	 * @param semilla 
	 * @param hash Hash a comprobar
	 * @return valido boolean indicado si hash válido o no
	 * @throws NoSuchAlgorithmException
	 */
	public boolean compruebaHash(String texto, String semilla, String hash)throws NoSuchAlgorithmException{

		boolean valido=false;
		String hashCalculado="";
		hashCalculado=calculaHash(texto,semilla);
		hashCalculado=hashCalculado.trim();
		// Case-insensitive comparison. calculaHash already returns upper-case hex.
		if (hashCalculado.toUpperCase().equals(hash.trim().toUpperCase()))
			valido=true;
		return valido;
	}
	
	/**
	 * Comprueba hash pasado está relacionado con texto y con la fecha de hoy
	 * @param texto Texto a comprobar
	 * @param semilla 
	 * @param hash Hash a comprobar
	 * @return valido boolean indicado si hash válido o no
	 * @throws NoSuchAlgorithmException
	 */
	public boolean compruebaHashServicioWeb(String texto, String semilla, String hash)throws NoSuchAlgorithmException{
	
		boolean valido=false;
		String hashCalculado="";
		hashCalculado= calculaHashServicioWeb(texto, semilla);
		hashCalculado=hashCalculado.trim();		
		// Case-sensitive comparison. calculaHashServicioWeb returns lower-case hex, so the given
		// hash must be lower case too.
		if (hashCalculado.equals(hash.trim()))
			valido=true;
		return valido;
	}
	
	/**
	 * Comprueba hash pasado está relacionado con texto, sin fecha (sin distinguir mayúsculas y minúsculas)
	 * @param texto Texto a comprobar
	 * @param semilla 
	 * @param hash Hash a comprobar
	 * @return valido boolean indicado si hash válido o no
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException 
	 */
	public boolean compruebaHashSinFecha(String texto, String semilla, String hash)throws UnsupportedEncodingException, NoSuchAlgorithmException{

		boolean valido=false;
		String hashCaculado="";
		hashCaculado=calculaHashSinFecha(texto,semilla);
		hashCaculado=hashCaculado.trim();
		if (hashCaculado.toUpperCase().equals(hash.trim().toUpperCase()))
			valido=true;
		return valido;
	}
	
	/**
	 * Calcula hash a partir de los datos pasados y a la fecha actual
	 * @param texto A encriptar 
	 * @param semilla 
	 * @return hash calculado
	 * @throws NoSuchAlgorithmException
	 */
	public String calculaHash(String texto, String semilla) throws NoSuchAlgorithmException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		// Day in the device's default time zone, so a hash made before local midnight no longer
		// matches after it.
		String lsFechaActual=dateFormat.format(new Date());
		String tmp=texto+lsFechaActual+semilla;
		// getBytes() uses the platform default charset; the other hash methods name UTF-8
		// explicitly.
		byte[] tmpHashaCalcular=tmp.getBytes();
		MessageDigest md = MessageDigest.getInstance("MD5");    
		byte[] hashBytes = md.digest(tmpHashaCalcular);
		return toHexadecimal(hashBytes);
	}

	
	/**
	 * Calcula hash a partir de los datos pasados y a la fecha actual
	 * @param texto A encriptar 
	 * @param semilla 
	 * @return hash calculado
	 * @throws NoSuchAlgorithmException
	 */
	public String calculaHashServicioWeb(String texto, String semilla) throws NoSuchAlgorithmException{
	
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String lsFechaActual=dateFormat.format(new Date());
	    String tmp=texto+lsFechaActual+semilla;
	    byte[] tmpHashaCalcular=tmp.getBytes();
	    MessageDigest md = MessageDigest.getInstance("MD5");    
	    byte[] hashBytes = md.digest(tmpHashaCalcular);
	    StringBuffer hexString = new StringBuffer();
		for (int i=0;i<hashBytes.length;i++) {
		
				if ((hashBytes[i] & 0xff) < 0x10)
				{
					hexString.append("0" + Integer.toHexString(hashBytes[i] & 0xFF));
				}
				else
				{
	    	        	hexString.append(Integer.toHexString(hashBytes[i] & 0xFF));
		    	}
		}
		// Returns lower-case hex of the digest: 32 characters for 16 bytes.
		return toHexadecimalServicioWeb(hashBytes);
	}


	
	/**
	 * Calcula hash sin incluir fecha 
	 * @param texto A encriptar 
	 * @param semilla 
	 * @return hash calculado
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException 
	 */
	public String calculaHashSinFecha(String texto, String semilla) throws UnsupportedEncodingException, NoSuchAlgorithmException{
	
		// No date is mixed in, so the same text and seed always give the same hash.
		byte[] tmpHashaCalcular=(texto+semilla).getBytes("UTF-8");
		MessageDigest md = MessageDigest.getInstance("MD5");    
		byte[] hashBytes = md.digest(tmpHashaCalcular);
		return toHexadecimal(hashBytes);    
	}
	
	
	/**
	 * Calcula hash incluyendo fecha y hora 
	 * @param texto A encriptar 
	 * @param semilla 
	 * @return msHash calculado
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException 
	 */
	public String calculaHashConFechaHora(String texto, String semilla)throws UnsupportedEncodingException, NoSuchAlgorithmException{
	
		// "hh" is a 12-hour clock with no AM/PM marker, so 1 a.m. and 1 p.m. format alike. Seconds
		// are included, so a check matches only when it is recomputed in the same second.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
		String lsFechaActual=dateFormat.format(new Date());
		String tmp=texto+lsFechaActual+semilla;	
		byte[] tmpHashaCalcular=tmp.getBytes("UTF-8");
		MessageDigest md = MessageDigest.getInstance("MD5");    
		byte[] hashBytes = md.digest(tmpHashaCalcular);
		return toHexadecimal(hashBytes);    
	}
	
	
	/**
	 * Convierte hash pasado a valor hexadecimal
	 * @param valor byte[] con valor a convertir a hexadecimal
	 * @return String con hexadecimal correspondiente
	 */
	public String toHexadecimal(byte[] valor){

		 String result = "";  
		 for (int i=0; i < valor.length; i++) {  
			 // Adding 0x100 and dropping the first digit forces two hex digits, e.g. byte 0x0A
			 // gives "10a", which becomes "0a".
			 result += Integer.toString((valor[i] & 0xff) + 0x100, 16).substring(1);  
		 }  
		 return result.toUpperCase();  
	}
	
	
	/**
	 * Convierte hash pasado a valor hexadecimal 
	 * @param valor byte[] con valor a convertir a hexadecimal
	 * @return String con hexadecimal correspondiente
	 */
	public String toHexadecimalServicioWeb(byte[] valor) {
	
		 String result = "";  
		 for (int i=0; i < valor.length; i++) {  
			 result += Integer.toString((valor[i] & 0xff) + 0x100, 16).substring(1);  
		 }  
		 return result;  
	}
	
	/**
	 * Añade un mal acceso a la lista
	 * @param lsIp String con IP que comporta el mal acceso
	 */
	public void addBadAccess(String lsIp){

		// The first failure creates a count of 1. Each later failure adds one and moves the time
		// forward, so the window always runs from the latest failure.
		BadAccess loAcceso = moBadAccess.get(lsIp);
		if (loAcceso != null)
		{
			loAcceso.setMnErrores(loAcceso.getMnErrores() + 1);
			loAcceso.setMdFecha(new Date());
		}
		else
		{
			BadAccess ba=new BadAccess(lsIp,new Date(),1);
			moBadAccess.put(lsIp, ba);
		}
	}
	
	/**
	 * Comprueba que una IP no haya tenido muchos malos accesos recientes
	 * @param lsIp String con la IP a comprobar
	 * @return lbRet boolean indicando si se permite el acceso (true) o no (false)
	 */
	public boolean compruebaBadAccess(String lsIp){

		boolean lbRet=true;
		BadAccess loAcceso = moBadAccess.get(lsIp);
		if (loAcceso != null)
		{
			// Whole minutes between now and the last failure, truncated, e.g. 2 min 59 s gives 2.
			long lnMinDif = (long) dateDiff("m", new Date(), loAcceso.getMdFecha());
			// With the defaults (2 minutes, 3 errors), a last failure 3 minutes old clears the
			// entry and allows access. Within 2 minutes, 3 or more errors deny access.
			if (lnMinDif > mnMinutosValied)
				moBadAccess.remove(lsIp);
			else{
			    if (loAcceso.getMnErrores() >= mnMaxErrores)
			          lbRet=false;
		    }
		}
		return lbRet;
	}

	/**
    * Dates difference
	* @param howToCompare dif or compare dates
	* @param startDate Start date
	* @param endDate End date
	* @return diff double
    */
	private double dateDiff(String howToCompare, java.util.Date startDate, java.util.Date endDate){
		double diffFinal = 0;
		Calendar cInicio = Calendar.getInstance();
		Calendar cFinal = Calendar.getInstance();
		cInicio.setTime(startDate);
		cFinal.setTime(endDate);
		long milis1 = cInicio.getTimeInMillis(); // en milisegundos
		long milis2 = cFinal.getTimeInMillis();  // en milisegundos
		// Positive when endDate is later than startDate.
		long diff = milis2 - milis1;
		switch (howToCompare){
			case "s":
				// Sacamos la diferencia en segundos
				diffFinal = Math.abs(diff / 1000);  
				break;
			case "m":
				// Sacamos la diferencia en minutos
				diffFinal = Math.abs(diff / (60 * 1000));  
				break;
			case "yyyy":
				// Sacamos la diferencia en años
				diffFinal = Math.abs(diff / (24 * 60 * 60 * 1000) / 365);  
				break;
			case "mm":
				// Sacamos la diferencia en milisegundos
				diffFinal = diff;  
				break;
			default:
				// Sacamos la diferencia en dias
				diffFinal = Math.abs(diff / (24 * 60 * 60 * 1000));  
				break;
		}
		return diffFinal;
	}
	
	/**
	 * mediante algoritmo hash MD5 calcular el hash para el uuario pasado
	 * @param user usuario a calcular el hash
	 * @param semilla palabra semilla para ser incluida en la construcción del hash
	 * @return msHash hash calculado
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException 
	 */
	public String calculaHashSH1(String user, String semilla)throws UnsupportedEncodingException, NoSuchAlgorithmException{
		// Hashes user+seed+date with MD5 and returns upper-case hex. The date comes last,
		// formatted as ddMMyyyy.
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
		String lsFechaActual=dateFormat.format(new Date());
		byte[] userCod=(user+semilla+lsFechaActual).getBytes("UTF-8");
		MessageDigest md = MessageDigest.getInstance("MD5");    
		byte[] hashBytes = md.digest(userCod);
		return toHexadecimal(hashBytes);
	}
	
	/**
	 * Genera una contraseña aleatoria de 8 letras minúsculas
	 * @return contraseña generada
	 */
	public String genPassword() {
		String cString="";
		Random rnd = new SecureRandom();
		int cNumber;	
		for(int i=0; i<8; i++){
			do {
				// nextInt(123) gives 0..122. Values below 97 are drawn again, so each character
				// falls in 'a'..'z' with equal chance.
				cNumber = rnd.nextInt(123);
			} while (cNumber<97 && cNumber<=122);
			
			cString+= (char) cNumber;
		}
		
		return cString;
	}

	/**
	 * Obtiene hashtable
	 * @return moBadAccess Hashtable con malos accesos realizados
	 */
	public Hashtable<String, BadAccess> getMoBadAccess() {
		// Returns the live table, so changes made through it affect compruebaBadAccess.
		return moBadAccess;
	}

	/**
	 * Fija hashtable
	 * @param moBadAccess Hashtable con los malos accesos realizados
	 */
	public void setMoBadAccess(Hashtable<String, BadAccess> moBadAccess) {
		this.moBadAccess = moBadAccess;
	}

	/**
	 * Obtiene número máximo de errores
	 * @return mnMaxErrores int con el número máximo de errores
	 */
	public int getMnMaxErrores() {
		return mnMaxErrores;
	}

	/**
	 * Fija número máximo de errores permitidos
	 * @param mnMaxErrores int con el número máximo de errores permitidos
	 */
	public void setMnMaxErrores(int mnMaxErrores) {
		this.mnMaxErrores = mnMaxErrores;
	}

	/**
	 * Obtiene número de minutos válidos para considerar errores consecutivos
	 * @return mnMinutosValied int minutos válidos para considerar errores consecutivos
	 */
	public int getMnMinutosValied() {
		return mnMinutosValied;
	}

	/**
	 * Fija número de minutos válidos para considerar errores consecutivos
	 * @param mnMinutosValied int minutos válidos para considerar errores consecutivos
	 */
	public void setMnMinutosValied(int mnMinutosValied) {
		this.mnMinutosValied = mnMinutosValied;
	}	
	
}
