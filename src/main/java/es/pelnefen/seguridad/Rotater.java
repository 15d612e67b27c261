package es.pelnefen.seguridad;

/**
 * Herramienta que nos permitirá encriptar claves en el cliente rotando los
 * caracteres alfanuméricos con una clave de rotación configurable.
 * 
 */
public class Rotater {
	/** Constructor Simple */
	public Rotater(String txt, int k) {
		// Output and position start empty. They are never reset, so each instance is meant for one
		// translation: a second call finds pos at the end and returns the earlier output again.
		this.setKey(k);
		this.setText(txt);
		
		this.sb = new StringBuilder();
		this.setPos(0);
	}
	
	/**
	 * ENCRYPT
	 * 
	 * Rota el texto hacia delante según la clave, hasta el primer espacio en blanco.
	 * 
	 * @return Text encrypted.
	 */
	public String encrypt() {
		return translate(key);
	}
	
	/**
	 * 
	 * DECRYPT
	 * 
	 * Rota el texto hacia atrás según la clave, hasta el primer espacio en blanco.
	 * 
	 * @return Text decrypted.
	 */
	public String decrypt() {
		return translate(-key);
	}
	
	/**
	 * 
	 * Translate Text 
	 * 
	 * @param k is the rotater key.
	 * @return str
	 */
	private String translate(final int k) {
		Character c;
		// Stops at the first whitespace or at the end of the text. Anything after a space is
		// dropped, e.g. "ab cd" with key 1 gives "bc".
		while (true) {
			c = getNextChar();
			if (Character.isWhitespace(c.charValue()))
				break;
			c = rotate(c, k);
			sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * 
	 * Get Next Character
	 * 
	 * @return Siguiente carácter del texto, o espacio si no quedan más.
	 */
	private final char getNextChar() {
		char ch;
		int wlen = getText().length();
		// Past the end it returns a space, which is what ends the loop in translate.
		if (wlen == 0 || wlen <= getPos()) {
			ch = ' ';
		} else{
			ch = getText().charAt(getPos());
			setPos(getPos()+1);
		}
		return ch;
	}
	
	/**
	 * 
	 * Rotate Key Value
	 * 
	 * @param c carácter a rotar
	 * @param n desplazamiento
	 * @return Carácter rotado
	 */
	private final char rotate(final char c, final int n) {
		char retval = c;
		// 62-character alphabet. Characters outside it are copied unchanged.
		String s = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		int len = s.length();
		for (int i = 0; i < len; i++) {
			if (c == s.charAt(i)) {
				// Adding len keeps the index non-negative for shifts down to -62. Examples: '9'
				// (index 9) with key 3 gives 'c' (index 12); 'Z' (61) with +1 gives
				// (61+1+62)%62=0, which is '0'.
				retval = s.charAt((i + n + len) % len);
				break;
			}
		}
		return retval;
	}
	// GETTER & SETTERS ----------------------------------------------------------------------------------------------
	
	/**
	 * 
	 * @return The Key
	 */
	public int getKey() {
		return key;
	}
	
	/**
	 * 
	 * @param key The Key
	 */
	public void setKey(int key) {
		this.key = key;
	}
	
	/**
	 * 
	 * @return The Text
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * 
	 * @param text The Text
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * 
	 * @return The SB
	 */
	public StringBuilder getSb() {
		return sb;
	}
	
	/**
	 * 
	 * @param sb The SB
	 */
	public void setSb(StringBuilder sb) {
		this.sb = sb;
	}
	
	/**
	 * 
	 * @return The Position
	 */
	public int getPos() {
		return pos;
	}
	
	/**
	 * 
	 * @param pos The Position
	 */
	public void setPos(int pos) {
		this.pos = pos;
	}
	
	/**La clave encripcion*/
	private int key;
	
	/**El texto a des/encripcion*/
	private String text;
	
	/**El Builder string para contruir nuestra salida*/
	private StringBuilder sb;
	
	/**Nuestra posicion en la cadena*/
	private int pos;
}
