package directa.common;

import java.util.function.Function;

/**
 * Funzioni di servizio sulle stringhe.
 */
public class StringManager {

	public static final Function<String, String> trimma = riga -> riga.trim();

	// divide la riga sui ";"
	public static final Function<String, String[]> splitta = riga -> riga.split(";");

	/**
	 * Toglie gli spazi iniziali.
	 */
	public static String ltrim(String s) {
		int i = 0;
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return s.substring(i);
	}
}
